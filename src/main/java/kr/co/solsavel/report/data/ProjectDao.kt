/*
 * Declares project-table operations as suspending calls: save inserts or overwrites a whole row by
 * id, all lists rows newest first by createdAt, get returns null when absent, and the updates each
 * change one flag.
 */
package kr.co.solsavel.report.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ProjectDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun save(p: ProjectRow)
    @Query("SELECT * FROM project ORDER BY createdAt DESC") suspend fun all(): List<ProjectRow>
    @Query("SELECT * FROM project WHERE id = :id") suspend fun get(id: String): ProjectRow?
    @Query("DELETE FROM project WHERE id = :id") suspend fun delete(id: String)
    /**
     * An id with no row matches nothing, so these updates and delete change nothing and raise no
     * error.
     */
    @Query("UPDATE project SET finished = :done WHERE id = :id") suspend fun setFinished(id: String, done: Boolean)
    @Query("UPDATE project SET syncEnabled = :on WHERE id = :id") suspend fun setSync(id: String, on: Boolean)
}
