package kr.co.solsavel.report.capture

// contentType 은 항상 null 반환.
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Every row gets the same null type, so row compositions can be reused.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
