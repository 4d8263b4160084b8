/*
 * Exposes one read-only Int property, the id of the invited player.
 */
package com.belvofen.pzoprotocol.faction

interface FactionInvitePlayerRequest {
    val targetPlayerId : Int
}
