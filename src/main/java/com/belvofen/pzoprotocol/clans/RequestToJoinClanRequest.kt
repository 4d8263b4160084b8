package com.belvofen.pzoprotocol.clans

/**
* Запрос вступления в клан
* @property clanName название клана
*/
interface RequestToJoinClanRequest {
    /**
     * This is the only field sent when asking to join.
     */
    val clanName: String
}
