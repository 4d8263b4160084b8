package com.belvofen.pzocore.mapobjects.units

import com.belvofen.pzocore.entities.Life
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.views.MapObjectAnimationView
import com.belvofen.pzocore.utils.Sounds
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

data class Player(
    override val id: Int,
    override var isServer: Boolean,
    val gameState: GameState
): MapObject(), HasState<Player.State>  , EventBus  {

    private var heroErrX = 0f
    private var heroErrY = 0f
    private var heroTurnGraceStreakStartMs = 0L
    private var heroTurnGraceUntilMs = 0L

    var stateTime = 0f

    private val fields = HashMap<Int, Any>()

    private var posX = 0f
    private var posY = 0f

    var gunType: String? = null ;  private set




    var holod: Float = 0f

    var golod: Float = 0f

    var zhazda: Float = 0f

    var radiation: Float = 0f

    var krovotech: Float = 0f

    var stamina: Int = 0

    var staminaMax: Int = 0



    var bonfireHealActive: Int = 0

    var hasHealBuff: Boolean = false

    var hasSatietyBuff: Boolean = false

    var hasCampfireDefenseBuff: Boolean = false

    var hasRaguRegenBuff: Boolean = false

    var hasChertovkaBuff: Boolean = false

    var hasBrusnikovkaBuff: Boolean = false

    var hasH2oDebuff: Boolean = false

    var hasDrunkDebuff: Boolean = false

    var premiumActive: Boolean = false

    var waitingForHelp: Boolean = false

    var respawnAtMs: Long=0L



    var hasWoundedDebuff: Boolean = false



    var fizarmor: Int = 0

    var ellarmor: Int = 0

    var chemarmor: Int = 0

    var firearmor: Int = 0

    var pullarmor: Int = 0

    var radiationProtection: Int = 0

    var direction: Float = 0f


    var speed = 0f

    var moveWhileAimingRemote: Boolean = false

    var remoteShootAimRad: Float = 0f

    val life: Life

    private val USING_ITEM_CAST_SEC: Float
    var useCastDurationSec = 0f
    override var beforeState: State
    override var currentState: State

    private val HERO_TELEPORT_THRESHOLD: Float
    private val netBuf = ArrayDeque<NetSample>()
    private val HERO_IGNORE_ERR: Float
    private val HERO_IGNORE_ERR_MOVING: Float
    private val HERO_LATERAL_ERR_KEEP: Float
    private val HERO_ALONG_ERR_KEEP: Float
    private val HERO_ERR_BLEND: Float
    private val HERO_STOP_RECONCILE_CAP: Float
    private val HERO_TURN_GRACE_MAX_STREAK_MS: Long

    /** Длительность применения предмета: заданная, если больше нуля, иначе стандартная. */
    private fun usingItemCastDuration(): Float =
        useCastDurationSec.takeIf { it > 0f } ?: USING_ITEM_CAST_SEC

    override fun isAttackTarget(): Boolean =
        currentState !is State.Dead

    /** Игровой угол взгляда для рисования конуса зрения. */
    fun facingRadForVisionCone(): Float = facingDirectionForView()

    /** Направление для разложения ошибки в [filterHeroReconcileErr]: ввод героя, если он хочет двигаться, иначе [direction]. */
    private fun movementDirectionForReconcile(): Float {
        // gameState.hero may be null, and then direction is used.
        val hero = gameState.hero
        return if (hero != null && hero.isMoveWanted) hero.inputMoveDirection else direction
    }

    /**
     * Ввод поворота героя: сразу применяем направление, не дожидаясь ответа сервера,
     * и открываем короткое окно, в котором коррекция позиции ослаблена.
     */
    fun onHeroTurnInput(inputDir: Float) {
        if (!isHero) return
        val now = System.currentTimeMillis()
        // A new streak starts only outside the grace window. At its start the stored error is cut
        // to 15% so the old correction does not pull against the new heading.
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
            gameState.connection.getPing() > 220 -> 90L
            gameState.connection.getPing() > 140 -> 45L
            else -> 0L
        }
        // Repeated turns keep extending the window only until the streak reaches
        // HERO_TURN_GRACE_MAX_STREAK_MS. After that the window expires and correction returns to
        // full strength. For example, with a ping of 250 the window is 200 + 90 = 290 ms.
        if (now - heroTurnGraceStreakStartMs < HERO_TURN_GRACE_MAX_STREAK_MS) {
            heroTurnGraceUntilMs = now + 200L + extra
        }
    }

    private fun inHeroTurnGrace(): Boolean {
        return isHero && System.currentTimeMillis() < heroTurnGraceUntilMs
    }

    private fun effectiveHeroIgnoreErr(): Float {
        val base = if (heroWantsMoveNow()) HERO_IGNORE_ERR_MOVING else HERO_IGNORE_ERR
        // During turn grace the dead zone is widened by 1.6 times, so small server mismatches
        // right after a turn are not corrected.
        return if (inHeroTurnGrace()) base * 1.6f else base
    }

    private fun effectiveHeroCorrSpeed(base: Float): Float {
        var s = base
        if (heroWantsMoveNow()) s *= 0.72f
        // Both factors stack. Moving during grace gives base * 0.72 * 0.42, which is about 30% of
        // the base speed.
        if (inHeroTurnGrace()) s *= 0.42f
        return s
    }

    /** Разложение ошибки на составляющие «вдоль направления движения / вбок» с разными весами. */
    private fun filterHeroReconcileErr(errX: Float, errY: Float): Pair<Float, Float> {
        val hero = gameState.hero
        if (hero == null || !hero.isMoveWanted) return Pair(errX, errY)
        if (currentState !is State.Walk && currentState !is State.Run &&
            currentState !is State.Blocked && currentState !is State.Shoot && currentState !is State.Attack
        ) {
            return Pair(errX, errY)
        }
        val d = movementDirectionForReconcile()
        val ux = cos(d)
        // The Y part of the direction is divided by 1.5, so the split is done in that squashed
        // space. For d = 0 the unit is (1, 0), and an error of (3, 4) splits into along (3, 0) and
        // sideways (0, 4).
        val uy = sin(d) / 1.5f
        val uLen2 = ux * ux + uy * uy
        // A near-zero direction length would make the division by uLen2 blow up, so the raw error
        // is kept.
        if (uLen2 < 1e-8f) return Pair(errX, errY)
        val dot = errX * ux + errY * uy
        val ax = (dot / uLen2) * ux
        val ay = (dot / uLen2) * uy
        val sx = errX - ax
        val sy = errY - ay
        val rx = ax * HERO_ALONG_ERR_KEEP + sx * HERO_LATERAL_ERR_KEEP
        val ry = ay * HERO_ALONG_ERR_KEEP + sy * HERO_LATERAL_ERR_KEEP
        return Pair(rx, ry)
    }

    /** Ограничивает длину вектора ошибки значением [maxLen]. */
    private fun capHeroErrVector(errX: Float, errY: Float, maxLen: Float): Pair<Float, Float> {
        val len = hypot(errX.toDouble(), errY.toDouble()).toFloat()
        if (len <= maxLen) return Pair(errX, errY)
        // The vector is scaled down uniformly, so its direction is kept. A length of 10 with
        // maxLen 4 gives k = 0.4.
        val k = maxLen / len
        return Pair(errX * k, errY * k)
    }

    private fun heroWantsMoveNow(): Boolean {
        val hero = gameState.hero
        return hero != null && hero.isMoveWanted
    }

    /**
     * Локальный герой: при большом расхождении с сервером — телепорт, иначе ошибка накапливается плавно;
     * в движении ослабляется боковая часть ошибки, на месте — ограничивается её длина.
     */
    private fun applyHeroServerPosition(serverX: Float, serverY: Float) {
        val dx = serverX - posX
        val dy = serverY - posY
        val dist = hypot(dx.toDouble(), dy.toDouble()).toFloat()
        // Past the threshold the position snaps straight to the server. The accumulated error is
        // cleared so it is not applied on top of the snap.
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
        // Inside the dead zone the stored error only decays, by 15% per sample, and each axis is
        // zeroed once it drops below 0.5 so it does not drift forever.
        if (dist <= ignore) {
            heroErrX *= 0.85f
            heroErrY *= 0.85f
            if (abs(heroErrX) < 0.5f) heroErrX = 0f
            if (abs(heroErrY) < 0.5f) heroErrY = 0f
            return
        }
        // While moving, the error is reweighted by direction. When standing still, only its length
        // is capped at HERO_STOP_RECONCILE_CAP.
        val (rawErrX, rawErrY) = when {
            heroWantsMoveNow() -> filterHeroReconcileErr(dx, dy)
            else -> capHeroErrVector(dx, dy, HERO_STOP_RECONCILE_CAP)
        }
        // If filtering leaves less than 55% of the dead zone, the sample is treated as noise and
        // the old error just decays by 30%.
        if (hypot(rawErrX.toDouble(), rawErrY.toDouble()).toFloat() <= ignore * 0.55f) {
            heroErrX *= 0.7f
            heroErrY *= 0.7f
            return
        }

        val blend = HERO_ERR_BLEND
        // This is an exponential blend: each sample moves the stored error a fraction
        // HERO_ERR_BLEND of the way toward the new raw error.
        heroErrX = heroErrX * (1 - blend) + rawErrX * blend
        heroErrY = heroErrY * (1 - blend) + rawErrY * blend
    }


    /** Имя вьюхи `*_arms_shoot` из набора вьюх игрока. */
    private fun shootArmsOverlayMedia(): String? =
        views.keys.firstOrNull { it.endsWith("_arms_shoot") }

    private fun shootArmsOverlayView(): MapObjectAnimationView? =
        shootArmsOverlayMedia()?.let { views[it] as? MapObjectAnimationView }

    override fun onUpdatedState(beforeState: State, newState: State) {
        if (isHero) {
            val movingBefore = beforeState is State.Walk || beforeState is State.Run
            val movingAfter = newState is State.Walk || newState is State.Run
            // Switching between Walk and Run changes speed, which makes the server position
            // briefly disagree. The error is cut to 20% and a 140 ms grace window is opened, which
            // also overrides any longer window already set.
            if (movingBefore && movingAfter && beforeState.javaClass != newState.javaClass) {
                heroErrX *= 0.2f
                heroErrY *= 0.2f
                heroTurnGraceUntilMs = System.currentTimeMillis() + 140L
            }
        }
        // For the hero, footsteps stop on entering any state other than Walk or Run, whatever the
        // previous state was.
        if (isHero && newState !is State.Walk && newState !is State.Run) {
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
                if (isHero) {
                    val hWalk = gameState.hero
                    // Без ввода направления звук шагов не включаем.
                    if (hWalk == null || !hWalk.isMoveWanted) {
                        Sounds.stopWalking()
                    } else {
                        Sounds.stopWalking()
                        Sounds.playWalking(false)
                    }
                }
            }
            is State.Run -> {
                if (isHero) {
                    val hRun = gameState.hero
                    if (hRun == null || !hRun.isMoveWanted) {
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
                // A repeated Dead state is ignored so the death sound and life reset are not
                // played twice.
                if (beforeState is State.Dead) {

                    // Не «умираем» по второму кругу.
                } else {


                    stateTime = 0f
                    life.setLife(0f)
                    Sounds.playRandomPlayerDie(getX(), getY(), 1f)
                    if (isHero) {
                        val h = gameState.hero
                        // Aiming is cleared on death so the dead hero keeps no aim direction.
                        if (h != null) {
                            h.isAiming = false
                            h.aimDirectionRad = null
                            h.rawAimDirectionRad = null
                        }
                    } else {
                        // For other players the buffered network samples are dropped on death, so
                        // stale positions are not replayed.
                        netBuf.clear()
                    }
                }
            }
            is State.Reloading -> {
                stateTime = 0f
                val hero = gameState.hero
                // For the local hero the gun type comes from the active gun in the inventory. For
                // others the last received gunType is used, and it may be null.
                val gunType = if (hero != null && hero.playerId == id) {
                    hero.getInventory().getActiveGun()?.getTemplate()?.typeItem
                } else {
                    this.gunType
                }
                Sounds.playReload(gunType, getX(), getY(), 1f)
            }
            is State.SwitchingWeapon -> {
                stateTime = 0f
                val heroPlayer = gameState.hero
                val gunType = if (heroPlayer != null && heroPlayer.playerId == id) {
                    heroPlayer.getInventory().getActiveGun()?.getTemplate()?.typeItem
                } else {
                    this.gunType
                }
                Sounds.playReload(gunType, getX(), getY(), 1f)
            }
            is State.Sitting -> {
                stateTime = 0f
            }
            is State.PlayOnGuitar -> {
                stateTime = 0f
                Sounds.playGuitarAt(newState.guitarId, getX(), getY(), id)
            }
            is State.UsingItem -> {
                stateTime = 0f
            }
            is State.Unjamming -> {
                stateTime = 0f
                if (isHero) {
                    gameState.hud?.shortMessage?.pushMessage("Оружие заклинило")
                    playerTalk(HeroTalkPhrases.pickWeaponJam())
                }
            }
        }
    }

}
