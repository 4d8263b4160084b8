package com.belvofen.pzoprotocol.stash

/**
 * Запрос на кладку предмета игрока в стационарный склад.
 */
interface PutToStashRequest {
    /** ID предмета в инвентаре */
    val itemId: Int

    /** Канал склада */
    val stashChannel: Int
}
