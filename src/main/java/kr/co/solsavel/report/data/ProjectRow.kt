package kr.co.solsavel.report.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 보고서 헤더 정보를 로컬에 저장. finished=납품완료, syncEnabled=업무 자동 동기화 ON/OFF */
@Entity(tableName = "project")
data class ProjectRow(
    @PrimaryKey val id: String,
    val customer: String,
    val authors: String = "",
    val execDate: String = "",
    val devicesJson: String = "",
    val captureOrder: String = "BY_DEVICE",
    val createdAt: Long = System.currentTimeMillis(),
    val finished: Boolean = false,
    val syncEnabled: Boolean = true,
)
