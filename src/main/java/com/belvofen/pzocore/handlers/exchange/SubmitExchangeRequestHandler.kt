/*
 * Moves the exchange from awaiting its request to awaiting its opening. The request flag is
 * cleared and the open flag set, and discard, dismiss and submit reset that flag later.
 */
package com.belvofen.pzocore.handlers.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.exchange.SubmitExchangeRequestResponseBin

class SubmitExchangeRequestHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is SubmitExchangeRequestResponseBin) return
        gameState.exchangeRequestPending = false
        gameState.exchangeOpenPending = true
    }
}
