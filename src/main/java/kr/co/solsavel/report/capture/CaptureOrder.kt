package kr.co.solsavel.report.capture

/** 촬영 순서.
 *  BY_DEVICE = 장비별로 그 장비에 필요한 케이스를 차례로 촬영
 *  BY_SHOT   = 케이스별로 그 케이스가 필요한 장비를 모아 촬영
 *  FREE      = 순서형 단계 없이 사용자가 직접 촬영 ({@code CaptureFlow.build}가 빈 목록을 만든다) */
enum class CaptureOrder { BY_DEVICE, BY_SHOT, FREE }
