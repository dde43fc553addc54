package kr.co.solsavel.report

/** 인증코드 요청 */
internal suspend fun RequestCode(activity: MainActivity, email: String) { activity.repo.requestCode(email) }
