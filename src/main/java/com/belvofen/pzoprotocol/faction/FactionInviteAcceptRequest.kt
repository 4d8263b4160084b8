/*
 * Exposes one read-only Int property holding the inviting player's id.
 */
package com.belvofen.pzoprotocol.faction

interface FactionInviteAcceptRequest {
    val inviterPlayerId : Int
}
