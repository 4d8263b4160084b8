package com.belvofen.pzoprotocol.stash

/**
 * Запрос на взятие предмета из разложенного склада.
 */
interface TakeFromWorldStashRequest {
    /** ID разложенного сташа в мире */
    val stashId: Int

    /** ID предмета для взятия */
    val itemId: Int
}
