package com.belvofen.pzocore.game

import com.belvofen.pzoresources.world.RespawnSafeZones

/** Правила территорий укреплений и заводской базы. */
object FortTerritoryRules {

    fun isCaptureUiActive(st: GameState.SwampFortUiState): Boolean {
        // A nonzero captureActive flag wins on its own; otherwise a positive end time still in the
        // future counts as active, and zero or negative means no timer.
        if (st.captureActive != 0) return true
        if (st.captureEndMs > 0L) {
            if (System.currentTimeMillis() < st.captureEndMs) return true
        }
        return false
    }

    fun isCaptureUiActive(st: GameState.FactoryBaseUiState): Boolean {
        if (st.captureActive != 0) return true
        if (st.captureEndMs > 0L) {
            if (System.currentTimeMillis() < st.captureEndMs) return true
        }
        return false
    }

    /**
     * `true`, если точка на карте укреплений/завода лежит в безопасной зоне респавна и в зелёной
     * территории укрепления или завода, где сейчас активен захват. На прочих картах — `false`.
     */
    fun isFortOrFactoryBonfireSafeSuppressed(gameState: GameState,
                                            px: Float,
                                            py: Float): Boolean {
        // Only these three maps are checked; any other map returns false before the safe-zone
        // lookup.
        if (gameState.currentMapId != "map" && gameState.currentMapId != "map-battle-3" && gameState.currentMapId != "map-svalka") return false
        if (!RespawnSafeZones.contains(gameState.currentMapId, px, py)) return false
        val fid = FortSitesClient.fortIdInGreenTerritory(gameState.currentMapId, px, py)
        // A fort's green territory is checked before the factory; when a fort matches, the factory
        // is never consulted, even if its state is missing.
        if (fid != null) {
            val st = gameState.fortSiteUi[fid] ?: return false
            return isCaptureUiActive(st)
        }
        if (FactorySitesClient.isInsideGreenTerritory(px, py)) {
            val fb = gameState.factoryBaseUi ?: return false
            return isCaptureUiActive(fb)
        }
        return false
    }
}
