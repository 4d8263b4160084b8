package com.belvofen.pzoprotocol.squad

// Приглашённый подтверждает вступление в отряд приглашавшего.
interface SquadInviteAcceptRequest {
    val inviterPlayerId: Int
}
