/*
 * Shows the clan quest action message from the server on the HUD inside gameState.contextCall;
 * other response types and blank text are ignored.
 */
package com.belvofen.pzocore.handlers.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.faction.FactionClanQuestActionResponseBin

class FactionClanQuestActionResponseHandler(
    private val gameState: GameState
) : ResponseHandler {
    override fun process(message: BincoInterface) {
        val p = message as? FactionClanQuestActionResponseBin ?: return
        val txt = p.message
        // Whitespace-only text counts as blank, so a message of spaces is dropped rather than
        // shown.
        if (txt.isBlank()) return
        gameState.contextCall {
            // If hud is null at that point, the message is lost without any other notice.
            gameState.hud?.showMessage(txt)
        }
    }
}
