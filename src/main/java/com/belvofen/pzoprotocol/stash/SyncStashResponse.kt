package com.belvofen.pzoprotocol.stash

import com.belvofen.pzoprotocol.items.Item

/**
 * Синхронизация стационарного склада (ответ).
 */
interface SyncStashResponse {
    /** Список предметов в сташе */
    val items: List<Item>

    /** Максимальное количество слотов (capacity) */
    val maxSlots: Int
}
