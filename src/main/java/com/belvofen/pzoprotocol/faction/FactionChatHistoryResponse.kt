/*
 * Declares an int faction id and a single string named packedLines.
 */
package com.belvofen.pzoprotocol.faction

interface FactionChatHistoryResponse {
    val factionId: Int
    val packedLines: String
}
