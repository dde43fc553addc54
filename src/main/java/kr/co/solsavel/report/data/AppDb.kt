/*
 * Declares the Room database over the queued_photo and project tables and hands out one
 * process-wide instance, whose two accessors return the data access objects for queued photos and
 * for projects.
 */
package kr.co.solsavel.report.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [QueuedPhoto::class, ProjectRow::class], version = 4, exportSchema = false)
abstract class AppDb : RoomDatabase() {
    abstract fun queue(): QueueDao
    abstract fun projects(): ProjectDao

    companion object {
        @Volatile private var INSTANCE: AppDb? = null
        // Lazily builds the single shared database instance (double-checked locking).
        fun get(ctx: Context): AppDb = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(ctx.applicationContext, AppDb::class.java, "solsavel_report.db")
                .fallbackToDestructiveMigration()
                .build().also { INSTANCE = it }
        }
    }
}
