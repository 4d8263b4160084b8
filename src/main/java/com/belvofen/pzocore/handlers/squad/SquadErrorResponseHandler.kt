/*
 * Turns a squad error response into a HUD message by storing its text in
 * GameState.pendingHudMessage, replacing any previous pending value.
 */
package com.belvofen.pzocore.handlers.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.squad.SquadErrorResponseBin

class SquadErrorResponseHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val r = response as? SquadErrorResponseBin ?: return
        gameState.pendingHudMessage = r.message
    }
}
