/*
 * Stores a player-info response as the currently viewed player, keeping its id in a separate
 * field.
 */
package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzoprotocol.GetPlayerInfoResponseBin

class GetPlayerInfoResponseHandler(
    private val gameState: GameState
): ResponseHandler {
    override fun process(response: BincoInterface) {
        // Any other message type returns here and leaves the viewed player unchanged.
        val infoResponse = response as? GetPlayerInfoResponseBin ?: return

        gameState.viewedPlayerInfo = infoResponse
        gameState.viewedPlayerId = infoResponse.playerId
    }
}
