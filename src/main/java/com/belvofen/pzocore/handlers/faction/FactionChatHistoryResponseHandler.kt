/*
 * Applies a faction chat history packet to GameState, but only when the response has this type, a
 * hero exists, and the packet's faction matches the hero's faction; anything else is dropped.
 */
package com.belvofen.pzocore.handlers.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.faction.FactionChatHistoryResponseBin

class FactionChatHistoryResponseHandler(
    private val gameState: GameState
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val p = response as? FactionChatHistoryResponseBin ?: return
        val h = gameState.hero ?: return
        // Both tests are needed: a packet for faction 0 matches a hero whose factionId is 0, but
        // the second test still rejects it, so history is applied only for a positive hero faction
        // id.
        if (p.factionId != h.factionId || h.factionId <= 0) return
        gameState.applyFactionChatHistoryPacked(p.packedLines)
    }
}
