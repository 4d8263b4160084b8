package com.belvofen.pzoprotocol.stash

import com.belvofen.pzoprotocol.items.Item

/**
 * Синхронизация разложенного склада (ответ).
 */
interface SyncWorldStashResponse {
    /** ID разложенного сташа */
    val stashId: Int

    /** Список предметов в сташе */
    val items: List<Item>
}
