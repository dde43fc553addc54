package kr.co.solsavel.report.model

/**
 * 장비 종류와 캡처 샷 라벨 목록.
 *   - equipment     : device.item 으로 고를 수 있는 장비 종류.
 *   - shots         : 전체 캡처 샷 라벨.
 *   - wholeShots    : 랙 전체 샷 라벨 (RequiredShots.wholeForEquipment 에서 사용).
 *   - defaultModels : 장비 종류별 기본 모델 목록.
 */
object Taxonomy {
    /**
     * RequiredShots matches these by substring, so only 서버 and 스위치 get the full shot list.
     */
    val equipment = listOf("서버", "스위치", "케이블", "GBIC", "기타")

    /**
     * Covers every RequiredShots label plus the two rack-wide shots and a trailing 기타.
     */
    val shots = listOf(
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
        "랙 장착 후 후면",
        "랙 전체 전면",
        "랙 전체 후면",
        "기타"
    )

    val wholeShots = listOf("랙 전체 전면", "랙 전체 후면")

    /**
     * 기타 maps to an empty list, so every equipment name has a key.
     */
    val defaultModels = mapOf(
        "서버" to listOf(
            "Lenovo ThinkAgile HX3321",
            "Lenovo ThinkAgile HX3320",
            "Lenovo ThinkSystem SR650",
            "Dell PowerEdge R650",
            "HPE ProLiant DL380"
        ),
        "스위치" to listOf(
            "Mellanox SN2010",
            "Mellanox SN2410",
            "Ruckus ICX 7550-24F",
            "Cisco Nexus 9300"
        ),
        "케이블" to listOf("DAC 케이블", "광케이블(MMF)", "광케이블(SMF)", "UTP Cat6"),
        "GBIC" to listOf("10G SFP+", "25G SFP28", "40G QSFP+", "1G SFP"),
        "기타" to emptyList()
    )
}
