/*
 * Applies a completed exchange to the hero. Server money values replace the local ones, proposed
 * items leave the inventory and received items are built and added. Then the exchange state is
 * cleared and a HUD message is queued.
 */
package com.belvofen.pzocore.handlers.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.utils.applyToImpl
import com.belvofen.pzoprotocol.exchange.SubmitExchangeResponseBin
import com.belvofen.pzoresources.items.Impl

class SubmitExchangeHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is SubmitExchangeResponseBin) return
        // Without a hero nothing changes, not even the exchange state.
        val hero = gameState.hero ?: return
        val exchange = gameState.exchange

        // Обновляем деньги из ответа сервера
        hero.money = response.money
        hero.donatMoney = response.donatMoney

        // Удаляем свои предметы, которые были отданы в обмене
        if (exchange != null) {
            // Items are matched by id: proposed ids 5 and 7 against inventory ids 5, 6 and 7 leave
            // only 6.
            val yourItemIds = exchange.youProposedItems.toHashSet()
            if (yourItemIds.isNotEmpty()) {
                val remaining = com.badlogic.gdx.utils.Array<Impl>()
                for (item in hero.inventory.items) {
                    if (!yourItemIds.contains(item.id)) remaining.add(item)
                }
                hero.inventory.items = remaining
            }
        }

        // Добавляем полученные предметы
        response.itemsList.forEach { itemBin ->
            try {
                // Each received item is built from its type code and id, then its remaining fields
                // are copied from the binary form.
                val item = ItemsRepo.getByCode(itemBin.type).createItem(itemBin.id)
                itemBin.applyToImpl(item)
                hero.inventory.items.add(item)
            } catch (_: Exception) {}
        }
        // Очищаем обмен
        gameState.exchange = null
        gameState.pendingHudMessage = "Обмен завершён"
        gameState.exchangeRequestPending = false
        gameState.exchangeOpenPending = false
    }
}
