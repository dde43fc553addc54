/*
 * Forwards email and password to repo.login; its failures propagate unchanged.
 */
package kr.co.solsavel.report

suspend fun MainActivity.login(email: String, password: String)
{
    repo.login(email, password)
}
