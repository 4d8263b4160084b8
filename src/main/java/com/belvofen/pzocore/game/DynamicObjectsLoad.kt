/*
 * Runs as a no-argument callback that loads objects from a path and keeps only the server-side
 * ones. It stores them in the shared game state keyed by name, sets the loaded flag, logs a
 * diagnostic line and then calls onLoad.
 */
package com.belvofen.pzocore.game

import com.belvofen.pzocore.importers.ResourceLoader
import com.belvofen.pzoresources.PzoObject

import java.util.HashMap

internal class DynamicObjectsLoad(
    private val mapObjectsPath: String,
    private val gameState: GameState,
    private val onLoad: () -> Unit
) : () -> Unit {

    override fun invoke() {
        // associateBy keeps the last object when names repeat, and wrapping the result in HashMap
        // gives the state a mutable map.
        gameState.dynamicObjects = HashMap(
            ResourceLoader.loadPath(mapObjectsPath)
                .filter { it.side is PzoObject.Side.Server }
                .associateBy { it.name }
        )

        gameState.dynamicObjectsLoaded = true
        println(
            "CLIENT: loadDynamicObjects path=$mapObjectsPath loaded=${gameState.dynamicObjects.size} " +
                "has_unknown_art_signal=${gameState.dynamicObjects.containsKey("unknown_art_signal")}"
        )
        if (!gameState.dynamicObjects.containsKey("unknown_art_signal")) {
            println("CLIENT: loadDynamicObjects keys(sample)=${gameState.dynamicObjects.keys.take(30)}")
        }
        onLoad()
    }
}
