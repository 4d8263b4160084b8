/*
 * Represents a networked dog unit whose position, life, level and state are kept in a shared
 * integer-keyed field map. sync merges received updates into that map, adjusts the position, and
 * turns a state name into a State object passed to setState. onUpdatedState takes the previous and
 * new state, copies the new state's coordinates, picks the view animation path and plays sounds
 * when the state class changes. act advances the current state each frame: it moves a walking dog
 * and times repeated attack sounds. overlayDraw draws the level and health HUD above any dog that
 * is not dead.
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

class Dog(
    override val id: Int,
    private val fields: HashMap<Int, Any>,
    obj : PzoObject
) : MapObject(obj), HasState<Dog.State>, EventBus {
    /**
     * Position is stored in fields rather than in a backing field, so writes here are visible to
     * sync's later reads of FIELD_X and FIELD_Y. Values may arrive as any Number and are converted
     * on read.
     */
    override var x : Float
        get() = (fields[FIELD_X] as Number).toFloat()
        set(value) {
            fields[FIELD_X] = value
        }
    override var y : Float
        get() = (fields[FIELD_Y] as Number).toFloat()
        set(value) {
            fields[FIELD_Y] = value
        }

    /**
     * Each state carries the direction angle and coordinates; only Walk also carries a speed.
     */
    sealed class State {
        class Walk (val direction: Float, val x : Float, val y : Float, val speed: Float) : State()
        class IDLE (val direction: Float, val x : Float, val y : Float) : State()
        class Dead (val direction: Float, val x : Float, val y : Float) : State()
        class Attack(val direction: Float, val x : Float, val y : Float) : State()
    }

    override var beforeState: State
    override var currentState : State
    /**
     * Seconds spent in the current state class; onUpdatedState resets it when the class changes.
     */
    private var stateTime = 0f

    override val subjectToPlayerVisionCone: Boolean = true
    val life : Life

    /**
     * Seconds between repeated attack sounds while in Attack; the accumulator below counts up to
     * this value.
     */
    private val dogAttackSoundInterval = 1.88f
    private var dogAttackSoundAcc = 0f

    /**
     * Defaults to 1 when the level key is absent or is not a number.
     */
    private var mobLevel: Int = (fields[FIELD_LEVEL] as? Number)?.toInt() ?: 1

    /**
     * Direction, X, Y, life and max life must be present as numbers, or the cast throws. The dog
     * always starts IDLE, whatever state the fields hold, until sync delivers a state name.
     */
    init {
        beforeState = State.IDLE(
            (fields[FIELD_DIRECTION] as Number).toFloat(),
            (fields[FIELD_X] as Number).toFloat(),
            (fields[FIELD_Y] as Number).toFloat(),
        )
        currentState = beforeState
        life = Life()
        life.life = (fields[FIELD_LIFE] as Number).toFloat()
        life.maxLife = (fields[FIELD_MAXLIFE] as Number).toFloat()
    }

    override fun setState(state: State) {
        super<HasState>.setState(state)
    }

    override fun isAttackTarget() : Boolean {
       return currentState !is State.Dead
    }

    override fun act(delta: Float) {
        stateTime += delta
        when (val state = currentState) {
            is State.IDLE -> {
            }
            is State.Walk -> {
                move(delta, state.speed, state.direction)
            }
            is State.Dead -> {
            }
            is State.Attack -> {
                // The first sound plays only after 1.88 s of continuous attacking. With 0.016 s
                // frames that is about the 118th frame, after which the count restarts from zero.
                dogAttackSoundAcc += delta
                if (dogAttackSoundAcc >= dogAttackSoundInterval) {
                    dogAttackSoundAcc = 0f
                    Sounds.playDogAttack(x, y, 0.72f)
                }
            }
        }
        // Clearing the counter outside Attack makes every new attack start counting from zero.
        if (currentState !is State.Attack) {
            dogAttackSoundAcc = 0f
        }
        super.act(delta)
    }

    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
        if (currentState is State.Dead) return
        // Example: life 30 and maxLife 120 give a bar fraction of 0.25.
        val hp = life.life / life.maxLife
        val levelText = mobLevel.toString()
        // Levels 1–3 and 4–7 each get their own ring colour; 0, negative levels and 8 upward all
        // fall to the last colour.
        val levelTint = when {
            mobLevel in 1..3 -> Color(0.92f, 0.9f, 0.78f, 1f)
            mobLevel in 4..7 -> Color(1f, 0.65f, 0.15f, 1f)
            else -> Color(0.55f, 0.08f, 0.1f, 1f)
        }
        // The HUD is anchored at the dog's x, with the bar bottom 78 units above its y.
        drawers.healthDrawer.drawZombixMobHud(
            shapeRenderer = shapeRenderer,
            spriteBatch = spriteBatch,
            labelDrawer = drawers.labelDrawer,
            anchorX = x,
            barBottomY = y + 78f,
            levelText = levelText,
            hpFraction = hp,
            levelRingColor = levelTint,
        )
    }

    /**
     * kotlin.math cos and sin take radians. Example: direction 0, speed 100 and delta 0.5 move the
     * dog 50 units along +x.
     */
    private fun move(delta: Float, speed: Float, direction: Float) {
        this.x += cos(direction) * speed * delta
        this.y += sin(direction) * speed * delta
    }

    override fun onUpdatedState(
        beforeState: State,
        newState: State
    ) {
        // Only the state classes are compared, so a Walk followed by a Walk with a new direction
        // counts as unchanged. The views are then updated without the change flag, and stateTime
        // keeps running.
        val isStateChanged = beforeState::class != newState::class
        when (newState) {
            is State.IDLE -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), isStateChanged)
            }
            is State.Walk -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), isStateChanged)
            }
            is State.Dead -> {
                x = newState.x
                y = newState.y
                life.life = 0f
                setViewsState(mapViewsState(newState, newState.direction), isStateChanged)
                // Tied to the class change, so repeated Dead updates don't replay the sound.
                if (isStateChanged) Sounds.playDogKilled(x, y, 0.78f)
            }
            is State.Attack -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(newState, newState.direction), isStateChanged)
                // Entering Attack from Dead does not clear the counter here; act clears it anyway
                // on every frame spent outside Attack.
                if (isStateChanged && (beforeState is State.Walk || beforeState is State.IDLE)) {
                    dogAttackSoundAcc = 0f
                }
            }
        }
        if (isStateChanged) {
            stateTime = 0f
        }
    }

    override fun sync(updateFields: Map<Int, Any>) {
        // Taken before the merge, because the merge overwrites the stored X and Y with the
        // received values.
        val prevX = x
        val prevY = y
        // All received keys are merged first, so every later read in this method sees the new
        // values.
        updateFields.forEach {
            fields[it.key] = it.value
        }
        val dead = currentState is State.Dead
        // Dead dogs keep their position. The state checked here is the one held before any state
        // name in this same update is applied.
        if (!dead && (updateFields.containsKey(FIELD_X) || updateFields.containsKey(FIELD_Y))) {
            val sx = (fields[FIELD_X] as? Number)?.toFloat()
            val sy = (fields[FIELD_Y] as? Number)?.toFloat()
            if (sx != null && sy != null) {
                // При ходьбе плавно подтягиваем позицию к полученной, иначе ставим сразу.
                if (currentState is State.Walk) {
                    // Example: with prevX 100 and a received 200, x becomes 135. Because x writes
                    // into fields, the state branch below reads this smoothed value.
                    val k = 0.35f
                    x = prevX + (sx - prevX) * k
                    y = prevY + (sy - prevY) * k
                } else {
                    x = sx
                    y = sy
                }
            }
        }
        val stateName = updateFields[FIELD_STATE]
        if (stateName != null) {
            // Throws ClassCastException if the state value is not a String. Unrecognised names
            // leave the state untouched.
            stateName as String
            when(stateName) {
                "IDLE" -> {
                    val speed = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val x = (fields[FIELD_X] as Number).toFloat()
                    val y = (fields[FIELD_Y] as Number).toFloat()
                    setState(State.IDLE(
                        direction = speed,
                        x = x,
                        y = y
                    ))
                }
                "Move" -> {
                    // A missing speed gives a Walk with speed 0, which act moves by nothing.
                    val speed = (fields[FIELD_SPEED] as? Number)?.toFloat() ?: 0f
                    val direction = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val x = (fields[FIELD_X] as Number).toFloat()
                    val y = (fields[FIELD_Y] as Number).toFloat()
                    setState(State.Walk(
                        speed = speed,
                        direction = direction,
                        x = x,
                        y = y
                    ))
                }
                "Dead" -> {
                    val speed = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val x = (fields[FIELD_X] as Number).toFloat()
                    val y = (fields[FIELD_Y] as Number).toFloat()
                    setState(State.Dead(
                        direction = speed,
                        x = x,
                        y = y
                    ))
                }
                "Attack" -> {
                    val direction = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val x = (fields[FIELD_X] as Number).toFloat()
                    val y = (fields[FIELD_Y] as Number).toFloat()
                    setState(State.Attack(
                        direction = direction,
                        x = x,
                        y = y,
                    ))
                }
            }
        }

        // These read the whole map, not just this update, so stored life, max life and level are
        // reapplied on every sync.
        fields[FIELD_LIFE]?.let {
            life.life = (it as Number).toFloat()
        }
        fields[FIELD_MAXLIFE]?.let {
            life.maxLife = (it as Number).toFloat()
        }
        fields[FIELD_LEVEL]?.let {
            mobLevel = (it as Number).toInt()
        }
    }

    /**
     * Integer keys into the fields map; the one string constant is the unit type name.
     */
    companion object {
        const val TYPE = "Dog"

        const val FIELD_DIRECTION = 4

        const val FIELD_X = 2
        const val FIELD_Y = 3

        const val FIELD_SPEED = 5

        const val FIELD_STATE = 1

        const val FIELD_LIFE = 9
        const val FIELD_MAXLIFE = 10

        const val FIELD_LEVEL = 18

        const val FIELD_GUITAR = 6
        const val FIELD_NAME = 7
        const val FIELD_CLAN = 8
        const val FIELD_SKIN = 11
        const val FIELD_GUN = 12
        const val FIELD_RADIATION = 13
        const val FIELD_HOLOD = 14
        const val FIELD_GOLOD = 15
        const val FIELD_ZHAZDA = 16
        const val FIELD_KROVOTECH = 17

        /**
         * Builds a view path, for example root.walk.right when the angle maps to direction 3.
         * Throws if the mapped direction has no name.
         */
        private fun mapViewsState(animState: State, directionAngle: Float): String {
            val state = getState(animState)
            val direction = Position.detectNapravlenie(directionAngle)
            val mapDirection = whatIsDirection(direction) ?: throw Exception("Direction not found: $direction")
            return "root.$state.$mapDirection"
        }

        /**
         * Every state other than IDLE, Walk and Attack, which means Dead, maps to dead.
         */
        private fun getState(state: State) : String {
            return when (state) {
                is State.IDLE -> "idle"
                is State.Walk -> "walk"
                is State.Attack -> "attack"
                else -> "dead"
            }
        }

        /**
         * Codes outside 2–9 return null, which mapViewsState turns into an exception.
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
    }

    override fun onEvent(event: EventBus.Event) {

    }
}
