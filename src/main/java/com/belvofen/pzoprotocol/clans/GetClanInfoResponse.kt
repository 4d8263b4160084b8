/*
 * Contract for a clan's name, admin name and member names.
 */
package com.belvofen.pzoprotocol.clans

interface GetClanInfoResponse {
    val clanName: String
    val adminName: String
    val membersList: List<String>
}
