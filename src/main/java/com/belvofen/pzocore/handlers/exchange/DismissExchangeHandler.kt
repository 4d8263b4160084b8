/*
 * Handles a dismiss response the same way as a discard response. The current exchange is dropped
 * and the request and open pending flags are reset, whatever they were before.
 */
package com.belvofen.pzocore.handlers.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.exchange.DismissExchangeResponseBin

class DismissExchangeHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is DismissExchangeResponseBin) return
        gameState.exchange = null
        gameState.exchangeRequestPending = false
        gameState.exchangeOpenPending = false
    }
}
