package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.connection.Connection
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.SpawnerLootBox
import com.belvofen.pzocore.mapobjects.StashBox
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.dialogs.BonfireCookDialog
import com.belvofen.pzocore.ui.dialogs.ChargeDialog
import com.belvofen.pzocore.ui.dialogs.NpcDialog
import com.belvofen.pzocore.ui.dialogs.SynthesisDialog
import com.belvofen.pzocore.ui.dialogs.TerminalCodeDialog
import com.belvofen.pzocore.ui.dialogs.exchange.ExchangeDialog
import com.belvofen.pzocore.ui.dialogs.exchange.ExchangeRequestDialog
import com.belvofen.pzocore.ui.dialogs.faction.FactionInviteDialog
import com.belvofen.pzocore.ui.dialogs.inventory.InventoryDialog
import com.belvofen.pzocore.ui.dialogs.postal.PostalDialog
import com.belvofen.pzocore.ui.dialogs.squad.SquadInviteDialog
import com.belvofen.pzocore.ui.dialogs.trade.TradeDialog
import com.belvofen.pzocore.ui.squad.SquadPanel
import com.belvofen.pzocore.utils.MobileTextInputFix
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzocore.utils.SuperAdminNames
import com.belvofen.pzocore.utils.WeaponStatsUi
import com.belvofen.pzoprotocol.rewards.DeadDecisionResponseBin
import com.belvofen.pzoprotocol.stash.OpenWorldStashRequestBin
import com.belvofen.pzoresources.combat.MovingFireDebuff
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.combatDalnostrel
import com.belvofen.pzoresources.world.StarterVillageCatalog
import kotlin.math.sin

/**
 * HUD and client-side input logic.
 */
