/*
 * Declares a blessing pick result: a status code, the chosen slot and the reward ids.
 */
package com.belvofen.pzoprotocol.rewards

interface BlessingPickResponse {
    val code: Int
    val chosenSlot: Int
    val rewards: List<Int>

    companion object {
        const val SUCCESS = 0
        const val INVALID = 1
        const val NOT_ACTIVE = 2
        const val NO_SPACE = 3
    }
}
