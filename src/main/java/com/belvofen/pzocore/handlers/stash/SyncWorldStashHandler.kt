/*
 * Fills GameState's current world stash from a server sync and then either closes it or shows its
 * dialog. Each entry is built into an item with the same per-type field mapping as the personal
 * stash. An empty result closes the stash, sometimes with an empty-container message. A non-empty
 * result records the stash id as the last non-empty one and shows the dialog.
 */
package com.belvofen.pzocore.handlers.stash

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.mapobjects.SpawnerLootBox
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzoprotocol.stash.SyncWorldStashResponseBin
import com.belvofen.pzoresources.items.Impl

class SyncWorldStashHandler(private val gameState: GameState) : ResponseHandler {

    override fun process(response: BincoInterface) {
        if (response !is SyncWorldStashResponseBin) return

        gameState.currentWorldStashId = response.stashId
        val target = gameState.currentWorldStashItems
        // The list is cleared up front, so it holds only this response's items.
        target.clear()

        response.items.forEach { itemBin ->
            val impl = ItemsRepo.getByCode(itemBin.type).createItem(itemBin.id)
            impl.count = itemBin.count
            if (impl is Impl.Weapon) {
                impl.bullets = itemBin.bullets
                impl.dur = itemBin.dur
                var durMax = 0
                try { durMax = itemBin.durMax } catch (_: Throwable) { durMax = 0 }
                if (durMax > 0) impl.durMax = durMax
            } else if (impl is Impl.Armor) {
                impl.dur = itemBin.dur
                var durMax = 0
                try { durMax = itemBin.durMax } catch (_: Throwable) { durMax = 0 }
                if (durMax > 0) impl.durMax = durMax
            } else if (impl is Impl.Artifact) {
                // A negative dur means no charge end (0); otherwise dur is seconds from now, so 30
                // gives now + 30000 ms.
                impl.chargeEndMs = if (itemBin.dur < 0) 0L else System.currentTimeMillis() + itemBin.dur * 1000L
            } else if (impl is Impl.Item) {
                val md = try { itemBin.durMax } catch (_: Throwable) { 0 }
                impl.lootMobLevel = md.coerceIn(0, 15)
            }
            target.add(impl)
        }

        if (target.size == 0) {
            val lootBox = gameState.remoteObjectProcessor.getObject(response.stashId) as? SpawnerLootBox
            // A box with visualStyle 1 or 2, or an id that does not resolve to a SpawnerLootBox,
            // counts as trivially empty and gets no message.
            val isNonTriviallyEmpty = (lootBox != null && lootBox.visualStyle != 1 && lootBox.visualStyle != 2)

            val lastOpened = gameState.lastNonEmptyWorldStashId
            // The message is skipped when this same stash arrived non-empty last time.
            if (isNonTriviallyEmpty && lastOpened != response.stashId) {
                gameState.addEmptyContainerMessage()
            }

            // Resetting to 0 means a later empty sync of this stash will produce the message.
            if (lastOpened == response.stashId) {
                gameState.lastNonEmptyWorldStashId = 0
            }

            // The method returns before the dialog code, so an empty stash never opens the dialog.
            gameState.closeCurrentWorldStash()
            return
        } else {
            gameState.lastNonEmptyWorldStashId = response.stashId
        }

        gameState.hud?.worldStashDialog?.apply {
            // The dialog is attached to the HUD stage only if it is not already on a stage; it is
            // refreshed on every non-empty sync.
            if (stage == null) show(gameState.hud!!.stage)
            refresh()
        }
    }
}
