/*
 * Clears the other participant's ready flag in the current exchange and flags the UI dirty, the
 * reverse of the ready handler. The response is ignored when no exchange exists.
 */
package com.belvofen.pzocore.handlers.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.exchange.ExchangeUnreadyResponseBin

class ExchangeUnreadyHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is ExchangeUnreadyResponseBin) return
        val exchange = gameState.exchange ?: return
        exchange.hisSubmited = false
        gameState.exchangeUiDirty = true
    }
}
