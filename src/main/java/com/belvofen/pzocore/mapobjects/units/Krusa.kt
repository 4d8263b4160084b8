/*
 * Krusa is a networked map unit whose position, state, life and level live in an integer-keyed
 * field map that sync merges incoming records into. sync adjusts position, turns the state string
 * into a State object through setState, then refreshes life and level from the map. onUpdatedState
 * receives the previous and new state, applies the new position, and picks a view name of the form
 * root.<state>.<dir>; it plays a death sound or resets timers only when the state class changes.
 * Each frame act moves walking units along their direction angle. While attacking, act plays a
 * sound every 3.5 seconds and adds a bullet aimed at the hero's player object.
 */
package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.Life
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.utils.Position
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoresources.PzoObject
import kotlin.math.cos
import kotlin.math.sin

/**
 * The fields map is kept and written to, so x and y read and write straight through it.
 */
class Krusa(
    override val id: Int,
    private val fields: HashMap<Int, Any>,
    obj: PzoObject,
    private val gameState: GameState
) : MapObject(obj), HasState<Krusa.State>, EventBus {
    /**
     * Direction is an angle fed to cos and sin, so it is in radians; only Walk carries a speed.
     */
    sealed class State {

        class IDLE(
            val direction: Float,
            val x: Float,
            val y: Float,
        ) : State()

        class Walk(
            val direction: Float,
            val x: Float,
            val y: Float,
            val speed: Float,
        ) : State()

        class Attack(
            val direction: Float,
            val x: Float,
            val y: Float,
        ) : State()

        class Dead(
            val direction: Float,
            val x: Float,
            val y: Float,
        ) : State()
    }

    /**
     * Seconds spent in the current state class, reset to zero by onUpdatedState when the class
     * changes.
     */
    private var stateTime = 0f

    override val subjectToPlayerVisionCone = true

    /**
     * The getter accepts any Number and the setter stores a Float; it throws if FIELD_X is absent.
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

    /**
     * Neither has an initializer, so the init block must assign both before any use.
     */
    override var currentState: State
    override var beforeState: State

    /**
     * Seconds between attack shots; attackSoundAcc sums frame deltas toward it.
     */
    private val attackSoundInterval = 3.5f
    private var attackSoundAcc = 0f

    /** Монстр-цель атаки только если жив (состояние не [State.Dead]). */
    override fun isAttackTarget(): Boolean = currentState !is State.Dead

    /**
     * The starting state is always IDLE, whatever FIELD_STATE holds, and it needs direction, x and
     * y in the map or construction throws.
     */
    init {
        currentState = State.IDLE(
            (fields[FIELD_DIRECTION] as Number).toFloat(),
            (fields[FIELD_X] as Number).toFloat(),
            (fields[FIELD_Y] as Number).toFloat()
        )
        beforeState = currentState
    }

    override fun act(delta: Float) {
        stateTime += delta
        when (val s = currentState) {
            is State.Walk -> {
                move(delta, s.speed, s.direction)
            }
            is State.Attack -> {
                // At delta 1/60 the shot fires after about 210 frames, then the accumulator starts
                // again from zero.
                attackSoundAcc += delta
                if (attackSoundAcc >= attackSoundInterval) {
                    attackSoundAcc = 0f
                    Sounds.playKrusaAttack(x, y, 0.72f)
                    spawnAttackBulletTowardHero()
                }
            }
            is State.Dead -> {}
            is State.IDLE -> {}
        }
        // Any non-attack state clears the accumulator, so a new attack waits the full interval
        // before its first shot.
        if (currentState !is State.Attack) {
            attackSoundAcc = 0f
        }
        super.act(delta)
    }

    /**
     * Falls back to 16 when the level key is missing or not numeric; sync overwrites it later.
     */
    private var mobLevel: Int = (fields[FIELD_LEVEL] as? Number)?.toInt() ?: 16
    /**
     * Both life keys must be present at construction, since they are cast without a null check.
     */
    val life = Life().also {
        it.life = (fields[FIELD_LIFE] as Number).toFloat()
        it.maxLife = (fields[FIELD_MAXLIFE] as Number).toFloat()
    }

    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
        if (currentState is State.Dead) return
        val hudAccent = Color(0.55f, 0.08f, 0.1f, 1f)
        // The HUD sits 78 units above the unit and shows life as a fraction of maxLife.
        drawers.healthDrawer.drawZombixMobHud(
            shapeRenderer,
            spriteBatch,
            drawers.labelDrawer,
            x,
            y + 78f,
            mobLevel.toString(),
            life.life / life.maxLife,
            hudAccent
        )
    }

    /**
     * Example: speed 100, dtime 0.5 and direction 0 add 50 to x and nothing to y.
     */
    private fun move(dtime: Float, speed: Float, direction: Float) {
        x += cos(direction) * speed * dtime
        y += sin(direction) * speed * dtime
    }

    private fun spawnAttackBulletTowardHero() {
        // Returns without a bullet when there is no hero or its playerId does not resolve to a
        // Player.
        val playerObj = gameState.hero?.let { hero ->
            gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        } ?: return
        gameState.bulletsPool.add(GameState.Bullet(x, y, playerObj.x, playerObj.y))
    }

    override fun onUpdatedState(beforeState: Krusa.State, newState: Krusa.State) {
        // Only the class is compared, so Walk followed by Walk at a new position does not count as
        // a change.
        val stateChanged = beforeState::class != newState::class
        when (newState) {
            is State.IDLE -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), stateChanged)
            }
            is State.Walk -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), stateChanged)
            }
            is State.Attack -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), stateChanged)
                // Entering Attack from Walk or IDLE starts the shot timer at zero.
                if (stateChanged && (beforeState is State.Walk || beforeState is State.IDLE)) {
                    attackSoundAcc = 0f
                }
            }
            is State.Dead -> {
                x = newState.x
                y = newState.y
                // Death forces life to zero, whatever the field map says.
                life.life = 0f
                setViewsState(mapViewsState(newState, newState.direction), stateChanged)
                if (stateChanged) {
                    Sounds.playKrusaKilled(x, y, 0.78f)
                }
            }
        }

        if (stateChanged) {
            stateTime = 0f
        }
    }

    override fun sync(updateFields: Map<Int, Any>) {
        // Saved before the merge, because the loop overwrites the fields that back x and y.
        val prevX = x
        val prevY = y
        updateFields.forEach { rec ->
            fields[rec.key] = rec.value
        }

        val dead = currentState is State.Dead
        // Dead units keep their position; the others adjust only when this update carries a
        // coordinate.
        if (!dead && (updateFields.containsKey(FIELD_X) || updateFields.containsKey(FIELD_Y))) {
            val netX = (fields[FIELD_X] as? Number)?.toFloat()
            val netY = (fields[FIELD_Y] as? Number)?.toFloat()
            if (netX != null && netY != null) {
                if (currentState is State.Walk) {
                    // при ходьбе плавно подтягиваем к позиции с сервера
                    val a = 0.35f
                    // Example: prevX 100 and server x 120 give 107, so the unit closes 35 percent
                    // of the gap on each update.
                    x = prevX + (netX - prevX) * a
                    y = prevY + (netY - prevY) * a
                } else {
                    x = netX
                    y = netY
                }
            }
        }

        // The State is built from the fields after smoothing, so Walk gets the smoothed x and y
        // and a speed of 0 when none is sent. Unknown strings are ignored, and a value that is not
        // a String throws.
        updateFields[FIELD_STATE]?.let { value ->
            when (value as String) {
                "IDLE" -> setState(
                    State.IDLE(
                        (fields[FIELD_DIRECTION] as Number).toFloat(),
                        (fields[FIELD_X] as Number).toFloat(),
                        (fields[FIELD_Y] as Number).toFloat())
                )
                "Move" -> setState(
                    State.Walk(
                        (fields[FIELD_DIRECTION] as Number).toFloat(),
                        (fields[FIELD_X] as Number).toFloat(),
                        (fields[FIELD_Y] as Number).toFloat(),
                        (fields[FIELD_SPEED] as? Number)?.toFloat() ?: 0f
                    )
                )
                "Dead" -> setState(
                    State.Dead(
                        (fields[FIELD_DIRECTION] as Number).toFloat(),
                        (fields[FIELD_X] as Number).toFloat(),
                        (fields[FIELD_Y] as Number).toFloat()
                    )
                )
                "Attack" -> setState(
                    State.Attack(
                        (fields[FIELD_DIRECTION] as Number).toFloat(),
                        (fields[FIELD_X] as Number).toFloat(),
                        (fields[FIELD_Y] as Number).toFloat(),
                    )
                )
                else -> {}
            }
        }

        // These read the merged map, so they refresh on every sync, even when the update did not
        // include them.
        fields[FIELD_LIFE]?.let { life.life = (it as Number).toFloat(); }
        fields[FIELD_MAXLIFE]?.let { life.maxLife = (it as Number).toFloat(); }
        fields[FIELD_LEVEL]?.let { mobLevel = (it as Number).toInt() }
    }

    override fun onEvent(event: EventBus.Event) {
    }

    companion object {
        const val TYPE = "Krusa"

        const val FIELD_STATE = 1
        const val FIELD_X = 2
        const val FIELD_Y = 3
        const val FIELD_DIRECTION = 4
        const val FIELD_SPEED = 5
        const val FIELD_LIFE = 9
        const val FIELD_MAXLIFE = 10
        const val FIELD_LEVEL = 18

        /**
         * These names become the middle segment of the view path.
         */
        private fun getState(state: State): String {
            return when (state) {
                is State.IDLE -> "idle"
                is State.Walk -> "walk"
                is State.Attack -> "attack"
                is State.Dead -> "dead"
            }
        }

        /**
         * Maps the integer from Position.detectNapravlenie to a view suffix; values outside 2 to 9
         * give null.
         */
        private fun whatIsDirection(direction: Int): String? {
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
         * Example: a Walk state whose angle detects as 3 gives root.walk.right; a detected value
         * with no name throws.
         */
        private fun mapViewsState(state: State, directionAngle: Float): String {
            val mappedView = buildString {
                append("root.")
                append(getState(state))
                append(".")
                val dir = Position.detectNapravlenie(directionAngle)
                val dirString = whatIsDirection(dir)
                append(dirString ?: throw Exception("Direction not found: $dir"))
            }

            return mappedView
        }
    }
}
