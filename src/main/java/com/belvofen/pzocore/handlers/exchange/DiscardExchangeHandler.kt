/*
 * Handles a discard response by dropping the current exchange and resetting both pending flags,
 * which returns the state to no exchange. Other response types are ignored.
 */
package com.belvofen.pzocore.handlers.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.exchange.DiscardExchangeResponseBin

class DiscardExchangeHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is DiscardExchangeResponseBin) return
        gameState.exchange = null
        gameState.exchangeRequestPending = false
        gameState.exchangeOpenPending = false
    }
}
