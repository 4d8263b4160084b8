package com.belvofen.pzoprotocol.squad

// Приглашённый отклоняет приглашение.
interface SquadInviteDeclineRequest {
    val inviterPlayerId: Int
}
