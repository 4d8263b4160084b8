package com.belvofen.pzoprotocol.clans

/**
* Запрос на выход из клана
* @property clanName название клана
*/
interface LeaveClanRequest {
    /**
     * This is the only field sent on leave.
     */
    val clanName: String
}
