/*
 * Copies the quest pointer message into game state: target presence, coordinates and status text.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.events.QuestPointerResponseBin

class QuestPointerHandler(
    private val gameState: GameState,
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is QuestPointerResponseBin) return
        gameState.questPointerActive = response.hasTarget
        gameState.questPointerX = response.targetX
        gameState.questPointerY = response.targetY
        // A null status is stored as an empty string, and the coordinates are copied even when
        // hasTarget is false.
        gameState.questPointerStatus = response.status ?: ""
    }
}
