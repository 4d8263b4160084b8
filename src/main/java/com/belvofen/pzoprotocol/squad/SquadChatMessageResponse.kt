package com.belvofen.pzoprotocol.squad

// Сообщение отряда для его участников. sentAtMs - время отправки в миллисекундах.
interface SquadChatMessageResponse {
    val leaderId: Int

    val senderName: String

    val text: String

    /**
     * Epoch-style milliseconds need a Long. An Int would overflow.
     */
    val sentAtMs: Long
}
