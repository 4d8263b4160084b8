/*
 * Represents one player on the map, either the local hero or a remote player, and keeps the shared
 * `fields` map in step with the position and direction it shows. `sync` reads a server field map
 * into state, direction, position and stats. For remote players it feeds timestamped samples into
 * `netBuf`, which `act` replays `renderDelayMs` in the past with interpolation. For the hero it
 * gathers the server disagreement into `heroErrX`/`heroErrY`, and `act` pays that off a little
 * each frame on top of local Run prediction. `onUpdatedState` plays or stops sounds on each
 * transition, and `overlayDraw` draws the progress bars, route and arrow markers, nickname badge,
 * aim line and speech lines. The `init` block seeds the position and then calls `sync`, so the
 * first frame starts from server data.
 */
package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.Life
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.events.DamageEvent
import com.belvofen.pzocore.events.HealEvent
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.mapobjects.ArtifactSignal
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.ui.drawers.LevelBadgeDrawer
import com.belvofen.pzocore.ui.views.MapObjectAnimationView
import com.belvofen.pzocore.utils.AimLineTargeting
import com.belvofen.pzocore.utils.FactionUi
import com.belvofen.pzocore.utils.ItemWeight
import com.belvofen.pzocore.utils.NicknameColors
import com.belvofen.pzocore.utils.Position
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoprotocol.faction.FactionListRequestBin
import com.belvofen.pzoresources.PzoObject
import com.belvofen.pzoresources.combat.MovingFireDebuff
import com.belvofen.pzoresources.combat.WeaponFireCone
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.combatDalnostrel
import kotlin.collections.ArrayDeque
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The `fields` map is both read in `init` and written back by this class. Keys 2 and 3 receive the
 * shown x and y, key 4 the direction, and keys 27–30, 40, 41 and 45 the armour, stamina-max and
 * protection values parsed in `sync`.
 */
