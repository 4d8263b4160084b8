/*
 * Declares a blessing pick request as two integers: a round id and a slot.
 */
package com.belvofen.pzoprotocol.rewards

interface BlessingPickRequest {
    val roundId: Int
    val slot: Int
}
