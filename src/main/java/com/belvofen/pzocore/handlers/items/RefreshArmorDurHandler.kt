/*
 * Updates the durability of one worn piece of gear from a server response. It picks body armor,
 * helmet or boots by item id, and falls back to body armor when the id is zero.
 */
package com.belvofen.pzocore.handlers.items

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.items.RefreshArmorDurResponseBin
import com.belvofen.pzoresources.items.Impl

class RefreshArmorDurHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val refreshArmorDurResponse = response as? RefreshArmorDurResponseBin ?: return
        val targetHero = gameState.hero ?: return
        // If reading itemId throws, it becomes 0 and takes the body-armor fallback below.
        val itemId = try { refreshArmorDurResponse.itemId } catch (_: Throwable) { 0 }
        val durMax = refreshArmorDurResponse.durMax
        val dur = refreshArmorDurResponse.dur
        // Boots of any other type cast to null and are never matched.
        val boots = targetHero.inventory.boots as? Impl.Boots

        // A durMax of 0 or less keeps the current maximum. For example, dur 40 with durMax 0 sets
        // dur to 40 and leaves durMax as it was.
        fun applyArmor(a: Impl.Armor) {
            a.dur = dur
            if (durMax > 0) a.durMax = durMax
        }
        fun applyBoots(b: Impl.Boots) {
            b.dur = dur
            if (durMax > 0) b.durMax = durMax
        }

        // Slots are checked in the order armor, helmet, boots, so the first match wins. A nonzero
        // id that matches no slot changes nothing.
        if (itemId != 0 && targetHero.inventory.armor?.id == itemId) {
            applyArmor(targetHero.inventory.armor!!)
        } else if (itemId != 0 && targetHero.inventory.helmet?.id == itemId) {
            applyArmor(targetHero.inventory.helmet!!)
        } else if (itemId != 0 && boots != null && boots.id == itemId) {
            applyBoots(boots)
        } else if (itemId == 0 && targetHero.inventory.armor != null) {
            applyArmor(targetHero.inventory.armor!!)
        }
    }
}
