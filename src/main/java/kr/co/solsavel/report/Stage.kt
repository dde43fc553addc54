/*
 * Lists the app's screen stages, used as navigation targets such as SETUP.
 */
package kr.co.solsavel.report

enum class Stage { CONNECTING, LOGIN, LIST, SETUP, CAPTURE, REVIEW }
