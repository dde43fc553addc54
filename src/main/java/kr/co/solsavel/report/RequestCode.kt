package kr.co.solsavel.report

/** 인증코드 요청 */
internal suspend fun RequestCode(activity: MainActivity, name: String) { activity.repo.requestCode(name) }
