/*
 * Declares a request that carries one text property and nothing else.
 */
package com.belvofen.pzoprotocol.faction

interface FactionChatMessageRequest {
    val text: String
}
