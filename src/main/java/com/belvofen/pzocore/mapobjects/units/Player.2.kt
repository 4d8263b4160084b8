package com.belvofen.pzocore.mapobjects.units

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.utils.ItemWeight
import com.belvofen.pzocore.utils.Sounds
import kotlin.math.hypot

class Player(private val gameState: GameState) : MapObject(), HasState<Player.State>, EventBus {

    private val fields: HashMap<Int, Any> = HashMap()
    private var emissionArrowPulseT = 0f
    private var posX = 0f
    private var posY = 0f
    private var golod = 0f
    private var radiation = 0f
    private var stamina = 300
    private var direction = 0f

    private val netBuf = ArrayDeque<NetSample>()
    private var renderDelayMs = 95L

    private var netX = 0f
    private var netY = 0f

    private var lastRenderX = 0f
    private var lastRenderY = 0f
    private var lastRemoteMoveMs = 0L
    private val REMOTE_IDLE_DELAY_MS = 260L
    private var lastServerStateSyncMs = 0L
    private var lastServerStateMovingRemote = false
    private var targetDir = 0f

    private var stateTime = 0f

    private var heroErrX = 0f
    private var heroErrY = 0f
    private val HERO_MAX_CORR_SPEED = 120f
    private val HERO_STOP_RECONCILE_CAP = 40f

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
            // Remote players are drawn at a point renderDelayMs in the past, so the sampled
            // position usually lies between two buffered samples. With the default 95 ms, a frame
            // at now=10000 samples the position at t=9905.
            val renderT = now - renderDelayMs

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
            // True only when a state sync arrived within 450 ms and that sync reported no
            // movement. It blocks the switch to Walk and the footsteps even while the interpolated
            // position is still drifting.
            val isMovingRemote = !lastServerStateMovingRemote && posSyncedRecently

            if (isMovingFromPos) {
                lastRemoteMoveMs = now
                if (!isMovingRemote && (currentState is State.IDLE || currentState is State.Blocked || currentState is State.Shoot || currentState is State.Sitting)) {
                    setState(State.Walk)
                }
            } else {
                val longNoMove = (now - lastRemoteMoveMs) > REMOTE_IDLE_DELAY_MS
                // Не переходим в IDLE, пока в буфере есть кадры новее точки рендера.
                val noNewerNetInBuffer = netBuf.size < 2 || renderT <= netBuf.last().t
                val netSilent = netBuf.isEmpty() || (now - netBuf.last().t) > REMOTE_IDLE_DELAY_MS
                // All three checks must pass: no visible movement for REMOTE_IDLE_DELAY_MS,
                // nothing newer in the buffer, and no network sample for REMOTE_IDLE_DELAY_MS.
                // Only Walk and Run ever fall back to IDLE here.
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
                // Wraps the difference into [-PI, PI] so the turn always takes the short way. For
                // example, a target of 3.0 from -3.0 gives a difference of about -0.28, not 6.0.
                while (dd > Math.PI.toFloat()) dd -= (Math.PI * 2).toFloat()
                while (dd < -Math.PI.toFloat()) dd += (Math.PI * 2).toFloat()
                // A turn larger than 1.25 rad shortly after a sync snaps straight to the target
                // instead of sweeping through the in-between angles.
                if (kotlin.math.abs(dd) > 1.25f && (now - lastRemoteDirSyncMs) < 300L) {
                    direction = targetDir
                } else {
                    val turnSpeed = if (isMovingFromPos) 22f else 7f
                    direction += dd * (delta * turnSpeed).coerceIn(0f, 1f)
                }
            }

            fields[4] = direction

            val viewKey = if (isRemoteMovingFirePose()) {
                // Ходьба + стрельба: тот же ключ вида, что у hero.
                resolveViewKey()
            } else {
                mapViewsState(currentState, effectiveGunType(), direction, false)
            }
            // Views are reset only when the key changes, so an unchanged pose does not restart its
            // animation every frame.
            val viewChanged = lastViewKey != viewKey
            if (viewChanged) {
                setViewsState(viewKey, true)
                lastViewKey = viewKey
            }
            if (isRemoteMovingFirePose() && !shouldUseWalkAimComposite()) {
                syncMaksShootArmsWhileMoving(viewChanged)
            }

