/*
 * Copies the arena match state into the shared game state and stamps the local time the message
 * arrived.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.events.ArenaMatchStateResponseBin

/** Состояние матча арены: оставшиеся секунды и активность. */
class ArenaMatchStateHandler(
    private val gameState: GameState,
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val m = response as? ArenaMatchStateResponseBin ?: return
        gameState.arenaMatchActive = m.active
        gameState.arenaSecRemaining = m.secRemaining
        // This local timestamp pairs with the remaining seconds and marks when that count was
        // valid.
        gameState.arenaSecSyncedAtMs = System.currentTimeMillis()
    }
}
