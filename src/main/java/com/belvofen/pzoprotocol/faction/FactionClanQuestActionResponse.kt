/*
 * Declares a result made of a boolean flag and a string message.
 */
package com.belvofen.pzoprotocol.faction

interface FactionClanQuestActionResponse {
    val ok: Boolean
    val message: String
}
