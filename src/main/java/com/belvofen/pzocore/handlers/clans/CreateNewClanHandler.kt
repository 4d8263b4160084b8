/*
 * Handler for the create-new-clan reply; process only tests whether the response is a
 * CreateNewClanResponseBin and leaves gameState as it was.
 */
package com.belvofen.pzocore.handlers.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.clans.CreateNewClanResponseBin

class CreateNewClanHandler(val gameState: GameState) : ResponseHandler {

    override fun process(response: BincoInterface) {
        val r = response is CreateNewClanResponseBin
    }

}
