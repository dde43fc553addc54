/*
 * Declares the Room queries on the queued_photo table that track each project's photos and their
 * upload state. add inserts rows, the count queries report progress, markUploaded and
 * resetUploaded switch the uploaded flag, and the two deletes remove rows by id or by project.
 */
package kr.co.solsavel.report.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface QueueDao {
    @Insert
    suspend fun add(p: QueuedPhoto): Long

    /**
     * order is quoted because it is an SQL keyword; rows with the same order value come back in no
     * fixed sequence.
     */
    @Query("SELECT * FROM queued_photo WHERE projectId = :pid ORDER BY `order`")
    suspend fun byProject(pid: String): List<QueuedPhoto>

    /**
     * uploaded is stored as 0 or 1, so this counts the project's photos still waiting.
     */
    @Query("SELECT COUNT(*) FROM queued_photo WHERE projectId = :pid AND uploaded = 0")
    suspend fun pendingCount(pid: String): Int

    @Query("SELECT COUNT(*) FROM queued_photo WHERE projectId = :pid")
    suspend fun totalCount(pid: String): Int

    /** 업무별 총/대기 사진 수 */
    @Query("SELECT projectId, COUNT(*) AS total, SUM(CASE WHEN uploaded = 0 THEN 1 ELSE 0 END) AS pending FROM queued_photo GROUP BY projectId")
    suspend fun counts(): List<ProjCount>

    @Query("UPDATE queued_photo SET uploaded = 1 WHERE id = :id")
    suspend fun markUploaded(id: Long)

    /** 이 업무 사진을 전부 다시 대기 상태로 */
    @Query("UPDATE queued_photo SET uploaded = 0 WHERE projectId = :pid")
    suspend fun resetUploaded(pid: String)

    @Query("DELETE FROM queued_photo WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("DELETE FROM queued_photo WHERE projectId = :pid")
    suspend fun deleteByProject(pid: String)
}
