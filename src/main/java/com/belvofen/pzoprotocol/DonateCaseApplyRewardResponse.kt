/*
 * Declares read-only ok, message and donatMoney for an apply-reward reply.
 */
package com.belvofen.pzoprotocol

interface DonateCaseApplyRewardResponse {
    val ok: Boolean
    val message: String
    val donatMoney: Int
}
