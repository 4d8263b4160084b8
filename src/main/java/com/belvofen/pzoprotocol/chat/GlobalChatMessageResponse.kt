/*
 * Contract for a global chat reply pairing a name with a message.
 */
package com.belvofen.pzoprotocol.chat

interface GlobalChatMessageResponse {
    val name:String
    val message:String
}
