package com.belvofen.pzoprotocol.clans

/**
* Запрос на исключение игрока из клана
* @property clanName клан
*/
interface KickFromClanRequest {
    /**
     * This is the only field sent. The player to kick is not part of it.
     */
    val clanName: String
}
