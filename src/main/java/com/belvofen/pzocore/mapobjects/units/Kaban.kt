/*
 * Client-side map unit whose data lives in a shared integer-keyed field map. The constructor reads
 * position, direction, life and level from that map, and the x and y properties read and write it
 * directly. sync merges server updates into the map and builds State objects from a state string,
 * which it passes to setState. onUpdatedState receives the previous and new state, snaps the
 * position, picks an animation path from the state and direction, and plays a death sound on
 * entering Dead. act moves the unit while walking and repeats an attack sound while attacking, and
 * overlayDraw shows level and health above living units.
 */
package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.Life
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.utils.Position
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoresources.PzoObject
import kotlin.math.cos
import kotlin.math.sin

/**
 * The constructor needs Numbers under FIELD_DIRECTION, FIELD_X, FIELD_Y, FIELD_LIFE and
 * FIELD_MAXLIFE, or the casts during initialisation throw. FIELD_LEVEL is optional and defaults to
 * 1.
 */
open class Kaban(
    override val id: Int,
    private val fields: HashMap<Int, Any>,
    obj: PzoObject
) : MapObject(obj), HasState<Kaban.State>, EventBus {
    companion object {
        const val TYPE = "Kaban"

        /**
         * sync copies incoming keys unchanged into fields, so these numbers are the keys that
         * server updates are read by.
         */
        const val FIELD_STATE = 1
        const val FIELD_X = 2
        const val FIELD_Y = 3
        const val FIELD_DIRECTION = 4
        const val FIELD_SPEED = 5
        const val FIELD_GUITAR = 6
        const val FIELD_NAME = 7
        const val FIELD_CLAN = 8
        const val FIELD_LIFE = 9
        const val FIELD_MAXLIFE = 10
        const val FIELD_SKIN = 11
        const val FIELD_GUN = 12

        const val FIELD_RADIATION = 13
        const val FIELD_HOLOD = 14
        const val FIELD_GOLOD = 15
        const val FIELD_ZHAZDA = 16
        const val FIELD_KROVOTECH = 17
        const val FIELD_LEVEL = 18

        private fun getState(state: State): String {
            return when (state) {
                is State.IDLE -> "idle"
                is State.Walk -> "walk"
                is State.Attack -> "attack"
                is State.Dead -> "dead"
            }
        }

        // Direction codes as returned by Position.detectNapravlenie
        private fun whatIsDirection(direction: Int): String? {
            // Only codes 2 to 9 are mapped. Any other value gives null, which mapViewsState turns
            // into an exception.
            return when (direction) {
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

        /**
         * Builds "root.<state>.<direction>". For example, an Attack state whose angle
         * detectNapravlenie maps to 3 gives "root.attack.right".
         */
        private fun mapViewsState(state: Kaban.State, directionAngle: Float): String {
            val stateName = getState(state)
            val directionValue = Position.detectNapravlenie(directionAngle)

            val direction = whatIsDirection(directionValue) ?: throw Exception("Direction not found: $directionValue")

            return "root.$stateName.$direction"
        }
    }

    sealed class State {
        class IDLE(val direction: Float, val x: Float, val y: Float) : State()

        class Walk(val direction: Float, val x: Float, val y: Float, val speed: Float) : State()

        class Attack(val direction: Float, val x: Float, val y: Float) : State()

        class Dead(val direction: Float, val x: Float, val y: Float) : State()
    }

    /**
     * Starts idle at the direction and position from fields, and beforeState starts as the same
     * object.
     */
    override var currentState: State = State.IDLE(
        (fields[FIELD_DIRECTION] as Number).toFloat(),
        (fields[FIELD_X] as Number).toFloat(),
        (fields[FIELD_Y] as Number).toFloat()
    )
    override var beforeState: State = currentState

    private var stateTime: Float = 0f

    /**
     * Position is stored in fields, so writing x here also changes what sync later reads under
     * FIELD_X.
     */
    override var x: Float
        get() = (fields[Kaban.FIELD_X] as Number).toFloat()
        set(value) {
            fields[Kaban.FIELD_X] = value
        }

    override var y: Float
        get() = (fields[Kaban.FIELD_Y] as Number).toFloat()
        set(value) {
            fields[Kaban.FIELD_Y] = value
        }

    override fun isAttackTarget(): Boolean = currentState !is State.Dead

    override val subjectToPlayerVisionCone: Boolean get() = true

    private var mobLevel: Int = (fields[FIELD_LEVEL] as? Number)?.toInt() ?: 1
    private var kabanAttackSoundAcc = 0f
    /**
     * Seconds between repeated attack sounds while the unit stays in Attack.
     */
    private val kabanAttackSoundInterval = 1.35f
    val life: Life = Life().also {
        it.life = (fields[FIELD_LIFE] as Number).toFloat()
        it.maxLife = (fields[FIELD_MAXLIFE] as Number).toFloat()
    }

    override fun act(delta: Float) {
        stateTime += delta
        when (val state = currentState) {
            is Kaban.State.Walk -> {
                move(delta, state.speed, state.direction)
            }

            is Kaban.State.Attack -> {
                // With delta 0.5 per frame, the accumulator reaches 1.5 on the third frame. The
                // sound plays and the counter restarts at 0, dropping the extra 0.15.
                kabanAttackSoundAcc += delta
                if (kabanAttackSoundAcc >= kabanAttackSoundInterval) {
                    kabanAttackSoundAcc = 0f
                    Sounds.playKabanAggro(x, y, 0.72f)
                }
            }

            is Kaban.State.Dead -> {}

            is Kaban.State.IDLE -> {}
        }
        // Clearing the accumulator outside Attack makes the first sound of a new attack wait a
        // full interval.
        if (currentState !is Kaban.State.Attack) {
            kabanAttackSoundAcc = 0f
        }

        super.act(delta)
    }

    override val scale: Float get() = 1f

    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
        if (currentState is State.Dead) return
        val lvl = mobLevel
        // Levels 1 to 3 get a pale label and 4 to 7 orange. Anything else, including 0 or negative
        // levels, gets dark red.
        val labelColor = when (lvl) {
            in 1..3 -> Color(0.92f, 0.9f, 0.78f, 1f)
            in 4..7 -> Color(1f, 0.65f, 0.15f, 1f)
            else -> Color(0.55f, 0.08f, 0.1f, 1f)
        }
        // The HUD sits 78 units above the unit and shows the fraction of life left, for example 30
        // of 120 gives 0.25.
        drawers.healthDrawer.drawZombixMobHud(
            shapeRenderer,
            spriteBatch,
            drawers.labelDrawer,
            x,
            y + 78f,
            lvl.toString(),
            life.life / life.maxLife,
            labelColor
        )
    }

    override fun onEvent(event: EventBus.Event) {}

    private fun move(delta: Float, speed: Float, direction: Float) {
        // direction is an angle in radians, as cos and sin expect. Speed 10 with delta 0.1 moves
        // the unit 1 unit along that angle.
        x += cos(direction) * speed * delta
        y += sin(direction) * speed * delta
    }

    override fun onUpdatedState(beforeState: Kaban.State, newState: Kaban.State) {
        // Comparing classes means a Walk-to-Walk update with a new angle only swaps the view
        // state, keeps stateTime running and replays no sounds.
        val animationChanged = beforeState::class != newState::class
        when (newState) {
            is Kaban.State.IDLE -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), animationChanged)
            }

            is Kaban.State.Walk -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), animationChanged)
            }

            is Kaban.State.Attack -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), animationChanged)
                // Entering Attack from another state restarts the interval, so the first sound
                // comes 1.35 seconds in.
                if (animationChanged && beforeState !is State.Attack) {
                    kabanAttackSoundAcc = 0f
                }
            }

            is Kaban.State.Dead -> {
                x = newState.x
                y = newState.y
                life.life = 0f
                setViewsState(mapViewsState(newState, newState.direction), animationChanged)
                // The kill sound plays once, on the change into Dead, not on later Dead updates.
                if (animationChanged) {
                    Sounds.playRandomKabanKill(x, y, 0.82f)
                }
            }
        }

        // stateTime therefore counts from the last change of state class.
        if (animationChanged) stateTime = 0f
    }

    override fun sync(updateFields: Map<Int, Any>) {
        val prevX = x
        val prevY = y
        // Updates are merged first, so the state parsing below and the x and y getters already see
        // the new values.
        for ((key, value) in updateFields) {
            fields[key] = value
        }

        // After the merge, x and y already equal the server values, so this block only changes
        // anything for Walk. There it writes back a point 35% of the way from the old position:
        // old 100 and target 200 gives 135, stored in fields.
        val deadLike = currentState is State.Dead
        if (!deadLike && (updateFields.containsKey(FIELD_X) || updateFields.containsKey(FIELD_Y))) {
            val targetX = (fields[FIELD_X] as? Number)?.toFloat()
            val targetY = (fields[FIELD_Y] as? Number)?.toFloat()
            if (targetX != null && targetY != null) {
                if (currentState is State.Walk) {
                    val smooth = 0.35f
                    x = prevX + (targetX - prevX) * smooth
                    y = prevY + (targetY - prevY) * smooth
                } else {
                    x = targetX
                    y = targetY
                }
            }
        }

        // Only a state carried in this update is applied. Unknown strings change nothing, and a
        // non-String value throws on the cast.
        val newState = updateFields[FIELD_STATE]
        if (newState != null) {
            when (newState as String) {
                "IDLE" -> {
                    // The position read here is whatever the block above left in fields, including
                    // a smoothed Walk position.
                    val direction = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val x = (fields[FIELD_X] as Number).toFloat()
                    val y = (fields[FIELD_Y] as Number).toFloat()

                    setState(State.IDLE(direction, x, y))
                }

                "Move" -> {
                    // A missing speed becomes 0, so the resulting Walk state does not move in act.
                    val speed = (fields[FIELD_SPEED] as? Number)?.toFloat() ?: 0f
                    val direction = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val x = (fields[FIELD_X] as Number).toFloat()
                    val y = (fields[FIELD_Y] as Number).toFloat()

                    setState(State.Walk(direction, x, y, speed))
                }

                "Dead" -> {
                    val direction = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val x = (fields[FIELD_X] as Number).toFloat()
                    val y = (fields[FIELD_Y] as Number).toFloat()

                    setState(State.Dead(direction, x, y))
                }

                "Attack" -> {
                    val direction = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val x = (fields[FIELD_X] as Number).toFloat()
                    val y = (fields[FIELD_Y] as Number).toFloat()

                    setState(State.Attack(direction, x, y))
                }
            }
        }

        (fields[FIELD_LIFE])?.let { life.life = (it as Number).toFloat() }
        (fields[FIELD_MAXLIFE])?.let { life.maxLife = (it as Number).toFloat() }
        (fields[FIELD_LEVEL])?.let { mobLevel = (it as Number).toInt() }
    }
}
