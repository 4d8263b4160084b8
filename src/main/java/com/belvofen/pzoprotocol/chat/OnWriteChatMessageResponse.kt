/*
 * Contract for a write-chat-message reply carrying a single int id.
 */
package com.belvofen.pzoprotocol.chat

interface OnWriteChatMessageResponse {
    val id:Int
}