            // Локальный звук шагов по физическому изменению позиции.
            if (isMovingFromPos && !isMovingRemote && (currentState is State.Walk || currentState is State.Run)) {
                remoteFootstepAccum += delta
                val step = if (currentState is State.Run) 0.36f else 0.46f
                // The accumulator is reset rather than reduced by the step, and it also resets
                // whenever movement stops. A step is therefore heard only after a full 0.46 s
                // (Walk) or 0.36 s (Run) of continuous motion.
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
                !hero.isMoveWanted -> {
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
            if (hero != null && hero.isMoveWanted && !ItemWeight.isImmobileFromOverload(hero)) {
                val st = currentState
                // Reloading, unjamming and item use are never interrupted by movement input.
                val inRoundBusy = st is State.Reloading || st is State.Unjamming || st is State.UsingItem
                val wantRun = hero.isRunWanted && stamina > 0 && !hero.suppressRunForMovement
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
// Local run prediction. A pending client collision position takes priority and is used only once.
if (currentState is State.Run && hero != null && hero.isMoveWanted && !ItemWeight.isImmobileFromOverload(hero)) {
                val runAllowed = hero.isRunWanted && stamina > 0 && !hero.suppressRunForMovement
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
                        // Vertical movement is divided by 1.5, which matches the flattened world
                        // scale for Y.
                        posY += kotlin.math.sin(dir) * baseSpeed * delta / 1.5f
                        fields[2] = posX
                        fields[3] = posY
                    }
                }
            }

            // ===== smooth reconciliation toward server =====
            val baseCorrSpeed = if (heroWantsMoveNow()) HERO_MAX_CORR_SPEED else HERO_MAX_CORR_SPEED * 0.65f
            val corrSpeed = effectiveHeroCorrSpeed(baseCorrSpeed) * delta

            if (!heroWantsMoveNow()) {
                // When the hero is not trying to move, the remaining error is capped at 40 units
                // so it cannot drag a stopped hero far.
                val capped = capHeroErrVector(heroErrX, heroErrY, HERO_STOP_RECONCILE_CAP)
                heroErrX = capped.first
                heroErrY = capped.second
            }
            if (heroErrX != 0f) {
                // Each axis moves by at most corrSpeed per frame, and a remainder under 0.5 is
                // dropped so tiny corrections do not linger. At 120 units/s and delta=0.016 each
                // axis moves at most 1.92.
                val dx = heroErrX.coerceIn(-corrSpeed, corrSpeed)
                posX += dx
                heroErrX -= dx
                if (kotlin.math.abs(heroErrX) < 0.5f) heroErrX = 0f
            }
            if (heroErrY != 0f) {
                val dy = heroErrY.coerceIn(-corrSpeed, corrSpeed)
                posY += dy
                heroErrY -= dy
                if (kotlin.math.abs(heroErrY) < 0.5f) heroErrY = 0f
            }

            fields[2] = posX
            fields[3] = posY
        }

// ===== AIM DIRECTION =====
        val inputDir = gameState.hero?.aimDirectionRad ?: gameState.hero?.rawAimDirectionRad
        val myInput = gameState.hero

        // Прицел поворачивает героя только когда он не идёт и не бежит.
        val isHeroAdvancingNow =
            myInput?.isMoveWanted == true &&
                (currentState is State.Walk || currentState is State.Run)

        val shouldAimDir = myInput != null &&
            inputDir != null &&
            (
                (myInput.isAiming || currentState is State.Shoot || currentState is State.Attack) &&
                !isHeroAdvancingNow   // не перезаписывать dir при ходьбе любым стволом
                )

        if (isHero() && currentState !is State.Dead) {

            if (shouldAimDir) {
                val aimCorrSpeed = (20f * delta).coerceIn(0f, 1f)

                // inputDir is non-null here because shouldAimDir requires it.
                var d = inputDir!! - direction

                // нормализация угла
                while (d > Math.PI.toFloat()) d -= (Math.PI * 2).toFloat()
                while (d < -Math.PI.toFloat()) d += (Math.PI * 2).toFloat()

                direction += d * aimCorrSpeed
                fields[4] = direction
            }
        }

