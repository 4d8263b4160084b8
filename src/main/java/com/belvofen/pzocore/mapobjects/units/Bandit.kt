/*
 * Bandit is a networked bandit unit that keeps its map-held fields and its on-screen state in
 * step. sync merges server updates into the shared fields map, turns the state string into a
 * State, smooths or snaps position, and swaps the skin when the level or display name changes. act
 * moves walking bandits each frame and runs two timers: one re-arms the aggro flag, the other
 * spaces out battle-cry sounds. onUpdatedState maps each state change to a view key
 * "root.<action>.<direction>". The init block must set life before sync runs, because sync may
 * zero it or overwrite it.
 */
package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.Life
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.events.DamageEvent
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.utils.Position
import com.belvofen.pzocore.utils.Sounds
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * fields is the shared store that x, y and the init values read from, so sync writes every update
 * into it first.
 */
class Bandit(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    private val gameState: GameState,
) : MapObject(), HasState<Bandit.State>, EventBus {

    override var beforeState: State = State.IDLE
    override var currentState: State = State.IDLE
    /**
     * x and y have no backing field. Reads cast whatever the map holds to Number, and writes store
     * a Float back, so fields and position never drift apart.
     */
    override var x: Float
        get() = (fields[FIELD_X] as Number).toFloat()
        set(value) { fields[FIELD_X] = value }
    override var y: Float
        get() = (fields[FIELD_Y] as Number).toFloat()
        set(value) { fields[FIELD_Y] = value }
    override val subjectToPlayerVisionCone = true
    /**
     * Read once at construction, then changed only by sync when FIELD_DIRECTION arrives. act
     * passes it to cos and sin, so it is in radians.
     */
    var direction = (fields[FIELD_DIRECTION] as? Number)?.toFloat() ?: 0f
    var gunType = fields[FIELD_GUN] as? String ?: "pistol"

    // ZOMBIX: скин выбирается по уровню моба (8 — player_bandit, 9 — player_seva, 10–15 — player_ekza).
    private var mobLevel = (fields[FIELD_LEVEL] as? Number)?.toInt() ?: 8
    /**
     * Blank names become null, so a blank name can never match either guard name.
     */
    private var displayName = (fields[FIELD_DISPLAY_NAME] as? String)?.takeIf { it.isNotEmpty() }

    /**
     * The level is clamped first, so anything below 8 picks player_bandit and anything above 15
     * picks player_ekza. For example, 3 becomes 8 and gives player_bandit, and 12 gives
     * player_ekza.
     */
    private fun skinKeyForLevel(level: Int): String {
        val l = level.coerceIn(8, 15)
        return when {
            l == 9 -> "player_seva"
            l in 10..15 -> "player_ekza"
            else -> "player_bandit"
        }
    }

    private fun applySkinForMob() {
        // Охранник точки выглядит как игрок (player_romka).
        val key = if (displayName == FORT_GUARD_DISPLAY_NAME) "player_romka" else skinKeyForLevel(mobLevel)
        // Falls back to the player_bandit skin when the key has no entry; if neither has an
        // entry the current obj is kept unchanged.
        val ride = gameState.dynamicObjects[key] ?: gameState.dynamicObjects["player_bandit"] ?: return
        // Skipping the assignment when the object is already set leaves the current obj untouched
        // on repeated syncs.
        if (ride == obj) return
        obj = ride
    }

    companion object {
        const val TYPE = "Bandit"
        const val FIELD_STATE = 1
        const val FIELD_X = 2
        const val FIELD_Y = 3
        const val FIELD_DIRECTION = 4
        const val FIELD_SPEED = 5
        const val FIELD_LIFE = 9
        const val FIELD_MAXLIFE = 10
        const val FIELD_GUN = 12
        const val FIELD_LEVEL = 18
        /** Поле с отображаемым именем бандита. */
        const val FIELD_DISPLAY_NAME = 21

        /** ZOMBIX: отображаемое имя охранника точки. */
        const val FORT_GUARD_DISPLAY_NAME = "Охранник точки"

        /** Отображаемое имя охранника завода. */
        const val FACTORY_GUARD_DISPLAY_NAME = "Охранник завода"

        /**
         * Guards use this check to stay silent, both for battle cries and for the death sound.
         */
        fun isSecurityGuardDisplayName(name: String?): Boolean =
            name == FORT_GUARD_DISPLAY_NAME || name == FACTORY_GUARD_DISPLAY_NAME

        /**
         * Reloading and Attack depend on gunType. Any gun other than "pistol" or "machine_gun"
         * falls back to the "idle" animation.
         */
        private fun getState(state: State, gunType: String): String {
            return when (state) {
                is State.IDLE -> "idle"
                is State.Walk -> "walk"
                is State.Sitting -> "sitting"
                is State.Reloading -> {
                    when (gunType) {
                        "pistol" -> "reload_pistol"
                        "machine_gun" -> "reload_automate"
                        else -> "idle"
                    }
                }
                is State.Attack -> {
                    when (gunType) {
                        "pistol" -> "shoot_pistol"
                        "machine_gun" -> "shoot_automate"
                        else -> "idle"
                    }
                }
                is State.Dead -> "dead"
            }
        }

        /**
         * For example, Attack with "pistol" and a direction code of 3 gives
         * "root.shoot_pistol.right".
         */
        private fun mapViewsState(state: State, gunType: String, direction: Float): String {
            val main = getState(state, gunType)
            val dir = Position.detectNapravlenie(direction)
            val secondary = whatIsDirection(dir)

            if (secondary == null) {
                // Codes that whatIsDirection does not map, including 1, end here. The exception
                // passes up through sync or onUpdatedState.
                throw Exception("Direction not found: $dir")
            }

            return "root.$main.$secondary"
        }

        private fun whatIsDirection(direction: Int): String? {
            return when (direction) {
                1 -> null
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

    override fun act(delta: Float) {
        when (val state = currentState) {
            is State.Walk -> {
                // The position advances by speed·delta along the heading. For example, speed 100,
                // delta 0.016 and direction 0 add 1.6 to x.
                move(delta, state.speed, direction)
            }
            else -> {}
        }
        if (currentState !is State.Dead) {
            // ZOMBIX: бездействие дольше aggroBarkDisengageSec снова разрешает агро-крик.
            if (currentState is State.IDLE || currentState is State.Sitting) {
                // Only uninterrupted time in IDLE or Sitting counts here. Any other live state
                // resets the timer in the else branch below.
                idleForAggroReset += delta
                if (idleForAggroReset >= aggroBarkDisengageSec) {
                    canPlayBanditAggroBark = true
                    idleForAggroReset = 0f
                }
            } else {
                idleForAggroReset = 0f
            }

            // ZOMBIX (аудио): фоновые боевые крики — в бою или при ходьбе раненым
            val badlyHurt = life.life < life.maxLife - 0.5f
            if (currentState is State.Attack || currentState is State.Reloading || (currentState is State.Walk && badlyHurt)) {
                banditBattleAcc += delta
                // Cries fire at random gaps of 3 to 7 seconds. The accumulator resets whenever the
                // bandit leaves the combat states, so each combat stretch waits out a full gap.
                if (banditBattleAcc >= banditNextBattleIn) {
                    banditBattleAcc = 0f
                    banditNextBattleIn = Random.nextFloat() * 4f + 3f
                    if (!isSecurityGuardDisplayName(displayName)) {
                        Sounds.playRandomBanditBattle(x, y, 0.58f)
                    }
                }
            } else {
                banditBattleAcc = 0f
            }
        }
        // Local timers run before the base class act.
        super.act(delta)
    }

    private var banditBattleAcc = 0f
    private var idleForAggroReset = 0f
    private var banditNextBattleIn = Random.nextFloat() * 4f + 3f
    /** ZOMBIX: один aggro-скример до возврата в IDLE на ~`aggroBarkDisengageSec`. */
    private var canPlayBanditAggroBark = true
    private val aggroBarkDisengageSec = 2.2f

    override fun onUpdatedState(beforeState: State, newState: State) {
        // The comparison uses classes, so Walk(2f) followed by Walk(3f) is not a change. Repeated
        // syncs of the same state therefore never replay the death sound or consume the aggro
        // flag.
        val stateChanged = beforeState::class != newState::class
        when {
            newState is State.Dead -> {
                if (stateChanged && !isSecurityGuardDisplayName(displayName)) {
                    Sounds.playBanditKilled(x, y, 0.78f)
                }
                setViewsState(mapViewsState(newState, gunType, direction), stateChanged)
            }
            newState is State.IDLE || newState is State.Walk ||
                newState is State.Sitting || newState is State.Reloading -> {
                setViewsState(mapViewsState(newState, gunType, direction), stateChanged)
            }
            newState is State.Attack -> {
                // Only a true entry into Attack with the flag armed uses up the flag. It stays off
                // until act sees 2.2 seconds of idling, and both cry timers start over from here.
                if (stateChanged && beforeState !is State.Attack && canPlayBanditAggroBark) {
                    canPlayBanditAggroBark = false
                    idleForAggroReset = 0f
                    banditBattleAcc = 0f
                    banditNextBattleIn = Random.nextFloat() * 4f + 3f
                }
                setViewsState(mapViewsState(newState, gunType, direction), stateChanged)
            }
        }
    }

    val life = Life()

    /**
     * life must be filled from the fields before sync, because a "Dead" state in the initial
     * fields sets life to 0.
     */
    init {
        life.life = (fields[FIELD_LIFE] as Number).toFloat()
        life.maxLife = (fields[FIELD_MAXLIFE] as Number).toFloat()
        applySkinForMob()
        sync(fields)
    }

    private fun move(delta: Float, speed: Float, direction: Float) {
        val dx = cos(direction) * speed * delta
        val dy = sin(direction) * speed * delta
        x += dx
        y += dy
    }

    override fun onEvent(event: EventBus.Event) {
        when (event) {
            is DamageEvent -> {
                // The event carries the absolute remaining life, which replaces the current value
                // rather than being subtracted.
                life.life = event.life
            }
        }
    }

    override fun sync(updateFields: Map<Int, Any>) {
        // The old position is kept so a walking bandit can ease toward the server position instead
        // of jumping.
        val prevX = x
        val prevY = y
        // Raw values land in fields first, so the x and y getters briefly return the server
        // position. That is why prevX and prevY are captured before this loop.
        for ((key, value) in updateFields) fields[key] = value
        if (currentState !is State.Dead &&
            (updateFields.containsKey(FIELD_X) || updateFields.containsKey(FIELD_Y))
        ) {
            val mx = (fields[FIELD_X] as? Number)?.toFloat()
            val my = (fields[FIELD_Y] as? Number)?.toFloat()
            if (mx != null && my != null) {
                if (currentState is State.Walk) {
                    val a = 0.35f
                    // While walking, the bandit covers 35% of the gap per sync. For example, from
                    // 100 toward 120 it lands at 107.
                    x = prevX + (mx - prevX) * a
                    y = prevY + (my - prevY) * a
                } else {
                    x = mx
                    y = my
                }
            }
        }
        updateFields[FIELD_STATE]?.let {
            when (it as String) {
                "Reloading" -> setState(State.Reloading)
                "Sitting" -> setState(State.Sitting)
                "Dead" -> {
                    life.life = 0f
                    setState(State.Dead)
                }
                "IDLE" -> setState(State.IDLE)
                "Move" -> {
                    val speed = (fields[FIELD_SPEED] as Number).toFloat()
                    setState(State.Walk(speed))
                }
                "Attack" -> setState(State.Attack)
            }
        }
        updateFields[FIELD_DIRECTION]?.let { direction = (it as Number).toFloat() }
        // This branch checks the state set above. If the same update moved a bandit from Walk to
        // IDLE, the eased position is replaced by the exact server coordinates.
        if (currentState !is State.Walk) {
            updateFields[FIELD_X]?.let { x = (it as Number).toFloat() }
            updateFields[FIELD_Y]?.let { y = (it as Number).toFloat() }
        }
        updateFields[FIELD_GUN]?.let { gunType = it as String }
        updateFields[FIELD_LIFE]?.let { life.life = (it as Number).toFloat() }
        updateFields[FIELD_MAXLIFE]?.let { life.maxLife = (it as Number).toFloat() }
        // ZOMBIX: меняем скин, если сервер прислал другой уровень.
        updateFields[FIELD_LEVEL]?.let {
            // Levels are stored clamped to 8–15, and the skin is swapped only when the clamped
            // value changes.
            val newLev = (it as Number).toInt().coerceIn(8, 15)
            if (newLev != mobLevel) {
                mobLevel = newLev
                applySkinForMob()
            }
        }
        updateFields[FIELD_DISPLAY_NAME]?.let {
            displayName = (it as? String)?.takeIf { s -> s.isNotEmpty() }
            applySkinForMob()
        }
        // The view is refreshed on every sync without forcing a restart, so a new direction or gun
        // alone still updates the animation.
        setViewsState(mapViewsState(currentState, gunType, direction), false)
    }

    override fun isAttackTarget() = currentState !is State.Dead

    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
        if (currentState is State.Dead) return
        // The colour uses the level as stored, but the label clamps it. A level of 5 read at
        // construction and never synced shows orange with the label "8".
        val nameColor = when (mobLevel) {
            in 1..3 -> Color(0.92f, 0.9f, 0.78f, 1f)
            in 4..7 -> Color(1f, 0.65f, 0.15f, 1f)
            else -> Color(0.55f, 0.08f, 0.1f, 1f)
        }
        drawers.healthDrawer.drawZombixMobHud(
            shapeRenderer, spriteBatch, drawers.labelDrawer,
            x, y + 78f,
            mobLevel.coerceIn(8, 15).toString(),
            life.life / life.maxLife,
            nameColor,
            titleAbove = displayName
        )
    }

    /**
     * Walk is the only state carrying data. Its speed is taken from FIELD_SPEED when the server
     * sends "Move".
     */
    sealed class State {
        object IDLE : State()
        class Walk(val speed: Float) : State()
        object Sitting : State()
        object Attack : State()
        object Reloading : State()
        object Dead : State()
    }
}
