/*
 * Declares a level reward claim result: a status code, from 0 for SUCCESS through 5 for DISABLED,
 * and the claimed reward ids.
 */
package com.belvofen.pzoprotocol.rewards

interface LevelRewardClaimResponse {
    val code: Int
    val claimed: List<Int>

    companion object {
        const val SUCCESS = 0
        const val INVALID = 1
        const val ALREADY_CLAIMED = 2
        const val NOT_AVAILABLE = 3
        const val NO_SPACE = 4
        const val DISABLED = 5
    }
}
