package com.belvofen.pzoprotocol.squad

// Приглашающий запрашивает приглашение игрока по playerId в свой отряд.
interface SquadInviteRequest {
    val playerId: Int
}
