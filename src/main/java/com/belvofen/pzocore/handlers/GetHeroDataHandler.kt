/*
 * Handles a hero-data response by applying it to the game state. It then requests the mailbox and
 * both faction lists, and redraws three map visuals.
 */
package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzoprotocol.GetHeroDataResponseBin
import com.belvofen.pzoprotocol.faction.FactionListRequestBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin

class GetHeroDataHandler(
    private val gameState: GameState,
) : ResponseHandler {
    override fun process(message: BincoInterface) {
        val response = message as? GetHeroDataResponseBin ?: return
        // The hero is read after this call. If it is still null, the mailbox request is skipped,
        // but the faction requests go out anyway.
        gameState.applyHeroData(response)
        gameState.hero?.requestMailbox()
        gameState.connection.send(FactionListRequestBin())
        gameState.connection.send(FactionMyDetailsRequestBin())
        gameState.refreshSwampFortFlagVisual()
        gameState.refreshFactoryBaseFlagVisual()
        gameState.refreshMay9EternalFireVisual()
    }
}