class Hud(
    private val gameState: GameState,
    private val stage: Stage,
    private val playerHudLeftTop: PlayerHudLeftTop,
) {

    /** Панель отслеживания квестов. */
    private val questTrackPanel: Table = Table().apply {
        // The panel starts hidden. A click only rebuilds it while there are quests, so an empty
        // quest list never redraws it.
        isVisible = false
        align(Align.bottomLeft)
        touchable = Touchable.enabled
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                if (gameState.lastQuests.isNotEmpty()) refreshQuestTrackPanel()
            }
        })
    }
    private val squadPanel = SquadPanel(gameState, ::handleSquadPanelAction).apply {
        isVisible = false
        touchable = Touchable.enabled
    }

    /**
     * This is null when the file cannot be loaded. The ammo icon then falls back to the weapon
     * image, so a missing asset never throws per frame.
     */
    private val ammoRifleIconTex: Texture? = runCatching { Texture(Gdx.files.internal("ammo-rifle.png")) }.getOrNull()

    /**
     * ПКМ: подтверждение старта прицеливания. Если ПКМ удержана дольше 0.5 сек — выстрел по текущей цели.
     * При коротком нажатии — только прицеливание, без выстрела.
     */
    private var pcShootHeld: Boolean = false

    private var tutorialStarted = false
    private var tutorialStep = 0 // 0: ждём движения, 1: ждём открытие инвентаря
    private var tutorialMoveAcc = 0f

    private var tutorialQuestWasActive: Boolean = false
    private var tutorialShootHintShown = false
    private var tutorialItemsHintShown = false

    private val inventory = InventoryDialog(gameState.httpClient, gameState, { state -> onInventoryStateChanged(state) }) { message ->
        showMessage(message)
    }

    private val tradeDialog = TradeDialog(gameState.httpClient, gameState) { text ->
        showMessage(text)
    }

    private val postalDialog = PostalDialog(
        gameState.httpClient,
        gameState,
        { gameState.hero },
        { text -> showMessage(text) },
    )

    private val exchangeDialog = ExchangeDialog(gameState)

    /** Кулдаун подсказки о запрете стрельбы в безопасной зоне. */
    private var lastSafeZoneShootHintMs: Long = 0L

    private val synthesisDialog = SynthesisDialog(
        gameState.httpClient,
        gameState,
        { showMessage(it) },
    )
    private val chargeDialog = ChargeDialog(
        gameState.httpClient,
        gameState,
        { showMessage(it) },
    )
    private val bonfireCookDialog = BonfireCookDialog(gameState.httpClient, gameState) { text ->
        showMessage(text)
    }

    private val terminalCodeDialog = TerminalCodeDialog(gameState.httpClient, gameState)
    private val exchangeRequestDialog = ExchangeRequestDialog(gameState) { text ->
        showMessage(text)
    }
    private val squadInviteDialog = SquadInviteDialog(gameState) { showMessage(it) }
    private val factionInviteDialog = FactionInviteDialog(gameState) { showMessage(it) }

    private val npcDialog = NpcDialog(gameState.httpClient, gameState, { newState -> onInventoryStateChanged(newState) }) { message -> showMessage(message) }

    private val newItemMessage = NewItemMessage()

    fun act(delta: Float) {
        val hero = gameState.hero ?: return

        // Отступ ленты мировых событий от края экрана.
        val rs = MobileUi.rightHudScale()
        // Right offset of the world feed. For example, on mobile with rightHudScale 1 it is 24 +
        // 240 = 264. On desktop with fastSlotsScale 1 it is 20 + 63 = 83.
        val mobOfs = if (MobileTextInputFix.isMobileOs()) 24f * rs + rs * 240f else 20f + (MobileUi.fastSlotsScale() * 63f)
        
        // Passing the quest panel's y (or null when it is hidden) keeps the feed from overlapping
        // the quest tracker.
        worldFeedToast.updateLayout(mobOfs, if (questTrackPanel.isVisible) questTrackPanel.y else null, questTrackPanel.isVisible)
        refreshTutorialStatusPanel(hero)

        val me = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        val inUnc = me?.currentState is Player.State.Unjamming
        // Unjamming cancels any hold in progress. Without this reset, firing would continue right
        // after the state ends without a fresh press.
        if (inUnc && (shootHeld || pcShootHeld)) {
            shootHeld = false
            pcShootHeld = false
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
        }
        // A dead hero drops every shooting and reload flag. This keeps a pending auto-resume from
        // firing on respawn.
        if (isHeroDeadClient()) {
            shootHeld = false
            pcShootHeld = false
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
            resumeFireAfterReload = false
            reloadRequestedForEmptyMag = false
        }
        // PC input must be read before pcShootHeld is used below. Otherwise the hold timers would
        // lag one frame behind the mouse.
        handlePcShootInput(hero, me)
        val safeShootZone = me != null && isClientSafeZone(gameState.currentMapId, me.x, me.y)
        val wasShootHeld = shootHeld
        val joyShoot = isShootButtonActuallyPressed()
        val joyOff = rightDownButtons.getShootJoyOffsetLen01()
        // Авто-стрельба на джойстике только при сильном вылёте (≥82% радиуса).
        if (joyShoot && joyOff >= 0.82f) shootJoyDisplaceAcc += delta else shootJoyDisplaceAcc = 0f
        // ПКМ удержана хотя бы 0.5 сек — тогда включаем стрельбу.
        val pcHold = pcShootHeld
        // Hold time restarts from zero whenever the right button is released, so each press must
        // build its own 0.5 s.
        if (pcHold) pcAimHoldAcc += delta else pcAimHoldAcc = 0f
        // The joystick takes precedence over the mouse for the charge ring. For example, 0.25 s of
        // holding gives progress 0.5.
        val shootProgress01 = if (joyShoot) {
            (shootJoyDisplaceAcc / 0.5f).coerceIn(0f, 1f)
        } else if (pcHold) {
            (pcAimHoldAcc / 0.5f).coerceIn(0f, 1f)
        } else 0f
        rightDownButtons.setShootChargeProgress(shootProgress01, joyShoot || pcShootHeld)

        // Если отпустили — всегда стоп. Стрельба включается только после 0.5 сек удержания ПКМ или вылёта джойстика.
        val shootPress = if (joyShoot) shootJoyDisplaceAcc >= 0.5f else false
        val pcShootPress = if (pcShootHeld) pcAimHoldAcc >= 0.5f else false
        // shootHeld is recomputed from scratch every frame. Releasing input, or being in a safe
        // zone, stops fire immediately.
        shootHeld = (shootPress || pcShootPress) && !safeShootZone
        if (safeShootZone) {
            shootJoyDisplaceAcc = 0f
            rightDownButtons.setShootChargeProgress(0f)
        }
        // Trying to shoot in a safe zone shows the hint at most once every 2200 ms, not every
        // frame.
        if (safeShootZone && (joyShoot || pcShootHeld)) {
            val now = System.currentTimeMillis()
            if (now - lastSafeZoneShootHintMs >= 2200L) {
                lastSafeZoneShootHintMs = now
                showMessage(StarterVillageCatalog.safeZoneShootMessage())
            }
        }
        val wantsWalkMove = isWalkStickBeyondDeadzone() || isKeyboardMoveIntent()
        // On the frame the hold ends, the timers reset so the next hold starts with the first-shot
        // delay again.
        if (!shootHeld && wasShootHeld) {
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
        }
        // «Прицеливание» включаем только если реально жмём стрелять или удерживаем ПКМ.
        hero.isAiming = joyShoot || pcShootHeld
        // Aiming follows input as it is pressed, before the 0.5 s threshold. So the direction can
        // be set before any shot is fired.
        if (hero.isAiming) {
            // Угол прицела берём из джойстика стрельбы или мыши.
            val joyAim = if (joyShoot) (rightDownButtons.getShootJoyAimRad() ?: lastShootPadAimRad ?: hero.rawAimDirectionRad ?: me?.direction) else null
            // The mouse is used only when the joystick is not active. The two sources are never
            // blended.
            val pcAim = if (!joyShoot && pcShootHeld) mouseAimDirectionRad(me) else null
            // With no direction from either source, null is passed and updateAimDirection decides
            // the fallback.
            updateAimDirection(hero, joyAim ?: pcAim)
        } else {
            // Без прицеливания сбрасываем направление прицела.
            hero.aimDirectionRad = null
            // Dropping the soft lock and the last pad angle means the next aim starts fresh
            // instead of snapping to a stale target.
            hero.rawAimDirectionRad = null
            softAimLockedTargetId = null
            lastShootPadAimRad = null

            // Локальный выбор ближайшей цели в радиусе оружия.
            val w = hero.inventory.activeGun
            if (!isHeroDeadClient() && w != null && me != null) {
                // Weapon range plus bonus is clamped to 50..1590. For example, 1500 + 200 picks
                // targets within 1590.
                val range = (combatDalnostrel(w.template) + hero.weaponRangeBonus).coerceIn(50f, 1590f)
                hero.targetShootId = pickNearestShootTargetId(hero, me, range)
            } else {
                hero.targetShootId = null
            }
        }

        // Пока удерживаем стрельбу — запрещаем бег.
        hero.suppressRunForMovement = shootHeld && !safeShootZone && !isHeroDeadClient()
        // Начало удержания стрельбы — сбрасываем накопители.
        if (shootHeld && !wasShootHeld && !isHeroDeadClient()) {
            // Hold counters also reset at the start of a hold. This covers a hold that begins
            // without a release frame, for example after resume from reload.
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
        }

        // Если удерживаем "стрелять" — выстрелы идут только по таймеру и только при наличии пуль.
        val w0 = hero.inventory.activeGun

        // Shots are counted only outside reload and weapon switch. Time spent in those states
        // never builds up toward a shot.
        if (shootHeld && !isHeroDeadClient() && (me?.currentState !is Player.State.Reloading) && (me?.currentState !is Player.State.SwitchingWeapon) && w0 != null) {
            // Any bullet in the magazine re-arms the one-reload-per-empty-mag guard.
            if (w0.bullets > 0) reloadRequestedForEmptyMag = false
            shootHoldDuration += delta
            shootHoldAcc += delta
            var effInterval = WeaponStatsUi.effectiveFireRateSec(w0.template)
            // Перчатки: ускоряют скорострельность.
            val gloves = (hero.inventory.gloves?.template as? Template.Item)?.takeIf { x -> x.equipSlot == "gloves" }
            val speedBonus = gloves?.fireRateBonus ?: 0f
            if (speedBonus > 0f) {
                // The gloves bonus is capped at 50%. For example, a 0.2 s interval with a 0.7
                // bonus becomes 0.2 / 1.5 ≈ 0.133 s.
                val mult = 1f + speedBonus.coerceIn(0f, 0.50f)
                effInterval /= mult
            }
            // The floor of 0.05 s keeps any stacking of bonuses above 20 shots per second.
            effInterval = effInterval.coerceAtLeast(0.05f)
            val isSniperFire = MovingFireDebuff.isSniperTypeItem(w0.template.typeItem)
            // The first shot of a hold waits a fixed delay (a separate one for snipers). Later
            // shots wait the weapon interval.
            val minMs = if (!sentFirstShotThisHold) {
                if (isSniperFire) SNIPER_FIRST_SHOT_DELAY_SEC.coerceAtLeast(0.05f) else FIRST_SHOT_DELAY_SEC
            } else {
                effInterval
            }
            // Capping the accumulator at one interval means a long frame or stall cannot bank
            // extra shots.
            shootHoldAcc = shootHoldAcc.coerceAtMost(minMs)
            var shotsThisFrame = 0
            // At most one shot per frame, even if the interval is shorter than the frame.
            while (shootHoldAcc >= minMs && shotsThisFrame < 1) {
                shootHoldAcc -= minMs
                shotsThisFrame++
                val wNow = hero.inventory.activeGun ?: break
                if (wNow.bullets > 0) {
                    sendShotWithLocalAnim(hero, me)
                    sentFirstShotThisHold = true
                } else {
                    // Патроны кончились — если есть запас, попробуем перезарядиться.
                    if (hero.hasAmmoForEquippedGun() && !reloadRequestedForEmptyMag) {
                        // The flag limits this to one reload request per empty magazine, even if
                        // the hold keeps hitting zero bullets.
                        reloadRequestedForEmptyMag = true
                        hero.reload()
                        resumeFireAfterReload = true
                    }
                    break
                }
            }
        }

        // Пустой магазин при наличии запаса — одна перезарядка на пустой магазин;
        // стрельба продолжится после её завершения.
        val wantsFire = isShootButtonActuallyPressed() || pcShootHeld
        // Releasing fire outside a reload cancels the auto-resume. During a reload the flag is
        // kept, so a brief release does not lose it.
        if (!wantsFire && me?.currentState !is Player.State.Reloading) resumeFireAfterReload = false

        // This covers an empty magazine when no shot was attempted this frame. It triggers the
        // same single reload as the fire loop.
        if (w0 != null && w0.bullets <= 0 && hero.hasAmmoForEquippedGun() && !isHeroDeadClient()) {
            if (me?.currentState is Player.State.Reloading) {
                // Стрельба, удерживаемая во время перезарядки, продолжится после её завершения.
                if (wantsFire) resumeFireAfterReload = true
            } else if (!reloadRequestedForEmptyMag) {
                reloadRequestedForEmptyMag = true
                hero.reload()
                // Resume after reload if fire is held now, or was held when the magazine ran dry.
                resumeFireAfterReload = wantsFire || wasShootHeld
            }
        }

        // Вне перезарядки с патронами в магазине снимаем флаг запрошенной перезарядки.
        if (me?.currentState !is Player.State.Reloading) {
            val after = gameState.hero?.inventory?.activeGun
            // The guard clears only when the active gun, read again after this frame's actions,
            // actually has bullets.
            if (after != null && after.bullets > 0) reloadRequestedForEmptyMag = false
        }

        // Момент входа в состояние перезарядки.
        val reloadingNow = me?.currentState is Player.State.Reloading
        if (reloadingNow) {
            // The timestamp is taken once on entry and cleared on exit. Zero means "not
            // reloading".
            if (reloadStateEnterMs == 0L) reloadStateEnterMs = System.currentTimeMillis()
        } else {
            reloadStateEnterMs = 0L
        }

        // После завершения перезарядки стреляем снова, только если кнопка/ПКМ ещё удерживается.
        if (wasReloadingLastFrame && !reloadingNow) {
            val gunAfterReload = hero.inventory.activeGun
            // The pulse plays only when the reload ended with a full magazine, not when it was cut
            // short.
            if (gunAfterReload != null && gunAfterReload.bullets >= gunAfterReload.template.oboima) {
                rightDownButtons.triggerReloadPulse()
            }
            // Fire resumes only if input is still held, the hero is alive and not in a safe zone,
            // and the magazine is no longer empty.
            if (!isHeroDeadClient() && resumeFireAfterReload && (isShootButtonActuallyPressed() || pcShootHeld) && !safeShootZone) {
                val gA = hero.inventory.activeGun
                if ((gA?.bullets ?: 0) > 0) {
                    shootHeld = true
                    shootHoldAcc = 0f
                    shootHoldDuration = 0f
                    sentFirstShotThisHold = false
                }
            }
            // The resume flag is consumed on every reload exit, whether it fired or not.
            resumeFireAfterReload = false
        }
        wasReloadingLastFrame = reloadingNow

        // Stage actors run after input state is settled, so buttons see this frame's shooting
        // values.
        stage.act(delta)
        MobileTextInputFix.afterStageAct(stage)

        // Бег по зажатому Shift на клавиатуре.
        val shiftHeld = Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT)
        if (!isHeroDeadClient()) {
            // The Shift state is not forwarded while dead, so a held key has no effect on a dead
            // hero.
            hero.setShiftRunHeld(shiftHeld)
        }

        if (isTutorialMap()) {
            // The intro message shows once per Hud instance. tutorialStarted is never reset here.
            if (!tutorialStarted) {
                tutorialStarted = true
                tutorialStep = 0
                tutorialMoveAcc = 0f
                showTutorial("Для движения воспользуйтесь джойстиком в левой нижней части экрана.\n\nСейчас у вас действует премиум на 3 дня, весь получаемый опыт умножается на 2")
            }
        }

        if (isTutorialMap()) {
            val meObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            if (tutorialStep == 0 && meObj != null) {
                val moving = (meObj.currentState is Player.State.Walk)
                if (moving) {
                    tutorialMoveAcc += delta
                    // The inventory step needs 2 s of continuous walking. Any non-walk frame
                    // restarts the count.
                    if (tutorialMoveAcc >= 2f) {
                        tutorialStep = 1
                        showTutorial("Для открытия инвентаря, ПДА и т.д. воспользуйтесь кнопками справа вверху.\n Попробуйте открыть инвентарь.")
                    }
                } else {
                    tutorialMoveAcc = 0f
                }
            }
        }

        // Tutorial quest chain — показываем hints on quest state changes.
        if (isTutorialMap()) {
            val h = gameState.hero
            if (h != null) {
                val hasTutQuest = h.quests.contains(tutorialQuestZombieId)

                // The shoot hint fires on the transition into having the quest, and only once
                // until the hero leaves the tutorial map.
                if (hasTutQuest && !tutorialQuestWasActive && !tutorialShootHintShown) {
                    // Игрок получил квест — показываем подсказку про огонь
                    showTutorial(tutorialShootText)
                    tutorialShootHintShown = true
                }
                tutorialQuestWasActive = hasTutQuest

                // Подсказка по лутингу ящика + кнопка подбора.
                if (h.quests.contains(tutorialQuestItemsId) && !tutorialItemsHintShown) {
                    showTutorial("Чтобы залутать коробку, подойдите к ней вплотную и нажмите на кнопку подбора.\nВнутри можно найти разные предметы. Сейчас вас интересуют две трубки — заберите их из коробки.")
                    tutorialItemsHintShown = true
                }
            }
        } else {
            // Leaving the tutorial map re-arms all the quest hints for the next visit.
            tutorialQuestWasActive = false
            tutorialShootHintShown = false
            tutorialItemsHintShown = false
        }

        // The popup queue is drained completely each frame. Several popups that arrive together
        // are all handed on in order.
        while (true) {
            val p = gameState.hudPopups.poll() ?: break
            when (p) {
                is GameState.HudPopup.Exp -> newItemMessage.setExpWindow(p.branchId, p.amount)
                is GameState.HudPopup.Achievement -> newItemMessage.setAchievementWindow(p.name)
                is GameState.HudPopup.Info -> newItemMessage.setInfoWindow(p.text)
                is GameState.HudPopup.Repa -> newItemMessage.setRepaWindow(p.location, p.amount)
                is GameState.HudPopup.BarBountyQuest -> newItemMessage.setBarBountyQuestWindow(p.subtitle)
                is GameState.HudPopup.StashSpawn -> newItemMessage.setStashSpawnWindow(p.text)
                is GameState.HudPopup.StashFound -> newItemMessage.setStashFoundWindow(p.text)
                is GameState.HudPopup.StashExpired -> newItemMessage.setStashExpiredWindow(p.text)
                is GameState.HudPopup.WorldToast -> worldFeedToast.enqueue(p.kind, p.line1, p.line2, p.iconCode)
            }
        }

        // Серверные уведомления приходят через gameState.
        val pending = gameState.pendingHudMessage
        if (pending != null) {
            showMessage(pending)
            // The message is cleared after display, so each server message shows only once.
            gameState.pendingHudMessage = null
        }

        // Игровое время.
        updateGameTimeLabel()

        // Левая верхняя панель HUD.
        playerHudLeftTop.updateFromGame(delta)
        refreshQuestTrackPanel()

        // Нижний HUD патронов и иконка оружия на правой панели.
        val w = gameState.hero?.inventory?.activeGun
        if (w == null) {
            ammoGroupBottom.isVisible = false
            // No gun: the baseline is set to -1, so the next gun seen does not trigger a false
            // shot pulse.
            hudAmmoCycleIndex = 0
            rightDownButtons.updateWeaponIcon(null)
            rightDownButtons.updateAmmo(0, 0)
            lastGunBullets = -1
        } else {
            ammoGroupBottom.isVisible = true
            // Нижний HUD: патроны для текущего оружия.
            val reserve = gameState.hero!!.ammoReserveForLoadedType(w)
            try {
                // Иконка патронов: заранее загруженная текстура, иначе картинка оружия.
                ammoIconBottom.drawable = if (ammoRifleIconTex != null) TextureRegionDrawable(TextureRegion(ammoRifleIconTex)) else ItemsRepo.getWeaponImage(w.template.typeItem, w.weaponSkin).drawable
            } catch (_: Exception) { }
            refreshAmmoHudText(w, reserve)
            try {
                rightDownButtons.updateWeaponIcon(ItemsRepo.getWeaponImage(w.template.typeItem, w.weaponSkin).drawable)
            } catch (_: Exception) {
                rightDownButtons.updateWeaponIcon(null)
            }
            rightDownButtons.updateAmmo(w.bullets, w.template.oboima)
            // The shot pulse plays only when the magazine count drops from a known previous value.
            if (lastGunBullets >= 0 && w.bullets < lastGunBullets) rightDownButtons.triggerShotPulse()
            lastGunBullets = w.bullets
        }

        // Кнопка смены оружия — видна, если есть хотя бы одно оружие в слотах.
        run {
            val h = gameState.hero
            val inv = h?.inventory
            if (inv == null || (inv.gun == null && inv.gunSecondary == null)) {
                rightDownButtons.updateWeaponSwapButton(false, null, 0f)
            } else {
                // 0 = основной → показываем второй; 1 = второй → показываем основной
                val otherSlotToUse = if (inv.activeGunSlot == 0) inv.gunSecondary else inv.gun
                val me = gameState.remoteObjectProcessor.getObject(h!!.playerId) as? Player
                val switching = me?.currentState as? Player.State.SwitchingWeapon
                // Прогресс заполнения иконки во время смены оружия.
                val animProgress = if (switching != null) {
                    // The 0.01 s floor avoids division by zero when the swap duration is 0.
                    val duration = h.weaponSwapDurationSec(switching.toSlot).coerceAtLeast(0.01f)
                    (me!!.stateTime / duration).coerceIn(0f, 1f)
                } else {
                    0f
                }
                val otherWeaponIcon = try {
                    otherSlotToUse?.let { ItemsRepo.getWeaponImage(it.template.typeItem, it.weaponSkin).drawable }
                } catch (_: Exception) {
                    // let yields null without throwing when the slot is empty. So this fallback
                    // only runs for a non-null slot whose skinned image failed.
                    ItemsRepo.getImage(otherSlotToUse!!.template.typeItem).drawable
                }
                rightDownButtons.updateWeaponSwapButton(true, otherWeaponIcon, animProgress)
            }
        }


        // Ветка выбора типа патронов при удержании кнопки перезарядки.
        if (reloadBranchNeedsHide) {
            reloadBranchNeedsHide = false
            // The branch is hidden one frame after the request, through the needs-hide flag.
            rightDownButtons.updateReloadAmmoBranch(false, emptyList())
        }

        if (reloadHoldHeld && !reloadBranchOpen) {
            reloadHoldAcc += delta
            // The ammo branch opens only after a continuous hold past the threshold. It is not
            // opened again while already open.
            if (reloadHoldAcc >= reloadHoldThresholdSec) {
                reloadBranchOpen = true
                reloadBranchAutoCloseAcc = 0f
                rightDownButtons.updateReloadAmmoBranch(true, buildAmmoBranchOptions())
            }
        }

        // Автозакрытие открытой ветки по таймауту.
        if (reloadBranchOpen) {
            reloadBranchAutoCloseAcc += delta
            // An open branch closes on its own after reloadBranchAutoCloseSec with no selection.
            if (reloadBranchAutoCloseAcc >= reloadBranchAutoCloseSec) {
                reloadBranchOpen = false
                rightDownButtons.updateReloadAmmoBranch(false, emptyList())
            }
        }

        // ── Глобальное окно смерти — поверх всех диалогов/HUD ─────────────────
        if (isHeroDeadClient()) {
            // Dialogs are closed and the overlay raised every frame while dead, so nothing
            // reopened stays above it.
            closeAllBlockingDialogsWhenDead()
            deathOverlay.toFront()

            // State is reset only on the alive-to-dead transition. Later frames keep the lock and
            // timers.
            if (!deadLastFrame) {
                // Переход в смерть: сбрасываем окно.
                deathStartedAtMs = System.currentTimeMillis()
                deathWaitHelpStartedAtMs = 0L
                deathChoiceLocked = false
                deathIdleAutoRespawnAtMs = 0L
                deathAutoRespawnRequested = false
            }
            deadLastFrame = true

            rightDownButtons.setReloadButtonIsVisible(false)
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.None)

            deathOverlay.isVisible = true
            deathOverlay.touchable = Touchable.enabled
            deathOverlay.toFront()
            if (MobileTextInputFix.isMobileOs()) {
                // On mobile, the movement pad and quick-use slots are disabled too, not only the
                // right buttons.
                touchpad?.touchable = Touchable.disabled
                fastUseParentTable.touchable = Touchable.disabled
                rightDownButtons.touchable = Touchable.disabled
            } else {
                rightDownButtons.touchable = Touchable.disabled
            }

            val now = System.currentTimeMillis()
            val respawnAtMs = me?.respawnAtMs ?: 0L
            val premiumNow = me?.premiumActive ?: (gameState.hero?.premiumActive == true)
            val fallbackDelay = if (premiumNow) 5 else 10
            // The ring's full length comes from the server respawn time. For example, respawnAt 12
            // s after death gives 12. Otherwise it falls back to 5 s with premium and 10 s
            // without.
            val totalSec = if (respawnAtMs > deathStartedAtMs) {
                (((respawnAtMs - deathStartedAtMs) / 1000L).toInt()).coerceAtLeast(1)
            } else {
                fallbackDelay
            }
            // A server time is preferred. Without it, the countdown runs off the local fallback
            // since death started.
            val remain = if (respawnAtMs > 0L) {
                (((respawnAtMs - now) / 1000L).toInt()).coerceAtLeast(0)
            } else {
                (fallbackDelay - (((now - deathStartedAtMs) / 1000L).toInt())).coerceAtLeast(0)
            }
            val serverWaitingHelp = me?.waitingForHelp == true

            // Выбор заблокирован, а сервер не перевёл игрока в ожидание помощи —
            // через 5 сек снимаем блокировку и сообщаем об ошибке.
            if (deathChoiceLocked && !serverWaitingHelp) {
                val nowMs = System.currentTimeMillis()
                // If the server has not confirmed within 5 s of locking, the buttons unlock and
                // auto-respawn is rescheduled 3 s later.
                if (deathChoiceLockedAtMs > 0L && nowMs - deathChoiceLockedAtMs > 5_000L) {
                    deathChoiceLocked = false
                    deathChoiceLockedAtMs = 0L
                    deathAutoRespawnRequested = false
                    deathIdleAutoRespawnAtMs = System.currentTimeMillis() + 3000L
                    showMessage("Нет ответа от сервера — нажмите «На респ» ещё раз")
                }
            }

            if (serverWaitingHelp) {
                // Игрок ждёт помощи — авто-респ отключён.
                deathIdleAutoRespawnAtMs = 0L
                deathAutoRespawnRequested = false
                if (deathWaitHelpStartedAtMs == 0L) deathWaitHelpStartedAtMs = System.currentTimeMillis()
                // Waiting for help shows a 30 s countdown from when the server state was first
                // seen.
                val waitRemain = 30 - (((System.currentTimeMillis() - deathWaitHelpStartedAtMs) / 1000L).toInt())
                val remainWait = waitRemain.coerceAtLeast(0)
                deathTitleLabel?.setText(tr("Ожидаем помощи"))
                deathCountdownLabel?.setText(remainWait.toString())
                (deathCountdownRing as? DeathCountdownRingActor)?.setProgress01((remainWait / 30f).coerceIn(0f, 1f))
                // In the last 3 s the digit scale pulses between about 0.84 and 1.16.
                deathCountdownLabel?.setFontScale(if (remainWait <= 3) (sin(System.currentTimeMillis() / 120.0) * 0.16f).toFloat() + 1.0f else 1.0f)
                deathRespawnBtn?.isVisible = false
                deathWaitHelpBtn?.isVisible = false
            } else {
                deathTitleLabel?.setText(tr("Ожидание возрождения"))
                deathCountdownLabel?.setText(remain.toString())
                (deathCountdownRing as? DeathCountdownRingActor)?.setProgress01((remain.toFloat() / totalSec).coerceIn(0f, 1f))
                deathCountdownLabel?.setFontScale(if (remain <= 3) (sin(System.currentTimeMillis() / 120.0) * 0.16f).toFloat() + 1.0f else 1.0f)

                val ready = remain <= 0
                deathRespawnBtn?.isVisible = ready
                // Buttons appear only at zero. They stay disabled while a choice is awaiting a
                // server reply.
                deathRespawnBtn?.isDisabled = !ready || deathChoiceLocked
                deathWaitHelpBtn?.isVisible = ready
                deathWaitHelpBtn?.isDisabled = !ready || deathChoiceLocked

                if (!ready) {
                    deathIdleAutoRespawnAtMs = 0L
                    deathAutoRespawnRequested = false
                } else {
                    // Если игрок ничего не выбрал после истечения таймера, через 10 сек автоматически возрождаем "на респе".
                    val h = gameState.hero
                    if (h != null && deathIdleAutoRespawnAtMs == 0L) {
                        // Auto-respawn is armed once, 10 s after the buttons appear, if the player
                        // picks nothing.
                        deathIdleAutoRespawnAtMs = System.currentTimeMillis() + 10_000L
                    }
                    val nowMs = System.currentTimeMillis()
                    if (!deathChoiceLocked && !deathAutoRespawnRequested && h != null && deathIdleAutoRespawnAtMs > 0L && nowMs >= deathIdleAutoRespawnAtMs) {
                        deathAutoRespawnRequested = true
                        // The reply is handled on the render thread through postRunnable, because
                        // it changes HUD state.
                        h.deadRespawnNow { response: BincoInterface ->
                            Gdx.app.postRunnable {
                                val bin = response as? DeadDecisionResponseBin
                                when (bin) {
                                // Success locks the choice and starts the 5 s no-response watchdog
                                // above.
                                DeadDecisionResponseBin.SUCCESS -> {
                                    deathChoiceLocked = true
                                    deathChoiceLockedAtMs = System.currentTimeMillis()
                                }
                                // A rejected or unreadable reply allows another attempt 10 s
                                // later.
                                DeadDecisionResponseBin.TOO_EARLY,
                                DeadDecisionResponseBin.INVALID_STATE,
                                -> {
                                    deathAutoRespawnRequested = false
                                    deathIdleAutoRespawnAtMs = System.currentTimeMillis() + 10_000L
                                }
                                null -> {
                                    deathAutoRespawnRequested = false
                                    deathIdleAutoRespawnAtMs = System.currentTimeMillis() + 10_000L
                                }
                                else -> {}
                                }
                            }
                        }
                    }
                }
            }

            // На экране смерти скрываем карту и почту.
            setMiniMapVisible(false)
            rightTopButtons.getPostalButton().isVisible = false
            rightTopButtons.setPostalMailBlink(false)
            // While dead, every HUD step below is skipped, including movement and dialogs.
            return
        }

        // Герой жив — возвращаем интерактив.
        deadLastFrame = false
        deathOverlay.isVisible = false
        if (MobileTextInputFix.isMobileOs()) {
            touchpad?.touchable = Touchable.enabled
            // childrenOnly lets the children receive touches while the container itself stays
            // transparent to input.
            fastUseParentTable.touchable = Touchable.childrenOnly
            rightDownButtons.touchable = Touchable.childrenOnly
        } else {
            rightDownButtons.touchable = Touchable.childrenOnly
        }
        deathWaitHelpStartedAtMs = 0L
        deathChoiceLocked = false
        deathChoiceLockedAtMs = 0L
        deathIdleAutoRespawnAtMs = 0L
        deathAutoRespawnRequested = false
        maybeShowReviveHint(me)

        if (me != null && gameState.currentMapId == "map-battle-3") {
            val insideStarterPve = isClientStarterPveZone(gameState.currentMapId, me.y)
            // The first frame on this map only records the zone state. It shows the enter message
            // if the hero starts inside.
            if (!starterPveStateInitialized) {
                starterPveStateInitialized = true
                wasInStarterPveZone = insideStarterPve
                if (insideStarterPve) showMessage(StarterVillageCatalog.pveEnterMessage())
            } else if (insideStarterPve != wasInStarterPveZone) {
                if (insideStarterPve) {
                    showMessage(StarterVillageCatalog.pveEnterMessage())
                } else {
                    showMessage(StarterVillageCatalog.pveLeaveMessage())
                }
                wasInStarterPveZone = insideStarterPve
            }
        } else {
            // Leaving the map resets this state, so the next entry is treated as a first frame
            // again.
            starterPveStateInitialized = false
            wasInStarterPveZone = false
        }

        val bOfferPending = gameState.blessingOfferRoundId > 0
        val bOfferActive = blessingRoundIdActive > 0
        // The blessing button shows for an offer still pending or one already active.
        val bAny = bOfferPending || bOfferActive
        rightTopButtons.setBlessingVisible(bAny)
        // Моргаем, пока окно благословения закрыто.
        rightTopButtons.setBlessingBlink(bAny && !blessingOverlay.isVisible)

        // Кнопка "Почта": если есть непрочитанные письма и моргание не подавлено — показываем с морганием.
        run {
            val me = gameState.hero != null
            val showMail = me &&
                !isHeroDeadClient() &&
                    gameState.hasUnreadIncomingMail() &&
                !gameState.suppressPostalHudBlink
            rightTopButtons.getPostalButton().isVisible = showMail
            rightTopButtons.setPostalMailBlink(showMail)
        }

        // Кнопка боевого пропуска скрыта.
        rightTopButtons.setBattlePassVisible(false)

        // Кнопка админ-панели: только для администраторов.
        run {
            val adminCandidate = gameState.hero?.let { gameState.remoteObjectProcessor.getObject(it.playerId) as? Player }
            val showAdmin = adminCandidate != null && SuperAdminNames.canOpenAdminPanel(
                adminCandidate.name,
                Connection.serverHost(),
            )
            rightTopButtons.setAdminPanelVisible(showAdmin)
        }

        // Кнопка турнира: видна, пока турнир активен.
        run {
            val show = gameState.tournamentActive && gameState.hero != null
            rightTopButtons.setTournamentVisible(show)
        }

        // Popup запроса на обмен: показываем, как только сервер прислал event.
        if (gameState.exchangeRequestPending && gameState.exchangeRequestId > 0 && exchangeRequestDialog.stage == null) {
            exchangeRequestDialog.setWindow(gameState.exchangeRequestPlayerName)
            exchangeRequestDialog.show(stage)
            gameState.exchangeRequestPending = false
        }

        if (gameState.squadInvitePending && squadInviteDialog.stage == null) {
            squadInviteDialog.setWindow(gameState.squadInviteFromName)
            squadInviteDialog.show(stage)
            gameState.squadInvitePending = false
        }

        if (gameState.factionInvitePending && factionInviteDialog.stage == null) {
            factionInviteDialog.setWindow(gameState.factionInviteFromName)
            factionInviteDialog.show(stage)
            gameState.factionInvitePending = false
        }

        squadPanel.isVisible = gameState.squadMemberIds.isNotEmpty()
        if (squadPanel.isVisible) {
            squadPanel.refresh()
        }

        // Открытие окна обмена, когда сервер подтвердил начало обмена.
        if (gameState.exchangeOpenPending && exchangeDialog.stage == null) {
            exchangeDialog.show(stage)
            gameState.exchangeOpenPending = false
        }
        // The exchange window closes when the server's exchange state is cleared, whatever ended
        // it.
        if (exchangeDialog.stage != null && gameState.exchange == null) {
            exchangeDialog.hide()
        }

        if (!shootHeld) {
            // Прицеливание без движения — останавливаем героя один раз.
            if (hero.isAiming && !wantsWalkMove) {
                // Aiming while not moving stops the hero once, without sending stay every frame.
                // Send accumulators restart so movement resumes cleanly.
                if (!moveSuppressedByAim) {
                    moveSuppressedByAim = true
                    wasKeyboardMoving = false
                    netSendAcc = 0f
                    idleSendAcc = 0f
                    hero.stay()
                }
            } else {
                moveSuppressedByAim = false
                // Keyboard movement takes priority. The joypad is read only when the keyboard
                // reported no control.
                if (!keyboardControl(delta)) joypadControl(delta)
            }
        } else {
            moveSuppressedByAim = false
            if (!keyboardControl(delta)) joypadControl(delta)
        }

        if (stashCastActive) {
            val box = gameState.remoteObjectProcessor.getObject(stashCastTargetId)
            val me = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            // The cast is cancelled if the target is gone, is no longer a box, or the hero object
            // is missing.
            if ((box !is StashBox && box !is SpawnerLootBox) || me == null) {
                cancelStashOpenCast()
            } else {
                val dx = me.x - box!!.x
                val dy = me.y - box.y
                val d = dx * dx + dy * dy
                // Мебель можно открывать с большего расстояния.
                val r = if (box is SpawnerLootBox && box.isFurniture()) 100f else 70f
                if (!(d > r * r) && !isHeroDeadClient() && canContinueStashCast(me)) {
                    stashCastAcc += delta
                    // Progress is elapsed time over the cast duration. For example, 0.9 s of a 1.8
                    // s cast shows 0.5.
                    val p = (stashCastAcc / stashCastDuration).coerceIn(0f, 1f)
                    stashCastBar.value = p
                    if (p >= 1f) {
                        // The id is saved and the cast cancelled before sending, so the open
                        // request goes out only once.
                        val idToOpen = stashCastTargetId
                        cancelStashOpenCast()
                        gameState.connection.send(
                            OpenWorldStashRequestBin(idToOpen),
                        )
                    }
                } else {
                    cancelStashOpenCast()
                }
            }
        }

        val gunNow = hero.inventory.activeGun
        // Кнопка перезарядки: видима только если в оружии не полный магазин
        if (hero.inventory.activeGun != null && gunNow!!.bullets < gunNow.template.oboima) {
            rightDownButtons.setReloadButtonIsVisible(true)
        } else {
            rightDownButtons.setReloadButtonIsVisible(false)
        }

        // Где стоит персонаж
        val inSynthesisZone = me != null && isClientSynthesisZone(gameState.currentMapId, me)
        gameState.inSynthesisZone = inSynthesisZone

        refreshWorkbenchZone(me)

        refreshStanokZone(me)

        // Квест 504: зона вечного огня.
        refreshEternalFireQuestZone(me, hero)

        refreshEgerGroupVisitZone(me, hero)
        // Квест 511: зона осмотра тела егеря.
        refreshEgerCorpseInspectZone(me, hero)
        // Квест 517: зона осмотра тела.
        refreshShustriyCorpseZone(me, hero)
        refreshPodvalEntranceZone(me)

        val wb = gameState.inWorkbenchZone
        val isPodvalEnter = gameState.inPodvalEntranceZone
        val st = gameState.inStanokZone
        // Order sets the priority. A target item wins over every zone, and Sit is offered only
        // when nothing else applies.
        if (hero.targetItemId != null) {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.Take)
        } else if (hero.targetBonfireCook != null) {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.BonfireCook)
        } else if (hero.targetTerminal != null) {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.TerminalCode)
        } else if (gameState.egerCorpseInspectActive && hero.quests.contains(511)) {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.InspectCorpse)
        } else if (gameState.shustriyCorpseLootActive && hero.quests.contains(517)) {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.InspectCorpse)
        } else if (isPodvalEnter) {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.PodvalEntrance)
        } else if (gameState.inEternalFireQuestZone && hero.quests.contains(504)) {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.EternalFire)
        } else if (inSynthesisZone) {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.Synthesis)
        } else if (st) {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.Stanok)
        } else if (wb) {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.Workbench)
        } else if (hero.targetDialogMapObject != null) {
            val dlg = hero.targetDialogMapObject
            val dlgPlayer = dlg as? Player
            // Another player's corpse shows the Synthesis state instead of Talk.
            if (dlgPlayer != null && dlgPlayer.id != hero.playerId && dlgPlayer.currentState is Player.State.Dead) {
                rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.Synthesis)
            } else {
                rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.Talk)
            }
        } else if (me?.currentState is Player.State.IDLE) {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.Sit)
        } else {
            rightDownButtons.setActionButtonState(RightDownPanel.ActionButtonState.None)
        }

        // Кнопка бега видна только когда игрок движется,
        // и прячем её при контекстных действиях в правом нижнем углу.
        val movingByJoyOrKeyboard = isWalkStickBeyondDeadzone() || isKeyboardMoveIntent()
        // When there is no movement input, the UI run hold is dropped so running does not
        // continue.
        if (!movingByJoyOrKeyboard) hero.setUiRunHeld(false)
        val runOnFoot = movingByJoyOrKeyboard &&
            (me?.currentState is Player.State.Walk || me?.currentState is Player.State.Run) &&
            hero.targetItemId == null &&
            hero.targetBonfireCook == null &&
            hero.targetTerminal == null &&
            hero.targetDialogMapObject == null &&
            !inSynthesisZone &&
            !wb && !st && !isPodvalEnter &&
            !gameState.inEternalFireQuestZone &&
            !gameState.egerCorpseInspectActive &&
            !gameState.shustriyCorpseLootActive
        // Hiding the run button also resets its toggle. A later appearance then starts from
        // walking.
        rightDownButtons.setRunButtonIsVisible(runOnFoot)
        if (!runOnFoot) {
            rightDownButtons.resetRunToggle()
        }
        // The run button shows as locked under the same condition that suppresses running above.
        rightDownButtons.setRunLockedForShooting(shootHeld && !safeShootZone && !isHeroDeadClient())

        updateSwampFortHud()
        npcDialog.act(delta)
        bonfireCookDialog.act(delta)
        terminalCodeDialog.act(delta)
        tradeDialog.act(delta)
        inventory.act(delta)
        exchangeDialog.act(delta)
        synthesisDialog.act(delta)
        chargeDialog.act(delta)
        postalDialog.act(delta)
        newItemMessage.act(delta)
        worldFeedToast.act(delta)
        fastUseParentTable.act(delta)
        shortMessage.act(delta)
        // The minimap group is forced hidden at the end of every frame.
        miniMapGroup.isVisible = false
    }

}
