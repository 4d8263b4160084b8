/*
 * Appends one incoming squad chat line to GameState when it belongs to the current squad; other
 * response types are ignored.
 */
package com.belvofen.pzocore.handlers.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.squad.SquadChatMessageResponseBin

class SquadChatMessageResponseHandler(private val gameState: GameState) : ResponseHandler {

    override fun process(response: BincoInterface) {
        val bin = response as? SquadChatMessageResponseBin ?: return

        // A message from another leader's squad, or any message while squadLeaderId is 0 or less,
        // is dropped.
        if (bin.leaderId == gameState.squadLeaderId && gameState.squadLeaderId > 0) {
            gameState.addSquadChatLine(bin.senderName, bin.text, bin.sentAtMs)
        }
    }
}
