/*
 * Replaces the hero's inventory with the server's copy, then refreshes the stash and exchange
 * dialogs so they show it.
 */
package com.belvofen.pzocore.handlers.items

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.utils.toModel
import com.belvofen.pzoprotocol.items.SyncInventoryResponseBin
import com.belvofen.pzoresources.items.InventoryCapacity

class SyncInventoryHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val syncInventoryResponse = response as? SyncInventoryResponseBin ?: return
        val targetHero = gameState.hero ?: return

        val inventory = syncInventoryResponse.inventory.toModel()
        // Slot counts are recomputed locally from premium status and skills before the inventory
        // is installed. This overrides whatever toModel produced.
        inventory.itemSlots = InventoryCapacity.slotsForPremium(targetHero.premiumActive)
        inventory.fastUseSlots = Hero.Inventory.fastUseSlotsForSkills(targetHero.skills)
        targetHero.updateInventory(inventory)

        // Dialogs refresh only after updateInventory, so they read the new contents. Both stash
        // dialogs refresh only while their stage is set.
        gameState.hud?.personalStashDialog?.let { d ->
            if (d.stage != null) d.refresh()
        }
        gameState.hud?.gearExchangeItemInfoDialog?.let { dlg ->
            dlg.refreshIfVisible()
        }
        gameState.hud?.barStashUpgradeDialog?.let { d ->
            if (d.stage != null) d.refresh()
        }
    }
}
