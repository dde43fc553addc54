package kr.co.solsavel.report.capture

// items(key=...) 매핑 — 인덱스의 항목에 key 를 적용 (Int → Any).
internal class ShotItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * LazyColumn rejects duplicate keys, so key results must be distinct.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
