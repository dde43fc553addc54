package kr.co.solsavel.report

/**
 * Passes email, code and password straight through; failures from repo.verify propagate.
 */
suspend fun MainActivity.verify(email: String, code: String, password: String)
{
    repo.verify(email, code, password)
}
