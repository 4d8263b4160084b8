/*
 * Applies a squad chat history packet to GameState, ignoring every other response type.
 */
package com.belvofen.pzocore.handlers.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.squad.SquadChatHistoryResponseBin

class SquadChatHistoryResponseHandler(private val gameState: GameState) : ResponseHandler {

    override fun process(response: BincoInterface) {
        val bin = response as? SquadChatHistoryResponseBin ?: return

        // Applied only while squadLeaderId is above 0 and equals the packet's leaderId, so with no
        // squad (0) even a packet carrying leaderId 0 is dropped.
        if (bin.leaderId == gameState.squadLeaderId && gameState.squadLeaderId > 0) {
            gameState.applySquadChatHistoryPacked(bin.packedLines)
        }
    }
}
