/*
 * Holds getConfig's result; every list and map defaults to empty when built without that value.
 */
package kr.co.solsavel.report.net

data class AppConfig(
    val equipment: List<String> = emptyList(),
    val shots: List<String> = emptyList(),
    val models: Map<String, List<String>> = emptyMap(),
    val requiredShots: Map<String, List<String>> = emptyMap(),
    val cropAspect: Map<String, String> = emptyMap()
)
