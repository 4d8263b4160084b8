/*
 * A map unit whose position, state, life and level live in a shared integer-keyed field map that
 * sync merges updates into. Each sync smooths or snaps position, turns an optional state string
 * into a State, and refreshes the animation key built by mapViewsState. onUpdatedState copies the
 * new state's coordinates, forces life to zero and plays a sound when entering Dead, and resets
 * stateTime whenever the state class changes. act advances the position only while walking, and
 * overlayDraw draws a level-coloured health HUD for Walk and Attack only.
 */
package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.Life
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.events.DamageEvent
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.utils.Position
import com.belvofen.pzocore.utils.Rand
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoresources.PzoObject
import kotlin.math.cos
import kotlin.math.sin

class Krovosos(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject,
) : MapObject(obj), HasState<Krovosos.State>, EventBus {
    /**
     * Every variant carries a direction and coordinates; only Walk adds the speed that act uses
     * for movement.
     */
    sealed class State {
        class IDLE(val direction: Float, val x: Float, val y: Float) : State()
        class Walk(val direction: Float, val x: Float, val y: Float, val speed: Float) : State()
        class Attack(val direction: Float, val x: Float, val y: Float) : State()
        class Dead(val direction: Float, val x: Float, val y: Float) : State()
    }

    companion object {
        const val TYPE = "Krovosos"
        const val FIELD_STATE = 1
        const val FIELD_X = 2
        const val FIELD_Y = 3
        const val FIELD_DIRECTION = 4
        const val FIELD_SPEED = 5
        const val FIELD_LIFE = 9
        const val FIELD_MAXLIFE = 10
        const val FIELD_SKIN = 11
        const val FIELD_LEVEL = 18

        /**
         * IDLE maps to the "sleep" animation name, not "idle".
         */
        private fun getState(state: State) = when (state) {
            is State.IDLE -> "sleep"
            is State.Walk -> "walk"
            is State.Attack -> "attack"
            is State.Dead -> "dead"
        }

        /**
         * root.attack.up.skin_2
         */
        private fun mapViewsState(skin: Int, state: State, direction: Float): String {
            // Example: skin 0, Walk and a direction code of 3 give "root.walk.right.skin_1".
            val skinName = getSkin(skin)
            val stateName = getState(state)
            val d = Position.detectNapravlenie(direction)
            // Throws when detectNapravlenie returns a code outside 2..9, because whatIsDirection
            // has no name for it.
            val directionName = whatIsDirection(d) ?: throw Exception("Direction not found: $d")

            return "root.$stateName.$directionName.$skinName"
        }

        /**
         * Only skin 1 selects skin_2; every other value, including the default 0, gives skin_1.
         */
        private fun getSkin(skin: Int) = if (skin == 1) "skin_2" else "skin_1"
        /**
         * Codes 2 to 5 are the four straight directions and 6 to 9 the diagonals; any other code
         * yields null.
         */
        private fun whatIsDirection(direction: Int) = when (direction) {
            2 -> "up"
            3 -> "right"
            4 -> "down"
            5 -> "left"

            6 -> "up_right"
            7 -> "right_down"
            8 -> "left_down"
            9 -> "up_left"
            else -> null
        }
    }

    override var beforeState: State
    override var currentState: State

    /**
     * Falls back to 0 when the field is absent or not a Number.
     */
    var direction: Float = (fields[FIELD_DIRECTION] as? Number)?.toFloat() ?: 0f
    val skin: Int = (fields[FIELD_SKIN] as? Number)?.toInt() ?: 0

    /**
     * Re-rolled on every DamageEvent.
     */
    private var walkType: Int = Rand.getIntRnd(0, 1)
    /**
     * Defaults to 1; it picks the HUD colour band.
     */
    private var mobLevel: Int = (fields[FIELD_LEVEL] as? Number)?.toInt() ?: 1
    /**
     * Summed from act deltas and reset to 0 when the state class changes.
     */
    private var stateTime = 0f
    override val subjectToPlayerVisionCone = true

    /**
     * Unlike direction, both life fields are required: a missing or non-Number value makes the
     * cast throw.
     */
    val life = Life().apply {
        life = (fields[FIELD_LIFE] as Number).toFloat()
        maxLife = (fields[FIELD_MAXLIFE] as Number).toFloat()
    }

    /**
     * Read from the field map on every access, so it always reflects the latest merged update.
     */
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

    init {
        // The unit starts in IDLE, then sync applies the full initial map so any FIELD_STATE
        // present sets the real state and view.
        beforeState = State.IDLE(
            (fields[FIELD_DIRECTION] as Number).toFloat(),
            (fields[FIELD_X] as Number).toFloat(),
            (fields[FIELD_Y] as Number).toFloat()
        )
        currentState = beforeState
        sync(fields)
    }

    override fun act(delta: Float) {
        stateTime += delta

        val state = currentState
        when (state) {
            is State.Walk -> move(delta, state.speed, direction)
            else -> {}
        }

        // Runs after move so the base class sees this frame's position.
        super.act(delta)
    }

    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
        // The HUD is drawn only while walking or attacking.
        if (currentState is State.Dead || currentState is State.IDLE) return

        // Levels 1 to 3 are pale, 4 to 7 orange, and anything else (0, negatives, 8 and up) dark
        // red.
        val levelColor = when {
            mobLevel in 1..3 -> Color(0.92f, 0.9f, 0.78f, 1f)
            mobLevel in 4..7 -> Color(1.0f, 0.65f, 0.15f, 1f)
            else -> Color(0.55f, 0.08f, 0.1f, 1f)
        }

        drawers.healthDrawer.drawZombixMobHud(
            shapeRenderer,
            spriteBatch,
            drawers.labelDrawer,
            x,
            y + if (skin == 1) 104f else 78f,
            mobLevel.toString(),
            life.life / life.maxLife,
            levelColor,
        )
    }

    /**
     * Direction is in radians: speed 100, delta 0.5 and direction 0 move x by +50 and leave y
     * unchanged.
     */
    private fun move(delta: Float, speed: Float, direction: Float) {
        x += cos(direction) * speed * delta
        y += sin(direction) * speed * delta
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        // Compares classes only, so Walk to Walk with new coordinates still updates the view but
        // keeps stateTime and passes false.
        val isStateUpdated = beforeState::class != newState::class

        if (newState is State.IDLE) {
            x = newState.x
            y = newState.y
            setViewsState(mapViewsState(skin, newState, newState.direction), isStateUpdated)
        } else if (newState is State.Walk) {
            x = newState.x
            y = newState.y
            setViewsState(mapViewsState(skin, newState, newState.direction), isStateUpdated)
        } else if (newState is State.Attack) {
            x = newState.x
            y = newState.y
            setViewsState(mapViewsState(skin, newState, newState.direction), isStateUpdated)
        } else if (newState is State.Dead) {
            x = newState.x
            y = newState.y
            life.life = 0f

            setViewsState(mapViewsState(skin, newState, newState.direction), isStateUpdated)
            // The sound plays only on entering Dead, not on repeated Dead updates.
            if (isStateUpdated) {
                Sounds.playZombieKilled(x, y, 0.8f)
            }
        }

        if (isStateUpdated) {
            stateTime = 0f
        }
    }

    override fun onEvent(event: EventBus.Event) {
        if (event is DamageEvent) {
            walkType = Rand.getIntRnd(0, 1)
            // Life is replaced with the event's value, not reduced by it.
            life.life = event.life
        }
    }

    override fun isAttackTarget() = currentState !is State.Dead

    override fun sync(updateFields: Map<Int, Any>) {
        // Taken before the merge, because afterwards the x and y getters return the new values.
        val prevX = x
        val prevY = y
        updateFields.forEach { (k, v) ->
            fields[k] = v
        }

        val u = fields
        val isDead = currentState is State.Dead
        // Position updates are ignored once dead.
        if (!isDead && (updateFields.containsKey(FIELD_X) || updateFields.containsKey(FIELD_Y))) {
            val sx = (u[FIELD_X] as? Number)?.toFloat()
            val sy = (u[FIELD_Y] as? Number)?.toFloat()
            if (sx != null && sy != null) {
                // While walking, the unit moves 35% of the way toward the server position, e.g.
                // prevX 100 and sx 200 give x 135.
                if (currentState is State.Walk) {
                    x = prevX + (sx - prevX) * 0.35f
                    y = prevY + (sy - prevY) * 0.35f
                } else {
                    x = sx
                    y = sy
                }
            }
        }

        // A missing or unknown string leaves the state unchanged; "Move" maps to Walk, and each
        // state takes its values from the merged map.
        when (updateFields[FIELD_STATE] as String?) {
            "IDLE" -> setState(State.IDLE((u[FIELD_DIRECTION] as Number).toFloat(), (u[FIELD_X] as Number).toFloat(), (u[FIELD_Y] as Number).toFloat()))
            "Move" -> setState(State.Walk((u[FIELD_DIRECTION] as Number).toFloat(), (u[FIELD_X] as Number).toFloat(), (u[FIELD_Y] as Number).toFloat(), (u[FIELD_SPEED] as Number).toFloat()))
            "Attack" -> setState(State.Attack((u[FIELD_DIRECTION] as Number).toFloat(), (u[FIELD_X] as Number).toFloat(), (u[FIELD_Y] as Number).toFloat()))
            "Dead" -> setState(State.Dead((u[FIELD_DIRECTION] as Number).toFloat(), (u[FIELD_X] as Number).toFloat(), (u[FIELD_Y] as Number).toFloat()))
        }

        updateFields[FIELD_DIRECTION]?.let { direction = (it as Number).toFloat() }
        // Outside Walk, raw update coordinates are applied directly, with no smoothing.
        if (currentState !is State.Walk) {
            updateFields[FIELD_X]?.let { x = (it as Number).toFloat() }
            updateFields[FIELD_Y]?.let { y = (it as Number).toFloat() }
        }
        updateFields[FIELD_LIFE]?.let { life.life = (it as Number).toFloat() }
        updateFields[FIELD_MAXLIFE]?.let { life.maxLife = (it as Number).toFloat() }
        updateFields[FIELD_LEVEL]?.let { mobLevel = (it as Number).toInt() }

        // Refreshed on every sync with a false flag, using the field direction rather than the
        // state's own.
        setViewsState(mapViewsState(skin, currentState, direction), false)
    }
}
