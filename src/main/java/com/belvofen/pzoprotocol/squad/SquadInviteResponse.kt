package com.belvofen.pzoprotocol.squad

// Целевому игроку сервер шлёт приглашение в отряд.
interface SquadInviteResponse {
    val inviterPlayerId: Int

    val inviterName: String
}
