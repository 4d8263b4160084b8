/*
 * Declares an ammo reward pick result as a single status code.
 */
package com.belvofen.pzoprotocol.rewards

interface PickAmmoRewardResponse {
    val code: Int

    companion object {
        const val SUCCESS = 0
        const val INVALID = 1
        const val NOT_ACTIVE = 2
        const val NO_SPACE = 3
    }
}
