package com.belvofen.pzoprotocol.squad

// Игрок пишет сообщение отряду.
interface SquadChatMessageRequest {
    val text: String
}
