package com.belvofen.pzoprotocol.clans

/**
* Запрос списка кланов
*/
interface GetClanNamesRequest {
}
