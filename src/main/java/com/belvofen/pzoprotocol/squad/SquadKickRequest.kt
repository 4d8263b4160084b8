package com.belvofen.pzoprotocol.squad

// Лидер убирает участника playerId из своего отряда.
interface SquadKickRequest {
    val playerId: Int
}
