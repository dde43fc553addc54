package kr.co.solsavel.report.model

/**
 * 카테고리 3종(서버/스위치/그 밖의 장비)마다 보고서에 반드시 들어가야 하는 캡처 샷 목록.
 */
object RequiredShots {

    /** 서버: 박스 시리얼, 박스 개봉 전/후, 장비 외관, 랙 장착 후 전/후면. */
    val server = listOf(
        "박스 시리얼",
        "박스 개봉 전",
        "박스 개봉 후 구성품",
        "박스 개봉 후 장비",
        "장비 상단",
        "장비 시리얼",
        "장비 태그",
        "장비 전면",
        "장비 후면",
        "랙 장착 후 전면",
        "랙 장착 후 후면"
    )

    /** 스위치: 서버와 같음. */
    val switch = server

    /** 그 밖의 장비(액세서리). */
    val accessory = listOf(
        "박스 시리얼",
        "박스 개봉 전",
        "박스 개봉 후 구성품",
        "박스 개봉 후 장비",
        "장비 시리얼"
    )

    /** device.item 으로부터 필수 목록을 고름. */
    fun forEquipment(item: String): List<String> = when {
        // Substring match, so any item containing a keyword qualifies. Switch and server share one
        // list, so the check order never changes the result.
        item.contains("스위치") -> switch
        item.contains("서버") -> server
        else -> accessory
    }

    /** 서버와 스위치에만 랙 전체 샷을 요구. */
    fun wholeForEquipment(item: String): List<String> =
        if (item.contains("서버") || item.contains("스위치")) Taxonomy.wholeShots else emptyList()
}
