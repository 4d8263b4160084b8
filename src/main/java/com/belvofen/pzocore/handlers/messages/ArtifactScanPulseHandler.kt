/*
 * Sends a server scan-pulse radius to the local player's object so it can play the artifact scan
 * effect.
 */
package com.belvofen.pzocore.handlers.messages

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzoprotocol.items.ArtifactScanPulseResponseBin

class ArtifactScanPulseHandler(
    val gameState: GameState
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val resp = response as? ArtifactScanPulseResponseBin ?: return
        // The message is dropped silently when there is no hero yet, or when the hero's playerId
        // does not resolve to a Player.
        val hero = gameState.hero ?: return
        val localPlayer = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player ?: return
        // A server pulse is never the booster's end flash, hence isEnd = false.
        localPlayer.triggerArtifactScanPulse(resp.radius, isEnd = false)
    }
}
