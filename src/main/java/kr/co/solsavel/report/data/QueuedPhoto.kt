package kr.co.solsavel.report.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 로컬 사진 큐 */
@Entity(tableName = "queued_photo")
data class QueuedPhoto(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val projectId: String,
    val localPath: String,
    val category: String,
    val caption: String,
    val serial: String,
    val device: String,
    val order: Int,
    val uploaded: Boolean = false,
    /** 가져온 사진 여부 */
    val imported: Boolean = false,
)
