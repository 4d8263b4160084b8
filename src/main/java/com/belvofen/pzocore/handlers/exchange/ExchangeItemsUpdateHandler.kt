/*
 * Replaces the other side's offer in the current exchange with the money, donat and item lists
 * from the response, then marks the exchange UI dirty so it redraws.
 */
package com.belvofen.pzocore.handlers.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.exchange.ExchangeItemsUpdateResponseBin

class ExchangeItemsUpdateHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is ExchangeItemsUpdateResponseBin) return
        // With no active exchange, the update is dropped.
        val exchange = gameState.exchange ?: return
        exchange.hisProposedMoney = response.getMoney()
        exchange.hisProposedDonat = response.getDonatMoney()
        // Each list is cleared before it is refilled, so the offer mirrors the response instead of
        // growing with each update.
        exchange.hisProposedItems.clear()
        exchange.hisProposedItems.addAll(response.getItemsList())
        exchange.hisProposedBinItems.clear()
        exchange.hisProposedBinItems.addAll(response.getItemsBinList())
        // При изменении предложений оба участника сбрасывают готовность
        exchange.hisSubmited = false
        exchange.youSubmited = false
        gameState.exchangeUiDirty = true
    }
}
