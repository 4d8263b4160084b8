/*
 * Checks the stash sync messages as HandlersRouter writes them into GameState, and the bar stash
 * upgrade rules in BarStashUpgradeUi, which read the hero's upgrade counters and bag. ItemsRepo is
 * loaded in init because the pushed and created items need their templates.
 */
package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.dialogs.stash.BarStashUpgradeUi
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.stash.SyncStashResponseBin
import com.belvofen.pzoprotocol.stash.SyncWorldStashResponseBin
import com.belvofen.pzoresources.items.Impl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StashTest {
    private val state = TestGdx.gameState()

    init {
        ItemsRepo.init()
    }

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    /**
     * Builds an item with the given id, type and count and zero in every other number.
     */
    private fun item(id: Int, type: String, count: Int = 1) = ItemBin(id, type, count, 0, 0, 0, "", "")

    @Test
    fun stashRepliesFillTheStashesAndAnEmptyBoxCloses() {
        push(SyncStashResponseBin(listOf(item(4, "item_bint", 3)), 120))
        assertEquals(listOf(120, 4, 3), listOf(state.personalStashMaxSlots, state.personalStashItems[0].id, state.personalStashItems[0].count))
        // An empty list replaces the earlier items, leaving the personal stash empty.
        push(SyncStashResponseBin(emptyList(), 120))
        assertEquals(0, state.personalStashItems.size)
        push(SyncWorldStashResponseBin(9, listOf(item(5, "item_vodka"))))
        assertEquals(listOf(9, "item_vodka"), listOf(state.currentWorldStashId, state.currentWorldStashItems[0].template.typeItem))
        // An empty world stash sets the current stash id back to 0 and also clears its items.
        push(SyncWorldStashResponseBin(9, emptyList()))
        assertEquals(listOf(0, 0), listOf(state.currentWorldStashId, state.currentWorldStashItems.size))
    }

    @Test
    fun barUpgradeCostsAndSlotsFollowTheCounters() {
        val hero = Hero(7, state.connection, state)
        val vodka = ItemsRepo.getByCode("item_vodka")
        // The bag holds two vodka stacks, 6 and 4, which is enough for the first resource tier.
        hero.inventory.items.add(vodka.createItem(1).apply { count = 6 }, vodka.createItem(2).apply { count = 4 })
        assertTrue(BarStashUpgradeUi.hasResources(hero, BarStashUpgradeUi.nextResourceTier(hero)!!))
        hero.barStashUpgradeRes = 1
        hero.barStashUpgradeDonat = 2
        // With one resource upgrade and two paid ones done, the stash has 130 slots. The same bag
        // no longer covers the next tier.
        assertEquals(130, BarStashUpgradeUi.maxSlots(hero))
        assertFalse(BarStashUpgradeUi.hasResources(hero, BarStashUpgradeUi.nextResourceTier(hero)!!))
        hero.barStashUpgradeRes = 3
        // At 3 resource upgrades there is no next tier left, so nextResourceTier returns null.
        assertNull(BarStashUpgradeUi.nextResourceTier(hero))
    }
}
