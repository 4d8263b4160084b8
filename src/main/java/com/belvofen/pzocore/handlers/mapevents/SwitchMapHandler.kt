/*
 * Switches the client to a new map: records its id, resets per-map state, then loads the map file.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.states.SwitchMapResponseBin

class SwitchMapHandler(
    val gameState: GameState
): ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is SwitchMapResponseBin) return
        gameState.currentMapId = response.idMap
        gameState.forceMapStaticRebuild = true
        // Fort site UI is kept only for the maps "map" and "map-battle-3", and any other id drops
        // it.
        if (response.idMap != "map" && response.idMap != "map-battle-3") {
            gameState.fortSiteUi.clear()
            gameState.fortZonePdaNeedsRefresh = true
        }
        gameState.resetSwampFortFlagVisualCache()
        gameState.remoteObjectProcessor.clear()
        gameState.objectDistanceProcessor.release()
        gameState.closeCurrentWorldStash()

        val path = "maps/island/tilemap-cropped/${response.idMap}.pzomap"
        // The tile map load starts from the completion callback of loadMap.
        gameState.loadMap(path) { gameState.loadTileMap {} }
    }
}
