package com.belvofen.pzoprotocol.squad

// Сервер шлёт актуальное состояние отряда игрока.
interface SquadStateResponse {
    val leaderId: Int

    /**
     * The list is mutable, so holders of this object can change the member set after it is built.
     */
    val memberIds: MutableList<Int>
}
