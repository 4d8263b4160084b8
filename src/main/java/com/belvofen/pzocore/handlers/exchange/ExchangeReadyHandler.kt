/*
 * Marks the other participant as ready in the current exchange and flags the exchange UI for
 * refresh. Without an active exchange, the response is ignored.
 */
package com.belvofen.pzocore.handlers.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.exchange.ExchangeReadyResponseBin

class ExchangeReadyHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is ExchangeReadyResponseBin) return
        val exchange = gameState.exchange ?: return
        exchange.hisSubmited = true
        gameState.exchangeUiDirty = true
    }
}
