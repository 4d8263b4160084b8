/*
 * Exposes four read-only invite fields: two faction values and two inviter values.
 */
package com.belvofen.pzoprotocol.faction

interface FactionInviteResponse {
    val factionId : Int
    val factionName : String
    val inviterName : String
    val inviterPlayerId : Int
}
