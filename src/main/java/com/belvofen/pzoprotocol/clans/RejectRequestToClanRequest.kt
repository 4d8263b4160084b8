package com.belvofen.pzoprotocol.clans

/**
* Запрос отклонения запроса вступления в клан
* @property clanName клан
* @property player игрок
*/
interface RejectRequestToClanRequest {
    /**
     * Both fields are sent, in the order clanName then player.
     */
    val clanName: String
    val player: String
}
