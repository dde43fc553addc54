package kr.co.solsavel.report

/** 인증코드 요청 */
internal suspend fun requestCode(activity: MainActivity, email: String) { activity.repo.requestCode(email) }