class Player(
    override val id: Int,
    private val fields: HashMap<Int, Any>,
    val gameState: GameState
): MapObject(), HasState<Player.State>  , EventBus  {

    /**
     * Correction still owed toward the server position, per axis. `applyHeroServerPosition` and
     * `sync` add to it. `act` moves the hero by at most the frame's correction step and subtracts
     * what it used, zeroing any remainder under 0.5.
     */
    private var heroErrX = 0f
    private var heroErrY = 0f
    /**
     * The streak start marks when an unbroken run of turn inputs began. The grace-until time is
     * the wall-clock millisecond before which `inHeroTurnGrace` is true, widening the ignore
     * radius and slowing the correction.
     */
    private var heroTurnGraceStreakStartMs = 0L
    private var heroTurnGraceUntilMs = 0L

    /**
     * Seconds spent in the current state. `act` advances it each frame, and most entries in
     * `onUpdatedState` reset it to 0. Progress bars and the UsingItem and Reloading timeouts
     * divide or compare against it.
     */
    var stateTime = 0f

    private var posX = 0f
    private var posY = 0f

    /**
     * Weapon type string taken from field 12. It is used for remote players' poses and sounds, and
     * as the hero's fallback when the inventory has no active gun.
     */
    var gunType: String? = null ;  private set

    /**
     * Writing through these setters also stores the value under keys 2 and 3 of `fields`. Code
     * that assigns `posX`/`posY` directly must mirror the value into `fields` itself, as the rest
     * of the class does.
     */
    override var x: Float
        get() = posX
        set(value) { posX = value; fields[2] = value }
    override var y: Float
        get() = posY
        set(value) { posY = value; fields[3] = value }

    private val USING_ITEM_CAST_SEC: Float = 1.5f
    override var beforeState: State = State.IDLE
    override var currentState: State = State.IDLE

    /**
     * A hero position gap larger than this is snapped at once, not smoothed. The same value is the
     * upper bound in `heroSnapPosToServer`.
     */
    private val HERO_TELEPORT_THRESHOLD = 1_500f
    private val NET_BUF_SIZE = 30
    /**
     * Remote position history. `pushNetSample` trims it to `NET_BUF_SIZE` entries, oldest first.
     * `sampleAt` expects the timestamps to be in ascending order.
     */
    private val netBuf = ArrayDeque<NetSample>(NET_BUF_SIZE + 2)
    /**
     * Ignore radius for a server gap: a gap within it only decays the pending error instead of
     * adding to it. It is 6 at rest and 14 while the hero wants to move, and each rises by 1.6×
     * during turn grace.
     */
    private val HERO_IGNORE_ERR: Float = 6f
    private val HERO_IGNORE_ERR_MOVING: Float = 14f
    /**
     * Weights kept from the along-track (0.8) and sideways (0.35) parts of a moving hero's error.
     * The 25% blend and the 40-unit cap at rest apply to the error stored in
     * `heroErrX`/`heroErrY`.
     */
    private val HERO_LATERAL_ERR_KEEP: Float = 0.35f
    private val HERO_ALONG_ERR_KEEP: Float = 0.8f
    private val HERO_ERR_BLEND: Float = 0.25f
    private val HERO_STOP_RECONCILE_CAP = 40f
    /**
     * Once a turn streak has lasted this long, further turn inputs stop pushing the grace deadline
     * forward. Continuous steering therefore cannot keep correction weakened indefinitely.
     */
    private val HERO_TURN_GRACE_MAX_STREAK_MS: Long = 600L
    private val HERO_TRANSITION_SNAP_MIN: Float = 20f
    /**
     * Length of an unjam, used only to fill the progress bar while the Unjamming state lasts.
     */
    private val UNJAM_SEC: Float = 1.5f

    /** Длительность применения предмета: заданная, если больше нуля, иначе стандартная. */
    private fun usingItemCastDuration(): Float =
        useCastDurationSec.takeIf { it > 0f } ?: USING_ITEM_CAST_SEC

    /**
     * Dead players are excluded as attack targets. Every other state, including Impulse, is
     * targetable.
     */
    override fun isAttackTarget(): Boolean =
        currentState !is State.Dead

    /** Игровой угол взгляда для рисования конуса зрения. */
    fun facingRadForVisionCone(): Float = facingDirectionForView()

    /** Направление для разложения ошибки в [filterHeroReconcileErr]: ввод героя, если он хочет двигаться, иначе [direction]. */
    private fun movementDirectionForReconcile(): Float {
        // The hero's input direction is used only while a hero exists and wants to move. Otherwise
        // this falls back to the body `direction`.
        val hero = gameState.hero
        return if (hero != null && hero.isMoveWanted()) hero.getInputMoveDirection() else direction
    }

    /**
     * Ввод поворота героя: сразу применяем направление, не дожидаясь ответа сервера,
     * и открываем короткое окно, в котором коррекция позиции ослаблена.
     */
    fun onHeroTurnInput(inputDir: Float) {
        // Turn streak example: a first input at t=0 falls outside grace, so the error shrinks to
        // 15% and the streak starts at 0 with grace until 200 ms (plus the ping extra). Inputs at
        // 150 or 350 ms extend the window. One at 650 ms is past the 600 ms streak limit, so the
        // window runs out. The next input after that starts a new streak.
        if (!isHero()) return
        val now = System.currentTimeMillis()
        // Shrinking the old error only when a new streak begins stops a correction built up before
        // the turn from dragging the hero sideways along the new heading.
        if (!inHeroTurnGrace()) {
            heroErrX *= 0.15f
            heroErrY *= 0.15f
            heroTurnGraceStreakStartMs = now
        }
        direction = inputDir
        // Ключ 4 — направление.
        fields[4] = direction
        // Окно после ввода; при высоком пинге — длиннее.
        val extra = when {
            // A ping above 220 adds 90 ms, and a ping above 140 (up to 220) adds 45 ms. `getPing`
            // is called once per comparison.
            gameState.connection.getPing() > 220 -> 90L
            gameState.connection.getPing() > 140 -> 45L
            else -> 0L
        }
        // Inside an ongoing streak the deadline is pushed forward only while the streak is younger
        // than `HERO_TURN_GRACE_MAX_STREAK_MS`.
        if (now - heroTurnGraceStreakStartMs < HERO_TURN_GRACE_MAX_STREAK_MS) {
            heroTurnGraceUntilMs = now + 200L + extra
        }
    }

    private fun inHeroTurnGrace(): Boolean {
        // The grace window applies only to the hero, and only while the wall clock is before the
        // deadline set by turn input or a Walk/Run switch.
        return isHero() && System.currentTimeMillis() < heroTurnGraceUntilMs
    }

    private fun effectiveHeroIgnoreErr(): Float {
        // Example: a moving hero in grace ignores gaps up to 14 × 1.6 = 22.4, and a standing hero
        // outside grace ignores gaps up to 6.
        val base = if (heroWantsMoveNow()) HERO_IGNORE_ERR_MOVING else HERO_IGNORE_ERR
        return if (inHeroTurnGrace()) base * 1.6f else base
    }

    private fun effectiveHeroCorrSpeed(base: Float): Float {
        // Example: with the 120/s base while moving, the speed is 120 × 0.72 = 86.4/s, and during
        // grace 86.4 × 0.42 ≈ 36.3/s. The caller multiplies the result by the frame delta.
        var s = base
        if (heroWantsMoveNow()) s *= 0.72f
        if (inHeroTurnGrace()) s *= 0.42f
        return s
    }

    /** Разложение ошибки на составляющие «вдоль направления движения / вбок» с разными весами. */
    private fun filterHeroReconcileErr(errX: Float, errY: Float): Pair<Float, Float> {
        val hero = gameState.hero
        // The error is split only while the hero wants to move and is in a movement-like state.
        // Otherwise it is returned unchanged.
        if (hero == null || !hero.isMoveWanted()) return Pair(errX, errY)
        if (currentState !is State.Walk && currentState !is State.Run &&
            currentState !is State.Blocked && currentState !is State.Shoot && currentState !is State.Attack
        ) {
            return Pair(errX, errY)
        }
        val d = movementDirectionForReconcile()
        val ux = cos(d)
        // The direction vector has its y part divided by 1.5, matching the y step used in `move`
        // and in the Run prediction, so "along" follows the hero's actual on-screen path.
        val uy = sin(d) / 1.5f
        val uLen2 = ux * ux + uy * uy
        // A degenerate direction vector would make the projection divide by near zero, so the raw
        // error is returned instead.
        if (uLen2 < 1e-8f) return Pair(errX, errY)
        val dot = errX * ux + errY * uy
        val ax = (dot / uLen2) * ux
        val ay = (dot / uLen2) * uy
        val sx = errX - ax
        val sy = errY - ay
        // Example: with d=0 and error (10, 5), the along part is (10, 0) and the sideways part is
        // (0, 5). The result is (10×0.8, 5×0.35) = (8, 1.75), so sideways jitter is damped harder
        // than lag along the path.
        val rx = ax * HERO_ALONG_ERR_KEEP + sx * HERO_LATERAL_ERR_KEEP
        val ry = ay * HERO_ALONG_ERR_KEEP + sy * HERO_LATERAL_ERR_KEEP
        return Pair(rx, ry)
    }

    /** Ограничивает длину вектора ошибки значением [maxLen]. */
    private fun capHeroErrVector(errX: Float, errY: Float, maxLen: Float): Pair<Float, Float> {
        // Example: (30, 40) has length 50, so with a cap of 40 it is scaled by 0.8 to (24, 32).
        // Vectors already within the cap are returned as they are.
        val len = hypot(errX.toDouble(), errY.toDouble()).toFloat()
        if (len <= maxLen) return Pair(errX, errY)
        val k = maxLen / len
        return Pair(errX * k, errY * k)
    }

    private fun heroWantsMoveNow(): Boolean {
        val hero = gameState.hero
        return hero != null && hero.isMoveWanted()
    }

    /**
     * Локальный герой: при большом расхождении с сервером — телепорт, иначе ошибка накапливается плавно;
     * в движении ослабляется боковая часть ошибки, на месте — ограничивается её длина.
     */
    private fun applyHeroServerPosition(serverX: Float, serverY: Float) {
        // This method only changes `heroErrX`/`heroErrY`. Apart from the teleport branch it does
        // not move the hero, because `act` applies the error gradually. Example: with zero error
        // and a server 20 units ahead on heading 0, moving and not in grace, the ignore radius is
        // 14. The filtered error (16, 0) exceeds 7.7, so the stored error becomes 16 × 0.25 = 4.
        val dx = serverX - posX
        val dy = serverY - posY
        val dist = hypot(dx.toDouble(), dy.toDouble()).toFloat()
        if (dist > HERO_TELEPORT_THRESHOLD) {
            posX = serverX
            posY = serverY
            // Ключи 2 и 3 — координаты X и Y.
            fields[2] = posX
            fields[3] = posY
            heroErrX = 0f
            heroErrY = 0f
            return
        }
        val ignore = effectiveHeroIgnoreErr()
        // Small gaps count as agreement. The stored error decays by 15% per sync and drops to 0
        // once under 0.5 per axis, so it cannot creep.
        if (dist <= ignore) {
            heroErrX *= 0.85f
            heroErrY *= 0.85f
            if (abs(heroErrX) < 0.5f) heroErrX = 0f
            if (abs(heroErrY) < 0.5f) heroErrY = 0f
            return
        }
        val (rawErrX, rawErrY) = when {
            // While moving, the error is re-weighted along and across the path. While standing,
            // its length is capped at 40, so a single far sample cannot produce a long slide.
            heroWantsMoveNow() -> filterHeroReconcileErr(dx, dy)
            else -> capHeroErrVector(dx, dy, HERO_STOP_RECONCILE_CAP)
        }
        // If filtering leaves less than 55% of the ignore radius, the sample is treated as
        // agreement and the stored error decays by 30%.
        if (hypot(rawErrX.toDouble(), rawErrY.toDouble()).toFloat() <= ignore * 0.55f) {
            heroErrX *= 0.7f
            heroErrY *= 0.7f
            return
        }

        val blend = HERO_ERR_BLEND
        // An exponential blend: each accepted sync moves the stored error a quarter of the way to
        // the new one, which smooths noisy server positions.
        heroErrX = heroErrX * (1 - blend) + rawErrX * blend
        heroErrY = heroErrY * (1 - blend) + rawErrY * blend
    }


    /** Имя вьюхи `*_arms_shoot` из набора вьюх игрока. */
    private fun shootArmsOverlayMedia(): String? =
        views.keys.firstOrNull { it.endsWith("_arms_shoot") }

    private fun shootArmsOverlayView(): MapObjectAnimationView? =
        shootArmsOverlayMedia()?.let { views[it] as? MapObjectAnimationView }

    /**
     * Reacts to a transition from `beforeState` to `newState`: it handles the hero's error and
     * grace, sounds, `stateTime` resets and death cleanup. It reads `gameState.hero` for input
     * flags, so the hero object must already be set for hero transitions to behave as described.
     */
    override fun onUpdatedState(beforeState: State, newState: State) {
        if (isHero()) {
            val movingBefore = beforeState is State.Walk || beforeState is State.Run
            val movingAfter = newState is State.Walk || newState is State.Run
            // A Walk↔Run switch keeps only 20% of the error and opens a 140 ms grace. This sets
            // the deadline directly, without touching the turn-streak bookkeeping.
            if (movingBefore && movingAfter && beforeState.javaClass != newState.javaClass) {
                heroErrX *= 0.2f
                heroErrY *= 0.2f
                heroTurnGraceUntilMs = System.currentTimeMillis() + 140L
            }
        }
        // The hero's footsteps stop on any non-moving state. The branch below also stops them for
        // any player whose state leaves Walk/Run.
        if (isHero() && newState !is State.Walk && newState !is State.Run) {
            Sounds.stopWalking()
        }
        if (beforeState is State.PlayOnGuitar) {
            Sounds.stopGuitarLoop()
        } else if (beforeState is State.Walk || beforeState is State.Run) {
            if (newState !is State.Walk && newState !is State.Run) {
                Sounds.stopWalking()
            }
        } else if (beforeState is State.Unjamming) {
        }
        when (newState) {
            is State.IDLE -> {
                stateTime = 0f
            }
            is State.Blocked -> {
                stateTime = 0f
            }
            is State.Walk -> {
                if (isHero()) {
                    val hWalk = gameState.hero
                    // Без ввода направления звук шагов не включаем.
                    if (hWalk == null || !hWalk.isMoveWanted()) {
                        Sounds.stopWalking()
                    } else {
                        Sounds.stopWalking()
                        Sounds.playWalking(false)
                    }
                }
            }
            is State.Run -> {
                if (isHero()) {
                    val hRun = gameState.hero
                    if (hRun == null || !hRun.isMoveWanted()) {
                        Sounds.stopWalking()
                    } else {
                        Sounds.stopWalking()
                        Sounds.playWalking(true)
                    }
                }
            }
            is State.Attack -> {
                stateTime = 0f
            }
            is State.Shoot -> {
                stateTime = 0f
            }
            is State.Dead -> {
                // A repeated Dead does nothing, so the death sound, the life reset and the aim
                // reset happen once per death.
                if (beforeState is State.Dead) {

                    // Не «умираем» по второму кругу.
                } else {


                    stateTime = 0f
                    life.life = 0f
                    Sounds.playRandomPlayerDie(x, y, 1f)
                    if (isHero()) {
                        val h = gameState.hero
                        if (h != null) {
                            h.isAiming = false
                            h.aimDirectionRad = null
                            h.rawAimDirectionRad = null
                        }
                    } else {
                        // For a remote player the buffer is cleared, so position history from
                        // before death is not interpolated after the player comes back.
                        netBuf.clear()
                    }
                }
            }
            is State.Reloading -> {
                stateTime = 0f
                val hero = gameState.hero
                // The hero's own reload sound uses the active gun's item type from the inventory.
                // Other players use the `gunType` from field 12, which may be null.
                val gunType = if (hero != null && hero.playerId == id) {
                    hero.inventory.activeGun?.template?.typeItem
                } else {
                    this.gunType
                }
                Sounds.playReload(gunType, x, y, 1f)
            }
            is State.SwitchingWeapon -> {
                stateTime = 0f
                val heroPlayer = gameState.hero
                // A weapon switch plays the same reload sound, picking the gun type the same way
                // as Reloading.
                val gunType = if (heroPlayer != null && heroPlayer.playerId == id) {
                    heroPlayer.inventory.activeGun?.template?.typeItem
                } else {
                    this.gunType
                }
                Sounds.playReload(gunType, x, y, 1f)
            }
            is State.Sitting -> {
                stateTime = 0f
            }
            is State.PlayOnGuitar -> {
                stateTime = 0f
                Sounds.playGuitarAt(newState.guitarId, x, y, id)
            }
            is State.UsingItem -> {
                stateTime = 0f
            }
            is State.Unjamming -> {
                stateTime = 0f
                if (isHero()) {
                    // The jam message and phrase are shown only for the hero. Remote players only
                    // get the `stateTime` reset.
                    gameState.hud?.shortMessage?.pushMessage("Оружие заклинило")
                    playerTalk(HeroTalkPhrases.pickWeaponJam())
                }
            }
            else -> {}
        }
    }

    /**
     * Time accumulator that grows for as long as this player exists. It drives the arrow pulse,
     * the dash scroll and the label pulse through sine and modulo.
     */
    private var emissionArrowPulseT = 0f
    /**
     * How far in the past remote players are drawn, in ms. `pushNetSample` moves it toward 1.75×
     * the average sample interval, within 40..250.
     */
    private var renderDelayMs = 95L

    private var lastRenderX = 0f
    private var lastRenderY = 0f
    /**
     * Last wall-clock time the remote position was seen to move. After 260 ms of stillness, a
     * remote player may be returned to IDLE.
     */
    private var lastRemoteMoveMs = 0L
    private val REMOTE_IDLE_DELAY_MS = 260L

    /**
     * Base correction speed in world units per second. `act` uses 65% of it when the hero is not
     * trying to move.
     */
    private val HERO_MAX_CORR_SPEED = 120f

    /**
     * Per-frame update. Timers advance first, then hero-only path and scan effects, then expired
     * speech is dropped. After that come the remote interpolation and animation block, the hero
     * prediction and correction block, aim turning, the view key, the UsingItem and Reload
     * timeouts, speech checks and the guitar source position. `super.act` runs last with the final
     * position.
     */
    override fun act(delta: Float) {
        stateTime += delta
        emissionArrowPulseT += delta
        if (isHero()) updateShelterPathIfNeeded(delta)
        if (isHero()) updateArtifactScanVfx()
        clearTalks()
        // ===== REMOTE =====
        // Рендерим в прошлом (renderDelayMs), чтобы точка лежала между сэмплами буфера
        if (!isHero() && currentState !is State.Dead) {

            val now = System.currentTimeMillis()
            val renderT = now - renderDelayMs

            // Reads the buffered server track at `renderT`. It returns null only when the buffer
            // is empty.
            val pos = sampleAt(renderT)

            if (pos != null) {
                val px = pos.first
                val py = pos.second

                val dx = px - posX
                val dy = py - posY
                val dist = hypot(dx.toDouble(), dy.toDouble()).toFloat()

                // Телепорт/аномалия сети.
                if (dist > 90f) {
                    posX = px
                    posY = py
                } else if (dist > 0.01f) {
                    // Чем дальше сэмпл, тем быстрее подтягиваем к интерполяции
                    val catchUp = if (dist > 28f) 32f else 20f
                    posX += dx * (delta * catchUp).coerceIn(0f, 1f)
                    posY += dy * (delta * catchUp).coerceIn(0f, 1f)
                }
            } else {
                // нет данных — берём последнюю сетевую позицию
                posX = netX
                posY = netY
            }

            fields[2] = posX
            fields[3] = posY

// ===== REMOTE ANIMATION (только по факту движения) =====
// грубо считаем: если за кадр позиция почти не изменилась => stop
            val movedEstimate = kotlin.math.abs(posX - lastRenderX) + kotlin.math.abs(posY - lastRenderY)
            lastRenderX = posX
            lastRenderY = posY
            val isMovingFromPos = movedEstimate > 0.028f

            // Сервер недавно прислал состояние «стоит».
            val posSyncedRecently = (now - lastServerStateSyncMs) < 450L
            // True when the latest server state was not Walk, Run or Blocked and arrived under 450
            // ms ago. While true, movement seen in the position does not switch the player into
            // Walk and plays no footsteps.
            val isMovingRemote = !lastServerStateMovingRemote && posSyncedRecently

            if (isMovingFromPos) {
                lastRemoteMoveMs = now
                // Only standing-type states (IDLE, Blocked, Shoot, Sitting) are upgraded to Walk
                // from position alone. Reload, death and other busy states are left as they are.
                if (!isMovingRemote && (currentState is State.IDLE || currentState is State.Blocked || currentState is State.Shoot || currentState is State.Sitting)) {
                    setState(State.Walk)
                }
            } else {
                val longNoMove = (now - lastRemoteMoveMs) > REMOTE_IDLE_DELAY_MS
                // Не переходим в IDLE, пока в буфере есть кадры новее точки рендера.
                val noNewerNetInBuffer = netBuf.size < 2 || renderT <= netBuf.last().t
                val netSilent = netBuf.isEmpty() || (now - netBuf.last().t) > REMOTE_IDLE_DELAY_MS
                // A remote player drops from Walk/Run to IDLE only when all four hold: no movement
                // for 260 ms, the buffer condition, and no sample in the last 260 ms (or an empty
                // buffer).
                if ((currentState is State.Walk || currentState is State.Run) &&
                    longNoMove && noNewerNetInBuffer && netSilent
                ) {
                    setState(State.IDLE)
                }
            }

// ===== REMOTE DIRECTION =====
            if (now - lastRemoteDirSyncMs <= 140L) {
                direction = targetDir
            } else {
                var dd = targetDir - direction
                while (dd > Math.PI.toFloat()) dd -= (Math.PI * 2).toFloat()
                while (dd < -Math.PI.toFloat()) dd += (Math.PI * 2).toFloat()
                if (kotlin.math.abs(dd) > 1.25f && (now - lastRemoteDirSyncMs) < 300L) {
                    direction = targetDir
                } else {
                    // Example: with dd = 0.5 rad, moving, and delta 0.016, the turn fraction is 22
                    // × 0.016 = 0.352, so the direction changes by 0.176 rad. At rest the rate is
                    // 7, so about 0.056 rad.
                    val turnSpeed = if (isMovingFromPos) 22f else 7f
                    direction += dd * (delta * turnSpeed).coerceIn(0f, 1f)
                }
            }

            fields[4] = direction

            // In the moving-fire pose the view key comes from `resolveViewKey`, which may use the
            // walk_aim composite and the aim angle. Otherwise it is built directly from the state,
            // gun type and body direction with no forced aim.
            val viewKey = if (isRemoteMovingFirePose()) {
                // Ходьба + стрельба: тот же ключ вида, что у hero.
                resolveViewKey()
            } else {
                mapViewsState(currentState, effectiveGunType(), direction, false)
            }
            val viewChanged = lastViewKey != viewKey
            // The view is changed only when the key changes, so an animation that is already
            // playing is not restarted every frame.
            if (viewChanged) {
                setViewsState(viewKey, true)
                lastViewKey = viewKey
            }
            // The separate arms overlay is synced only when the remote player is in the
            // moving-fire pose and the object has no walk_aim composite.
            if (isRemoteMovingFirePose() && !shouldUseWalkAimComposite()) {
                syncMaksShootArmsWhileMoving(viewChanged)
            }

            // Локальный звук шагов по физическому изменению позиции.
            if (isMovingFromPos && !isMovingRemote && (currentState is State.Walk || currentState is State.Run)) {
                // Footsteps come from an accumulator: one step every 0.36 s running or 0.46 s
                // walking, heard only when `isWorldPointVisibleForRemotePlayerSound` allows it.
                // The accumulator resets whenever the player stops moving.
                remoteFootstepAccum += delta
                val step = if (currentState is State.Run) 0.36f else 0.46f
                if (remoteFootstepAccum >= step) {
                    remoteFootstepAccum = 0f
                    // звук только если точка игрока доступна для звука
                    if (gameState.isWorldPointVisibleForRemotePlayerSound(posX, posY)) {
                        Sounds.playRemoteFootstepAt(posX, posY, currentState is State.Run)
                    }
                }
            } else {
                remoteFootstepAccum = 0f
            }
        }
        // ===== HERO =====
        if (isHero() && currentState !is State.Dead) {

            val hero = gameState.hero

            // 1) Звук шагов: стоп, если движение не нужно, иначе ходьба/бег.
            when {
                hero == null -> { /* ok */ }
                !hero.isMoveWanted() -> {
                    Sounds.stopWalking()
                }
                currentState is State.Walk -> {
                    Sounds.playWalking(false)
                }
                currentState is State.Run -> {
                    Sounds.playWalking(true)
                }
            }

            // 2) ИГРОВОЕ состояние (Walk/Run) — ОТДЕЛЬНО от звука.
            if (hero != null && hero.isMoveWanted() && !ItemWeight.isImmobileFromOverload(hero)) {
                val st = currentState
                val inRoundBusy = st is State.Reloading || st is State.Unjamming || st is State.UsingItem
                val wantRun = hero.isRunWanted() && stamina > 0 && !hero.suppressRunForMovement
                if (!inRoundBusy) {
                    when {
                        st is State.Run && !wantRun -> setState(State.Walk)
                        st is State.Walk && wantRun -> setState(State.Run)
                        st is State.IDLE || st is State.Blocked || st is State.Shoot || st is State.Attack -> {
                            setState(if (wantRun) State.Run else State.Walk)
                        }
                    }
                }
            }
// Only Run is predicted here. If a client collision position is queued, it is used once and then
// cleared. Otherwise, unless the hero is collision-blocked, the hero advances along the input
// direction at `heroPredictionStepSpeed`, with the y step divided by 1.5.
if (currentState is State.Run && hero != null && hero.isMoveWanted() && !ItemWeight.isImmobileFromOverload(hero)) {
                val runAllowed = hero.isRunWanted() && stamina > 0 && !hero.suppressRunForMovement
                if (runAllowed) {
                    val clientPos = hero.clientCollisionPosition
                    if (clientPos != null) {
                        posX = clientPos.first
                        posY = clientPos.second
                        hero.clientCollisionPosition = null
                        fields[2] = posX
                        fields[3] = posY
                    } else if (gameState.hero?.collisionBlocked != true) {
                        val baseSpeed = heroPredictionStepSpeed().coerceAtLeast(1f)
                        val dir = movementDirectionForReconcile()
                        posX += kotlin.math.cos(dir) * baseSpeed * delta
                        posY += kotlin.math.sin(dir) * baseSpeed * delta / 1.5f
                        fields[2] = posX
                        fields[3] = posY
                    }
                }
            }

            // ===== smooth reconciliation toward server =====
            val baseCorrSpeed = if (heroWantsMoveNow()) HERO_MAX_CORR_SPEED else HERO_MAX_CORR_SPEED * 0.65f
            val corrSpeed = effectiveHeroCorrSpeed(baseCorrSpeed) * delta

            // When standing, the stored error is capped again at 40 before it is applied. This
            // also bounds error that built up while moving.
            if (!heroWantsMoveNow()) {
                val capped = capHeroErrVector(heroErrX, heroErrY, HERO_STOP_RECONCILE_CAP)
                heroErrX = capped.first
                heroErrY = capped.second
            }
            if (heroErrX != 0f) {
                val dx = heroErrX.coerceIn(-corrSpeed, corrSpeed)
                posX += dx
                heroErrX -= dx
                // A remainder under 0.5 is dropped, so the correction ends instead of approaching
                // zero forever.
                if (kotlin.math.abs(heroErrX) < 0.5f) heroErrX = 0f
            }
            if (heroErrY != 0f) {
                val dy = heroErrY.coerceIn(-corrSpeed, corrSpeed)
                posY += dy
                heroErrY -= dy
                if (kotlin.math.abs(heroErrY) < 0.5f) heroErrY = 0f
            }

            // The corrected position is mirrored into `fields` even when no correction happened
            // this frame.
            fields[2] = posX
            fields[3] = posY
        }

// ===== AIM DIRECTION =====
        val inputDir = gameState.hero?.aimDirectionRad ?: gameState.hero?.rawAimDirectionRad
        val myInput = gameState.hero

        // Прицел поворачивает героя только когда он не идёт и не бежит.
        val isHeroAdvancingNow =
            myInput?.isMoveWanted() == true &&
                (currentState is State.Walk || currentState is State.Run)

        // The hero turns toward the aim while aiming, shooting or attacking, but not while moving
        // with input in Walk/Run, where the movement direction keeps the body heading.
        val shouldAimDir = myInput != null &&
            inputDir != null &&
            (
                (myInput.isAiming || currentState is State.Shoot || currentState is State.Attack) &&
                !isHeroAdvancingNow   // не перезаписывать dir при ходьбе любым стволом
                )

        if (isHero() && currentState !is State.Dead) {

            if (shouldAimDir) {
                // The turn rate is 20 per second, capped at 1. At 60 fps about a third of the
                // wrapped angle gap closes each frame, taking the short way round.
                val aimCorrSpeed = (20f * delta).coerceIn(0f, 1f)

                var d = inputDir!! - direction

                // нормализация угла
                while (d > Math.PI.toFloat()) d -= (Math.PI * 2).toFloat()
                while (d < -Math.PI.toFloat()) d += (Math.PI * 2).toFloat()

                direction += d * aimCorrSpeed
                fields[4] = direction
            }
        }

        if (isHero() && currentState !is State.Dead) {
            // The hero resolves the view key every frame and syncs the arms overlay even when the
            // key is unchanged, because aiming and gun changes alter the overlay without changing
            // the key.
            val viewKey = resolveViewKey()
            val viewChanged = lastViewKey != viewKey
            if (viewChanged) {
                setViewsState(viewKey, true)
                lastViewKey = viewKey
            }
            syncMaksShootArmsWhileMoving(viewChanged)
        }

        // UsingItem ends locally after 2.5× the cast time (at least 0.1 s). With the 1.5 s default
        // that is 3.75 s, after which the hero is put back to standing with `stay`.
        if (isHero() && currentState is State.UsingItem && currentState !is State.Dead) {
            val useSec = usingItemCastDuration().coerceAtLeast(0.1f)
            if (stateTime >= useSec * 2.5f) {
                setState(State.IDLE)
                gameState.hero?.stay()
            }
        }

        if (isHero() && currentState is State.Reloading && currentState !is State.Dead) {
            val hero = gameState.hero
            // Reloading ends locally after 1.35× the effective reload time, based on the active
            // gun's `perezaradka` (at least 0.1 s, and 0.1 with no gun).
            val baseReload = hero?.inventory?.activeGun?.template?.perezaradka?.coerceAtLeast(0.1f) ?: 0.1f
            val eff = hero?.effectiveReloadSec(baseReload) ?: baseReload
            if (stateTime > eff * 1.35f) setState(State.IDLE)
        }

        if (isHero()) checkHeroInventoryAndWeightTalks()

        // Пока играет гитара — обновляем мировую позицию источника звука.
        if (currentState is State.PlayOnGuitar) {
            // Each frame while the guitar plays, the sound source is moved to this player's
            // current position, keyed by the player id.
            Sounds.syncGuitarLoopWorldSource(id, posX, posY)
        }

        super.act(delta)
    }

    // ===== TIMED SPEECH =====


    private var remoteFootstepAccum = 0f


    /**
     * Speech lines currently shown above the player. `clearTalks` drops lines whose time-to-live
     * has run out, at the start of each `act`.
     */
    private val talkLines = ArrayList<TimedTalk>()

    /**
     * −1 means "not sampled yet". The first check only records a baseline, so speech fires on
     * later crossings and not on the starting values.
     */
    private var golodPrevForTalk = -1f
    private var radPrevForTalk = -1f
    private var overloadLevelPrevForAct = -1
    private var gunBulletsPrevForAct = -1
    private var gunIdForMagTalk: Int? = null

    private fun clearTalks() {
        // Uses an iterator so expired entries can be removed while iterating without a
        // concurrent-modification error.
        if (talkLines.isEmpty()) return
        val now = System.currentTimeMillis()
        val it = talkLines.iterator()
        while (it.hasNext()) {
            val t = it.next()
            if (t.atMs + t.ttlMs < now) it.remove()
        }
    }

    fun playerTalk(message: String, ttlMs: Long = 10_000L) {
        talkLines.add(TimedTalk(System.currentTimeMillis(), message, ttlMs))
    }

    /**
     * Called at the end of `sync`. It speaks when hunger (`golod`) or radiation rises across a
     * threshold since the previous sync, with at most one phrase per stat per call and the highest
     * threshold checked first. Example: hunger going from 45 to 85 in one sync gives only the
     * severe phrase. Falling values say nothing.
     */
    private fun checkHeroSyncTalks() {
        if (!isHero() || currentState is State.Dead) return
        if (golodPrevForTalk < 0f) {
            golodPrevForTalk = golod
            radPrevForTalk = radiation
            return
        }
        val gp = golodPrevForTalk
        val rp = radPrevForTalk
        when {
            gp < 80f && golod >= 80f -> playerTalk(HeroTalkPhrases.pickHungerSevere())
            gp < 50f && golod >= 50f -> playerTalk(HeroTalkPhrases.pickHungerMild())
        }
        when {
            rp < 70f && radiation >= 70f -> playerTalk(HeroTalkPhrases.pickRadiationHigh())
            rp < 40f && radiation >= 40f -> playerTalk(HeroTalkPhrases.pickRadiationMid())
            rp < 15f && radiation >= 15f -> playerTalk(HeroTalkPhrases.pickRadiationLow())
        }
        golodPrevForTalk = golod
        radPrevForTalk = radiation
    }

    /**
     * Runs each frame for the hero only. An overload level rising into 1 or into 2 produces a
     * phrase. The level is stored after each comparison, so holding the same level does not repeat
     * it.
     */
    private fun checkHeroInventoryAndWeightTalks() {
        if (currentState is State.Dead) return
        val h = gameState.hero ?: return
        if (h.playerId != id) return

        val lvl = ItemWeight.getOverloadLevel(h)
        if (overloadLevelPrevForAct < 0) overloadLevelPrevForAct = lvl
        else {
            if (lvl == 1 && overloadLevelPrevForAct < 1) {
                playerTalk(HeroTalkPhrases.pickOverloadLight())
            } else if (lvl == 2 && overloadLevelPrevForAct < 2) {
                playerTalk(HeroTalkPhrases.pickOverloadImmobile())
            }
            overloadLevelPrevForAct = lvl
        }

        // Tracks the active gun by id. A missing gun or a new id resets the stored magazine count
        // to the current bullets, without speech.
        val gun = h.inventory.activeGun
        if (gun == null) {
            gunIdForMagTalk = null
            gunBulletsPrevForAct = -1
            return
        }
        val gid = gun.id
        if (gunIdForMagTalk == null || gid != gunIdForMagTalk) {
            gunIdForMagTalk = gun.id
            gunBulletsPrevForAct = gun.bullets
            return
        }
        val b = gun.bullets
        if (gunBulletsPrevForAct < 0) {
            gunBulletsPrevForAct = b
            return
        }
        gunBulletsPrevForAct = b
    }

    // ── Маркер укрытия эмиссии: объёмная анимированная стрелка ──────────────

    /** Цвет стрелки укрытия (оранжево-янтарный) */
    private val EMISSION_ARROW_RGB = floatArrayOf(0.86f, 0.56f, 0.14f)

    /** Цвет стрелки к точке задания (жёлтый) */
    private val QUEST_ARROW_RGB = floatArrayOf(0.98f, 0.86f, 0.18f)

    /**
     * Draws a pulsing three-point arrow from the player toward the emission shelter, with a darker
     * shadow underneath and a "УКРЫТИЕ" label. It draws nothing outside an emission, when already
     * in a shelter, when there is no shelter, or within 30 units of it.
     */
    private fun drawEmissionShelterArrow(
        spriteBatch: SpriteBatch,
        shapeRenderer: ShapeRenderer,
        drawers: Drawers
    ) {
        if (gameState.emissionPhase == 0) return
        if (gameState.emissionInShelter) return
        if (!gameState.emissionHasShelter) return

        val dx = gameState.emissionShelterX - x
        val dy = gameState.emissionShelterY - y
        val distSq = dx * dx + dy * dy
        if (distSq < 30f * 30f) return   // уже очень рядом – не мешаем

        // Пульсация: масштаб + свечение
        val wave = sin(emissionArrowPulseT * 3.2f)
        // Example: the scale ranges from 0.9 to 1.1 as the sine wave runs, and with it the base
        // offset 20, the length 16 and the half-width 6.
        val pulse = 1f + 0.10f * wave
        val angle = atan2(dy.toDouble(), dx.toDouble()).toFloat()
        val perp = angle + PI.toFloat() / 2f

        // Базовая высота стрелки: чуть выше позиции игрока
        val arrowAnchorY = y + 6f

        val hh = 20f * pulse   // отступ основания стрелки от игрока
        val hw = 16f * pulse   // длина стрелки вдоль направления
        val cc = 6f * pulse    // полуширина у основания

        // Три точки стрелки, высота каждой приводится к поверхности
        val nx = x + cos(angle) * hh
        // Each point's height passes through `drawEmissionShelterArrowGroundY` with 0.55. The y
        // offset from the anchor is compressed to 55%, while x keeps the full offset.
        val ny0 = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, arrowAnchorY + sin(angle) * hh)

        val lx = nx + cos(angle) * hw
        val ly  = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 + sin(angle) * hw)

        val rx = nx + cos(perp) * cc
        val ry  = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 + sin(perp) * cc)

        val rx2 = nx - cos(perp) * cc
        val ry2 = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 - sin(perp) * cc)

        // Тень (чуть больше, тёмная)
        val shadowOff = 1.4f
        val shw = hw + shadowOff
        val scc = cc + shadowOff
        val snx  = nx + cos(angle) * shw
        val sny  = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 + sin(angle) * shw)
        val slx  = nx + cos(perp) * scc
        val sly  = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 + sin(perp) * scc)
        val srx  = nx - cos(perp) * scc
        val sry  = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 - sin(perp) * scc)

        // Пульс яркости — в такт пульсации масштаба
        val brightPulse = 0.55f + 0.22f * ((wave + 1f) * 0.5f)

        // Заливка с пульсирующей прозрачностью
        val fillColor = Color(0.82f, 0.53f, 0.13f, brightPulse.coerceIn(0.50f, 0.82f))
        val shadowColor = Color(0.05f, 0.03f, 0.01f, 0.75f)

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        shapeRenderer.color = shadowColor
        shapeRenderer.triangle(snx, sny, slx, sly, srx, sry)
        shapeRenderer.color = fillColor
        shapeRenderer.triangle(lx, ly, rx, ry, rx2, ry2)
        shapeRenderer.end()

        // Подпись «УКРЫТИЕ» над стрелкой
        val labelY = ny0 + 12f
        // `ShapeRenderer` and `SpriteBatch` cannot draw at the same time, and `begin` on a batch
        // that is already drawing throws. The batch is closed for the label pass and reopened only
        // if the caller had it open.
        val labelNeedsBatch = spriteBatch.isDrawing
        if (labelNeedsBatch) spriteBatch.end()
        spriteBatch.begin()
        drawers.labelDrawer.drawCenteredQuestMarker(
            spriteBatch, "УКРЫТИЕ",
            Color(1f, 0.93f, 0.62f, 1f), Color(0.05f, 0.03f, 0.01f, 1f),
            nx, labelY, emissionArrowPulseT, 0.44f
        )
        spriteBatch.end()
        if (labelNeedsBatch) spriteBatch.begin()
    }

    // ── Артефакт: вспышка при окончании сканирования ──────────────────────────

    private var scanPulseStartMs = 0L
    private var scanPulseRadius  = 0f
    private var scanPulseIsEnd   = false
    /**
     * Cached route points in world units, each `[x, y]`. `updateShelterPathIfNeeded` refreshes
     * them, and `drawDashedPathTo` replaces the first point with the live player position.
     */
    private var shelterPathWaypoints: List<FloatArray> = emptyList()   // x,y  в мировых единицах
    private var questPathWaypoints: List<FloatArray> = emptyList()      // x,y  в мировых единицах

    /**
     * Запускает импульс сканирования (расширяющийся контур).
     * @param isEnd true — импульс окончания действия бустера (другой цвет).
     */
    fun triggerArtifactScanPulse(radius: Float, isEnd: Boolean) {
        scanPulseStartMs   = System.currentTimeMillis()
        scanPulseRadius    = radius
        scanPulseIsEnd     = isEnd
    }

    /** Отслеживает конец бустера для вспышки. */
    private var lastKnownScanBoostUntilMs = -1L
    private var scanEndPulseFired = false

    private fun updateArtifactScanVfx() {
        val hero = gameState.hero ?: return
        val now  = System.currentTimeMillis()
        val endMs = hero.artifactScanBoostUntilMs
        // The first call only records the current end time. The flag is set as already fired when
        // there is no boost or it has already expired, so no pulse appears for a boost that ended
        // before this player existed.
        if (lastKnownScanBoostUntilMs == -1L) {
            lastKnownScanBoostUntilMs = endMs
            scanEndPulseFired = endMs == 0L || now >= endMs
            return
        } else if (endMs != lastKnownScanBoostUntilMs) {
            lastKnownScanBoostUntilMs = endMs
        }
        // While the boost runs, the flag is re-armed, so the end pulse fires again for every boost
        // that expires.
        if (endMs > now) {
            scanEndPulseFired = false
            return
        }
        // Таймер истёк — одноразовый импульс окончания действия бустера.
        if (!scanEndPulseFired && endMs > 0L) {
            scanEndPulseFired = true
            triggerArtifactScanPulse(radius = 60f, isEnd = true)
        }
    }

    // ── Стрелка сигнального устройства → к артефакту ─────────────────────────────

    /** Рисует стрелку сигнального устройства к ближайшему сигналу артефакта игрока. */
    private fun drawArtifactSignalArrow(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer) {
        // Draws only when an item of one of the three device types is in the equipment with count
        // above 0. The target is the nearest `ArtifactSignal` among remote controllers that
        // belongs to this hero or has no owner.
        val hero = gameState.hero ?: return
        val device = hero.inventory.equip.firstOrNull {
            it.template.typeItem == "device_mza" ||
                it.template.typeItem == "device_mza_1" ||
                it.template.typeItem == "device_mza_donat"
        }
        if (device == null || device.count <= 0) return
        val myPid = hero.playerId
        var nearestSignal: ArtifactSignal? = null
        var nearestSignalDistSq = Float.MAX_VALUE
        for ((_, obj) in gameState.remoteObjectProcessor.activeRemoteControllers) {
            val artifact = obj as? ArtifactSignal ?: continue

            // фильтрация: показывать только свои сигналы и сигналы без владельца
            val oid = artifact.ownerPlayerId
            if (oid != null && oid != myPid) continue

            val ddx = this.x - artifact.x
            val ddy = this.y - artifact.y
            val d2 = ddx * ddx + ddy * ddy
            if (d2 < nearestSignalDistSq) {
                nearestSignalDistSq = d2
                nearestSignal = artifact
            }
        }
        if (nearestSignal == null) return
        val target: ArtifactSignal = nearestSignal
        val dx = target.x - x
        val dy = target.y - y
        val distSq = dx * dx + dy * dy
        // Within 2 units there is no meaningful direction, so no arrow is drawn.
        if (distSq < 2f * 2f) return

        // The colour tiers measure distance against the boosted scan radius while the boost is
        // active and positive, otherwise against 60. Example with 60: up to 19.8 green, up to 39.6
        // yellow, beyond that red.
        val radius = if (
            System.currentTimeMillis() < hero.artifactScanBoostUntilMs &&
            hero.artifactScanBoostRadius > 0f
        ) {
            hero.artifactScanBoostRadius
        } else {
            60f
        }
        val distToTarget = kotlin.math.sqrt(nearestSignalDistSq)
        val tierRgb = when {
            distToTarget <= radius * 0.33f -> floatArrayOf(0.32f, 0.78f, 0.34f, 0.68f)
            distToTarget <= radius * 0.66f -> floatArrayOf(0.82f, 0.72f, 0.18f, 0.62f)
            else -> floatArrayOf(0.78f, 0.24f, 0.20f, 0.58f)
        }
        val angle = atan2(dy.toDouble(), dx.toDouble()).toFloat()
        val angleRad = angle.toDouble()
        val perpRad = (angle + PI.toFloat() / 2f).toDouble()
        val hh = 30f
        val hw = 13f
        val cc = 4.5f

        // The arrow sits 30 units out from a point 8 above the player, is 13 long and has a
        // half-width of 4.5. The shadow triangle starts from the same base and is slightly larger
        // (14.2 / 5.28).
        val anchorY = y + 8f
        val nx = x + cos(angleRad).toFloat() * hh
        val ny = anchorY + sin(angleRad).toFloat() * hh
        val lx = nx + cos(angleRad).toFloat() * hw
        val ly = ny + sin(angleRad).toFloat() * hw
        val rx = nx + cos(perpRad).toFloat() * cc
        val ry = ny + sin(perpRad).toFloat() * cc
        val rx2 = nx - cos(perpRad).toFloat() * cc
        val ry2 = ny - sin(perpRad).toFloat() * cc

        // Тень чуть больше основной стрелки
        val shw = 14.2f
        val scc = 5.28f
        val snx = nx + cos(angleRad).toFloat() * shw
        val sny = ny + sin(angleRad).toFloat() * shw
        val slx = nx + cos(perpRad).toFloat() * scc
        val sly = ny + sin(perpRad).toFloat() * scc
        val srx = nx - cos(perpRad).toFloat() * scc
        val sry = ny - sin(perpRad).toFloat() * scc

        val shadowColor = Color(0.04f, 0.045f, 0.04f, 0.78f)
        val fillColor = Color(tierRgb[0], tierRgb[1], tierRgb[2], tierRgb[3])
        val needsBatch = spriteBatch.isDrawing
        if (needsBatch) spriteBatch.end()
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        shapeRenderer.color = shadowColor
        shapeRenderer.triangle(snx, sny, slx, sly, srx, sry)
        shapeRenderer.color = fillColor
        shapeRenderer.triangle(lx, ly, rx, ry, rx2, ry2)
        shapeRenderer.end()
        if (needsBatch) spriteBatch.begin()
    }

    /**
     * The ring lasts 1000 ms and then clears the start time. Example at 500 ms: t = 0.5, the
     * radius is R × 0.75 and alpha is 0.425. The radius grows quickly at first and slows down,
     * while alpha fades linearly. The ellipse is half as tall as it is wide.
     */
    private fun drawArtifactScanPulse(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer) {
        if (scanPulseStartMs == 0L) return
        val action = System.currentTimeMillis() - scanPulseStartMs
        if (action >= 1000L) { scanPulseStartMs = 0L; return }
        val cy = y + 6f
        val col = if (scanPulseIsEnd) Color(0.45f, 0.78f, 0.38f, 1f) else Color(0.55f, 0.95f, 0.42f, 1f)
        val t   = 1f - (action / 1000f).coerceIn(0f, 1f)
        val r   = scanPulseRadius * (1f - t * t)
        val safeR = r.coerceAtLeast(2f)   // радиус никогда не 0 → контур всегда виден
        val alpha = t * 0.85f
        val needsBatch = spriteBatch.isDrawing
        if (needsBatch) spriteBatch.end()
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line)
        shapeRenderer.color = Color(col.r, col.g, col.b, alpha)
        shapeRenderer.ellipse(x - safeR, cy - safeR * 0.5f, safeR * 2f, safeR * 0.5f * 2f, 56)
        shapeRenderer.end()
        if (needsBatch) spriteBatch.begin()
    }

    /**
     * True only during an emission (phase not 0) when the hero is outside a shelter and a shelter
     * exists. This decides both the shelter route and its priority over the quest route.
     */
    private fun emissionShelterArrowActive(): Boolean =
        gameState.emissionPhase != 0 && !gameState.emissionInShelter && gameState.emissionHasShelter

    // ── Штриховая тропа до укрытия или точки задания ─────────────────

    private fun drawEmissionShelterDashedPath(
        spriteBatch: SpriteBatch,
        shapeRenderer: ShapeRenderer,
        drawers: Drawers
    ) {
        // The shelter route takes priority. The quest route, with no label and in yellow, is drawn
        // only when no shelter route is active.
        if (emissionShelterArrowActive()) {
            drawDashedPathTo(
                spriteBatch, shapeRenderer, drawers,
                shelterPathWaypoints,
                gameState.emissionShelterX, gameState.emissionShelterY,
                "УКРЫТИЕ", EMISSION_ARROW_RGB
            )
        } else if (gameState.questPointerActive) {
            drawDashedPathTo(
                spriteBatch, shapeRenderer, drawers,
                questPathWaypoints,
                gameState.questPointerX, gameState.questPointerY,
                null, QUEST_ARROW_RGB
            )
        }
    }

    /**
     * Draws scrolling dashes along the cached route, or along a straight line when fewer than two
     * waypoints are cached, then a single arrowhead at the far end of the visible part and an
     * optional label above it. All points are raised by 6. The batch's open/closed state and
     * colour are restored on exit.
     */
    private fun drawDashedPathTo(
        spriteBatch: SpriteBatch,
        shapeRenderer: ShapeRenderer,
        drawers: Drawers,
        cachedWaypoints: List<FloatArray>,
        targetX: Float,
        targetY: Float,
        label: String?,
        rgb: FloatArray
    ) {
        // Путь начинается от текущей позиции игрока; дальше идут точки кэшированного маршрута,
        // а без маршрута — прямая до цели.
        val effective: List<FloatArray> = run {
            if (cachedWaypoints.size >= 2) {
                val eff = ArrayList<FloatArray>(cachedWaypoints.size)
                eff.add(floatArrayOf(x, y + 6f))
                for (i in 1 until cachedWaypoints.size) {
                    eff.add(floatArrayOf(cachedWaypoints[i][0], cachedWaypoints[i][1] + 6f))
                }
                eff
            } else listOf(floatArrayOf(x, y + 6f), floatArrayOf(targetX, targetY + 6f))
        }
        val n = effective.size
        var totalLen = 0f
        for (i in 0 until n - 1) totalLen += dist2p(effective[i], effective[i + 1])
        // Routes shorter than 30 units are not drawn, so no marker appears when the target is
        // underfoot.
        if (totalLen < 30f) return

        val startOffset = 9f
        val spacing = 13f
        // `*` and `%` apply left to right, so this is 9 + (T × 26 mod 13). The first dash sits
        // between 9 and 22 units out and slides forward at 26 units per second, wrapping every 13.
        var d = startOffset + emissionArrowPulseT * 26f % spacing   // бегущий сдвиг

        val fadeLen = 50f
        val fadeAheadLen = 90f
        // The visible part stops 18 short of the route end and never reaches past 520 units. The
        // arrowhead is placed at this same distance.
        val maxDist = minOf(totalLen - 18f, 520f)

        val needsBatch = spriteBatch.isDrawing
        if (needsBatch) spriteBatch.end()
        spriteBatch.begin()
        val prevColor = spriteBatch.color.cpy()
        var idx = 0
        while (d < maxDist) {
            if (d >= 0f) {
                val (px, py, angleDeg) = pointAlongPath(effective, d)
                // The dashes fade in over the first 50 units and out over the last 90 before
                // `maxDist`. Example: at d = 25 the near fade is 0.5. A per-dash sine, offset by
                // index, makes the brightness ripple along the line.
                val nearFade = (d / fadeLen).coerceIn(0f, 1f)
                val farFade = ((maxDist - d) / fadeAheadLen).coerceIn(0f, 1f)
                val pulse = 0.55f + 0.35f * ((sin((idx.toFloat() * 0.85f - emissionArrowPulseT * 3.6f).toDouble()).toFloat() + 1f) * 0.5f)
                val alpha = pulse * nearFade * farFade
                val dashW = minOf(8f, (maxDist - d))
                if (alpha > 0.02f && dashW > 0.5f) {
                    spriteBatch.setColor(0.05f, 0.03f, 0.01f, alpha * 0.72f)
                    // Each dash is the 1×1 white region stretched to `dashW` × 2, rotated by the
                    // segment angle about its left middle. A thinner coloured 1.1-high strip is
                    // then drawn over the dark one.
                    spriteBatch.draw(
                        shelterPathPixelRegion,
                        px, py, 0f, 1f, dashW, 2f, 1f, 1f, angleDeg
                    )
                    spriteBatch.setColor(rgb[0], rgb[1], rgb[2], alpha)
                    spriteBatch.draw(
                        shelterPathPixelRegion,
                        px, py + 0.45f, 0f, 0.55f, dashW, 1.1f, 1f, 1f, angleDeg
                    )
                }
            }
            d += spacing
            idx++
        }
        // The colour saved before drawing is restored, because later batch users draw with
        // whatever tint is left on the batch.
        spriteBatch.setColor(prevColor)
        spriteBatch.end()

        // Наконечник на «дальней» кромке видимого участка
        val (tipX, tipY, tipAngleDeg) = pointAlongPath(effective, maxDist)
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        drawShelterArrowHead(shapeRenderer, tipX, tipY, tipAngleDeg, rgb)
        shapeRenderer.end()

        if (label != null) {
            spriteBatch.begin()
            drawers.labelDrawer.drawCenteredQuestMarker(
                spriteBatch, label, Color(1f, 0.93f, 0.62f, 1f),
                Color(0.05f, 0.03f, 0.01f, 1f),
                tipX, tipY + 16f, emissionArrowPulseT, 0.44f
            )
            spriteBatch.end()
        }
        if (needsBatch) spriteBatch.begin()
    }

    /** Точка ломаной на расстоянии [t] от её начала и угол текущего сегмента в градусах. */
    private fun pointAlongPath(points: List<FloatArray>, t: Float): Triple<Float, Float, Float> {
        var rem = t.coerceAtLeast(0f)
        for (i in 0 until points.size - 1) {
            val a = points[i]; val b = points[i + 1]
            val len = dist2p(a, b)
            val last = (i == points.size - 2)
            if (rem <= len || last) {
                val frac = if (len > 0.0001f) (rem / len).coerceIn(0f, 1f) else 0f
                val dx = b[0] - a[0]; val dy = b[1] - a[1]
                val angleDeg = atan2(dy.toDouble(), dx.toDouble()).toFloat() * 57.29578f
                return Triple(a[0] + dx * frac, a[1] + dy * frac, angleDeg)
            }
            rem -= len
        }
        // Reached only when the list has fewer than two points. The angle is then reported as 0.
        val last = points.last()
        return Triple(last[0], last[1], 0f)
    }

    private fun dist2p(a: FloatArray, b: FloatArray): Float {
        val dx = b[0] - a[0]; val dy = b[1] - a[1]
        return sqrt(dx * dx + dy * dy)
    }

    /** Наконечник стрелки укрытия/задания: тёмная подложка и цветная заливка поверх. */
    private fun drawShelterArrowHead(
        shapeRenderer: ShapeRenderer,
        tipX: Float,
        tipY: Float,
        tipAngleDeg: Float,
        rgb: FloatArray = EMISSION_ARROW_RGB
    ) {
        // The tip is given in degrees and converted back to radians. Two triangles share the tip:
        // a dark one 15 back and 7.6 wide on each side, then the coloured one 11 back and 5.2 wide
        // on top, leaving a dark rim.
        val rad = 0.017453292f * tipAngleDeg
        val ux = cos(rad.toDouble()).toFloat()
        val uy = sin(rad.toDouble()).toFloat()
        val px = -uy
        val py = ux
        val O = Color(0.05f, 0.03f, 0.01f, 0.80f)
        fun tri(L: Float, W: Float, col: Color) {
            val bx = tipX - ux * L
            val by = tipY - uy * L
            shapeRenderer.color = col
            val rx = px * W; val ry = py * W
            shapeRenderer.triangle(tipX, tipY, bx + rx, by + ry, bx - rx, by - ry)
        }
        tri(15f, 7.6f, O)
        tri(11f, 5.2f, Color(rgb[0], rgb[1], rgb[2], 0.95f))
    }

    /**
     * Outline colour for the clan tag, drawn offset by (0.7, −0.7) under the tinted text.
     */
    private var nickOutlineColor: Color = Color(0f, 0f, 0f, 0.7f)

    // ─── Shelter paths ───

    private var shelterPathRecomputeCooldown = 0f
    private var questPathRecomputeCooldown = 0f

    /**
     * Runs each hero frame. A route is rebuilt when its first point is more than 300 from the
     * player, when its 0.5 s cooldown has run out, or when it is empty. In practice both routes
     * are rebuilt about twice a second while active. Inactive routes are cleared so stale paths
     * are not drawn.
     */
    private fun updateShelterPathIfNeeded(delta: Float) {
        shelterPathRecomputeCooldown -= delta
        questPathRecomputeCooldown -= delta
        val wantShelter = emissionShelterArrowActive()
        when {
            !wantShelter -> if (shelterPathWaypoints.isNotEmpty()) shelterPathWaypoints = emptyList()
            shelterPathWaypoints.isNotEmpty() && dist2p(shelterPathWaypoints[0], floatArrayOf(x, y)) > 300f
                || shelterPathRecomputeCooldown <= 0f
                || shelterPathWaypoints.isEmpty() -> {
                shelterPathRecomputeCooldown = 0.5f
                shelterPathWaypoints = buildShelterPathWaypoints(
                    x, y,
                    gameState.emissionShelterX, gameState.emissionShelterY
                )
            }
        }
        if (!gameState.questPointerActive) {
            if (questPathWaypoints.isNotEmpty()) questPathWaypoints = emptyList()
        } else if (questPathWaypoints.isNotEmpty() && dist2p(questPathWaypoints[0], floatArrayOf(x, y)) > 300f
            || questPathRecomputeCooldown <= 0f || questPathWaypoints.isEmpty()) {
            questPathRecomputeCooldown = 0.5f
            questPathWaypoints = buildShelterPathWaypoints(x, y, gameState.questPointerX, gameState.questPointerY)
        }
    }

    /**
     * Produces either the direct two-point line or a single detour. It gathers static local
     * objects (except `UnitObject` and `Bag`) inside the two endpoints' bounding box padded by 40,
     * finds the first one the direct line crosses, and tries its four corners pushed 22 outward.
     * The shortest corner whose two legs cross no gathered obstacle wins. If no corner works, the
     * direct line is returned.
     */
    private fun buildShelterPathWaypoints(px: Float, py: Float, tx: Float, ty: Float): List<FloatArray> {
        val path = listOf(floatArrayOf(px, py), floatArrayOf(tx, ty))
        val directDist = Math.hypot((tx - px).toDouble(), (ty - py).toDouble()).toFloat()
        // Targets under 30 units away skip the obstacle search.
        if (directDist < 30f) return path

        val padding = 40f
        val searchMinX = min(px, tx) - padding
        val searchMaxX = max(px, tx) + padding
        val searchMinY = min(py, ty) - padding
        val searchMaxY = max(py, ty) + padding

        val obstacles = arrayListOf<FloatArray>()
        gameState.objectDistanceProcessor.forEachLocalStatic { obj ->
            if (obj is UnitObject || obj is Bag) return@forEachLocalStatic
            val bx = obj.x
            val by = obj.y
            val ow = obj.width.toFloat()
            val oh = obj.height.toFloat()
            // Axis-aligned overlap test between the object's rectangle and the padded search box.
            // Only overlapping objects are kept as obstacles.
            if (bx + ow > searchMinX && bx < searchMaxX && by + oh > searchMinY && by < searchMaxY) {
                obstacles.add(floatArrayOf(bx, by, ow, oh))
            }
        }
        if (obstacles.isEmpty()) return path

        val firstBlocking = obstacles.find { obs -> segmentIntersectsRect(px, py, tx, ty, obs) }
            ?: return path

        // Detour corners sit 22 units outside the blocking rectangle.
        val obsX = firstBlocking[0] - 22f
        val obsY = firstBlocking[1] - 22f
        val obsRight = firstBlocking[0] + firstBlocking[2] + 22f
        val obsBottom = firstBlocking[1] + firstBlocking[3] + 22f

        val corners = arrayOf(
            floatArrayOf(obsX, obsY),
            floatArrayOf(obsRight, obsY),
            floatArrayOf(obsRight, obsBottom),
            floatArrayOf(obsX, obsBottom)
        )

        var bestWaypoint: FloatArray? = null
        var bestPathLen = Float.MAX_VALUE
        for (wp in corners) {
            if (obstacles.any { segmentIntersectsRect(px, py, wp[0], wp[1], it) }) continue
            if (obstacles.any { segmentIntersectsRect(wp[0], wp[1], tx, ty, it) }) continue
            val len = Math.hypot((wp[0] - px).toDouble(), (wp[1] - py).toDouble()).toFloat() +
                     Math.hypot((tx - wp[0]).toDouble(), (ty - wp[1]).toDouble()).toFloat()
            if (len < bestPathLen) {
                bestPathLen = len
                bestWaypoint = wp
            }
        }
        if (bestWaypoint != null) {
            return listOf(floatArrayOf(px, py), bestWaypoint, floatArrayOf(tx, ty))
        }

        return path
    }

    /**
     * Slab clipping of the segment's parameter range [0, 1] against the x and then the y extent of
     * the rectangle. Touching an edge counts as a hit. A segment parallel to an axis is accepted
     * or rejected by whether its fixed coordinate lies within that extent.
     */
    private fun segmentIntersectsRect(
        x1: Float, y1: Float,
        x2: Float, y2: Float,
        rect: FloatArray
    ): Boolean {
        val rx = rect[0]
        val ry = rect[1]
        val rw = rect[2]
        val rh = rect[3]
        val minX = rx
        val maxX = rx + rw
        val minY = ry
        val maxY = ry + rh

        var tMin = 0f
        var tMax = 1f

        val dx = x2 - x1
        if (dx == 0f) {
            if (x1 < minX || x1 > maxX) return false
        } else {
            var t1 = (minX - x1) / dx
            var t2 = (maxX - x1) / dx
            if (t1 > t2) { val tmp = t1; t1 = t2; t2 = tmp }
            tMin = max(tMin, t1)
            tMax = min(tMax, t2)
            if (tMin > tMax) return false
        }
        val dy = y2 - y1
        if (dy == 0f) {
            if (y1 < minY || y1 > maxY) return false
        } else {
            var t1 = (minY - y1) / dy
            var t2 = (maxY - y1) / dy
            if (t1 > t2) { val tmp = t1; t1 = t2; t2 = tmp }
            tMin = max(tMin, t1)
            tMax = min(tMax, t2)
            if (tMin > tMax) return false
        }
        return tMin <= tMax
    }

    /**
     * The batch must not be drawing on entry, since it is begun unconditionally below, and it is
     * left ended on exit. Progress bars go first, then the route, the scan ring and the signal
     * arrow (which manage the batch themselves), then badges, name, aim line and speech in a
     * single batch pass.
     */
    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
        if (isHero() && currentState !is State.Dead) {
            val hero = gameState.hero
            val currentState = this.currentState
            if (currentState is State.Reloading) {
                val perezaradka = hero?.inventory?.activeGun?.template?.perezaradka ?: 0f
                val reloadSec = if (perezaradka > 0f && hero != null) {
                    hero.effectiveReloadSec(perezaradka)
                } else {
                    0f
                }
                if (reloadSec > 0f) {
                    // Example: a 2 s effective reload at `stateTime` 0.5 shows 0.25. With no gun
                    // or a zero reload time, no bar is drawn.
                    val currentReloadProgress = (stateTime / reloadSec).coerceIn(0f, 1f)
                    val barY = y + height + 22f
                    drawers.progressDrawer.draw(shapeRenderer, x, barY, currentReloadProgress)
                }
            } else if (currentState is State.SwitchingWeapon) {
                val toSlot = currentState.toSlot
                // Switch progress uses the hero's swap duration for the target slot from the
                // state. A duration of 0 or no hero shows nothing.
                val switchDur = hero?.weaponSwapDurationSec(toSlot) ?: 0f
                if (switchDur > 0f) {
                    val currentSwitchProgress = (stateTime / switchDur).coerceIn(0f, 1f)
                    val barY = y + height + 22f
                    drawers.progressDrawer.draw(shapeRenderer, x, barY, currentSwitchProgress)
                }
            } else if (currentState is State.UsingItem) {
                val currentUseProgress = (stateTime / usingItemCastDuration()).coerceIn(0f, 1f)
                val barY = y + height + 22f
                drawers.progressDrawer.draw(shapeRenderer, x, barY, currentUseProgress)
            } else if (currentState is State.Unjamming) {
                val currentUnjamProgress = (stateTime / UNJAM_SEC).coerceIn(0f, 1f)
                val barY = y + height + 22f
                drawers.progressDrawer.draw(shapeRenderer, x, barY, currentUnjamProgress)
            } else {
                // Outside busy states, the bar shows bolt recharge as 1 − left/total. Example: 2
                // left of 8 gives 0.75. No bar is drawn when either value is 0.
                val cdLeft = hero?.boltCdLeft?.toFloat() ?: 0f
                val cdTot = hero?.boltCdTotal?.toFloat() ?: 0f
                if (cdLeft > 0f && cdTot > 0f) {
                    val rechargeProgress = (1f - (cdLeft / cdTot)).coerceIn(0f, 1f)
                    val barY = y + height + 22f
                    drawers.progressDrawer.draw(shapeRenderer, x, barY, rechargeProgress)
                }
            }
        }

        // Dashed route to the emission shelter.
        if (isHero() && currentState !is State.Dead) {
            drawEmissionShelterDashedPath(spriteBatch, shapeRenderer, drawers)
        }

        if (isHero()) {
            drawArtifactScanPulse(spriteBatch, shapeRenderer)
        }
        if (isHero() && currentState !is State.Dead) {
            drawArtifactSignalArrow(spriteBatch, shapeRenderer)
        }

        spriteBatch.begin()

        val nicknameY = y + height + 3f
        val hDir = clanName

        // --- DRAW LEVEL BADGE ---
        val isHeroPlayer = isHero()
        // The badge, clan tag, name and crown are drawn only for other players. The hero gets no
        // nameplate.
        if (!isHeroPlayer) {
            val gW = 15f
            val badgePad = LevelBadgeDrawer.horizontalSpace(gW)
            val nameWidth = drawers.labelDrawer.getWidth(name)
            val nicknameHeight = drawers.labelDrawer.getHeight(name)
            val groupW = badgePad + nameWidth
            val groupX = x - groupW / 2f
            
            // Draw Clan tag above Name (Name stays put)
            if (!hDir.isNullOrBlank()) {
                // The clan tag sits above the name. Its colour is red when the factions are at
                // war, otherwise the bought faction colour or a default light blue.
                val text = "「$hDir」"
                val clanH = drawers.labelDrawer.getHeight(text)
                val clanY = nicknameY + nicknameHeight

                val hero = gameState.hero
                val mine = hero?.factionId ?: 0
                val theirs = FactionUi.idByDisplay(hDir)
                val now = System.currentTimeMillis()
                // While the hero belongs to a faction, a faction-list request is sent at most
                // every 2.5 s. The timestamp lives in `gameState`, so all drawn players share one
                // throttle.
                if (mine > 0 && now - gameState.factionWarPollLastMs > 2500L) {
                    gameState.factionWarPollLastMs = now
                    gameState.connection.send(FactionListRequestBin())
                }
                val clanNickColorHex = if (theirs > 0) gameState.factionTagColorCode(theirs) else null
                val atWar = gameState.areFactionsAtWar(mine, theirs)
                val clanTint = when {
                    atWar -> Color(0.95f, 0.25f, 0.25f, 1f)
                    else -> NicknameColors.boughtColor(clanNickColorHex)
                        ?: Color(0.58f, 0.76f, 0.92f, 1f)
                }
                val clanCenterY = clanY + 4f + 5f + clanH / 2f
                drawers.labelDrawer.drawCentered(spriteBatch, text, nickOutlineColor, x + 0.7f, clanCenterY - 0.7f)
                drawers.labelDrawer.drawCentered(spriteBatch, text, clanTint, x, clanCenterY)
            }

            val abstractBadgeX = groupX + gW
            val abstractBadgeY = nicknameY + 8.25f + 2.5f
            // The badge background is drawn with the shape renderer, so the batch is closed around
            // it and reopened for the level digits.
            spriteBatch.end()
            drawers.levelBadgeDrawer.drawWorldBackground(
                shapeRenderer, abstractBadgeX, abstractBadgeY, gW, level = level
            )
            spriteBatch.begin()
            val innerLvlFill = Color(0.90f, 0.80f, 0.52f, 1f)
            val levelDigit = Color(0.02f, 0.02f, 0.01f, 1f)
            drawers.levelBadgeDrawer.drawWorldLevel(spriteBatch, level, abstractBadgeX, abstractBadgeY, gW, innerLvlFill, levelDigit)

            val isSquadMember = gameState.squadMemberIds.contains(id)
            // Squad members use the squad colour. Everyone else gets the colour
            // `NicknameColors.color` gives for their name. The shadow copy is drawn first, offset
            // by (0.8, −0.8).
            val drawColor = if (isSquadMember) NicknameColors.squadColor else NicknameColors.color(name)
            val shadowColor = Color(0f, 0f, 0f, 0.7f)
            val nameStartX = groupX + badgePad
            drawers.labelDrawer.drawLeft(spriteBatch, name, shadowColor, nameStartX + 0.8f, nicknameY - 0.8f)
            drawers.labelDrawer.drawLeft(spriteBatch, name, drawColor, nameStartX, nicknameY)
            if (premiumActive) {
                premiumCrownTex?.let { tex ->
                    spriteBatch.draw(
                        TextureRegion(tex),
                        nameStartX + nameWidth + 3f,
                        nicknameY - 2f,
                        14f,
                        14f,
                    )
                }
            }
        }

        // --- DRAW AIM LINE ---
        if (isHero()) {
            val p = gameState.hero
            val aimAngle = p?.aimDirectionRad
            // The aim line is drawn only while the hero is aiming and a smoothed aim angle exists.
            // The raw angle alone is not enough.
            if (p != null && p.isAiming && aimAngle != null) {
                val activeGun = p.inventory.activeGun
                val template = activeGun?.template
                val lenFromWeapon = template?.let { it.combatDalnostrel().toFloat() }
                val lenWithSkill = lenFromWeapon?.plus(p.weaponRangeBonus)
                // The wanted length is the weapon's range plus the range bonus, clamped to
                // 90..175. With no gun it is 110. `AimLineTargeting.displayLength` may shorten it
                // further.
                val desiredLength = lenWithSkill?.coerceIn(90f, 175f) ?: 110f

                val startX = x + cos(aimAngle) * 17f
                val startY = y + height * 0.5f + sin(aimAngle) * 17f

                val weapon = p.inventory.activeGun?.template as? Template.Weapon
                // Weapon accuracy (1 if unknown) times the combat accuracy is clamped to 0..1. It
                // is reduced further by the moving-fire multiplier while the hero moves and aims,
                // and then sets the spread cone half-angle together with the fire bloom.
                val rawAccuracy = (weapon?.accuracy ?: 1.0f) * p.combatAccuracy
                var spreadAccuracy = rawAccuracy.coerceIn(0f, 1f)
                if (activeGun != null && p.wantsMoveWhileAimingForMovingFire()) {
                    spreadAccuracy *= MovingFireDebuff.accuracyMultiplier(
                        activeGun.template.typeItem,
                        activeGun.template.gunType,
                    )
                }
                
                val spreadHalfAngle = if (activeGun != null) {
                    WeaponFireCone.halfAngleRad(
                        activeGun.template.gunType, activeGun.template.typeItem, spreadAccuracy, p.fireBloom,
                    )
                } else 0f

                val finalLength = AimLineTargeting.displayLength(
                    gameState, p, this, startX, startY, aimAngle, desiredLength, spreadHalfAngle,
                )

                drawers.aimDrawer.draw(spriteBatch, startX, startY, aimAngle, finalLength, spreadHalfAngle)

                // Hit markers.
                for (marker in gameState.aimHitMarkers) {
                    drawers.hitMarkerDrawer.draw(spriteBatch, marker.x, marker.y, marker.age, marker.maxAge)
                }
            }
        }
        // All unexpired speech lines are passed together, drawn 22 above the player's top edge.
        val activeTalk = if (talkLines.isEmpty()) emptyList<String>() else talkLines.map { it.text }
        drawers.talkDrawer.draw(spriteBatch, Color.WHITE, x, y + height + 22f, activeTalk)

        spriteBatch.end()
    }

    /**
     * The render delay is held between 40 and 250 ms, and extrapolation past the newest sample is
     * capped at 100 ms. A silence over 500 ms resets the buffer, and jumps over 2000 units replace
     * it outright.
     */
    private val RENDER_DELAY_MIN = 40L
    private val RENDER_DELAY_MAX = 250L
    private val EXTRAP_MAX_MS = 100L
    private val GAP_RESET_MS = 500L
    private val GAP_ANCHOR_BACK_MS = 1_000L
    private val OUTLIER_EXTRA_PX = 100f
    private val OUTLIER_SPEED_MULT = 2.0f
    private val HARD_SNAP_DIST = 2_000f
    /**
     * Running average of the time between samples, in ms, used to size the render delay.
     */
    private var avgDtMs = 100f

    /**
     * Moves by speed × delta along `direction`. The y step is divided by 1.5, and writing through
     * `x` and `y` also updates `fields`.
     */
    fun move(delta: Float, speed: Float, direction: Float) {
        this.x += cos(direction) * speed * delta
        this.y += sin(direction) * speed * delta / 1.5f
    }

    /**
     * The hero check compares the local hero's player id with this id, and is false while no hero
     * exists. It is evaluated on every call, not cached.
     */
    private fun isHero(): Boolean = gameState.hero?.let { it.playerId == this.id } == true

    /**
     * Applies heal and damage life values only when the event targets this id. Other events are
     * ignored.
     */
    override fun onEvent(event: EventBus.Event) {
        when (event) {
            is HealEvent -> if (event.targetId == id) life.life = event.life
            is DamageEvent -> if (event.targetId == id) life.life = event.life
        }
    }

    /**
     * After a silence over 500 ms with a jump of at most 2000, the buffer is reset to an anchor of
     * the last position dated 1 s earlier, so the player glides from the old spot instead of
     * jumping. Normal gaps update the timing averages and reject outliers. Zero or negative gaps
     * skip both and are appended directly.
     */
    private fun pushNetSample(t: Long, x: Float, y: Float) {
        if (netBuf.isNotEmpty()) {
            val last = netBuf.last()
            val dtT = t - last.t

            if (dtT > GAP_RESET_MS) {
                val jump = sqrt((x - last.x) * (x - last.x) + (y - last.y) * (y - last.y))
                if (jump <= HARD_SNAP_DIST) {
                    netBuf.clear()
                    netBuf.addLast(NetSample(t - GAP_ANCHOR_BACK_MS, last.x, last.y))
                } else {
                    netBuf.clear()
                    netBuf.addLast(NetSample(t, x, y))
                    while (netBuf.size > NET_BUF_SIZE) netBuf.removeFirst()
                    return
                }
            } else if (dtT in 1..GAP_RESET_MS) {
                // Example: avgDt 100 and a 60 ms gap give avgDt 96.8 and a target of 169 ms.
                // `renderDelayMs` then moves 8% of the way from 95 to about 100.
                avgDtMs += (dtT.toFloat() - avgDtMs) * 0.08f
                val targetDelay = (avgDtMs * 1.75f).toLong().coerceIn(RENDER_DELAY_MIN, RENDER_DELAY_MAX)
                renderDelayMs = (renderDelayMs + (targetDelay - renderDelayMs) * 0.08f).toLong()

                val dx = x - last.x
                val dy = y - last.y
                val dist = sqrt(dx * dx + dy * dy)

                if (dist > HARD_SNAP_DIST) {
                    netBuf.clear()
                    netBuf.addLast(NetSample(t, x, y))
                    while (netBuf.size > NET_BUF_SIZE) netBuf.removeFirst()
                    return
                }

                // Drop samples that moved further than the unit could have travelled
                val maxStep = speed.coerceAtLeast(60f) * (dtT / 1000f)
                if (dist > OUTLIER_EXTRA_PX + maxStep * OUTLIER_SPEED_MULT) return
            }
        }
        netBuf.addLast(NetSample(t, x, y))
        while (netBuf.size > NET_BUF_SIZE) netBuf.removeFirst()
    }

    /**
     * Returns the position interpolated between the pair of samples around `renderT`. A time
     * before the second sample clamps to the first sample's position. Past the newest sample it
     * extrapolates with the velocity of the last two samples, capped at 1.4 × max(speed, 60) per
     * second and at 100 ms ahead.
     */
    private fun sampleAt(renderT: Long): Pair<Float, Float>? {
        if (netBuf.isEmpty()) return null
        if (netBuf.size == 1) return netBuf.first().let { it.x to it.y }

        var prev: NetSample? = null
        for (s in netBuf) {
            if (prev != null && s.t >= renderT) {
                val t0 = prev.t
                val t1 = s.t
                // Equal or reversed timestamps cannot be divided, so the later sample's position
                // is returned.
                if (t1 <= t0) return s.x to s.y
                val u = ((renderT - t0).toFloat() / (t1 - t0)).coerceIn(0f, 1f)
                return (prev.x + (s.x - prev.x) * u) to (prev.y + (s.y - prev.y) * u)
            }
            prev = s
        }

        // Past the newest sample: extrapolate with a speed-capped velocity
        val last = netBuf.last()
        val before = netBuf.elementAtOrNull(netBuf.size - 2) ?: last

        val dtMs = (last.t - before.t).coerceAtLeast(1L).toFloat()
        var vx = (last.x - before.x) / dtMs
        var vy = (last.y - before.y) / dtMs
        val maxV = speed.coerceAtLeast(60f) * 1.4f / 1000f
        val vLen = sqrt(vx * vx + vy * vy)
        if (vLen > maxV && vLen > 0.0001f) {
            val k = maxV / vLen; vx *= k; vy *= k
        }

        // Example: a velocity of 0.1 units/ms and `renderT` 30 ms past the last sample add 3
        // units. At 250 ms it stops at 100 ms, so 10 units.
        val extra = (renderT - last.t).coerceIn(0L, EXTRAP_MAX_MS).toFloat()
        return (last.x + vx * extra) to (last.y + vy * extra)
    }

    /**
     * Snaps the hero exactly to the server position when the gap is at least `minDist` but below
     * the teleport threshold, and drops any pending error. Gaps at or beyond the threshold are
     * left to the teleport paths.
     */
    private fun heroSnapPosToServer(fields: Map<Int, *>, minDist: Float) {
        // Keys 2 and 3 hold the server position x and y
        val sx = (fields[2] as? Number)?.toFloat() ?: return
        val sy = (fields[3] as? Number)?.toFloat() ?: return
        val d = hypot((sx - posX).toDouble(), (sy - posY).toDouble()).toFloat()

        if (d >= minDist && d < HERO_TELEPORT_THRESHOLD) {
            posX = sx
            posY = sy
            heroErrX = 0f
            heroErrY = 0f
            this.fields[2] = posX
            this.fields[3] = posY
        }
    }

    var skin: String? = null

    var gunTypeItem: String? = null
    var gunSkin: String?    = null

    var gunSecondaryTypeItem: String? = null
    var gunSecondarySkin: String? = null

    var name: String = ""
    var nickColor: String = ""
    var level: Int = 0
    var clanName: String? = null
    /** Crown when true. */
    var premiumActive: Boolean = false  // поле 24
    var waitingForHelp: Boolean = false  // поле 25
    var hasWoundedDebuff: Boolean = false  // поле 26: дебафф «подранок»
    var fizarmor: Int = 0   // поле 27: отображаемая физ-броня
    var ellarmor: Int = 0   // поле 28: отображаемая электро-броня
    var chemarmor: Int = 0  // поле 40: отображаемая хим-броня
    var firearmor: Int = 0  // поле 41: отображаемая огненная броня
    var pullarmor: Int = 0  // поле 29
    var radiationProtection: Int = 0  // поле 45: отображаемая радиационная защита
    /**
     * Body direction in radians. Key 4 of `fields` mirrors it, and the animation's compass name is
     * taken from it.
     */
    var direction = 0f
    var speed = 0f
    var moveWhileAimingRemote: Boolean = false
    var remoteShootAimRad: Float = 0f

    var holod = 0f
    var golod = 0f
    var zhazda = 0f
    var radiation = 0f
    var krovotech = 0f
    var stamina = 0
    var staminaMax = 0
    var bonfireHealActive = 0
    var hasHealBuff = false          // поле 21 — «Лечебный костёр»
    var hasSatietyBuff = false       // поле 22 — сытость
    var hasCampfireDefenseBuff = false // поле 34 — «Защитный костёр»
    var hasRaguRegenBuff = false     // поле 35 — регенерация от рагу
    var hasChertovkaBuff = false     // поле 36 — «Чертовка»
    var hasBrusnikovkaBuff = false   // поле 37 — «Брусниковая»
    var hasH2oDebuff = false         // поле 38 — «H2O»
    var hasDrunkDebuff = false       // поле 39 — «Пьяный»

    /**
     * Current and maximum life, set from fields 9/10 and from heal and damage events. A Dead
     * transition sets the current life to 0.
     */
    val life = Life(0f, 0f)
    /** Поле 31: длительность каста (сек), не меньше 0. */
    var useCastDurationSec = 0f

    /** Поле 4: целевое направление для чужих игроков. */
    private var targetDir = 0f
    private var lastRemoteDirSyncMs: Long = 0L
    private var netX = 0f
    private var netY = 0f
    /** Последнее строковое состояние (поле 1), пришедшее своему герою. */
    private var heroLastServerStateStr: String? = null
    private var lastServerStateSyncMs: Long = 0L
    private var lastServerStateMovingRemote: Boolean = false
    private var lastViewKey: String? = null
    /** Поле 20: непустой текст крита от сервера. */
    var pendingCritText: String? = null

    /** Поле 42 от сервера (мс). */
    var respawnAtMs: Long = 0L

    /**
     * Reads one server update. The order matters: stats, then state (with the hero's predicted
     * movement overriding server standing states), then direction, then position into the net
     * buffer or the hero error, then remaining stats and appearance, then the view key. Each key
     * is read only when present, so partial updates leave the other values untouched. Values of
     * the wrong type throw `ClassCastException` where a hard `as` cast is used.
     */
    override fun sync(fields: Map<Int, Any>) {
        // Здоровье
        (fields[9] as? Number)?.let { life.life = it.toFloat() }
        (fields[10] as? Number)?.let { life.maxLife = it.toFloat() }
        fields[18]?.let { stamina = (it as Number).toInt() }
        fields[30]?.let {
            // Maximum stamina is held at 1 or more and written back under key 30.
            staminaMax = (it as Number).toInt().coerceAtLeast(1)
            this.fields[30] = staminaMax
        }
        fields[19]?.let { bonfireHealActive = (it as Number).toInt() }

        val stateStr = fields[1] as? String
        if (stateStr != null) {
            // Парсим состояние
            val parsedState = when (stateStr) {
                "IDLE"          -> State.IDLE
                "Sitting"       -> State.Sitting
                "Blocked"       -> State.Blocked
                "Attack"        -> State.Attack
                "Shoot"         -> State.Shoot
                "Unjamming"     -> State.Unjamming
                "Reloading"     -> State.Reloading
                "Move"          -> State.Walk
                "SwitchingWeapon" -> {
                    // Что переключаем — смотрим на локальный инвентарь героя:
                    // активный слот 0 → переключаемся на второй (index=1), иначе на первый (index=0).
                    val hero = if (isHero()) gameState.hero else null
                    // The target slot is guessed from the hero's own inventory: slot 0 active
                    // means switching to 1, otherwise to 0. Remote players and a missing inventory
                    // give 0.
                    val nextIndex = hero?.inventory?.let {
                        if (it.activeGunSlot == 0) 1 else 0
                    } ?: 0
                    State.SwitchingWeapon(nextIndex)
                }
                "Run"           -> State.Run
                "UsingItem"     -> State.UsingItem
                // Гитара: строка из поля 6 (пустая, если её нет).
                "GuitarPlay" -> {
                    val gitaraName = fields[6] as? String ?: ""
                    State.PlayOnGuitar(gitaraName)
                }
                "Dead"          -> State.Dead
                "ThrowingBolt"  -> State.ThrowingBolt
                "Impulse"       -> State.Impulse
                else            -> State.IDLE
            }

            // Для чужих игроков запоминаем время и то, движется ли игрок по серверу
            if (!isHero()) {
                lastServerStateSyncMs = System.currentTimeMillis()
                // Blocked counts as moving for remote players here. `act` reads this flag together
                // with the sync time.
                lastServerStateMovingRemote = parsedState is State.Walk
                        || parsedState is State.Run
                        || parsedState is State.Blocked
            }

            val pendingCrit = fields[20] as? String
            if (pendingCrit != null && pendingCrit.isNotBlank()) {
                pendingCritText = pendingCrit
            }

            // Выход из Dead при нулевой жизни — восстанавливаем жизнь до максимума
            if (currentState is State.Dead && parsedState !is State.Dead
                    && life.life <= 0f && life.maxLife > 0f) {
                life.life = life.maxLife
            }

            // Only a real state change reaches the first branch. The else branch handles the
            // server repeating the current state.
            if (!syncSameState(currentState, parsedState)) {
                // Пока свой герой хочет двигаться, стоячие состояния сервера показываем как бег/ходьбу
                val hero = gameState.hero
                val moveWanted = isHero() && hero != null && hero.isMoveWanted()
                val aimResetBusy = currentState is State.Reloading
                                 || currentState is State.Unjamming
                                 || currentState is State.UsingItem
                // While the hero has movement input and is not reloading, unjamming, using an item
                // or overloaded, server IDLE, Blocked, Sitting, Shoot and Attack are shown as Walk
                // or Run, and a server Walk becomes Run when running is allowed. Any other case,
                // including any non-hero, takes the server state as is.
                when {
                    moveWanted && (parsedState is State.IDLE || parsedState is State.Blocked)
                            && hero != null && !aimResetBusy
                            && !ItemWeight.isImmobileFromOverload(hero) ->
                        setState(if (hero.isRunWanted() && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                    isHero() && moveWanted && hero != null && parsedState is State.Sitting
                            && !aimResetBusy && !ItemWeight.isImmobileFromOverload(hero) ->
                        setState(if (hero.isRunWanted() && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                    isHero() && moveWanted && hero != null && parsedState is State.Walk
                            && hero.isRunWanted() && stamina > 0 && !aimResetBusy
                            && !ItemWeight.isImmobileFromOverload(hero)
                            && !hero.suppressRunForMovement ->
                        setState(State.Run)
                    isHero() && moveWanted && hero != null && parsedState is State.Shoot
                            && !aimResetBusy && !ItemWeight.isImmobileFromOverload(hero) ->
                        setState(if (hero.isRunWanted() && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                    isHero() && moveWanted && hero != null && parsedState is State.Attack
                            && !aimResetBusy && !ItemWeight.isImmobileFromOverload(hero) ->
                        setState(if (hero.isRunWanted() && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)

                    else -> setState(parsedState)
                }
            } else if (isHero()) {
                val hero = gameState.hero
                val moveWanted  = hero?.isMoveWanted() == true
                val resetBusy  = currentState is State.Reloading
                              || currentState is State.Unjamming
                              || currentState is State.UsingItem
                // A repeated server state that matches a standing current state is also lifted to
                // Walk/Run under the same input and busy conditions. Otherwise the hero would stay
                // stuck in the repeated standing state.
                if (moveWanted && !resetBusy && hero != null
                        && !ItemWeight.isImmobileFromOverload(hero)
                        && (parsedState is State.IDLE || parsedState is State.Blocked)
                        && (currentState is State.IDLE || currentState is State.Blocked))
                    setState(if (hero.isRunWanted() && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                else if (moveWanted && !resetBusy && hero != null
                        && !ItemWeight.isImmobileFromOverload(hero)
                        && currentState is State.Sitting && parsedState is State.Sitting)
                    setState(if (hero.isRunWanted() && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                else if (moveWanted && !resetBusy && hero != null
                        && !ItemWeight.isImmobileFromOverload(hero)
                        && currentState is State.Walk && parsedState is State.Walk
                        && hero.isRunWanted() && stamina > 0 && !hero.suppressRunForMovement)
                    setState(State.Run)
                else if (moveWanted && !resetBusy && hero != null
                        && !ItemWeight.isImmobileFromOverload(hero)
                        && parsedState is State.Shoot && currentState is State.Shoot)
                    setState(if (hero.isRunWanted() && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                else if (moveWanted && !resetBusy && hero != null
                        && !ItemWeight.isImmobileFromOverload(hero)
                        && parsedState is State.Attack && currentState is State.Attack)
                    setState(if (hero.isRunWanted() && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
            }
        }

        // Пока игрок мёртв, направление с сервера игнорируем.
        if (fields[4] != null && currentState !is State.Dead) {
            val serverDir = (fields[4] as Number).toFloat()

            if (isHero()) {
                val hero0 = gameState.hero
                val inWalkRun = hero0 != null &&
                    hero0.isMoveWanted() && (currentState is State.Walk || currentState is State.Run)
                // Пока герой целится (или стреляет/бьёт с известным прицелом), направление с сервера не берём.
                val duelAimHolds = hero0 != null && !inWalkRun && (
                    (hero0.isAiming &&
                        (hero0.aimDirectionRad != null || hero0.rawAimDirectionRad != null)) ||
                    ((currentState is State.Shoot || currentState is State.Attack) &&
                        (hero0.rawAimDirectionRad != null || hero0.aimDirectionRad != null)))
                when {
                    duelAimHolds -> {}
                    inWalkRun && hero0 != null -> {
                        // При движении держимся направления ввода; к серверному доворачиваем плавно.
                        val bodyDir = hero0.getInputMoveDirection()
                        var heroDeltaDir = serverDir - bodyDir
                        while (heroDeltaDir >  Math.PI.toFloat()) heroDeltaDir -= (2f * Math.PI.toFloat())
                        while (heroDeltaDir < -Math.PI.toFloat()) heroDeltaDir += (2f * Math.PI.toFloat())
                        // Within 0.5 rad, or during turn grace, the body follows the input
                        // direction exactly. Otherwise `direction` moves 28% of the gap toward the
                        // server value. Example: server 1.0 and input 0.2 give a gap of 0.8, so
                        // `direction` changes by 0.224 from its current value.
                        if (abs(heroDeltaDir) < (0.5f) || inHeroTurnGrace()) {
                            direction = bodyDir
                        } else {
                            direction += heroDeltaDir * 0.28f
                        }
                        this.fields[4] = direction
                    }
                    else -> {
                        direction = serverDir
                        this.fields[4] = direction
                    }
                }
            } else {
                // Для других игроков: запоминаем цель; при расхождении больше 1.25 рад ставим сразу.
                targetDir = serverDir
                lastRemoteDirSyncMs = System.currentTimeMillis()
                var delta = targetDir - direction
                while (delta >  Math.PI.toFloat()) delta -= (2f * Math.PI.toFloat())
                while (delta < -Math.PI.toFloat()) delta += (2f * Math.PI.toFloat())
                if (abs(delta) > (1.25f)) {
                    direction = targetDir
                    this.fields[4] = direction
                }
            }
        }

        // Позицию не берём, пока мы мертвы, если только сервер сейчас не прислал Dead.
        val posAllowed = !(currentState is State.Dead && stateStr != "Dead")

        var sampleNow = false

        // Remote coordinates are only stored here. The sample is pushed later, once, even if only
        // one axis arrived.
        if (fields[2] != null && posAllowed) {
            val serverX = (fields[2] as Number).toFloat()
            if (!isHero()) {
                netX = serverX
                sampleNow = true
            }
        }
        if (fields[3] != null && posAllowed) {
            val serverY = (fields[3] as Number).toFloat()
            if (!isHero()) {
                netY = serverY
                sampleNow = true
            }
        }

        // Свой герой: пара координат применяется целиком; одна координата —
        // через порог телепорта или сглаженную ошибку.
        val syncPairPresent = isHero() && posAllowed
            && (fields[2] as? Number) != null
            && (fields[3] as? Number) != null
        var heroServerPosApplied = false
        if (syncPairPresent) {
            val serverX = (fields[2] as Number).toFloat()
            val serverY = (fields[3] as Number).toFloat()
            applyHeroServerPosition(serverX, serverY)
            heroServerPosApplied = true
        } else if (isHero() && posAllowed) {
            val serverX = fields[2] as? Number
            val serverY = fields[3] as? Number
            if (serverX != null) {
                val heroShiftX = serverX.toFloat() - posX
                if (abs(heroShiftX) > HERO_TELEPORT_THRESHOLD) {
                    posX = serverX.toFloat()
                    heroErrX = 0f
                    this.fields[2] = posX
                } else {
                    val filteredX = filterHeroReconcileErr(heroShiftX, 0f).first
                    val epsX = effectiveHeroIgnoreErr()
                    if (abs(filteredX) > epsX) {
                        heroErrX = heroErrX * (1f - HERO_ERR_BLEND) + filteredX * HERO_ERR_BLEND
                    }
                }
                heroServerPosApplied = true
            } else if (serverY != null) {
                val heroShiftY = serverY.toFloat() - posY
                if (abs(heroShiftY) > HERO_TELEPORT_THRESHOLD) {
                    posY = serverY.toFloat()
                    heroErrY = 0f
                    this.fields[3] = posY
                } else {
                    val err = filterHeroReconcileErr(0f, heroShiftY)
                    val heroShiftY2 = err.second
                    val epsY = effectiveHeroIgnoreErr()
                    if (abs(heroShiftY2) > epsY) {
                        heroErrY = heroErrY * (1f - HERO_ERR_BLEND) + heroShiftY2 * HERO_ERR_BLEND
                    }
                }
                heroServerPosApplied = true
            }
        }

        // Герой хочет двигаться, а сервер прислал IDLE/Shoot/Attack — гасим накопленную ошибку.
        if (isHero() && heroServerPosApplied && stateStr != null) {
            val hero = gameState.hero
            if (hero != null && hero.isMoveWanted()) {
                if (stateStr == "IDLE" || stateStr == "Shoot" || stateStr == "Attack") {
                    heroErrX *= 0.45f
                    heroErrY *= 0.45f
                    if (abs(heroErrX) < 0.5f) heroErrX = 0f
                    if (abs(heroErrY) < 0.5f) heroErrY = 0f
                }
            }
        }

        // Только при одиночной координате и состоянии Move / Blocked.
        if (isHero() && heroServerPosApplied && !syncPairPresent
                && (stateStr == "Move" || stateStr == "Blocked")) {
            val err = filterHeroReconcileErr(heroErrX, heroErrY)
            heroErrX = err.first; heroErrY = err.second
        }

        // On the first Move or Run after Reloading, a gap of 20 units or more is snapped instead
        // of smoothed.
        if (isHero() && heroServerPosApplied && (stateStr == "Move" || stateStr == "Run")
                && heroLastServerStateStr == "Reloading") {
            heroSnapPosToServer(fields, HERO_TRANSITION_SNAP_MIN)
        }

        // Начало и конец перезарядки своего героя.
        if (isHero() && stateStr == "Reloading" && heroLastServerStateStr != "Reloading") {
            gameState.heroReloadCastStartedAtMs = System.currentTimeMillis()
        } else if (isHero() && stateStr != "Reloading" && heroLastServerStateStr == "Reloading") {
            gameState.heroReloadCastStartedAtMs = 0L
        }

        // Стоящий герой в IDLE: при большом расхождении с сервером переносим позицию сразу.
        if (isHero() && stateStr == "IDLE") {
            val hipHero = gameState.hero
            if (hipHero != null && !hipHero.isMoveWanted()) {
                val serverX = fields[2] as? Number
                val serverY = fields[3] as? Number
                if (serverX != null && serverY != null) {
                    val dist = hypot((serverX.toFloat() - posX).toDouble(),
                                     (serverY.toFloat() - posY).toDouble()).toFloat()
                    if (dist >= HERO_TELEPORT_THRESHOLD) {
                        posX = serverX.toFloat(); posY = serverY.toFloat()
                        heroErrX = 0f; heroErrY = 0f
                        this.fields[2] = posX; this.fields[3] = posY
                    }
                }
            }
        }

        // Remote samples are buffered only while alive, stamped with local receive time and not
        // server time.
        if (!isHero() && sampleNow && currentState !is State.Dead) {
            pushNetSample(System.currentTimeMillis(), netX, netY)
        }
        if (fields[5] != null) {
            val newSpeed = (fields[5] as Number).toFloat()
            // При изменении серверной скорости — сбрасываем кэш walkEquivalentSpeed у героя
            if (isHero() && abs(newSpeed - speed) > 0.5f) {
                gameState.hero?.cachedWalkEquivalentSpeed = 0f
            }
            speed = newSpeed
        }
        if (fields[7] != null) {
            name = fields[7] as String
        }
        if (fields[48] != null) {
            nickColor = fields[48] as? String ?: ""
        }
        if (fields[23] != null) {
            // The displayed level is clamped to 1..100.
            level = (fields[23] as Number).toInt().coerceIn(1, 100)
        }
        if (fields[8] != null) {
            clanName = fields[8] as String?
        }
        if (fields[12] != null) {
            gunType = fields[12] as String?
        }
        if (fields[43] != null) {
            gunTypeItem = fields[43] as String?
        }
        if (fields[44] != null) {
            gunSkin = fields[44] as String?
        }
        if (fields[46] != null) {
            gunSecondaryTypeItem = fields[46] as String?
        }
        if (fields[47] != null) {
            gunSecondarySkin = fields[47] as String?
        }
        if (fields[13] != null) {
            radiation = (fields[13] as Number).toFloat()
        }
        if (fields[14] != null) {
            holod = (fields[14] as Number).toFloat()
        }
        if (fields[15] != null) {
            golod = (fields[15] as Number).toFloat().coerceAtLeast(0f)
        }
        if (fields[16] != null) {
            zhazda = (fields[16] as Number).toFloat().coerceAtLeast(0f)
        }
        if (fields[17] != null) {
            krovotech = (fields[17] as Number).toFloat()
        }
        if (fields[21] != null) {
            hasHealBuff = (fields[21] as Number).toInt() != 0
        }
        if (fields[22] != null) {
            hasSatietyBuff = (fields[22] as Number).toInt() != 0
        }
        if (fields[34] != null) {
            hasCampfireDefenseBuff = (fields[34] as Number).toInt() != 0
        }
        if (fields[35] != null) {
            hasRaguRegenBuff = (fields[35] as Number).toInt() != 0
        }
        if (fields[36] != null) {
            hasChertovkaBuff = (fields[36] as Number).toInt() != 0
        }
        if (fields[37] != null) {
            hasBrusnikovkaBuff = (fields[37] as Number).toInt() != 0
        }
        if (fields[38] != null) {
            hasH2oDebuff = (fields[38] as Number).toInt() != 0
        }
        if (fields[39] != null) {
            hasDrunkDebuff = (fields[39] as Number).toInt() != 0
        }
        if (fields[24] != null) {
            premiumActive = (fields[24] as Number).toInt() != 0
        }
        if (fields[25] != null) {
            waitingForHelp = (fields[25] as Number).toInt() != 0
        }
        if (fields[42] != null) {
            respawnAtMs = (fields[42] as Number).toLong()
        }
        if (fields[26] != null) {
            hasWoundedDebuff = (fields[26] as Number).toInt() != 0
        }
        if (fields[32] != null) {
            moveWhileAimingRemote = (fields[32] as Number).toInt() != 0
        }
        if (fields[33] != null) {
            remoteShootAimRad = (fields[33] as Number).toFloat()
        }
        if (fields[27] != null) {
            fizarmor = (fields[27] as Number).toInt()
            this.fields[27] = fizarmor
        }
        if (fields[28] != null) {
            ellarmor = (fields[28] as Number).toInt()
            this.fields[28] = ellarmor
        }
        if (fields[40] != null) {
            chemarmor = (fields[40] as Number).toInt()
            this.fields[40] = chemarmor
        }
        if (fields[41] != null) {
            firearmor = (fields[41] as Number).toInt()
            this.fields[41] = firearmor
        }
        if (fields[45] != null) {
            radiationProtection = (fields[45] as Number).toInt()
            this.fields[45] = radiationProtection
        }
        if (fields[31] != null) {
            useCastDurationSec = (fields[31] as Number).toFloat().coerceAtLeast(0f)
        }
        if (fields[29] != null) {
            pullarmor = (fields[29] as Number).toInt()
            this.fields[29] = pullarmor
        }
        if (fields[11] != null) {
            skin = (fields[11] as String?)
            // Объект вида по скину, иначе запасные варианты
            val matchingSkin: PzoObject? = gameState.dynamicObjects["player_" + skin]
                ?: gameState.dynamicObjects["player_default"]
                ?: gameState.dynamicObjects["player_bandit"]
            if (obj != matchingSkin) obj = matchingSkin
        }

        val n = resolveViewKey()

        // While staying dead, the view is set once (when no key exists yet) and is not restarted
        // on every update. This early return also skips updating `heroLastServerStateStr`.
        if (currentState is State.Dead && beforeState is State.Dead) {
            if (lastViewKey == null) { setViewsState(n, true); lastViewKey = n }
            syncMaksShootArmsWhileMoving(false)
            checkHeroSyncTalks()
            return
        }

        // The animation restarts only when the key changed. The overlay receives the same restart
        // flag, so the body and arms stay in step.
        val needRestart = lastViewKey != n
        setViewsState(n, needRestart)
        lastViewKey = n
        syncMaksShootArmsWhileMoving(needRestart)

        if (isHero() && stateStr != null) heroLastServerStateStr = stateStr
        checkHeroSyncTalks()
    }

    // Состояния одинаковы для синхронизации, если совпадает тип; у гитары — ещё и guitarId.
    private fun syncSameState(server: State, predicted: State): Boolean {
        if (server::class != predicted::class) return false
        return when {
            server is State.PlayOnGuitar && predicted is State.PlayOnGuitar ->
                server.guitarId == predicted.guitarId
            else -> true
        }
    }

    // Дискретное направление взгляда для имён анимаций: 4 стороны и 4 диагонали, по умолчанию — down.
    private fun directionNameForAnimation(rad: Float): String = when (Position.detectNapravlenie(rad)) {
        2 -> "up"
        3 -> "right"
        5 -> "left"
        6 -> "up_right"
        7 -> "right_down"
        8 -> "left_down"
        9 -> "up_left"
        else -> "down"
    }

    /** В объекте есть хоть одно состояние `root.walk_aim.*`. */
    private fun hasWalkAimCompositeInObject(): Boolean =
        obj?.states?.keys?.any { it.startsWith("root.walk_aim.") } == true

    /**
     * A remote player is in the moving-fire pose when the server flag (field 32) is set, the gun
     * type is not `no_gun`, and the state is Walk, Run, Blocked or Attack. A null gun type passes
     * the `no_gun` check.
     */
    private fun isRemoteMovingFirePose(): Boolean {
        if (isHero()) return false
        if (!moveWhileAimingRemote) return false
        return gunType != "no_gun" && (
            currentState is State.Walk ||
                currentState is State.Run ||
                currentState is State.Blocked ||
                currentState is State.Attack
            )
    }

    /**
     * The walk_aim composite is used only when the object has such states. For the hero it needs
     * Walk or Run, aiming, and an active gun. For remote players it needs the moving-fire pose.
     */
    private fun shouldUseWalkAimComposite(): Boolean {
        if (!hasWalkAimCompositeInObject()) return false
        return if (isHero()) {
            (currentState is State.Walk || currentState is State.Run) &&
                gameState.hero?.let { h -> h.isAiming && h.inventory.activeGun != null } == true
        } else {
            isRemoteMovingFirePose()
        }
    }

    /**
     * Example: `root.idle_with_rifle.left` missing from the object's states becomes
     * `root.idle_with_gun.left`, so rifle and shotgun skins without their own idle pose still show
     * a gun pose. Other keys are returned without checking.
     */
    private fun resolveViewKey(): String {
        if (shouldUseWalkAimComposite()) {
            val dirName = directionNameForAnimation(facingDirectionForView())
            return "root.walk_aim.$dirName"
        }
        var key = mapViewsState(currentState, effectiveGunType(), facingDirectionForView(), isHero() && gameState.hero?.isAiming == true)
        if (key.startsWith("root.idle_with_rifle.") ||
            key.startsWith("root.idle_with_shotgun.")
        ) {
            val states = obj?.states
            if (states != null && !states.containsKey(key)) {
                key = key.replaceFirst(Regex("^root\\.idle_with_(rifle|shotgun)\\."), "root.idle_with_gun.")
            }
        }
        return key
    }

    /** Ключ текущего состояния оверлея рук стрельбы; null — оверлей скрыт. */
    private var maksShootOverlayKey: String? = null

    /**
     * Shows the `_arms_shoot` overlay with the shoot animation for the facing direction only while
     * moving with a pistol, machine gun or shotgun and free hands, and while the object has that
     * animation for the overlay media. Every other case hides it. Players with no such view return
     * at once.
     */
    private fun syncMaksShootArmsWhileMoving(baseNeedRestart: Boolean) {
        val media = shootArmsOverlayMedia() ?: return
        val overlay = shootArmsOverlayView() ?: return

        fun hideOverlay() {
            overlay.isVisible = false
            maksShootOverlayKey = null
        }

        if (shouldUseWalkAimComposite()) {
            hideOverlay()
            return
        }

        val hero = if (isHero()) gameState.hero else null
        if (!isHero()) {
            // For remote players, SwitchingWeapon is not in the busy list, unlike the hero's list
            // below.
            val busyUpper = currentState is State.Dead ||
                currentState is State.Reloading ||
                currentState is State.Unjamming ||
                currentState is State.UsingItem
            val shootAnim = when (gunType) {
                "pistol" -> "shoot_pistol"
                "machine_gun" -> "shoot_automate"
                "shotgun" -> "shoot_shotgun"
                else -> null
            }
            if (!isRemoteMovingFirePose() || busyUpper || shootAnim == null) {
                hideOverlay()
                return
            }
            val dirName = directionNameForAnimation(facingDirectionForView())
            val fullKey = "root.$shootAnim.$dirName"
            val anim = obj?.states?.get(fullKey)?.filterIsInstance<PzoObject.State.Animation>()
                ?.find { it.media == media }
            if (anim == null) {
                hideOverlay()
                return
            }
            val contentKey = "$fullKey|remote|$gunType"
            val restart = baseNeedRestart || contentKey != maksShootOverlayKey
            maksShootOverlayKey = contentKey
            overlay.isVisible = true
            overlay.setState(anim, restart)
            return
        }

        hero ?: run {
            hideOverlay()
            return
        }

        // Оверлей только при ходьбе/беге с прицелом активным оружием и свободными руками.
        val moving = currentState is State.Walk || currentState is State.Run
        val gun = hero.inventory.activeGun
        val busyUpper = currentState is State.Dead ||
            currentState is State.Reloading ||
            currentState is State.SwitchingWeapon ||
            currentState is State.Unjamming ||
            currentState is State.UsingItem
        if (!moving || gun == null || !hero.isAiming || busyUpper) {
            hideOverlay()
            return
        }

        val shootAnim = when (gun.template.gunType) {
            "pistol" -> "shoot_pistol"
            "machine_gun" -> "shoot_automate"
            "shotgun" -> "shoot_shotgun"
            else -> null
        }
        if (shootAnim == null) {
            hideOverlay()
            return
        }
        val dirName = directionNameForAnimation(facingDirectionForView())
        val fullKey = "root.$shootAnim.$dirName"
        val anim = obj?.states?.get(fullKey)?.filterIsInstance<PzoObject.State.Animation>()
            ?.find { it.media == media }
        if (anim == null) {
            hideOverlay()
            return
        }

        // Ключ учитывает и тип предмета: при смене оружия анимация оверлея перезапускается.
        val contentKey = "$fullKey|${gun.template.typeItem}"
        val restart = baseNeedRestart || contentKey != maksShootOverlayKey
        maksShootOverlayKey = contentKey
        overlay.isVisible = true
        overlay.setState(anim, restart)
    }

    /**
     * Walks the deque to the index, so the cost is linear. Out-of-range indices return null
     * instead of throwing.
     */
    private fun <T> ArrayDeque<T>.elementAtOrNull(idx: Int): T? {
        if (idx < 0 || idx >= size) return null
        var i = 0
        for (x in this) {
            if (i == idx) return x
            i++
        }
        return null
    }

    /** Для героя — тип активного оружия из инвентаря, иначе [gunType]. */
    private fun effectiveGunType(): String {
        if (!isHero()) return gunType ?: "no_gun"
        return gameState.hero?.inventory?.activeGun?.template?.gunType ?: gunType ?: "no_gun"
    }

    /** Направление тела для поворота (удалённые — направление прицела в позе стрельбы на ходу). Герой: ходьба → выстрел/атака/прицел → куда смотрел. */
    private fun facingDirectionForView(): Float {
        if (!isHero()) {
            return if (isRemoteMovingFirePose()) remoteShootAimRad else direction
        }
        val hero = gameState.hero ?: return direction
        val aim = hero.aimDirectionRad ?: hero.rawAimDirectionRad
        if (hero.isMoveWanted() && (currentState is State.Walk || currentState is State.Run) && aim != null) {
            return aim
        }
        if (aim != null && (currentState is State.Shoot || currentState is State.Attack || hero.isAiming)) {
            return aim
        }
        return direction
    }

    // Скорость шага предсказания: для удалённых — как есть, для героя — не меньше 1,
    // при перегрузе — 0 (герой не двигается).
    internal fun heroPredictionStepSpeed(): Float =
        if (!isHero()) speed
        else when (val h = gameState.hero) {
            null -> speed
            else -> when {
                ItemWeight.isImmobileFromOverload(h) -> 0f
                else -> speed.coerceAtLeast(1f)
            }
        }

    /** Линейная интерполяция между [from] и [to] с долей [fraction]. */
    private fun drawEmissionShelterArrowGroundY(from: Float, fraction: Float, to: Float): Float =
        from + (to - from) * fraction

    companion object {

        /**
         * A 1×1 white texture region created on first use and then shared by all players. Its
         * `Pixmap` is disposed right after upload, and the texture must be created on the libGDX
         * render thread.
         */
        private val shelterPathPixelRegion: TextureRegion by lazy {
            val px = Pixmap(1, 1, Pixmap.Format.RGBA8888)
            px.setColor(Color.WHITE)
            px.fill()
            val t = Texture(px)
            px.dispose()
            TextureRegion(t, 0, 0, 1, 1)
        }

        /**
         * Loaded from internal files on the first premium nameplate and shared afterward.
         */
        private val premiumCrownTex: Texture by lazy {
            Texture(Gdx.files.internal("game_resources/textures/premium_big.png"))
        }

        private fun idleWithGunState(gunType: String): String =
            when (gunType) {
                "machine_gun" -> "idle_with_rifle"
                "shotgun" -> "idle_with_shotgun"
                else -> "idle_with_gun"
            }

        /**
         * With `forceAim`, the states not excluded below (IDLE, Blocked, Sitting, PlayOnGuitar,
         * Impulse) show the idle-with-gun pose for the gun type. Otherwise each state maps to its
         * base animation name, and gun-specific names fall back to "idle" for unknown gun types.
         */
        private fun getState(state: State, gunType: String, forceAim: Boolean): String {
            if (
                forceAim &&
                state !is State.Walk && state !is State.Run &&
                state !is State.Attack && state !is State.Shoot &&
                state !is State.Reloading && state !is State.SwitchingWeapon &&
                state !is State.ThrowingBolt && state !is State.Unjamming &&
                state !is State.UsingItem &&
                state !is State.Dead
            ) {
                return idleWithGunState(gunType)
            }
            return when (state) {
                is State.IDLE -> "idle"
                is State.Walk -> "walk"
                is State.Run -> "run"
                is State.Blocked -> "idle"
                is State.Reloading, is State.Unjamming, is State.SwitchingWeapon -> when (gunType) {
                    "pistol" -> "reload_pistol"
                    "machine_gun" -> "reload_automate"
                    "shotgun" -> "reload_shotgun"
                    else -> "idle"
                }
                is State.Attack -> idleWithGunState(gunType)
                is State.Shoot -> when (gunType) {
                    "pistol" -> "shoot_pistol"
                    "machine_gun" -> "shoot_automate"
                    "shotgun" -> "shoot_shotgun"
                    else -> "idle"
                }
                is State.Dead -> "dead"
                is State.Impulse -> "dead"
                is State.Sitting -> "sitting"
                is State.PlayOnGuitar -> "guitar"
                is State.UsingItem -> "idle"
                is State.ThrowingBolt -> "drop"
            }
        }

        /**
         * `forceAim` — прицел героя: вне ходьбы, атаки, выстрела, перезарядки и т.п. берётся поза покоя с оружием.
         */
        private fun mapViewsState(state: State, gunType: String, direction: Float, forceAim: Boolean = false): String {
            val stateAnimation = getState(state, gunType, forceAim)
            val detected = Position.detectNapravlenie(direction)
            val direct = whatIsDirection(detected)
                ?: throw Exception("Direction not found: $detected")

            return "root.$stateAnimation.$direct"
        }

        private fun whatIsDirection(direction: Int): String? = when (direction) {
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
     * The position is seeded before `sync`, so the first hero reconciliation measures from the
     * server coordinates and not from 0,0.
     */
    init {
        posX = (fields[2] as? Number)?.toFloat() ?: 0f
        posY = (fields[3] as? Number)?.toFloat() ?: 0f
        sync(fields)
    }

    /**
     * Most states are singletons compared by class. Only SwitchingWeapon and PlayOnGuitar carry
     * data, and only the guitar id takes part in `syncSameState`.
     */
    sealed class State {
        object Walk : State()

        object Run : State()
        object Shoot : State()
        object Reloading: State()
        object UsingItem : State()
        object Attack : State()
        object Impulse : State()
        object ThrowingBolt : State()
        object Unjamming: State()
        object Dead: State()
        object IDLE : State()
        object Blocked : State()
        object Sitting : State()
        class SwitchingWeapon(val toSlot: Int) : State()
        class PlayOnGuitar(val guitarId: String) : State()
    }

    /**
     * One remote position sample: local receive time in ms and world coordinates.
     */
    private data class NetSample(val t: Long, val x: Float, val y: Float)

    /**
     * One speech line: when it was added, its text, and how many ms it stays before `clearTalks`
     * removes it.
     */
    private data class TimedTalk(val atMs: Long, val text: String, val ttlMs: Long = 10_000L)
}
