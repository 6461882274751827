package com.tnkfactory.ad.rwd.data.constants

/** Result codes: ret_cd of the ad service's answers, and the client's own. */
object ErrorCodes {
    const val NETWORK_ERROR = -1
    const val UNKNOWN_PLACEMENT = 101
    const val UNKNOWN_AD = 102
    const val ALREADY_REWARDED = 103

    fun getErrorMessage(code: Int): String = when (code) {
        NETWORK_ERROR -> "네트워크 오류입니다."
        UNKNOWN_PLACEMENT -> "등록되지 않은 지면입니다."
        UNKNOWN_AD -> "종료된 광고입니다."
        ALREADY_REWARDED -> "이미 적립된 광고입니다."
        else -> "오류가 발생했습니다($code)."
    }
}
