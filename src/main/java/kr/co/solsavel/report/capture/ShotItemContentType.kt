package kr.co.solsavel.report.capture

// items(contentType=...) 매핑 — 인덱스의 항목에 contentType 을 적용.
internal class ShotItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * index must be within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
