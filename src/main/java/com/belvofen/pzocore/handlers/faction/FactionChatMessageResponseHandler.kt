/*
 * Adds one faction chat line, with sender name, text and sentAtMs, to GameState, using the same
 * gate as the history handler: the hero must exist and have a positive faction id equal to the
 * packet's.
 */
package com.belvofen.pzocore.handlers.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.faction.FactionChatMessageResponseBin

class FactionChatMessageResponseHandler(
    private val gameState: GameState
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val p = response as? FactionChatMessageResponseBin ?: return
        val h = gameState.hero ?: return
        if (p.factionId != h.factionId || h.factionId <= 0) return
        // sentAtMs is passed on as received from the packet; no local time is substituted here.
        gameState.addFactionChatLine(p.senderName, p.text, p.sentAtMs)
    }
}
