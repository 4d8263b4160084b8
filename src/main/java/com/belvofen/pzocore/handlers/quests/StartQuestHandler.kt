/*
 * Handles start-quest responses. The safe cast makes the method return at once for any other
 * message type.
 */
package com.belvofen.pzocore.handlers.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.quests.StartQuestResponseBin

class StartQuestHandler(val gameState: GameState) : ResponseHandler {

    override fun process(response: BincoInterface) {
        val msg = response as? StartQuestResponseBin ?: return
    }
}
