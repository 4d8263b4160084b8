package com.belvofen.pzocore.trade

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.items.EmptyFieldBin
import com.belvofen.pzoprotocol.items.GearExchangeProgressResponseBin
import com.belvofen.pzoprotocol.items.InventoryBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.RefreshBulletsResponseBin
import com.belvofen.pzoprotocol.items.RefreshMoneyResponseBin
import com.belvofen.pzoprotocol.items.SyncInventoryResponseBin
import com.belvofen.pzoresources.gear.GearExchangeCatalog
import com.belvofen.pzoresources.gear.GearExchangeCatalog.Category
import com.belvofen.pzoresources.gear.WeaponExchangeCatalog
import com.belvofen.pzoresources.shop.ItemSellPrice
import com.belvofen.pzoresources.shop.ShopTradeMath
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Trade with NPCs as the client takes the server's answers: the pushes before each reply, the Halloween state, gear progress. */
class TradeTest {
    private val state = TestGdx.gameState()

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    /**
     * dur and durMax are the fifth and sixth ItemBin fields; the fourth stays 0.
     */
    private fun item(id: Int, code: String, count: Int = 1, dur: Int = 0, durMax: Int = 0) =
        ItemBin(id, code, count, 0, dur, durMax, "", "")

    @Test
    fun tradeResultsReachTheHero() {
        ItemsRepo.init()
        val hero = Hero(7, state.connection, state)
        state.hero = hero
        val e = EmptyFieldBin()
        // A buy: the bag and the money come before the reply the dialog waits for.
        push(SyncInventoryResponseBin(InventoryBin(item(1, "weapon_avtomat_1", dur = 40, durMax = 100), e, e, e, e, e, e, e, e,
            listOf(item(2, "item_bint", 3)), emptyList(), e, 0, e)))
        push(RefreshMoneyResponseBin(450))
        // The bag lists only the bandages, not the gun in its slot.
        assertEquals(listOf("item_bint" to 3), hero.inventory.items.map { it.template.typeItem to it.count })
        assertEquals(450, hero.money)
        // The tech's repair: the active gun back to full.
        push(RefreshBulletsResponseBin(0, 100, 100, ""))
        // Up from 40.
        assertEquals(100, hero.inventory.activeGun!!.dur)
        // "/hwstate" answered: the waiting NpcDialog opens the shop once.
        var open: Boolean? = null
        state.halloweenStateListener = { open = it }
        // The text after "@@HW|" gives the state; 1 means open.
        push(BesideChatMessageResponseBin(7, "@@HW|1"))
        assertEquals(true, open)
        // Cleared after one call, so a later answer does not open the shop again.
        assertNull(state.halloweenStateListener)
        // Gear progress lists come helmets, boots, medium, light, heavy.
        push(GearExchangeProgressResponseBin(listOf(0), emptyList(), listOf(0, 1, 2), emptyList(), listOf(0)))
        assertEquals(setOf(0, 1, 2), state.gearExchangeProgress.doneSet(Category.ARMOR_MEDIUM))
        assertEquals(setOf(0), state.gearExchangeProgress.doneSet(Category.ARMOR_HEAVY))
    }

    @Test
    fun pricesTheClientShowsAndTheServerCharges() {
        // Ammo by the pack, rounded up; other items by the unit; a zero quantity buys one.
        assertEquals(24L, ShopTradeMath.buyTotal(100, "item_ammo_9x18", 30, 7))
        // 50 × 3.
        assertEquals(150L, ShopTradeMath.buyTotal(50, "item_bint", 1, 3))
        assertEquals(1, ShopTradeMath.clampRequestedQuantity("item_bint", 1, 0))
        // Selling pays half the unit price, ammo by the units left, exchange weapons a share of their craft money.
        assertEquals(75, ItemSellPrice.payoutBeforePerks("item_bint", 50, 3, 0))
        // 50 for a pack of 30 with 18 left: 50 × 18 / 30 = 30, half is 15.
        assertEquals(15, ItemSellPrice.payoutBeforePerks("item_ammo_9x18", 50, 18, 0, 30))
        // No unit price, yet the exchange weapon pays 45,000.
        assertEquals(45_000, ItemSellPrice.payoutBeforePerks("weapon_pistolet_4", 0, 1, 0))
    }

    @Test
    fun exchangeChainsAndLocks() {
        // The gunsmith's start offer needs nothing before it; the next step needs its predecessor.
        assertNull(WeaponExchangeCatalog.byItemId("weapon_avtomat_1", "start")!!.requiresPrevious)
        // The kordon step needs weapon_aks74u first.
        assertEquals("weapon_aks74u", WeaponExchangeCatalog.byItemId("weapon_avtomat_2", "kordon")!!.requiresPrevious)
        // weapon_avtomat_2 has no start entry.
        assertNull(WeaponExchangeCatalog.byItemId("weapon_avtomat_2", "start"))
        // Gear: helmets in order; light and heavy armour only after the medium fork.
        assertTrue(GearExchangeCatalog.canExchange(emptySet(), 0, Category.HELMETS, emptySet()))
        assertFalse(GearExchangeCatalog.canExchange(emptySet(), 1, Category.HELMETS, emptySet()))
        // Medium steps 0 and 1 are not enough; step 2 unlocks light armour.
        assertFalse(GearExchangeCatalog.canExchange(emptySet(), 0, Category.ARMOR_LIGHT, setOf(0, 1)))
        assertTrue(GearExchangeCatalog.canExchange(emptySet(), 0, Category.ARMOR_LIGHT, setOf(2)))
        // The first medium exchange takes the starter armour and money.
        val needs = GearExchangeCatalog.ingredientsForExchange(Category.ARMOR_MEDIUM, 0, "map")
        assertEquals(GearExchangeCatalog.Ingredient("armor_jacket_1", 1), needs.first())
        // 10,000 money comes with the starter armour.
        assertTrue(needs.any { it.typeItem == GearExchangeCatalog.TYPE_MONEY && it.count == 10_000 })
    }
}
