/*
 * Contract for a beside-chat reply carrying a map object id and text.
 */
package com.belvofen.pzoprotocol.chat

interface BesideChatMessageResponse {
    val mapObjectId:Int
    val text:String
}
