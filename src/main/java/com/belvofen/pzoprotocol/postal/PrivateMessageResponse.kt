/*
 * Exposes messages as senders paired with their ordered history strings.
 */
package com.belvofen.pzoprotocol.postal

interface PrivateMessageResponse {

    val messages: List<Message>

    interface Message {

        val from: String
        val history: List<String>
    }
}
