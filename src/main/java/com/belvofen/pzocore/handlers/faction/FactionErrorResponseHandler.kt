/*
 * Displays a faction error packet's message on the HUD inside gameState.contextCall; unlike the
 * clan quest action handler, blank text is not filtered out.
 */
package com.belvofen.pzocore.handlers.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.faction.FactionErrorResponseBin

class FactionErrorResponseHandler(
    private val gameState: GameState
) : ResponseHandler {
    override fun process(message: BincoInterface) {
        val p = message as? FactionErrorResponseBin ?: return
        val text = p.message
        gameState.contextCall {
            // With a null hud, the error text is dropped without any other notice.
            gameState.hud?.showMessage(text)
        }
    }
}
