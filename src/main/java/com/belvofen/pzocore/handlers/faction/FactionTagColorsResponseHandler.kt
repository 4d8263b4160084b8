/*
 * Passes the packet's colorsPipe string unchanged to GameState.applyFactionTagColorsPipe; any
 * other response type is ignored through the as? cast.
 */
package com.belvofen.pzocore.handlers.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.faction.FactionTagColorsResponseBin

class FactionTagColorsResponseHandler(
    private val gameState: GameState
) : ResponseHandler {
    override fun process(message: BincoInterface) {
        val p = message as? FactionTagColorsResponseBin ?: return
        gameState.applyFactionTagColorsPipe(p.colorsPipe)
    }
}
