/*
 * Holds one report's header fields and device list, defaulting every field except customer.
 */
package kr.co.solsavel.report.model

data class Project(
    val customer: String,
    val reportType: String = "납품 완료 보고서",
    val date: String = "",
    val company: String = "샘플테크",
    val authors: String = "",
    val execDate: String = "",
    val deviceList: List<Device> = emptyList()
)
