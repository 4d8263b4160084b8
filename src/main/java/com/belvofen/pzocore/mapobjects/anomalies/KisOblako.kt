/*
 * Map object that drifts in one of eight directions while in its Move state and stays put in IDLE.
 * Its position sits in the shared fields map, and act advances it each frame by speed times delta
 * along the Move state's direction before calling super.act. sync copies position and direction
 * into fields, copies speed into the speed property, and rebuilds the state for setState.
 * onUpdatedState then applies that state's coordinates and toggles the "root.move" view state.
 */
package com.belvofen.pzocore.mapobjects.anomalies

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.views.MapObjectTextureView
import com.belvofen.pzoresources.PzoObject

class KisOblako(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject,
) : MapObject(obj), HasState<KisOblako.State> {

    override var beforeState: State = State.IDLE(x, y)
    /**
     * Starts in Move using the direction from fields, while beforeState starts as IDLE at the same
     * point.
     */
    override var currentState: State = State.Move(initialDirection(), x, y)

    var rotate = 0f
    /**
     * Distance per unit of delta along each axis; sync can overwrite it, but it is not written
     * back into fields.
     */
    var speed = 10f

    init {
        setState(currentState)
        // Only views that already exist at construction receive the -600 bias.
        for (viewValue in views.values) {
            if (viewValue is MapObjectTextureView) {
                viewValue.depthSortBias = -600f
            }
        }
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

    /**
     * A missing or non-numeric direction falls back to RIGHT.
     */
    private fun initialDirection(): Int = (fields[FIELD_DIRECTION] as? Number)?.toInt() ?: RIGHT

    override fun act(delta: Float) {
        when (val state = currentState) {
            is State.Move -> move(delta, state.direction)
            else -> Unit
        }
        // Rotation grows by 0.03 per frame whatever the delta or state, so its rate follows the
        // frame rate.
        rotate += 0.03f
        super.act(delta)
    }

    /**
     * Diagonals add the full speed*delta to both axes; with speed 10 and delta 0.5, UR moves x and
     * y by 5 each, about 7.07 in total. STOP and unmatched values leave the position unchanged.
     */
    fun move(delta: Float, direction: Int) {
        when (direction) {
            UP -> y += speed * delta
            DOWN -> y -= speed * delta
            LEFT -> x -= speed * delta
            RIGHT -> x += speed * delta
            UR -> {
                y += speed * delta
                x += speed * delta
            }
            RD -> {
                x += speed * delta
                y -= speed * delta
            }
            DL -> {
                y -= speed * delta
                x -= speed * delta
            }
            LU -> {
                x -= speed * delta
                y += speed * delta
            }
        }
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        when (newState) {
            is State.IDLE -> {
                x = newState.x
                y = newState.y

                setViewsState("root.move", false)
            }

            is State.Move -> {
                x = newState.x
                y = newState.y

                setViewsState("root.move", true)
            }
        }
    }

    override fun sync(fields: Map<Int, Any>) {
        val newStateName = fields[FIELD_STATE] as? String ?: return

        fields[FIELD_X]?.let { this.fields[FIELD_X] = (it as Number).toFloat() }
        fields[FIELD_Y]?.let { this.fields[FIELD_Y] = (it as Number).toFloat() }
        // Stored as Int so that initialDirection below reads the freshly synced direction.
        fields[FIELD_DIRECTION]?.let { this.fields[FIELD_DIRECTION] = (it as Number).toInt() }
        fields[FIELD_SPEED]?.let { speed = (it as Number).toFloat() }

        val x = x
        val y = y

        val direction = initialDirection()
        val newState = when (newStateName) {
            "Move" -> State.Move(direction, x, y)
            "IDLE" -> State.IDLE(x, y)
            else -> return
        }
        setState(newState)
    }

    sealed class State {
        class Move(val direction: Int, val x: Float, val y: Float) : State()
        class IDLE(val x: Float, val y: Float) : State()
    }

    companion object {
        const val TYPE = "KisOblako"

        private const val STOP = 1
        private const val UP = 2
        private const val RIGHT = 3
        private const val DOWN = 4
        private const val LEFT = 5
        private const val UR = 6
        private const val RD = 7
        private const val DL = 8
        private const val LU = 9

        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val FIELD_DIRECTION = 4
        private const val FIELD_SPEED = 5
    }
}
