/*
 * Handler for the leave-clan reply; process only tests whether the response is a
 * LeaveClanResponseBin, leaving gameState unchanged.
 */
package com.belvofen.pzocore.handlers.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.clans.LeaveClanResponseBin

class LeaveClanHandler(val gameState: GameState) : ResponseHandler {

    override fun process(response: BincoInterface) {
        val r = response is LeaveClanResponseBin
    }

}
