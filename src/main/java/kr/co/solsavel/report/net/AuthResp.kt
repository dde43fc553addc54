/*
 * Token reply from authVerify and authLogin; email may be null.
 */
package kr.co.solsavel.report.net

data class AuthResp(val token: String = "", val email: String? = null)
