/*
 * Implements ResponseHandler for shot-miss events; process returns early for any message that is
 * not a ShootMissResponseBin and changes no state.
 */
package com.belvofen.pzocore.handlers.messages

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.events.ShootMissResponseBin

class ShootMissHandler(private val gameState: GameState) :
    ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is ShootMissResponseBin) return
    }
}
