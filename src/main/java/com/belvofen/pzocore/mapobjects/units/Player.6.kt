package com.belvofen.pzocore.mapobjects.units

import com.belvofen.pzocore.entities.Life
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.utils.ItemWeight
import com.belvofen.pzoresources.PzoObject
import kotlin.math.abs
import kotlin.math.hypot

class Player(private val gameState: GameState) : MapObject(), HasState<Player.State>, EventBus {

    private val fields = HashMap<Int, Any>()

    private var posX = 0f
    private var posY = 0f

    var skin: String? = null

    var gunType: String?    = null
    var gunTypeItem: String? = null
    var gunSkin: String?    = null

    var gunSecondaryTypeItem: String? = null
    var gunSecondarySkin: String? = null

    var name: String? = null
    var nickColor: String = ""
    var level: Int = 0
    var clanName: String? = null
    var premiumActive: Boolean = false  // поле 24
    var waitingForHelp: Boolean = false  // поле 25
    var hasWoundedDebuff: Boolean = false  // поле 26: дебафф «подранок»
    var fizarmor: Int = 0   // поле 27: отображаемая физ-броня
    var ellarmor: Int = 0   // поле 28: отображаемая электро-броня
    var chemarmor: Int = 0  // поле 40: отображаемая хим-броня
    var firearmor: Int = 0  // поле 41: отображаемая огненная броня
    var pullarmor: Int = 0  // поле 29
    var radiationProtection: Int = 0  // поле 45: отображаемая радиационная защита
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

    val life = Life(0f, 0f)
    /** Поле 31: длительность каста (сек), не меньше 0. */
    var useCastDurationSec = 0f

