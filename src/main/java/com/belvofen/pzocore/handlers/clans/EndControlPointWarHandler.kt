/*
 * Handler for the end-control-point-war reply; process only checks whether the response is an
 * EndControlPointWarResponseBin and changes no game state.
 */
package com.belvofen.pzocore.handlers.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.clans.EndControlPointWarResponseBin

class EndControlPointWarHandler(val gameState: GameState) : ResponseHandler {

    override fun process(response: BincoInterface) {
        val r = response is EndControlPointWarResponseBin
    }

}
