/*
 * Fog cloud anomaly with a single idle state, whose position is kept in the fields map under keys
 * 2 and 3. Its only view is a FogCloudTileGroupView whose lambdas read x, y and scale. The texture
 * comes from the object's "@move" media entry, or from a fixed fallback path.
 */
package com.belvofen.pzocore.mapobjects.anomalies

import com.badlogic.gdx.graphics.Texture
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.importers.ResourceLoader
import com.belvofen.pzoresources.PzoObject

/** Полупрозрачность спрайта облака (0–1). */
const val ANO_FOG_CLOUD_GLOBAL_ALPHA = 0.22f

/**
 * Облако тумана на базе [FogCloudTileGroupView].
 * Текстура из pzores: media["@move"] или путь по умолчанию.
 */
class FogCloud(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject,
) : MapObject(obj), HasState<FogCloud.State> {

    companion object {
        const val TYPE = "FogCloud"
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
    }

    sealed class State {
        class IDLE(val x: Float, val y: Float) : State()
    }

    override var x: Float
        get() = (fields[FIELD_X] as Number).toFloat()
        set(value) { fields[FIELD_X] = value }
    override var y: Float
        get() = (fields[FIELD_Y] as Number).toFloat()
        set(value) { fields[FIELD_Y] = value }
    override var beforeState: State = State.IDLE(x, y)
    override var currentState: State = State.IDLE(x, y)

    init {
        // Empties views first, so "fog" is the only entry.
        views.clear()
        val texPath = (obj?.media?.get("@move") as? PzoObject.Media.Texture)?.file
            ?: "maps/island/objects_serv/ano_fog_cloud_move.png"
        views["fog"] = FogCloudTileGroupView(
            texture = ResourceLoader.loadTexture(texPath),
            worldX = { x },
            worldY = { y },
            scale = { scale },
            globalAlpha = ANO_FOG_CLOUD_GLOBAL_ALPHA,
        )
        setState(State.IDLE(x, y))
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        when (newState) {
            is State.IDLE -> {
                x = newState.x
                y = newState.y
            }
        }
    }

    /**
     * A missing key keeps the current value, and a non-numeric value throws. Example: incoming {2:
     * 10} gives x = 10 with y unchanged, then IDLE(10, y).
     */
    override fun sync(incoming: Map<Int, Any>) {
        incoming[FIELD_X]?.let { x = (it as Number).toFloat() }
        incoming[FIELD_Y]?.let { y = (it as Number).toFloat() }
        setState(State.IDLE(x, y))
    }
}
