/*
 * Overwrites the hero's money with the amount the server sends. Responses of another type, or ones
 * that arrive while no hero exists, are ignored.
 */
package com.belvofen.pzocore.handlers.items

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.items.RefreshMoneyResponseBin

class RefreshMoneyHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val refreshMoneyResponse = response as? RefreshMoneyResponseBin ?: return
        val targetHero = gameState.hero ?: return
        targetHero.money = refreshMoneyResponse.money
    }
}
