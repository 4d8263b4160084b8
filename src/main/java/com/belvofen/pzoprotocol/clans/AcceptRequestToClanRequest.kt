/*
 * Contract for a request naming a clan and the player to accept into it.
 */
package com.belvofen.pzoprotocol.clans

interface AcceptRequestToClanRequest {
    val clanName: String
    val player: String
}
