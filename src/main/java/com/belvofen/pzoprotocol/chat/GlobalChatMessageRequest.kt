/*
 * Contract for a global chat request: the message text to send.
 */
package com.belvofen.pzoprotocol.chat

interface GlobalChatMessageRequest {
    val text:String
}
