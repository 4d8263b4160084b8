/*
 * Same single read-only inviterPlayerId Int as the accept-invite interface.
 */
package com.belvofen.pzoprotocol.faction

interface FactionInviteDeclineRequest {
    val inviterPlayerId : Int
}
