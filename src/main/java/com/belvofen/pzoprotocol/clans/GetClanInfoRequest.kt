/*
 * Contract for a request asking for a clan's info by name.
 */
package com.belvofen.pzoprotocol.clans

interface GetClanInfoRequest {
    val clanName: String
}
