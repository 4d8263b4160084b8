package com.belvofen.pzoprotocol.squad

// Сервер отвечает историей сообщений текущего отряда одним блобом packedLines.
interface SquadChatHistoryResponse {
    /**
     * The leader's id lets the client tie the history to a squad.
     */
    val leaderId: Int

    val packedLines: String
}
