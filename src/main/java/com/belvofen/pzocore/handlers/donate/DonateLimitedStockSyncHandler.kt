/*
 * Applies a limited-stock update that carries no item code; its remaining count always goes to
 * syncDonateLimitedMaskhalatRemaining.
 */
package com.belvofen.pzocore.handlers.donate

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.DonateLimitedStockSyncResponseBin

class DonateLimitedStockSyncHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(message: BincoInterface) {
        // Messages of any other type are ignored.
        val m = message as? DonateLimitedStockSyncResponseBin ?: return
        gameState.syncDonateLimitedMaskhalatRemaining(m.remaining)
    }
}
