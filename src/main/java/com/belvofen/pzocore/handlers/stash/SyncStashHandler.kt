/*
 * Rebuilds the personal stash in GameState from a server sync. Each entry becomes an item through
 * ItemsRepo and gets its count and type-specific fields, and the finished list is swapped in at
 * once. Entries whose item cannot be created are skipped. The stash dialog is unlocked and
 * refreshed afterwards even if processing throws.
 */
package com.belvofen.pzocore.handlers.stash

import com.badlogic.gdx.utils.Array
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzoprotocol.stash.SyncStashResponseBin
import com.belvofen.pzoresources.items.Impl

class SyncStashHandler(private val gameState: GameState) : ResponseHandler {

    override fun process(response: BincoInterface) {
        if (response !is SyncStashResponseBin) return

        // Max slots is set before the items are built, so it is applied even if item building
        // fails.
        gameState.personalStashMaxSlots = response.maxSlots
        val target = gameState.personalStashItems
        // Items are collected here first, so the stash list is replaced only after all entries are
        // processed.
        val temp = Array<Impl>()
        try {
            // Сервер прислал хотя бы одну запись (даже если предмет не удалось создать)
            var hadItems = false
            response.items.forEach { itemBin ->
                var created: Impl? = null
                try {
                    // A failure to look up the type code or create the item is swallowed, and that
                    // entry is skipped.
                    created = ItemsRepo.getByCode(itemBin.type).createItem(itemBin.id)
                } catch (_: Exception) {
                }
                if (created != null) {
                    created.count = itemBin.count
                    if (created is Impl.Weapon) {
                        created.bullets = itemBin.bullets
                        created.dur = itemBin.dur
                        var durMax = 0
                        // Reading durMax is guarded, and any throw falls back to 0; only a
                        // positive value replaces the item's own durMax.
                        try { durMax = itemBin.durMax } catch (_: Throwable) { durMax = 0 }
                        if (durMax > 0) created.durMax = durMax
                    } else if (created is Impl.Armor) {
                        created.dur = itemBin.dur
                        var durMax = 0
                        try { durMax = itemBin.durMax } catch (_: Throwable) { durMax = 0 }
                        if (durMax > 0) created.durMax = durMax
                    } else if (created is Impl.Artifact) {
                        // For artifacts, a negative dur means no end time (0). Otherwise dur is
                        // seconds from now, so dur 60 gives now + 60000 ms.
                        created.chargeEndMs = if (itemBin.dur < 0) 0L else System.currentTimeMillis() + itemBin.dur * 1000L
                    } else if (created is Impl.Item) {
                        // для обычных предметов durMax несёт уровень моба лута
                        val md = try { itemBin.durMax } catch (_: Throwable) { 0 }
                        // Clamped to the range 0..15, so 20 becomes 15 and -3 becomes 0.
                        created.lootMobLevel = md.coerceIn(0, 15)
                    }
                    temp.add(created)
                }
                // This is set for every entry, whether or not its item was created.
                hadItems = true
            }
            // There are three cases. No entries at all clears the stash. At least one created item
            // replaces the contents. Entries that all failed leave the previous contents
            // unchanged.
            if (!hadItems) {
                target.clear()
            } else if (temp.notEmpty()) {
                target.clear()
                target.addAll(temp)
            }
        } finally {
            // Всегда снимаем лок и обновляем UI диалога после любого ответа сервера
            gameState.hud?.personalStashDialog?.unlockClicks()
            gameState.hud?.personalStashDialog?.refresh()
        }
    }
}
