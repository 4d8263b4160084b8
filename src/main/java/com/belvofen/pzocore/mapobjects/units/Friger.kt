/*
 * Models a moving map unit whose coordinates, direction and life are stored in an integer-keyed
 * field map. Each State carries a direction and position, plus a speed for Walk and Jump. When the
 * state changes, onUpdatedState resets stateTime, snaps x and y to the state's coordinates and
 * selects the view named root.<state>.<direction>. Between changes, act advances stateTime and,
 * for Walk and Jump, moves the unit, writing the position straight back into the field map.
 * overlayDraw draws nothing.
 */
package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.Life
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.utils.Position
import com.belvofen.pzoresources.PzoObject
import kotlin.math.cos
import kotlin.math.sin

class Friger(override val id: Int, val fields: HashMap<Int, Any>, obj: PzoObject) : MapObject(obj), HasState<Friger.State> {

    private var stateTime = 0f
    override val subjectToPlayerVisionCone = true

    /**
     * Both states start as separate IDLE instances built from the stored direction and position; x
     * and y here go through the getters below, which read fields.
     */
    override var beforeState: State = State.IDLE((fields[FIELD_DIRECTION] as Number).toFloat(), x, y)
    override var currentState: State = State.IDLE((fields[FIELD_DIRECTION] as Number).toFloat(), x, y)

    val life: Life = Life().apply {
        // Unlike x and y, these casts require the stored values to be Float exactly, not any
        // Number.
        this.life = fields[FIELD_LIFE] as Float
        this.maxLife = fields[FIELD_MAXLIFE] as Float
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

    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
    }

    override fun act(delta: Float) {
        stateTime += delta
        when (val s = currentState) {
            is State.IDLE -> {}
            is State.Walk -> {
                move(delta, s.speed, s.direction)
            }

            is State.Dead -> {}
            is State.Jump -> {
                // Jump moves like Walk, and getState maps it to the "jump" views.
                move(delta, s.speed, s.direction)
            }
            is State.Attack -> {}
        }
        super.act(delta)
    }

    /**
     * direction is in radians: direction 0 with speed 100 and delta 0.016 adds 1.6 to x and
     * nothing to y, while π/2 moves along +y.
     */
    fun move(delta: Float, speed: Float, direction: Float) {
        // Both assignments go through the setters, so each step is stored in fields.
        x += cos(direction.toDouble()).toFloat() * speed * delta
        y += sin(direction.toDouble()).toFloat() * speed * delta
    }

    /**
     * Each handled branch replaces the locally integrated position with the one carried by the new
     * state, so movement from act restarts from there. Attack leaves the timer, position and views
     * as they were.
     */
    override fun onUpdatedState(beforeState: State, newState: State) {
        when (newState) {
            is State.IDLE -> {
                stateTime = 0f
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), true)
            }
            is State.Walk -> {
                stateTime = 0f
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), true)
            }
            is State.Dead -> {
                stateTime = 0f
                // Entering Dead forces life to zero whatever the field map holds.
                life.life = 0f
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), true)
            }
            is State.Jump -> {
                stateTime = 0f
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), true)
            }
            is State.Attack -> {}
        }
    }

    companion object {
        const val TYPE = "Friger"
        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val FIELD_DIRECTION = 4
        private const val FIELD_SPEED = 5
        private const val FIELD_GUITAR = 6
        private const val FIELD_NAME = 7
        private const val FIELD_CLAN = 8
        private const val FIELD_LIFE = 9
        private const val FIELD_MAXLIFE = 10
        private const val FIELD_SKIN = 11
        private const val FIELD_GUN = 12
        private const val FIELD_RADIATION = 13

        private const val FIELD_HOLOD = 14
        private const val FIELD_GOLOD = 15
        private const val FIELD_ZHAZDA = 16
        private const val FIELD_KROVOTECH = 17

        /**
         * A Walk state whose direction detectNapravlenie maps to 3 yields root.walk.right; codes
         * outside 2 to 9 throw.
         */
        private fun mapViewsState(state: State, direction: Float): String {
            val sts = getState(state)
            val napravlenie = Position.detectNapravlenie(direction)
            return "root.$sts.${whatIsDirection(napravlenie) ?: throw Exception("Direction not found: $napravlenie")}"
        }

        private fun getState(state: State): String {
            // The else branch is required by this subject-less when; every State subclass is
            // matched above, so it is never reached.
            return when {
                state is State.IDLE -> "idle"
                state is State.Walk -> "walk"
                state is State.Attack -> "attack"
                state is State.Dead -> "dead"
                state is State.Jump -> "jump"
                else -> ""
            }
        }

        /**
         * Only codes 2 to 9 have names; any other code, including 0 and 1, returns null.
         */
        private fun whatIsDirection(napravlenie: Int): String? {
            return when(napravlenie) {
                2 -> "up"
                3 -> "right"
                4 -> "down"
                5-> "left"
                6-> "up_right"
                7-> "right_down"
                8 -> "left_down"
                9 -> "up_left"
                else -> {
                    null
                }
            }
        }


    }

    sealed class State {
        class IDLE (val direction: Float, val x: Float, val y: Float): State()
        class Walk (val direction: Float, val x: Float, val y: Float, val speed: Float): State()
        class Dead (val direction: Float, val x: Float, val y: Float): State()
        class Jump (val direction: Float, val x: Float, val y: Float, val speed: Float): State()
        class Attack (val direction: Float, val x: Float, val y: Float): State()
    }
}
