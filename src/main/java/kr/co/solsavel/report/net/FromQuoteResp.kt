/*
 * Reply from fromQuote: project id, customer, system count and device list, all defaulted.
 */
package kr.co.solsavel.report.net

import kr.co.solsavel.report.model.Device

data class FromQuoteResp(
    val project_id: String = "",
    val customer: String = "",
    val systems: Int = 0,
    val deviceList: List<Device> = emptyList()
)
