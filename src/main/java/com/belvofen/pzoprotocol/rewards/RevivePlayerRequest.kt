/*
 * Declares a revive request that names the target player and the medkit choice.
 */
package com.belvofen.pzoprotocol.rewards

interface RevivePlayerRequest {
    val targetPlayerId: Int
    val medkitChoice: Int
}
