package kr.co.solsavel.report

/**
 * Passes email, device and code straight through; failures from repo.verify propagate.
 */
suspend fun MainActivity.verify(email: String, device: String, code: String)
{
    repo.verify(email, device, code)
}
