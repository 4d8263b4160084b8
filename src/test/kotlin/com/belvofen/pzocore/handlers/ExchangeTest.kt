package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzoprotocol.exchange.DismissExchangeResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeItemsUpdateResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeReadyResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeUnreadyResponseBin
import com.belvofen.pzoprotocol.exchange.NewExchangeResponseBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeRequestResponseBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeResponseBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoresources.items.GearTrade
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** An exchange as the server's pushes drive it through HandlersRouter into GameState and the hero. */
class ExchangeTest {
    private val state = TestGdx.gameState()

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    @Test
    fun anInviteAcceptedOfferedAndDoneSwapsItemsAndMoney() {
        ItemsRepo.init()
        val hero = Hero(7, state.connection, state).also { state.hero = it }
        // The hero starts with 500 while the done reply carries 700. This shows the server's total
        // replaces the money and is not added to it.
        hero.money = 500
        hero.inventory.items.add(ItemsRepo.getByCode("armor_jacket").createItem(11))
        hero.inventory.items.add(ItemsRepo.getByCode("item_bint").createItem(12))

        // The invited side gets the popup; the accept opens the trade window.
        push(NewExchangeResponseBin(4, "Волк"))
        // The pending popup keeps the inviter's id and name for the answer.
        assertEquals(listOf(true, 4, "Волк"), listOf(state.exchangeRequestPending, state.exchangeRequestId, state.exchangeRequestPlayerName))
        push(SubmitExchangeRequestResponseBin())
        assertTrue(state.exchangeOpenPending)

        // His new offer drops both ready marks.
        val ex = state.exchange!!
        ex.youProposedItems.add(11)
        // Both sides are marked ready first, so the update below can be seen clearing them.
        ex.youSubmited = true
        val pistol = ItemBin(21, "weapon_aps", 1, 8, 100, 100, "", "")
        push(ExchangeItemsUpdateResponseBin(listOf(21), 200, listOf(pistol), 0))
        assertEquals(listOf(false, false, 200, listOf(21)), listOf(ex.youSubmited, ex.hisSubmited, ex.hisProposedMoney, ex.hisProposedItems))
        push(ExchangeReadyResponseBin())
        assertTrue(ex.hisSubmited)
        push(ExchangeUnreadyResponseBin())
        assertFalse(ex.hisSubmited)

        // Done: the money is the server's new total, the item offered leaves, the one received comes.
        push(SubmitExchangeResponseBin(listOf(pistol), 700, 0))
        assertEquals(700, hero.money)
        // Item 11 was offered and leaves. Item 12 stays. Item 21 arrives and is appended after it.
        assertEquals(listOf(12, 21), hero.inventory.items.map { it.id })
        assertNull(state.exchange)
    }

    @Test
    fun theInitiatorGetsNoPopupAndADismissEndsTheTrade() {
        // As the player info's "offer exchange" button leaves it before sending the request.
        state.exchangeRequestId = -1
        push(NewExchangeResponseBin(5, "Волк"))
        assertFalse(state.exchangeRequestPending)
        assertNotNull(state.exchange)
        push(DismissExchangeResponseBin())
        assertNull(state.exchange)
    }

    @Test
    fun onlyFreeTradableItemsCanBeOffered() {
        ItemsRepo.init()
        fun tradable(code: String, bound: Boolean = false) = ItemsRepo.getByCode(code).let { GearTrade.canTradeOrSell(it.typeItem, it.dropable, bound) }
        assertTrue(tradable("item_bint"))
        // A bound item cannot be offered, even one that is otherwise tradable.
        assertFalse(tradable("item_bint", bound = true))
        // Armor pieces change hands even when their file forbids dropping them.
        assertTrue(GearTrade.canTradeOrSell("armor_jacket", false, false))
        // item_bint is refused when it is not droppable, unlike the armor above.
        assertFalse(GearTrade.canTradeOrSell("item_bint", false, false))
    }
}
