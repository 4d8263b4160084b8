/*
 * Exposes the single target id that a player-info request carries.
 */
package com.belvofen.pzoprotocol

interface GetPlayerInfoRequest {
    val targetId: Int
}
