package com.belvofen.pzoprotocol.squad

// Ответ с ошибкой на отрядные запросы.
interface SquadErrorResponse {
    val message: String
}
