/*
 * Contract for a global chat history reply holding lines packed into one string.
 */
package com.belvofen.pzoprotocol.chat

interface GlobalChatHistoryResponse {
    val packedLines:String
}
