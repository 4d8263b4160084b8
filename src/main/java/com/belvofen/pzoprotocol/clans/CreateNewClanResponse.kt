/*
 * Possible outcomes of trying to create a new clan.
 */
package com.belvofen.pzoprotocol.clans

enum class CreateNewClanResponse {
    SUCCESS,
    CLAN_ALREADY_EXIST,
    SO_LONG_CLAN_NAME,
    PLAYER_HAS_CLAN,
    NO_MONEY
}
