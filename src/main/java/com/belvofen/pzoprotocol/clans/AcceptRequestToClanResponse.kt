/*
 * Possible outcomes of accepting a request to join a clan.
 */
package com.belvofen.pzoprotocol.clans

enum class AcceptRequestToClanResponse {
    SUCCESS,
    CLAN_ALREADY_EXIST
}
