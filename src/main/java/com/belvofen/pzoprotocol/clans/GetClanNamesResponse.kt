package com.belvofen.pzoprotocol.clans

/**
* Список имен кланов
* @property names список имен кланов
*/
interface GetClanNamesResponse {
    /**
     * Order matters here, because the Bin class writes the names in list order.
     */
    val names: List<String>
}
