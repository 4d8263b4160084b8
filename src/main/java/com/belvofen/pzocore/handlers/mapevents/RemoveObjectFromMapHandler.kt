/*
 * Handles removal of a map object by closing its open world stash if needed and queueing the
 * removal for the remote object processor.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.states.RemoveObjectFromMapResponseBin

class RemoveObjectFromMapHandler(
    val gameState: GameState
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is RemoveObjectFromMapResponseBin) return
        val id = response.id
        val heroId = gameState.hero?.playerId
        // The hero's own id is never removed this way.
        if (heroId != null && id == heroId) return
        if (gameState.currentWorldStashId == id) gameState.closeCurrentWorldStash()
        gameState.remoteObjectProcessor.queueRemove(id)
    }
}
