/*
 * Keeps one anomaly's position in a shared field map and switches it between an idle and an
 * explode state. The x and y properties read and write that map directly. sync turns incoming
 * fields into a State and passes it to setState. onUpdatedState copies the State's coordinates
 * back into the map and turns on the matching views.
 */
package com.belvofen.pzocore.mapobjects.anomalies

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzoresources.PzoObject

class Lipuchka(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject
) : MapObject(obj), HasState<Lipuchka.State> {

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

    /**
     * Both states start from the coordinates already in fields, so the map must hold numbers at
     * FIELD_X and FIELD_Y before construction.
     */
    override var beforeState: State = State.IDLE(x, y)
    override var currentState: State = State.IDLE(x, y)

    sealed class State {
        class IDLE(val x: Float, val y: Float) : State()
        class Explode(val x: Float, val y: Float) : State()
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        if (newState is State.IDLE) {
            x = newState.x
            y = newState.y
            setViewsState("root.idle", true)
        } else {
            if (newState is State.Explode) {
                x = newState.x
                y = newState.y
                setViewsState("root.explode", true)
            }
        }
    }

    override fun sync(fields: Map<Int, Any>) {
        // A missing or non-string state name leaves the object unchanged, and names other than
        // IDLE and Explode are ignored.
        val stateName = fields[FIELD_STATE] as? String ?: return
        val xValue = (fields[FIELD_X] as Number).toFloat()
        val yValue = (fields[FIELD_Y] as Number).toFloat()
        if (stateName == "IDLE") {
            setState(State.IDLE(xValue, yValue))
        } else if (stateName == "Explode") {
            setState(State.Explode(xValue, yValue))
        }
    }

    companion object {
        const val TYPE = "Lipuchka"
        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
    }
}