    private val HERO_TELEPORT_THRESHOLD: Float
    private val HERO_ERR_BLEND: Float
    private val HERO_TRANSITION_SNAP_MIN: Float
    /** Поле 4: целевое направление для чужих игроков. */
    private var targetDir = 0f
    private var lastRemoteDirSyncMs: Long = 0L
    private var netX = 0f
    private var netY = 0f
    private var heroErrX = 0f
    private var heroErrY = 0f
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
     * Fields missing from the map leave their values unchanged. Types are not checked: a
     * non-number sent for a numeric field throws, except health and the state string, which are
     * read with safe casts.
     */
    override fun sync(fields: Map<Int, *>) {
        // Здоровье
        (fields[9] as? Number)?.let { life.life = it.toFloat() }
        (fields[10] as? Number)?.let { life.maxLife = it.toFloat() }
        fields[18]?.let { stamina = (it as Number).toInt() }
        fields[30]?.let {
            // The stamina maximum is at least 1, so values divided by it never divide by zero.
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
                    // Without an inventory, or for another player, slot 0 is the target, since
                    // this is not the local hero.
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
                lastServerStateMovingRemote = parsedState is State.Walk
                        || parsedState is State.Run
                        || parsedState is State.Blocked
            }

            val pendingCrit = fields[20] as? String
            // Blank crit text is ignored, so an earlier crit text waiting to be shown is not
            // wiped.
            if (pendingCrit != null && pendingCrit.isNotBlank()) {
                pendingCritText = pendingCrit
            }

            // Выход из Dead при нулевой жизни — восстанавливаем жизнь до максимума
            if (currentState is State.Dead && parsedState !is State.Dead
                    && life.life <= 0f && life.maxLife > 0f) {
                life.life = life.maxLife
            }

            // Only a real change of state goes through here. Equal states fall to the branch
            // below, which still turns repeated idle, sitting, shooting or striking states into
            // movement while the hero is pressing to move.
            if (!sameState(currentState, parsedState)) {
                // Пока свой герой хочет двигаться, стоячие состояния сервера показываем как бег/ходьбу
                val hero = gameState.hero
                val moveWanted = isHero() && hero != null && hero.isMoveWanted
                // During reload, unjamming or item use the server state is shown as sent, so these
                // actions are not replaced by walking or running.
                val aimResetBusy = currentState is State.Reloading
                                 || currentState is State.Unjamming
                                 || currentState is State.UsingItem
                // Each branch lets the hero's wish to move override a standing server state. Run
                // needs both the run wish and stamina above zero, and run must not be suppressed;
                // otherwise it is walk. Overload always leaves the server state in place.
                when {
                    moveWanted && (parsedState is State.IDLE || parsedState is State.Blocked)
                            && hero != null && !aimResetBusy
                            && !ItemWeight.isImmobileFromOverload(hero) ->
                        setState(if (hero.isRunWanted && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                    isHero() && moveWanted && hero != null && parsedState is State.Sitting
                            && !aimResetBusy && !ItemWeight.isImmobileFromOverload(hero) ->
                        setState(if (hero.isRunWanted && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                    isHero() && moveWanted && hero != null && parsedState is State.Walk
                            && hero.isRunWanted && stamina > 0 && !aimResetBusy
                            && !ItemWeight.isImmobileFromOverload(hero)
                            && !hero.suppressRunForMovement ->
                        setState(State.Run)
                    isHero() && moveWanted && hero != null && parsedState is State.Shoot
                            && !aimResetBusy && !ItemWeight.isImmobileFromOverload(hero) ->
                        setState(if (hero.isRunWanted && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                    isHero() && moveWanted && hero != null && parsedState is State.Attack
                            && !aimResetBusy && !ItemWeight.isImmobileFromOverload(hero) ->
                        setState(if (hero.isRunWanted && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)

                    else -> setState(parsedState)
                }
            } else if (isHero()) {
                val hero = gameState.hero
                val moveWanted  = hero?.isMoveWanted == true
                val resetBusy  = currentState is State.Reloading
                              || currentState is State.Unjamming
                              || currentState is State.UsingItem
                if (moveWanted && !resetBusy && hero != null
                        && !ItemWeight.isImmobileFromOverload(hero)
                        && (parsedState is State.IDLE || parsedState is State.Blocked)
                        && (currentState is State.IDLE || currentState is State.Blocked))
                    setState(if (hero.isRunWanted && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                else if (moveWanted && !resetBusy && hero != null
                        && !ItemWeight.isImmobileFromOverload(hero)
                        && currentState is State.Sitting && parsedState is State.Sitting)
                    setState(if (hero.isRunWanted && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                else if (moveWanted && !resetBusy && hero != null
                        && !ItemWeight.isImmobileFromOverload(hero)
                        && currentState is State.Walk && parsedState is State.Walk
                        && hero.isRunWanted && stamina > 0 && !hero.suppressRunForMovement)
                    setState(State.Run)
                else if (moveWanted && !resetBusy && hero != null
                        && !ItemWeight.isImmobileFromOverload(hero)
                        && parsedState is State.Shoot && currentState is State.Shoot)
                    setState(if (hero.isRunWanted && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
                else if (moveWanted && !resetBusy && hero != null
                        && !ItemWeight.isImmobileFromOverload(hero)
                        && parsedState is State.Attack && currentState is State.Attack)
                    setState(if (hero.isRunWanted && stamina > 0 && !hero.suppressRunForMovement) State.Run else State.Walk)
            }
        }

        // Пока игрок мёртв, направление с сервера игнорируем.
        if (fields[4] != null && currentState !is State.Dead) {
            val serverDir = (fields[4] as Number).toFloat()

            if (isHero()) {
                val hero0 = gameState.hero
                val inWalkRun = hero0 != null &&
                    hero0.isMoveWanted && (currentState is State.Walk || currentState is State.Run)
                // Пока герой целится (или стреляет/бьёт с известным прицелом), направление с сервера не берём.
                val duelAimHolds = hero0 != null && !inWalkRun && (
                    (hero0.isAiming &&
                        (hero0.aimDirectionRad != null || hero0.rawAimDirectionRad != null)) ||
                    ((currentState is State.Shoot || currentState is State.Attack) &&
                        (hero0.rawAimDirectionRad != null || hero0.aimDirectionRad != null)))
                when {
                    // While aiming, or shooting or striking with a known aim, the local aim keeps
                    // the facing and the server direction is dropped for this update.
                    duelAimHolds -> {}
                    inWalkRun && hero0 != null -> {
                        // При движении держимся направления ввода; к серверному доворачиваем плавно.
                        val bodyDir = hero0.inputMoveDirection
                        // The wrap keeps the turn on the short side: server 3.0 against input -3.0
                        // gives a delta of about -0.28 rad, below 0.5, so the input direction is
                        // kept instead of a near full turn.
                        var heroDeltaDir = serverDir - bodyDir
                        while (heroDeltaDir >  Math.PI.toFloat()) heroDeltaDir -= (2f * Math.PI.toFloat())
                        while (heroDeltaDir < -Math.PI.toFloat()) heroDeltaDir += (2f * Math.PI.toFloat())
                        // Within 0.5 rad, or during the turn grace, the body follows the input
                        // direction outright; beyond it, each sync closes 28% of the gap, so a 1.0
                        // rad gap becomes 0.72 after one update.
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
                // The difference is wrapped into [-π, π] before the 1.25 rad test, so 3.1 and -3.1
                // count as 0.08 rad apart, not 6.2; otherwise a remote player facing near ±π would
                // jump every update.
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
                // A shift above the teleport threshold is taken at once and clears the stored
                // error on that axis. Smaller shifts only feed the smoothed error, and only when
                // they exceed the ignore margin.
                if (abs(heroShiftX) > HERO_TELEPORT_THRESHOLD) {
                    posX = serverX.toFloat()
                    heroErrX = 0f
                    this.fields[2] = posX
                } else {
                    val filteredX = filterHeroReconcileErr(heroShiftX, 0f).first
                    val epsX = effectiveHeroIgnoreErr()
                    if (abs(filteredX) > epsX) {
                        // Exponential blend: with a blend of 0.25, an error of 4 and a new shift
                        // of 8 give 4·0.75 + 8·0.25 = 5.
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
            if (hero != null && hero.isMoveWanted) {
                // Each matching update keeps 45% of the error, so 2.0 becomes 0.9 and then 0.405,
                // which is then set to zero under the 0.5 cutoff.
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

        // When the server moves from reloading to moving, the position is snapped to the server
        // with the transition minimum, because local prediction paused during the reload.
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
            if (hipHero != null && !hipHero.isMoveWanted) {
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

        // Remote positions are sampled once per update, after both axes are stored, so a lone X or
        // Y pairs with the last known other axis.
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
            name = fields[7] as String?
        }
        if (fields[48] != null) {
            nickColor = fields[48] as? String ?: ""
        }
        if (fields[23] != null) {
            // The level is clamped to 1..100; zero from the server shows as 1.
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
            // Hunger and thirst are never below zero; cold, radiation and bleeding keep their
            // sign.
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

        // While dead in both the current and previous state, the view restarts only on the first
        // update. The return also leaves the last server state of the hero as it was.
        if (currentState is State.Dead && beforeState is State.Dead) {
            if (lastViewKey == null) { setViewsState(n, true); lastViewKey = n }
            syncMaksShootArmsWhileMoving(false)
            checkHeroSyncTalks()
            return
        }

        // A view restarts only when its key changes, so repeated updates with the same key keep
        // the current animation running.
        val needRestart = lastViewKey != n
        setViewsState(n, needRestart)
        lastViewKey = n
        syncMaksShootArmsWhileMoving(needRestart)

        // The hero's last server state is recorded after all checks above, because they compare
        // the new state with the previous one.
        if (isHero() && stateStr != null) heroLastServerStateStr = stateStr
        checkHeroSyncTalks()
    }
}
