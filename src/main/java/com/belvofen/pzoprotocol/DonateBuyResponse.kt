/*
 * Declares the read-only fields of a donate-buy reply, from the ok flag to the remaining counts.
 */
package com.belvofen.pzoprotocol

interface DonateBuyResponse {
    val ok: Boolean
    val donatMoney: Int
    val message: String
    val rewardItemType: String
    val rewardCount: Int
    val rewardOutcomeIndex: Int
    val donateLimitedMaskhalatRemaining: Int
    val donateLimitedMosinka9mayRemaining: Int
}
