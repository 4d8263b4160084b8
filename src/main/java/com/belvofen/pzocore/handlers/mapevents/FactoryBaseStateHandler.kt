/*
 * Turns each factory base capture update into a fresh UI snapshot on the shared game state, then
 * marks the fort-zone PDA data stale and refreshes the base flag visual.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.fort.FactoryBaseStateResponseBin

/** Захват базы фабрики: секторы и флаг. */
class FactoryBaseStateHandler(
    private val gameState: GameState,
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val m = response as? FactoryBaseStateResponseBin ?: return
        // The whole snapshot is replaced rather than patched, so every field reflects the latest
        // message and no values from earlier updates carry over.
        gameState.factoryBaseUi =
            GameState.FactoryBaseUiState(
                ownerFactionId = m.ownerFactionId,
                captureActive = m.captureActive,
                nextCaptureStartMs = m.nextCaptureStartMs,
                captureEndMs = m.captureEndMs,
                guardsAlive = m.guardsAlive,
                regular1Percent = m.regular1Percent,
                regular2Percent = m.regular2Percent,
                regular3Percent = m.regular3Percent,
                regular1LockFaction = m.regular1LockFaction,
                regular2LockFaction = m.regular2LockFaction,
                regular3LockFaction = m.regular3LockFaction,
                orangePercent = m.orangePercent,
                orangeLabelFaction = m.orangeLabelFaction,
                canOrange = m.canOrange,
            )
        // Only a flag is raised here; this handler does not rebuild the PDA view itself.
        gameState.fortZonePdaNeedsRefresh = true
        gameState.refreshFactoryBaseFlagVisual()
    }
}
