/*
 * Passes server time to the world state; if no world state exists yet, the message is dropped.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.TimeResponseBin

class TimeHandler(
    val gameState: GameState
): ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is TimeResponseBin) return
        gameState.worldstate?.setTime(response.time)
    }
}
