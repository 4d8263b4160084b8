/*
 * Handler for the kick-from-clan reply; process only tests whether the response is a
 * KickFromClanResponseBin, leaving gameState unchanged.
 */
package com.belvofen.pzocore.handlers.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.clans.KickFromClanResponseBin

class KickFromClanHandler(val gameState: GameState) : ResponseHandler {

    override fun process(response: BincoInterface) {
        val r = response is KickFromClanResponseBin
    }

}