        if (isHero() && currentState !is State.Dead) {
            val viewKey = resolveViewKey()
            val viewChanged = lastViewKey != viewKey
            if (viewChanged) {
                setViewsState(viewKey, true)
                lastViewKey = viewKey
            }
            syncMaksShootArmsWhileMoving(viewChanged)
        }

        if (isHero() && currentState is State.UsingItem && currentState !is State.Dead) {
            val useSec = usingItemCastDuration().coerceAtLeast(0.1f)
            // A time limit of 2.5 times the cast duration, with a floor of 0.1 s, so a stuck item
            // use still returns to IDLE.
            if (stateTime >= useSec * 2.5f) {
                setState(State.IDLE)
                gameState.hero?.stay()
            }
        }

        if (isHero() && currentState is State.Reloading && currentState !is State.Dead) {
            val hero = gameState.hero
            // Without a gun or reload time, 0.1 s is used. The state is left after 1.35 times the
            // effective reload time.
            val baseReload = hero?.inventory?.activeGun?.template?.perezaradka?.coerceAtLeast(0.1f) ?: 0.1f
            val eff = hero?.effectiveReloadSec(baseReload) ?: baseReload
            if (stateTime > eff * 1.35f) setState(State.IDLE)
        }

        if (isHero()) checkHeroInventoryAndWeightTalks()

        // Пока играет гитара — обновляем мировую позицию источника звука.
        if (currentState is State.PlayOnGuitar) {
            Sounds.syncGuitarLoopWorldSource(id, posX, posY)
        }

        super.act(delta)
    }

    // ===== TIMED SPEECH =====

    private var lastViewKey: String? = null

    private var remoteFootstepAccum = 0f


    private val talkLines = ArrayList<TimedTalk>()

    private var golodPrevForTalk = -1f
    private var radPrevForTalk = -1f
    private var overloadLevelPrevForAct = -1
    private var gunBulletsPrevForAct = -1
    private var gunIdForMagTalk: Int? = null
    private var lastRemoteDirSyncMs: Long = 0L

    private fun clearTalks() {
        if (talkLines.isEmpty()) return
        val now = System.currentTimeMillis()
        val it = talkLines.iterator()
        while (it.hasNext()) {
            val t = it.next()
            // An entry expires once atMs + ttlMs has passed.
            if (t.atMs + t.ttlMs < now) it.remove()
        }
    }

    fun playerTalk(message: String, ttlMs: Long = 10_000L) {
        talkLines.add(TimedTalk(System.currentTimeMillis(), message, ttlMs))
    }

    private fun checkHeroSyncTalks() {
        if (!isHero() || currentState is State.Dead) return
        // A negative value marks the first call. It records a baseline and says nothing, so
        // existing hunger or radiation does not trigger a line.
        if (golodPrevForTalk < 0f) {
            golodPrevForTalk = golod
            radPrevForTalk = radiation
            return
        }
        val gp = golodPrevForTalk
        val rp = radPrevForTalk
        // Only upward crossings speak, and at most one line per stat per call, with the most
        // severe threshold checked first.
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

    private fun checkHeroInventoryAndWeightTalks() {
        if (currentState is State.Dead) return
        val h = gameState.hero ?: return
        if (h.playerId != id) return

        val lvl = ItemWeight.getOverloadLevel(h)
        if (overloadLevelPrevForAct < 0) overloadLevelPrevForAct = lvl
        else {
            // Speaks only when the overload level rises into 1 or 2. Falling levels stay silent.
            if (lvl == 1 && overloadLevelPrevForAct < 1) {
                playerTalk(HeroTalkPhrases.pickOverloadLight())
            } else if (lvl == 2 && overloadLevelPrevForAct < 2) {
                playerTalk(HeroTalkPhrases.pickOverloadImmobile())
            }
            overloadLevelPrevForAct = lvl
        }

        val gun = h.inventory.activeGun
        if (gun == null) {
            gunIdForMagTalk = null
            gunBulletsPrevForAct = -1
            return
        }
        val gid = gun.id
        // Switching guns resets the bullet baseline without speaking.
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
}
