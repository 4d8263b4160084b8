/*
 * Declares a level reward claim request that holds one index.
 */
package com.belvofen.pzoprotocol.rewards

interface LevelRewardClaimRequest {
    val index: Int
}
