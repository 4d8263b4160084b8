/*
 * Contract for a beside-chat request: the message text to send.
 */
package com.belvofen.pzoprotocol.chat

interface BesideChatMessageRequest {
    val text: String
}
