/*
 * Declares a chat message with a faction id, a sender, text and a Long named sentAtMs.
 */
package com.belvofen.pzoprotocol.faction

interface FactionChatMessageResponse {
    val factionId: Int
    val senderName: String
    val text: String
    val sentAtMs: Long
}
