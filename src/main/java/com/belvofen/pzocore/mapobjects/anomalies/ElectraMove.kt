/*
 * Models a moving electric anomaly whose coordinates live in the fields map passed to the
 * constructor. sync builds an IDLE, Move or Explode state from incoming fields and passes it to
 * setState. onUpdatedState copies that state's coordinates into this object, and for Move its
 * direction too, then toggles view groups. While the state is Move, act advances the position by
 * speed times delta along the direction and spins rotate before delegating to MapObject.
 */
package com.belvofen.pzocore.mapobjects.anomalies

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.utils.Rand
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoresources.PzoObject

class ElectraMove(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject,
) : MapObject(obj), HasState<ElectraMove.State> {

    companion object {
        const val TYPE = "DvigElectra1"

        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val FIELD_DIRECTION = 4
        private const val FIELD_SPEED = 5

        private const val RADIUS_VISUAL = 25f
        private const val LEFT = 5
        private const val RIGHT = 3
        private const val UP = 2
        private const val DOWN = 4
        private const val UR = 6
        private const val RD = 7
        private const val DL = 8
        private const val LU = 9
    }

    sealed class State {
        class IDLE(val x: Float, val y: Float): State()
        class Move(val x: Float, val y: Float, val direction: Int): State()
        class Explode(val x: Float, val y: Float): State()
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
     * Read once with a hard cast to Int, so FIELD_DIRECTION must hold an Int at construction;
     * afterwards it changes only through a Move state, where sync converts any Number with toInt.
     */
    var direction: Int = fields[FIELD_DIRECTION] as Int

    override var beforeState: State = State.IDLE(x, y)
    override var currentState: State = State.IDLE(x, y)


    init {
        // This block runs before the properties declared below it, such as speed and stateTime,
        // are initialized.
        setState(currentState)
        views["air_distortion"] = AirDistortionParticlesView(
            worldX = { this.x },
            worldY = { this.y },
            scale = { this.scale },
            radius = RADIUS_VISUAL,
            tintR = 0.55f, tintG = 0.78f, tintB = 1.0f,
            baseAlpha = 0.3f,
            widthMul = 1.0f,
            speedMul = 1.5f,
            lifeMul = 1.3f,
            centerOffsetY = 14f
        )
    }

    /**
     * Inside the class, unqualified LEFT through LU resolve to these instance properties rather
     * than the companion constants, and move compares direction against them.
     */
    private val LEFT = 5
    private val RIGHT = 3
    private val UP = 2
    private val DOWN = 4
    private val UR = 6
    private val RD = 7
    private val DL = 8
    private val LU = 9

    var speed = 100
    var rotate = 0f
    var stateTime = 0f

    init {
        rotate = Rand.getIntRnd(0, 355).toFloat()
    }

    override fun act(delta: Float) {
        // stateTime grows in every state and is reset only on entering Explode, so during Explode
        // it measures the time since the explosion.
        stateTime += delta
        if (currentState is State.Move) {
            move(delta)
            // rotate grows by 4 per frame, independent of delta, and wraps to 0 once it passes
            // 351: for example 348 becomes 352 and then 0.
            rotate += 4f
            if (rotate > 351) {
                rotate = 0f
            }
        }

        super.act(delta)
    }

    /**
     * Each moving axis changes by speed * delta. With speed 100 and delta 0.016, UP adds 1.6 to y
     * and UR adds 1.6 to both x and y. A direction matching no code leaves the position unchanged.
     */
    fun move(delta: Float) {
        if (direction == UP) {
            y += speed * delta
        } else if (direction == RIGHT) {
            x += speed * delta
        } else if (direction == DOWN) {
            y -= speed * delta
        } else if (direction == LEFT) {
            x -= speed * delta
        } else if (direction == UR) {
            y += speed * delta
            x += speed * delta
        } else if (direction == RD) {
            x += speed * delta
            y -= speed * delta
        } else if (direction == DL) {
            y -= speed * delta
            x -= speed * delta
        } else if (direction == LU) {
            x -= speed * delta
            y += speed * delta
        }
    }

    override fun sync(fields: Map<Int, Any>) {
        // The raw value is matched, so a missing or unknown name does nothing; a matched name
        // needs numeric x and y, plus a direction for Move, or the cast throws.
        when (fields[FIELD_STATE]) {
            "IDLE" -> setState(State.IDLE(
                x = (fields[FIELD_X] as Number).toFloat(),
                y = (fields[FIELD_Y] as Number).toFloat(),
            ))
            "Move" -> setState(State.Move(
                x = (fields[FIELD_X] as Number).toFloat(),
                y = (fields[FIELD_Y] as Number).toFloat(),
                direction = (fields[FIELD_DIRECTION] as Number).toInt(),
            ))
            "Explode" -> setState(State.Explode(
                x = (fields[FIELD_X] as Number).toFloat(),
                y = (fields[FIELD_Y] as Number).toFloat(),
            ))
        }
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        when (newState) {
            is State.IDLE -> {
                x = newState.x
                y = newState.y
                setViewsState("root.hidden", true)
                views["air_distortion"]?.isVisible = true
            }
            is State.Move -> {
                x = newState.x
                y = newState.y
                direction = newState.direction
                setViewsState("root.hidden", true)
                views["air_distortion"]?.isVisible = true
            }
            is State.Explode -> {
                // Explode restarts stateTime, moves the object to the state's coordinates before
                // playing the sound there, and switches root.explode on.
                stateTime = 0f
                x = newState.x
                y = newState.y
                Sounds.playElectra(x, y)
                setViewsState("root.explode", true)
                views["air_distortion"]?.isVisible = true
            }
        }
    }
}
