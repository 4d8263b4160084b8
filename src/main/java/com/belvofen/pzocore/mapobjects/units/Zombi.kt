/*
 * Mirrors a server-controlled zombie whose raw server values sit in the fields map under the
 * FIELD_ keys, and x and y read and write that map directly. sync merges updates, smooths position
 * corrections while walking, turns the state string into a State and re-selects the view. Between
 * updates, act moves a walking zombie locally. onUpdatedState snaps position to the new state, and
 * overlayDraw paints a level-colored health HUD for living zombies.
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

class Zombi(override val id: Int, val fields: HashMap<Int, Any>, obj: PzoObject) :
    MapObject(obj), HasState<Zombi.State>, EventBus {
    companion object {
        const val TYPE = "Zombi"

        const val FIELD_STATE = 1

        const val FIELD_DIRECTION = 4

        const val FIELD_X = 2

        const val FIELD_Y = 3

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

        private fun getState(state: State) =
            when (state) {
                is State.IDLE -> "idle"
                is State.Walk -> "walk"
                is State.Attack -> "attack"
                is State.Dead -> "dead"
                else -> ""
            }

        /**
         * Builds the view name as root.<state>.<direction>.<skin>. For example, skin 1 in Walk
         * with napravlenie 3 gives "root.walk.right.skin_2". A napravlenie outside 2..9 throws.
         */
        private fun mapViewsState(skin: Int, state: State, direction: Float): String {
            val napravlenie = Position.detectNapravlenie(direction)
            val strNapravleniye =
                whatIsDirection(napravlenie) ?: throw Exception("Direction not found: $napravlenie")
            return "root.${getState(state)}.$strNapravleniye.${getSkin(skin)}"
        }

        /**
         * Skins 1 and 2 have their own variants, and any other value falls back to skin_1.
         */
        private fun getSkin(skin: Int) =
            when (skin) {
                1 -> "skin_2"
                2 -> "skin_3"
                else -> "skin_1"
            }

        private fun whatIsDirection(direction: Int) =
            when (direction) {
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

    override val subjectToPlayerVisionCone: Boolean = true

    /**
     * This heading is used by move and by view selection. sync updates it from FIELD_DIRECTION,
     * separately from the direction stored in each State.
     */
    var direction: Float = (fields[FIELD_DIRECTION] as? Number)?.toFloat() ?: 0f

    val skin = fields[FIELD_SKIN] as Int

    private var walkType = Rand.getIntRnd(0, 1)

    /**
     * Seconds spent in the current state type. act adds delta, and onUpdatedState resets it only
     * when the State class changes.
     */
    private var stateTime: Float = 0f

    /**
     * Defaults to 1 when the level field is absent, and it picks both the HUD color and the label
     * text.
     */
    private var mobLevel = (fields[FIELD_LEVEL] as? Number)?.toInt() ?: 1

    val life: Life =
        Life().apply {
            life = (fields[FIELD_LIFE] as Number).toFloat()
            maxLife = (fields[FIELD_MAXLIFE] as Number).toFloat()
        }

    /**
     * Both start as IDLE at the server position because sync, called at the end of init, reads
     * currentState.
     */
    override var beforeState: State
    override var currentState: State

    init {
        val dir = (fields[FIELD_DIRECTION] as Number).toFloat()
        val sx = (fields[FIELD_X] as Number).toFloat()
        val sy = (fields[FIELD_Y] as Number).toFloat()
        beforeState = State.IDLE(dir, sx, sy)
        currentState = beforeState

        // Here updateFields is the same map as fields, so the copy loop writes each value onto
        // itself. The rest of sync derives the initial state, stats and view.
        sync(fields)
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
        stateTime += delta
        when (val actualState = currentState) {
            is State.Walk -> {
                // Uses the zombie's direction field, not the direction stored in the Walk state,
                // together with that state's speed.
                move(delta, actualState.speed, direction)
            }
            else -> {}
        }
        // Runs every frame because move may carry the zombie into the zone.
        applyPodvalRoofDepthBias()
        super.act(delta)
    }

    /**
     * В зоне подвала (0–960 × 0–1100) сбрасывает смещение сортировки глубины у всех видов.
     */
    private fun applyPodvalRoofDepthBias() {
        if (x !in 0f..960f || y !in 0f..1100f) return
        for (view in views.values) {
            view.depthSortBias = 0f
        }
    }
    override fun onEvent(event: EventBus.Event) {
        when (event) {
            is DamageEvent -> {
                walkType = Rand.getIntRnd(0, 1)
                // The event carries an absolute life value, which replaces the current one instead
                // of being subtracted.
                life.life = event.life
            }
            else -> {}
        }
    }

    override fun sync(updateFields: Map<Int, Any>) {
        // Taken before the merge, because the loop below overwrites FIELD_X and FIELD_Y, which x
        // and y read.
        val prevX = x
        val prevY = y
        // store all fields
        updateFields.forEach { (id, value) -> fields[id] = value }
        // smoothing for server corrections (skip if dead)
        if (currentState !is State.Dead && (updateFields.containsKey(FIELD_X) || updateFields.containsKey(FIELD_Y))) {
            val sx = (fields[FIELD_X] as? Number)?.toFloat()
            val sy = (fields[FIELD_Y] as? Number)?.toFloat()
            if (sx != null && sy != null) {
                if (currentState is State.Walk) {
                    // Moves only 35% of the way to the server value. From x 100 with a server x of
                    // 200 the zombie lands at 135, and the setter writes 135 back into fields.
                    x = prevX + (sx - prevX) * 0.35f
                    y = prevY + (sy - prevY) * 0.35f
                } else {
                    x = sx
                    y = sy
                }
            }
        }
        // The value must be a String, and an unknown name leaves the state unchanged. Each branch
        // reads position from fields, so a Walk built here starts from the smoothed coordinates.
        updateFields[FIELD_STATE]?.let { stateStr ->
            when (stateStr as String) {
                "Dead" -> {
                    val dir = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val sx = (fields[FIELD_X] as Number).toFloat()
                    val sy = (fields[FIELD_Y] as Number).toFloat()
                    setState(State.Dead(dir, sx, sy))
                }
                "IDLE" -> {
                    val dir = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val sx = (fields[FIELD_X] as Number).toFloat()
                    val sy = (fields[FIELD_Y] as Number).toFloat()
                    setState(State.IDLE(dir, sx, sy))
                }
                "Move" -> {
                    val dir = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val sx = (fields[FIELD_X] as Number).toFloat()
                    val sy = (fields[FIELD_Y] as Number).toFloat()
                    val spd = (fields[FIELD_SPEED] as Number).toFloat()
                    setState(State.Walk(dir, sx, sy, spd))
                }
                "Attack" -> {
                    val dir = (fields[FIELD_DIRECTION] as Number).toFloat()
                    val sx = (fields[FIELD_X] as Number).toFloat()
                    val sy = (fields[FIELD_Y] as Number).toFloat()
                    setState(State.Attack(dir, sx, sy))
                }
                else -> {}
            }
        }
        updateFields[FIELD_DIRECTION]?.let { direction = (it as Number).toFloat() }
        // When the state after this update is not Walk, the raw server coordinates are applied
        // again. A zombie that just stopped walking therefore ends exactly on the server position
        // rather than the smoothed one.
        if (currentState !is State.Walk) {
            updateFields[FIELD_X]?.let { x = (it as Number).toFloat() }
            updateFields[FIELD_Y]?.let { y = (it as Number).toFloat() }
        }
        updateFields[FIELD_LIFE]?.let { life.life = (it as Number).toFloat() }
        updateFields[FIELD_MAXLIFE]?.let { life.maxLife = (it as Number).toFloat() }
        updateFields[FIELD_LEVEL]?.let { mobLevel = (it as Number).toInt() }
        // re-select view for current direction
        val statesStr = mapViewsState(skin, currentState, direction)
        setViewsState(statesStr, false)
    }

    override fun isAttackTarget(): Boolean {
        return currentState !is State.Dead
    }

    override fun overlayDraw(
        spriteBatch: SpriteBatch,
        shapeRenderer: ShapeRenderer,
        drawers: Drawers
    ) {
        if (currentState is State.Dead) return
        // цвет зависит от уровня моба
        val glyph =
            when {
                // Levels 1–3 get a pale color and 4–7 orange. Everything else, including 0 or
                // below and 8 upward, is dark red.
                mobLevel in 1..3 ->
                    Color(0.92f, 0.9f, 0.78f, 1f)
                mobLevel in 4..7 ->
                    Color(1f, 0.65f, 0.15f, 1f)
                else ->
                    Color(0.55f, 0.08f, 0.1f, 1f)
            }
        // The HUD sits 78 units above the zombie, and its fill is the life fraction: 30 of 120
        // gives 0.25.
        drawers.healthDrawer.drawZombixMobHud(
            shapeRenderer,
            spriteBatch,
            drawers.labelDrawer,
            x,
            y + 78f,
            mobLevel.toString(),
            life.life / life.maxLife,
            glyph
        )
    }

    /**
     * Direction is in radians. With direction 0, speed 60 and delta 0.5, x grows by 30 and y is
     * unchanged.
     */
    private fun move(delta: Float, speed: Float, direction: Float) {
        x += cos(direction) * speed * delta
        y += sin(direction) * speed * delta
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        // true, если сменился сам тип состояния
        val dif = beforeState::class != newState::class
        when (newState) {
            is State.IDLE -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(skin, newState, newState.direction), dif)
            }
            is State.Walk -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(skin, newState, newState.direction), dif)
            }
            is State.Attack -> {
                x = newState.x
                y = newState.y
                setViewsState(mapViewsState(skin, newState, newState.direction), dif)
            }
            is State.Dead -> {
                x = newState.x
                y = newState.y
                life.life = 0f
                setViewsState(mapViewsState(skin, newState, newState.direction), dif)
                if (dif) {
                    Sounds.playZombieKilled(x, y, 0.8f)
                }
            }
            else -> {}
        }

        if (dif) {
            stateTime = 0f
        }
        applyPodvalRoofDepthBias()
    }

    /**
     * Each State carries the server position and direction it was built from, and onUpdatedState
     * copies that position into x and y.
     */
    sealed class State {

        class IDLE(val direction: Float, val x: Float, val y: Float) : State()

        class Walk(val direction: Float, val x: Float, val y: Float, val speed: Float) : State()

        class Jump(val direction: Float, val x: Float, val y: Float, val life: Float) : State()

        class Attack(val direction: Float, val x: Float, val y: Float) : State()

        class Dead(val direction: Float, val x: Float, val y: Float) : State()
    }
}
