/*
 * Stores each swamp fort update as a UI snapshot keyed by fort site, then flags the fort-zone PDA
 * data stale and refreshes the fort flag visuals.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.fort.SwampFortStateResponseBin

/**
 * Форты на болотах: владелец, захват, флаг и охрана для каждой точки (1..3).
 */
class SwampFortStateHandler(
    private val gameState: GameState,
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val m = response as? SwampFortStateResponseBin ?: return
        // Out-of-range site ids are clamped, not rejected, so id 0 overwrites site 1 and id 7
        // overwrites site 3.
        val id = m.fortSiteId.coerceIn(1, 3)
        gameState.fortSiteUi[id] =
            GameState.SwampFortUiState(
                ownerFactionId = m.ownerFactionId,
                captureActive = m.captureActive,
                nextCaptureStartMs = m.nextCaptureStartMs,
                captureEndMs = m.captureEndMs,
                flagPercent = m.flagPercent,
                flagLabelFactionId = m.flagLabelFactionId,
                guardsAlive = m.guardsAlive,
            )
        // Raised for every update, including clamped ones.
        gameState.fortZonePdaNeedsRefresh = true
        gameState.refreshSwampFortFlagVisual()
    }
}
