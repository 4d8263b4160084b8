/*
 * Shows a map terminal whose view switches between "root.normal" and "root.active" depending on
 * how close the hero's player object is. The x and y accessors read position from the fields map,
 * and sync overwrites that map key by key, so coordinates follow the latest update. On each act
 * call the hero's Player is looked up through the remote object processor, and the view changes
 * only when nearness flips.
 */
package com.belvofen.pzocore.mapobjects.units

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzoresources.PzoObject
import kotlin.math.hypot

class Terminal(
    override val id: Int,
    private val fields: HashMap<Int, Any>,
    obj: PzoObject,
    private val gameState: GameState
) : MapObject(obj), EventBus {
    companion object {
        const val TYPE = "Terminal"

        const val FIELD_X = 2

        const val FIELD_Y = 3

        /** Радиус, в котором терминал переключается в состояние «активен». */
        const val PROXIMITY_RADIUS = 105f
    }

    /**
     * Holds the last applied nearness so the view state is set only on a change. It starts false
     * to match the normal state set in init.
     */
    private var wasActive = false

    init {
        // стартуем из обычного состояния.
        setViewsState("root.normal", true)
    }

    override var x: Float
        get() = (fields[FIELD_X] as Number).toFloat()
        set(value) {
            fields[FIELD_X] = value
        }

    override var y: Float
        get() = (fields[FIELD_Y] as Number).toFloat()
        set(value) {
            fields[FIELD_Y] = value
        }

    override fun act(delta: Float) {
        val heroPlayer = gameState.hero?.let { hero ->
            hero.playerId?.let { id ->
                gameState.remoteObjectProcessor.getObject(id) as? Player
            }
        }
        // Distance is Euclidean and the radius is inclusive. A player 60 across and 80 up is
        // exactly 100 away and counts as near. With no hero or no Player object the terminal is
        // not near.
        val near =
            heroPlayer != null &&
                hypot(
                    (heroPlayer.x - x).toDouble(),
                    (heroPlayer.y - y).toDouble()
                ) <= PROXIMITY_RADIUS.toDouble()
        if (near != wasActive) {
            wasActive = near
            setViewsState(if (near) "root.active" else "root.normal", true)
        }
        super.act(delta)
    }

    override fun onEvent(event: EventBus.Event) {
        // события не обрабатываются.
    }

    override fun sync(updateFields: Map<Int, Any>) {
        updateFields.forEach { (key, value) -> fields[key] = value }
    }
}
