/*
 * Progress states of a Step; a new Step starts as PENDING unless given otherwise.
 */
package kr.co.solsavel.report.capture

enum class StepStatus { PENDING, DONE, SKIPPED }
