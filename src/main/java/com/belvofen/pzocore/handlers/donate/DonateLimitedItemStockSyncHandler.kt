/*
 * Routes a limited-item stock update to GameState by item code, sending it either to a dedicated
 * counter or to the generic per-code counter.
 */
package com.belvofen.pzocore.handlers.donate

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.DonateLimitedItemStockSyncResponseBin

/**
 * Универсальный синк ограниченных пула-итемов (`code` + `remaining`).
 */
class DonateLimitedItemStockSyncHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(message: BincoInterface) {
        val m = message as? DonateLimitedItemStockSyncResponseBin ?: return
        // For example, code weapon_svu_mumia goes to syncDonateLimitedSvuMumiaRemaining, while any
        // other code goes to syncDonateLimitedRemaining keyed by that code.
        if (m.itemCode == CODE_SVU_MUMIA) {
            gameState.syncDonateLimitedSvuMumiaRemaining(m.remaining)
        } else {
            gameState.syncDonateLimitedRemaining(m.itemCode, m.remaining)
        }
    }

    private companion object {
        private const val CODE_SVU_MUMIA = "weapon_svu_mumia"
    }
}
