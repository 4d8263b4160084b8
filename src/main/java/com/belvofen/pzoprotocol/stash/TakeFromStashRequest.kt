package com.belvofen.pzoprotocol.stash

/**
 * Запрос на взятие предмета со стационарного склада.
 */
interface TakeFromStashRequest {
    /** ID предмета для взятия */
    val itemId: Int

    /** Канал склада */
    val stashChannel: Int
}
