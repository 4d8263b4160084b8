package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.viewport.Viewport
import com.belvofen.pzocore.connection.Connection
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.SpawnerLootBox
import com.belvofen.pzocore.mapobjects.StashBox
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.ui.RelativeTouchpad
import com.belvofen.pzocore.ui.dialogs.AdminPanelDialog
import com.belvofen.pzocore.ui.dialogs.AmmoRewardPickerDialog
import com.belvofen.pzocore.ui.dialogs.BonfireCookDialog
import com.belvofen.pzocore.ui.dialogs.ChargeDialog
import com.belvofen.pzocore.ui.dialogs.ChargeStubDialog
import com.belvofen.pzocore.ui.dialogs.ChatDialog
import com.belvofen.pzocore.ui.dialogs.InjectorCraftDialog
import com.belvofen.pzocore.ui.dialogs.JunkDismantleDialog
import com.belvofen.pzocore.ui.dialogs.MzaDialog
import com.belvofen.pzocore.ui.dialogs.NpcDialog
import com.belvofen.pzocore.ui.dialogs.PlayerInfoDialog
import com.belvofen.pzocore.ui.dialogs.PodvalEnterDialog
import com.belvofen.pzocore.ui.dialogs.SkillsDialog
import com.belvofen.pzocore.ui.dialogs.StanokChoiceDialog
import com.belvofen.pzocore.ui.dialogs.SynthesisChoiceDialog
import com.belvofen.pzocore.ui.dialogs.SynthesisDialog
import com.belvofen.pzocore.ui.dialogs.SynthesisStubDialog
import com.belvofen.pzocore.ui.dialogs.TerminalCodeDialog
import com.belvofen.pzocore.ui.dialogs.TournamentDialog
import com.belvofen.pzocore.ui.dialogs.VssBlueprintCraftDialog
import com.belvofen.pzocore.ui.dialogs.WorkbenchChoiceDialog
import com.belvofen.pzocore.ui.dialogs.dialogs.ConfirmDialog
import com.belvofen.pzocore.ui.dialogs.dialogs.MessageDialog
import com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog
import com.belvofen.pzocore.ui.dialogs.exchange.ExchangeDialog
import com.belvofen.pzocore.ui.dialogs.exchange.ExchangeRequestDialog
import com.belvofen.pzocore.ui.dialogs.faction.FactionInviteDialog
import com.belvofen.pzocore.ui.dialogs.gear.GearExchangeDialog
import com.belvofen.pzocore.ui.dialogs.gear.GearExchangeItemInfoDialog
import com.belvofen.pzocore.ui.dialogs.inventory.InventoryDialog
import com.belvofen.pzocore.ui.dialogs.postal.PostalDialog
import com.belvofen.pzocore.ui.dialogs.squad.SquadInviteDialog
import com.belvofen.pzocore.ui.dialogs.stash.BarStashUpgradeDialog
import com.belvofen.pzocore.ui.dialogs.stash.PersonalStashDialog
import com.belvofen.pzocore.ui.dialogs.stash.StashDialog
import com.belvofen.pzocore.ui.dialogs.trade.ArmorExchangeDialog
import com.belvofen.pzocore.ui.dialogs.trade.BarmanGoodsDialog
import com.belvofen.pzocore.ui.dialogs.trade.HalloweenShopDialog
import com.belvofen.pzocore.ui.dialogs.trade.RepaTradeDialog
import com.belvofen.pzocore.ui.dialogs.trade.TradeDialog
import com.belvofen.pzocore.ui.dialogs.trade.WeaponExchangeDialog
import com.belvofen.pzocore.ui.dialogs.workbench.WeaponModifyTreeDialog
import com.belvofen.pzocore.ui.squad.SquadPanel
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.MobileTextInputFix
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzocore.utils.SuperAdminNames
import com.belvofen.pzoprotocol.exchange.DismissExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.NewExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeRequestBin
import com.belvofen.pzoprotocol.faction.FactionInvitePlayerRequestBin
import com.belvofen.pzoprotocol.squad.SquadInviteRequestBin
import com.belvofen.pzoprotocol.stash.OpenStashRequestBin
import com.belvofen.pzoresources.config.TestServerConfig
import com.belvofen.pzoresources.localization.GameLocale

class Hud(private var skin: Skin, val gameState: GameState) {
    private var blessingCloseBtn: TextButton? = null
    internal var blessingRevealDone = false
    internal var blessingRoundIdActive = 0
    private var reloadBranchAutoCloseAcc = 0f
    private var reloadBranchNeedsHide = false
    private var reloadBranchOpen = false
    private var reloadHoldAcc = 0f
    private var reloadHoldHeld = false
    private var reloadRequestedForEmptyMag = false
    private var resumeFireAfterReload = false
    private var sentFirstShotThisHold = false
    private var shootHeld = false
    private var shootHoldAcc = 0f
    private var shootHoldDuration = 0f
    private var shootJoyDisplaceAcc = 0f
    private var stashCastDuration = 2f
    /**
     * The bar runs from 0 to 1 in steps of 0.01, so it shows cast progress as a fraction and not
     * in seconds.
     */
    private val stashCastBar: ProgressBar = run {
        val style = ProgressBar.ProgressBarStyle().apply {
            background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0.65f))
            knobBefore = DrawUtils.generateDrawableColor(Color(0.85f, 0.8f, 0.4f, 0.95f))
        }
        ProgressBar(0f, 1f, 0.01f, false, style).apply {
            setSize(320f, 44f)
        }
    }
    private val stashCastLabel = Label(tr("ОТКРЫВАЮ ТАЙНИК"), skin).apply {
        setColor(Color(0.94f, 0.92f, 0.84f, 1f))
        setAlignment(Align.center)
        setFontScale(0.58f)
        touchable = Touchable.disabled
    }
    /**
     * The label sits on top of the bar with the same 320x44 bounds. It is not touchable, so it
     * never takes touches that are meant for the bar.
     */
    val stashCastWidget: Group = Group().apply {
        setSize(320f, 44f)
        isVisible = false
        stashCastBar.setBounds(0f, 0f, 320f, 44f)
        addActor(stashCastBar)
        stashCastLabel.setSize(320f, 44f)
        stashCastLabel.setPosition(0f, 0f)
        addActor(stashCastLabel)
    }
    private val allgroup = Group()
    private val shortMessage = ShortMessage(skin)

    private val mzaTex = Texture(Gdx.files.internal("items/mza.png"))
    private val mzaTexGreen = Texture(Gdx.files.internal("items/mza_green.png"))
    private val mzaIcon = Image(mzaTex).apply {
        setSize(32f, 32f)
        isVisible = false
        touchable = Touchable.disabled
    }


    var viewport: Viewport = MobileUi.createUiViewport(1280f, 720f)
    private val uiRoot = Group().apply { setSize(1280f, 720f) }
    val stage: Stage = Stage(viewport)

    /**
     * The 1x1 pixmap is freed as soon as the texture has been uploaded, because the texture keeps
     * its own copy on the GPU.
     */
    internal val white1x1Tex: Texture = run {
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.setColor(1f, 1f, 1f, 1f)
        pixmap.fill()
        val texture = Texture(pixmap)
        pixmap.dispose()
        texture
    }
    val white1x1Reg: TextureRegion by lazy { TextureRegion(white1x1Tex) }

    // Шумовая подложка полосы HP: светлый шум с тёмными круглыми пятнами
    private val hpGrimeTex: Texture = run {
        val pixmap = Pixmap(128, 32, Pixmap.Format.RGBA8888)
        pixmap.setBlending(Pixmap.Blending.None)
        for (y in 0 until pixmap.height) {
            for (x in 0 until pixmap.width) {
                val shade = MathUtils.random(0f, 0.25f) + 0.55f
                pixmap.setColor(shade, shade, shade, MathUtils.random(0f, 0.22f) + 0.22f)
                pixmap.drawPixel(x, y)
            }
        }
        repeat(35) {
            val centerX = MathUtils.random(0, pixmap.width - 1)
            val centerY = MathUtils.random(0, pixmap.height - 1)
            val radius = MathUtils.random(5, 16)
            pixmap.setColor(0f, 0f, 0f, MathUtils.random(0.2f, 0.45f))
            for (dy in -radius..radius) {
                for (dx in -radius..radius) {
                    val px = centerX + dx
                    val py = centerY + dy
                    // Pixels are drawn only inside the image and only when dx² + dy² ≤ r², which
                    // fills a circle rather than its bounding square.
                    if (px >= 0 && px < pixmap.width && py >= 0 && py < pixmap.height &&
                        dx * dx + dy * dy <= radius * radius
                    ) {
                        pixmap.drawPixel(px, py)
                    }
                }
            }
        }
        val texture = Texture(pixmap)
        pixmap.dispose()
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        texture
    }
    private val playerHudLeftTop = PlayerHudLeftTop()
    val chatDialog = ChatDialog(
        gameState = gameState,
        skin = skin,
        onOpenRequested = {
            gameState.getHero()?.writingMessage()
        },
        onPlayerClicked = { nickName ->
            val target = gameState.getRemoteObjectProcessor().getActiveRemoteControllers().values
                .filterIsInstance<Player>()
                .firstOrNull { it.name == nickName }
            if (target != null) {
                playerInfoDialog.setWindow(target)
                playerInfoDialog.show(stage)
            } else {
                showMessage("Игрок «$nickName» не в зоне видимости")
            }
        }
    )
    val inventory = InventoryDialog(
        gameState,
        skin,
        this
    )
    val tradeDialog = TradeDialog(skin, gameState, this)
    val repaTradeDialog = RepaTradeDialog(skin, gameState, this)
    val armorExchangeShopDialog = ArmorExchangeDialog(skin, gameState, this)
    val weaponExchangeShopDialog = WeaponExchangeDialog(skin, gameState, this)
    val barmanGoodsDialog = BarmanGoodsDialog(skin, gameState, this)
    val halloweenShopDialog = HalloweenShopDialog(skin, gameState, this)
    val personalStashDialog = PersonalStashDialog(skin, gameState)
    val barStashUpgradeDialog = BarStashUpgradeDialog(skin, gameState)
    private val worldStashDialog = StashDialog(skin, gameState)
    private val postalDialog = PostalDialog(gameState, skin, this)
    private val exchangeDialog = ExchangeDialog(gameState, skin, this)
    val synthesisDialog = SynthesisDialog(skin, gameState, this)
    val chargeDialog = ChargeDialog(skin, gameState, this)
    val chargeStubDialog = ChargeStubDialog(skin)
    val synthesisStubDialog = SynthesisStubDialog(skin)
    val synthesisChoiceDialog = SynthesisChoiceDialog(
        skin,
        onSynthesisStation = {
            if (gameState.getCurrentMapId() == "map-start" || (gameState.getHero()?.getLevel() ?: 0) >= 18) {
                synthesisDialog.show(stage)
            } else {
                synthesisStubDialog.show(stage)
            }
        },
        onCharger = {
            if (gameState.getHero()?.getSkills()?.contains(30) == true) {
                chargeDialog.show(stage)
            } else {
                chargeStubDialog.show(stage)
            }
        }
    )

    private val workbenchModifyDialog = WeaponModifyTreeDialog(skin, gameState)
    private val gearExchangeItemInfoDialog = GearExchangeItemInfoDialog(skin, gameState)
    private val gearExchangeDialog = GearExchangeDialog(skin, gameState, gearExchangeItemInfoDialog)
    private val injectorCraftDialog = InjectorCraftDialog(skin, gameState)
    private val workbenchChoiceDialog = WorkbenchChoiceDialog(
        skin,
        onModifyWeapon = {
            showMessage(
                tr("Верстак закрыт: старые детали меняет Оружейник, 3 старых = 1 новая")
            )
        },
        onGearExchange = {
            gearExchangeDialog.show(stage)
        },
        onCraftInjector = {
            injectorCraftDialog.show(stage)
        }
    )
    private val junkDismantleDialog = JunkDismantleDialog(skin, gameState)
    private val ammoRewardPickerDialog = AmmoRewardPickerDialog(skin, gameState)
    private val stanokChoiceDialog = StanokChoiceDialog(skin) {
        junkDismantleDialog.show(stage)
    }
    private val bonfireCookDialog = BonfireCookDialog(skin, gameState)
    private val terminalCodeDialog = TerminalCodeDialog(skin, gameState)
    internal val podvalEnterDialog = PodvalEnterDialog(skin)
    internal val vssBlueprintCraftDialog = VssBlueprintCraftDialog(skin, gameState)
    private val adminPanelDialog = AdminPanelDialog(gameState, skin, this)
    private val tournamentDialog = TournamentDialog(gameState, skin)
    private val exchangeRequestDialog = ExchangeRequestDialog(
        skin = skin,
        gameState = gameState,
        onAccept = {
            val requestId = gameState.getExchangeRequestId()
            if (requestId <= 0) {
                false
            } else {
                gameState.getConnection().send(SubmitExchangeRequestBin(requestId))
                true
            }
        },
        onReject = {
            if (gameState.getExchangeRequestId() <= 0) {
                false
            } else {
                gameState.getConnection().send(DismissExchangeRequestBin())
                true
            }
        }
    )
    private val squadInviteDialog = SquadInviteDialog(skin, gameState)
    private val factionInviteDialog = FactionInviteDialog(skin, gameState)
    val squadLeaveConfirmDialog = ConfirmDialog(
        title = "Выход из отряда",
        message = "Действительно выйти из отряда?",
        skin = skin
    )
    private val squadKickConfirmDialog = ConfirmDialog(
        title = "Исключить из отряда",
        message = "Исключить этого игрока из отряда?",
        skin = skin
    )
    private val questTrackPanel = Table(skin).apply {
        background = DrawUtils.generateDrawableColor(Color(0.08f, 0.09f, 0.1f, 0.9f))
        pad(10f, 12f, 10f, 12f)
        isVisible = false
    }

    private val questTrackTitleLabel = Label("", skin).apply {
        setFontScale(0.92f)
        setColor(Color(0.92f, 0.9f, 0.85f, 1f))
        setWrap(true)
    }
    private val tutorialStatusPanel = Table(skin).apply {
        background = DrawUtils.generateDrawableColor(Color(0.08f, 0.09f, 0.1f, 0.85f))
        pad(8f, 18f, 8f, 18f)
        isVisible = false
        touchable = Touchable.disabled
    }
    private val tutorialStatusLabel = Label("", skin).apply {
        setFontScale(1.05f)
        setColor(Color(1f, 0.85f, 0.35f, 1f))
    }
    private var tutorialStatusShown = ""
    
    private val questTrackBodyLabel = Label("", skin).apply {
        setFontScale(0.82f)
        setColor(Color(0.72f, 0.7f, 0.66f, 1f))
        setWrap(true)
    }
    private val squadPanel: SquadPanel = SquadPanel(
        skin = skin,
        gameState = gameState,
        onLeaveSquad = {
            squadLeaveConfirmDialog.setOnResult { hideSquadDialog -> if (hideSquadDialog) squadLeaveConfirmDialog.hide() }
            squadLeaveConfirmDialog.show(stage)
        },
        onKickMember = { playerId, displayName ->
            squadKickConfirmDialog.setOnResult { hideSquadDialog -> if (hideSquadDialog) squadKickConfirmDialog.hide() }
            (squadKickConfirmDialog.titleLabel as Label).setText(tr("Исключить из отряда"))
            (squadKickConfirmDialog.contentTable.children.firstOrNull { it is Label } as? Label)?.setText(
                "Исключить игрока $displayName из отряда?"
            )
            squadKickConfirmDialog.show(stage)
        }
    )
    val playerInfoDialog = PlayerInfoDialog(
        skin = skin,
        gameState = gameState,
        worldHud = this,
        onStartExchange = { playerId ->
            gameState.setExchangeRequestId(-1)
            gameState.setExchangeRequestPending(false)
            gameState.getConnection().send(NewExchangeRequestBin(playerId))
            showMessage("обмен: отправлено предложение")
        },
        onSquadInvite = { playerId ->
            gameState.getConnection().send(SquadInviteRequestBin(playerId))
            showMessage("приглашение в отряд отправлено")
        },
        onFactionInvite = { playerId ->
            gameState.getConnection().send(FactionInvitePlayerRequestBin(playerId))
            showMessage("приглашение в группировку отправлено")
        }
    )
    val skillsDialog = SkillsDialog(allgroup, gameState, skin, this)
    val pdaDialog = PdaDialog(gameState, skin, this)
    private val mzaDialog = MzaDialog(gameState, skin, this)
    private val tutorialQuestZombieId = 100
    private val tutorialQuestItemsId = 101
    private var tutorialDialog: MessageDialog? = null
    private var tutorialStarted = false
    private var tutorialStep = 0
    private var tutorialMoveAcc = 0f
    private val tutorialShootText =
        "Чтобы стрелять, нужны патроны и оружие в слоте оружия.\n" +
            "Счётчик патронов — справа сверху, рядом с кнопками инвентаря и ПДА.\n\n" +
            "Цель в радиусе ствола подбирается сама — смотри красный маркер над целью.\n\n" +
            "На телефоне ходьба и стрельба — разные зоны: слева внизу джойстик движения, справа внизу зона «Огонь».\n" +
            "Коснись «Огня» и отклони стик в сторону цели; примерно через 0,3 секунды с отклонённым стиком начнутся выстрелы (полоска на кнопке покажет готовность). Отпусти зону — прицел и огонь выключатся.\n\n" +
            "На ПК удерживай ПКМ — прицел и стрельба по направлению курсора.\n\n" +
            "Полная справка: ПДА → Справка → раздел «Стрельба»."
    val npcDialog = NpcDialog(
        skin = skin,
        worldHud = this,
        gameState = gameState,
        onOpenTrader = { traderId ->
            if (repaTradeDialog.stage != null) repaTradeDialog.hide()
            if (armorExchangeShopDialog.stage != null) armorExchangeShopDialog.hide()
            if (weaponExchangeShopDialog.stage != null) weaponExchangeShopDialog.hide()
            tradeDialog.setTraderId(traderId)
            tradeDialog.show(stage)
        },
        onOpenPersonalStash = { npcId ->
            gameState.setPersonalStashChannel(npcId)
            gameState.setLastOpenStashNpcId(npcId)
            personalStashDialog.lockClicks()
            gameState.getConnection().sendPriority(OpenStashRequestBin(npcId))
            personalStashDialog.show(stage)
        },
        onOpenRepairTrader = { traderId ->
            if (tradeDialog.stage != null) tradeDialog.hide()
            if (armorExchangeShopDialog.stage != null) armorExchangeShopDialog.hide()
            if (weaponExchangeShopDialog.stage != null) weaponExchangeShopDialog.hide()
            repaTradeDialog.setTraderId(traderId)
            repaTradeDialog.show(stage)
        },
        onOpenArmorNpcShop = { shopNpcType ->
            if (tradeDialog.stage != null) tradeDialog.hide()
            if (repaTradeDialog.stage != null) repaTradeDialog.hide()
            if (weaponExchangeShopDialog.stage != null) weaponExchangeShopDialog.hide()
            armorExchangeShopDialog.setLocationNpcType(shopNpcType)
            armorExchangeShopDialog.show(stage)
        },
        onOpenWeaponShop = { shopNpcType ->
            if (tradeDialog.stage != null) tradeDialog.hide()
            if (repaTradeDialog.stage != null) repaTradeDialog.hide()
            if (armorExchangeShopDialog.stage != null) armorExchangeShopDialog.hide()
            weaponExchangeShopDialog.setLocationNpcType(shopNpcType)
            weaponExchangeShopDialog.show(stage)
        },
        onOpenHalloweenShop = {
            if (tradeDialog.stage != null) tradeDialog.hide()
            if (repaTradeDialog.stage != null) repaTradeDialog.hide()
            if (armorExchangeShopDialog.stage != null) armorExchangeShopDialog.hide()
            if (weaponExchangeShopDialog.stage != null) weaponExchangeShopDialog.hide()
            halloweenShopDialog.show(stage)
        },
        onOpenBarmanGoods = {
            if (tradeDialog.stage != null) tradeDialog.hide()
            if (repaTradeDialog.stage != null) repaTradeDialog.hide()
            if (armorExchangeShopDialog.stage != null) armorExchangeShopDialog.hide()
            if (weaponExchangeShopDialog.stage != null) weaponExchangeShopDialog.hide()
            barmanGoodsDialog.setTraderId(gameState.getHero()?.getTargetDialogMapObject()?.id ?: -1)
            barmanGoodsDialog.show(stage)
        },
        onOpenBarStashUpgrade = {
            barStashUpgradeDialog.show(stage)
        }
    )
    private val newItemMessage = NewItemMessage(skin)
    private val worldFeedToast = WorldFeedToastLayer(skin)
    private val priv = Image(Texture(Gdx.files.internal("privibros.png")))
    /**
     * This reuses the drawable of priv. priv itself is never added to the stage; only privibros
     * is.
     */
    private val privibros = Image(priv.drawable).apply {
        setPosition(650f, 150f)
        isVisible = false
    }
    private var privskill = Image(Texture(Gdx.files.internal("privibrosskil.png")))
    private val imganom = Image(Texture(Gdx.files.internal("anomalydanger.png"))).apply {
        setPosition(758f, 258f) // Координаты на экране HUD
        isVisible = false
    }
    private var newItemsHooked = false
    private val deathOverlay: Table by lazy { buildDeathOverlay() }



    private var lastReviveHintTargetId = -1
    private val blessingOverlay: Table by lazy { buildBlessingOverlay() }
    private var blessingCards: List<TextButton> = emptyList()
    private val reloadHoldThresholdSec = 0.8f
    private val SNIPER_FIRST_SHOT_DELAY_SEC = 0.22f
    private val FIRST_SHOT_DELAY_SEC = 0.03f
    private val MIN_HOLD_FOR_AUTO_FIRE = 0.2f
    private val reloadBranchAutoCloseSec = 4.0f


    private val miniMapGroup = object : Group() {
        override fun draw(batch: Batch?, parentAlpha: Float) {
            // The map is clipped to the inner square centred in the frame. With a 180 frame and a
            // 163 map, pad is (180 - 163) / 2 = 8.5 units on each side.
            val pad = (miniMapFrameSize - miniMapInnerSize) / 2f

            if (batch == null) {
                return
            }
            // The batch is flushed before clipBegin and again before clipEnd, so sprites queued
            // outside the scissor are not clipped and sprites queued inside are not drawn
            // unclipped.
            batch.flush()
            // clipBegin returns false when the clip area is empty, and then nothing in the group
            // is drawn. clipEnd is called only when clipBegin succeeded, because the calls must be
            // paired.
            if (clipBegin(x + pad, y + pad, miniMapInnerSize, miniMapInnerSize)) {
                super.draw(batch, parentAlpha)
                batch.flush()
                clipEnd()
            }
        }
    }
    private val miniMapFrame = Image(Texture(Gdx.files.internal("ui/mapfon.png")))
    private val miniMapImage = Image().apply { isVisible = false }
    private val miniMapFog = Image().apply { isVisible = false }
    private val miniHeroIcon = Image(Texture(Gdx.files.internal("pda/pxy.png"))).apply {
        isVisible = false
        setSize(9f, 9f)
        color = Color(0.85f, 0.85f, 0.85f, 0.85f)
    }
    private val chatHistory = ArrayList<ChatMessage>(15)


    private val gameTimeLabel = Label("${tr("День")}", skin).apply {
        setFontScale(0.85f)
        color = Color(0.9f, 0.9f, 0.85f, 0.92f)
        setAlignment(Align.center)
    }
    private val ammoHudGray = Color(0.72f, 0.72f, 0.72f, 1f)

    /**
     * If the icon file fails to load, the texture is null and the ammo icon is left without a
     * drawable, so the HUD still builds.
     */
    private val ammoRifleIconTex: Texture? = try {
        Texture(Gdx.files.internal("ui/icon_hud_rifle.png")).apply {
            setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        }
    } catch (e: Exception) {
        null
    }
    private val ammoIconBottom = Image().apply {
        setSize(32f, 24f)
        setScaling(Scaling.fit)
        drawable = ammoRifleIconTex?.let { TextureRegionDrawable(TextureRegion(it)) }
    }

    private val ammoTextRow = Table(skin)
    private var lastGunBullets = -1

    private val ammoGroupBottom = Table(skin).apply {
        isVisible = false
        touchable = Touchable.enabled
        add(ammoIconBottom).size(28f, 22f).center()
        add(ammoTextRow).padLeft(4f).left()
        pack()
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                cycleEquippedAmmoType()
            }
        })
    }


    /**
     * These three fields are declared after miniMapGroup. They are read only inside draw(), after
     * construction has finished, so they already hold their values by then.
     */
    private val miniMapFrameSize = 180f  // размер рамки
    private val miniMapInnerSize = 163f  // размер карты
    private val miniMapZoom = 5f  // коэффициент увеличения локальной карты

    private val fastSlotEquipIds = mutableListOf<String?>()
    private var fastSlotCount: Int = 4
    /**
     * The slot panel width and its texture are always built for 4 slots, whatever fastSlotCount
     * later becomes.
     */
    private val fastSlotLogicalW: Float = Companion.fastSlotPanelLogicalW(4)
    private val fastSlotsTex = buildGlassSlotsTexture(4)
    private val fastSlotTimerLayout = GlyphLayout()
    private val fastSlotsBg = Image(fastSlotsTex)
    private val fastUseGroup = Group().apply { setSize(fastSlotLogicalW, 63f) }
    private val fastUseParentTable = Table().apply {
        // Контейнер для позиционирования внизу по центру экрана.
        // touchable=childrenOnly: таблица НЕ перехватывает клики напрямую,
        // но её дочерние элементы (кнопки слотов) остаются интерактивными.
        setFillParent(true)
        touchable = Touchable.childrenOnly
        setUpFastUseBlock()
        add(fastUseGroup).pad(20f).expand().fill(false, false).bottom()
    }

    val rightDownButtons = RightDownPanel(
        skin,
        onShootDown@{
            if (isHeroDeadClient()) return@onShootDown
            val hero = gameState.getHero() ?: return@onShootDown
            val player = gameState.getRemoteObjectProcessor().getObject(hero.getPlayerId()) as? Player
            // All hold timers and flags are reset on every press, so each hold starts from zero
            // and its first shot delay is counted again.
            shootHeld = false
            shootJoyDisplaceAcc = 0f
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
            reloadRequestedForEmptyMag = false
            // The player is switched to Attack only from states that are not already busy. Walking
            // and running are excluded, and so are dead, attacking, shooting and weapon switching.
            if (hero.getInventory().getActiveGun() != null && player != null &&
                player.currentState !is Player.State.Dead &&
                player.currentState !is Player.State.Attack &&
                player.currentState !is Player.State.Shoot &&
                player.currentState !is Player.State.SwitchingWeapon &&
                player.currentState !is Player.State.Walk &&
                player.currentState !is Player.State.Run
            ) {
                player.setState(Player.State.Attack)
            }
            val activeGun = hero.getInventory().getActiveGun()
            // Pressing fire with an empty magazine starts a reload when ammo is available and no
            // reload is already running.
            if (activeGun != null && activeGun.getBullets() <= 0 && hero.hasAmmoForEquippedGun() &&
                player?.currentState !is Player.State.Reloading
            ) {
                hero.reload()
            }
        },
        {
            shootJoyDisplaceAcc = 0f
            shootHeld = false
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
            resumeFireAfterReload = false
            if (gameState.getHero()?.getInventory()?.getActiveGun() != null) {
                val player = gameState.getHero()
                    ?.let { hero -> gameState.getRemoteObjectProcessor().getObject(hero.getPlayerId()) } as? Player
                // On release the player returns to IDLE only from Attack or Shoot, so a reload or
                // death that is in progress is not cancelled.
                if (player != null &&
                    (player.currentState is Player.State.Attack || player.currentState is Player.State.Shoot) &&
                    player.currentState !is Player.State.Reloading &&
                    player.currentState !is Player.State.Dead
                ) {
                    player.setState(Player.State.IDLE)
                }
            }
        },
        { performQuickReload() },
        onPickUp@{
            if (isHeroDeadClient()) return@onPickUp
            val hero = gameState.getHero() ?: return@onPickUp
            val targetItemId = hero.getTargetItemId()
            if (targetItemId != null) {
                val obj = gameState.getRemoteObjectProcessor().getObject(targetItemId)
                // Stash and loot boxes are opened through a timed cast. Any other target is picked
                // up at once.
                if (obj !is StashBox && obj !is SpawnerLootBox) {
                    hero.upItem()
                    Sounds.playTake()
                } else {
                    startStashOpenCast((obj as MapObject).id)
                }
            }
        },
        onDialog@{
            if (isHeroDeadClient()) return@onDialog
            val hero = gameState.getHero() ?: return@onDialog
            val target = hero.getTargetDialogMapObject() ?: return@onDialog
            if (target is Player) {
                // Tapping the hero's own player does nothing. A dead player who is waiting for
                // help gets a revive prompt; any other player gets the info dialog.
                if (target.id != hero.getPlayerId()) {
                    if (target.currentState is Player.State.Dead && target.waitingForHelp) {
                        showReviveConfirmDialog(target)
                    } else {
                        playerInfoDialog.setWindow(target)
                        playerInfoDialog.show(stage)
                    }
                }
                return@onDialog
            }
            val dialogId = target.dialogId ?: return@onDialog
            npcDialog.openDialog(dialogId)
            npcDialog.show(stage)
            // Tutorial step 2 moves to 3 only when the dialog opened is "guide" on the tutorial
            // map.
            if (isTutorialMap() && tutorialStep == 2 && dialogId == "guide") {
                tutorialStep = 3
                showTutorial(
                    "Супер! Все НПС могут рассказать интересные истории или дать задания, за которые вы получите деньги и опыт выживания \n" +
                        "Проводник даст задание: выполните его, чтобы научиться стрелять и ориентироваться. \n" +
                        "После сдачи задания он проведет вас в Зону Отчуждения.\n" +
                        "В дальнейшем инструкции по игре можно найти в ПДА - Справка"
                )
            }
        },
        {
            if (!isHeroDeadClient()) gameState.getHero()?.sit()
        },
        {
            if (!isHeroDeadClient()) gameState.getHero()?.dropBolt()
        },
        {
            if (!isHeroDeadClient()) gameState.getHero()?.toggleRunFromUi()
        },
        { held ->
            if (!isHeroDeadClient()) gameState.getHero()?.setUiRunHeld(held)
        },
        onSynthesis@{
            if (isHeroDeadClient()) return@onSynthesis
            val hero = gameState.getHero() ?: return@onSynthesis
            val player = hero.getTargetDialogMapObject() as? Player
            if (player != null && player.id != hero.getPlayerId() && player.currentState is Player.State.Dead) {
                if (player.waitingForHelp) {
                    showReviveConfirmDialog(player)
                } else {
                    playerInfoDialog.setWindow(player)
                    playerInfoDialog.show(stage)
                }
                return@onSynthesis
            }
            synthesisChoiceDialog.show(stage)
        },
        onWorkbench@{
            if (isHeroDeadClient()) return@onWorkbench
            val hero = gameState.getHero() ?: return@onWorkbench
            val player = hero.getTargetDialogMapObject() as? Player
            if (player != null && player.id != hero.getPlayerId() && player.currentState is Player.State.Dead) {
                if (player.waitingForHelp) {
                    showReviveConfirmDialog(player)
                } else {
                    playerInfoDialog.setWindow(player)
                    playerInfoDialog.show(stage)
                }
                return@onWorkbench
            }
            workbenchChoiceDialog.show(stage)
        },
        {
            if (!isHeroDeadClient()) stanokChoiceDialog.show(stage)
        },
        onCook@{
            if (isHeroDeadClient()) return@onCook
            val bonfire = gameState.getHero()?.getTargetBonfireCook() ?: return@onCook
            bonfireCookDialog.openFor(bonfire.id)
            bonfireCookDialog.show(stage)
        },
        onTerminal@{
            if (isHeroDeadClient()) return@onTerminal
            val terminal = gameState.getHero()?.getTargetTerminal() ?: return@onTerminal
            terminalCodeDialog.openFor(terminal.id)
            terminalCodeDialog.showAt(stage)
        },
        { tryCompleteEternalFireQuest() },
        { tryInspectEgerCorpse(); tryLootShustriyCorpse() },
        { openPodvalEnterDialog() },
        { trySwapWeapon() },
        { reloadHoldHeld = true; reloadHoldAcc = 0f; reloadBranchOpen = false; reloadBranchAutoCloseAcc = 0f },
        { reloadHoldHeld = false; if (!reloadBranchOpen) performQuickReload() },
        { itemId ->
            reloadBranchOpen = false
            reloadBranchNeedsHide = true
            if (!isHeroDeadClient()) gameState.getHero()?.reloadWithAmmoStack(itemId)
        },
        { cycleEquippedAmmoType() }
    )
    val rightTopButtons = RightTopPanel(
        skin,
        gameState,
        onChat = {
            if (!isHeroDeadClient()) {
                if (chatDialog.stage != null) chatDialog.hide() else chatDialog.show(stage)
            }
        },
        onInventory = {
            if (!isHeroDeadClient()) {
                inventory.show(stage)

                if (isTutorialMap() && tutorialStep == 1) {
                    tutorialStep = 2
                    showTutorial(
                        "Отлично. В инвентаре справа ваши предметы в рюкзаке. Сейчас у вас есть небольшой запас для выживания. \n" +
                            "Любой предмет можно экипировать или использовать, слева предметы, которые на вас надеты.\n" +
                            "Внизу есть быстрые слоты, в которые можно положить предмет и использовать его без открытия инвентаря. \n" +
                            "Теперь идите вниз по дороге и поговорите с Проводником.\n" +
                            "Чтобы говорить — подойдите к НПС и нажмите кнопку диалога справа внизу."
                    )
                }
            }
        },
        { },
        onSkills = {
            if (!isHeroDeadClient()) skillsDialog.show(stage)
        },
        onMailBox = {
            if (!isHeroDeadClient()) {
                gameState.setSuppressPostalHudBlink(true)
                pdaDialog.showMailTab(stage)
            }
        },
        onTasks = {
            if (!isHeroDeadClient()) pdaDialog.show(stage)
        },
        onSanctuary = {
            if (!isHeroDeadClient()) {
                // A pending blessing round is moved into blessingRoundIdActive and then cleared in
                // gameState, so the same offer is claimed only once.
                if (blessingRoundIdActive <= 0 && gameState.getBlessingOfferRoundId() > 0) {
                    blessingRoundIdActive = gameState.getBlessingOfferRoundId()
                    gameState.setBlessingOfferRoundId(0)
                }
                // Each time the overlay opens, the cards are shown face down again and the close
                // button stays hidden until the reveal is done.
                if (blessingRoundIdActive > 0) {
                    blessingOverlay.isVisible = true
                    blessingRevealDone = false
                    blessingCloseBtn?.isVisible = false
                    blessingCards.forEach { renderBlessingCardHidden(it) }
                } else {
                    showMessage("Благословение пока недоступно")
                }
            }
        },
        onBattlePass = {
            if (!isHeroDeadClient()) {
                // The PDA is shown for a moment if it was not open, because the battle pass dialog
                // is opened through it. If the PDA was hidden before, it is hidden again
                // afterwards.
                val pdaWasVisible = pdaDialog.stage != null
                if (!pdaWasVisible) {
                    pdaDialog.show(stage)
                }
                pdaDialog.openBattlePassDialog()
                if (!pdaWasVisible) {
                    pdaDialog.hide()
                }
            }
        },
        onAdminOpen = {
            if (!isHeroDeadClient()) {
                val name = gameState.getHero()?.getPlayerId()
                    ?.let { id -> gameState.getRemoteObjectProcessor().getObject(id) }
                    ?.let { obj -> (obj as? Player)?.name }
                // The admin panel opens only when the hero's player name and the current server
                // host pass SuperAdminNames.canOpenAdminPanel.
                if (name != null && SuperAdminNames.canOpenAdminPanel(
                        name,
                        Connection.serverHost()
                    )
                ) {
                    adminPanelDialog.show(stage)
                }
            }
        },
        onTournament = {
            if (!isHeroDeadClient()) tournamentDialog.show(stage)
        }
    )

    private val downPanel = DownLeftPanel(skin, gameState)

    private var lastState: JoystickState = JoystickState(null, 0f, 0f)

    private val swampFortTitleLbl = Label("", skin).apply { color = Color(0.92f, 0.9f, 0.82f, 1f); setFontScale(0.74f) }
    private val swampFortSubLbl = Label("", skin).apply { color = Color(0.85f, 0.83f, 0.78f, 1f); setFontScale(0.66f) }
    private val swampFortFlagLbl = Label("", skin).apply { setFontScale(0.68f) }
    private val swampFortHudTable = Table(skin).apply {
        isVisible = false
        defaults().left()
        add(swampFortTitleLbl).row()
        add(swampFortSubLbl).padTop(2f).row()
        add(swampFortFlagLbl).padTop(4f).row()
        pack()
    }

    private val factoryFortTitleLbl = Label("", skin).apply { color = Color(0.92f, 0.9f, 0.82f, 1f); setFontScale(0.74f) }
    private val factoryFortSubLbl = Label("", skin).apply { color = Color(0.85f, 0.83f, 0.78f, 1f); setFontScale(0.66f) }
    private val factoryFortFlagLbl = Label("", skin).apply { setFontScale(0.64f) }
    private val factoryFortHudTable = Table(skin).apply {
        isVisible = false
        defaults().left()
        add(factoryFortTitleLbl).row()
        add(factoryFortSubLbl).padTop(2f).row()
        add(factoryFortFlagLbl).padTop(4f).row()
        pack()
    }

    var touchpad: Touchpad? = null

    init {
        // Makes this stage the only input processor, so any processor installed earlier stops
        // receiving events; the key and capture listeners added below depend on this.
        Gdx.input.inputProcessor = stage
        stage.addActor(uiRoot)
        uiRoot.addActor(playerHudLeftTop)
        playerHudLeftTop.relayout()
        allgroup.addActor(imganom)
        allgroup.addActor(privibros)
        rightTopButtons.attachTimeLabel(gameTimeLabel)
        rightTopButtons.attachWeaponAmmoTable(ammoGroupBottom)
        uiRoot.addActor(rightTopButtons)
        refreshHudScaleCap()
        rightTopButtons.apply {
            // Transform is turned on so the scale takes effect, and the top-right origin keeps the
            // panel anchored to its corner as it scales.
            setTransform(true)
            setOrigin(Align.topRight)
            setScale(MobileUi.topRightHudScale())
        }

        rightDownButtons.touchable = Touchable.childrenOnly
        rightDownButtons.isTransform = true
        rightDownButtons.setOrigin(Align.bottomRight)
        rightDownButtons.setScale(MobileUi.rightHudScale())
        uiRoot.addActor(rightDownButtons)
        // Отключаем кликовый звук на кнопках панели
        rightDownButtons.name = "no_click_sound"

        // The touchpad covers a 520x360 area at the bottom left, scaled by the same factor as the
        // right-hand buttons.
        touchpad = RelativeTouchpad(0f, skin).also { tp ->
            tp.setBounds(
                0f, 0f,
                520f * MobileUi.rightHudScale(), 360f * MobileUi.rightHudScale(),
            )
            tp.style.background = null
            tp.name = "no_click_sound"
            tp.color.a = 0.62f
        }
        uiRoot.addActor(touchpad)

        fastUseGroup.apply {
            isTransform = true
            setOrigin(Align.bottomLeft)
            setScale(MobileUi.fastSlotsScale())
        }
        uiRoot.addActor(fastUseParentTable)
        newItemMessage.touchable = Touchable.childrenOnly
        uiRoot.addActor(newItemMessage)
        uiRoot.addActor(worldFeedToast)
        downPanel.touchable = Touchable.childrenOnly
        uiRoot.addActor(downPanel)

        // На десктопах (ПК) скрываем кнопки и джойстики, так как они не нужны
        if (!MobileTextInputFix.isMobileOs()) {
            touchpad?.isVisible = false
            touchpad?.touchable = Touchable.disabled
            rightDownButtons.isVisible = false
            rightDownButtons.touchable = Touchable.disabled
        }
        setupMiniMapHud()
        miniMapGroup.apply {
            isTransform = true
            // The scale origin (0, 180) is the top-left corner of the 180 unit frame, so the
            // minimap shrinks toward that corner.
            setOrigin(0f, 180f)
            setScale(MobileUi.minimapScale())
        }
        updateGameTimeLabel()
        uiRoot.addActor(allgroup)
        squadPanel.setPosition(12f, 488f)
        uiRoot.addActor(squadPanel)
        questTrackPanel.clear()
        questTrackPanel.add(questTrackTitleLabel).width(210f).left().row()
        questTrackPanel.add(questTrackBodyLabel).width(210f).left().padTop(4f)
        questTrackPanel.pack()
        questTrackPanel.setPosition(10f, 290f)
        uiRoot.addActor(questTrackPanel)
        tutorialStatusPanel.clear()
        tutorialStatusPanel.add(tutorialStatusLabel)
        uiRoot.addActor(tutorialStatusPanel)

        uiRoot.addActor(swampFortHudTable)
        uiRoot.addActor(factoryFortHudTable)
        uiRoot.addActor(shortMessage)
        uiRoot.addActor(blessingOverlay)
        // This invisible actor runs per-frame HUD logic from Stage.act. The hero may not exist yet
        // when the HUD is built, so the new-items listener is attached on the first frame where a
        // hero is present, and only once.
        uiRoot.addActor(object : Actor() {
            override fun act(dt: Float) {
                super.act(dt)
                if (!newItemsHooked) {
                    gameState.getHero()?.let { hero ->
                        hero.setOnNewItemsListener { notifications ->
                            newItemMessage.enqueueConsolidated(notifications)
                        }
                        newItemsHooked = true
                    }
                }
                updateMzaHud(dt)
                updateRadiationDetectors(dt)
                rightTopButtons.setChatBlink(gameState.hasAnyUnreadChat())
                // Leaving the tutorial map resets all tutorial progress, so coming back to it
                // starts the steps again from 0.
                if (!isTutorialMap()) {
                    tutorialStarted = false
                    tutorialStep = 0
                    tutorialMoveAcc = 0f
                    tutorialDialog?.hide()
                    tutorialDialog = null
                }
            }
        })
        uiRoot.addActor(deathOverlay)


        stage.addListener(object : InputListener() {
            override fun keyUp(event: InputEvent?, keycode: Int): Boolean {
                // Enter opens the chat only while the hero is alive and the chat is not already
                // open. The listener returns false, so the key event is not consumed.
                if (keycode == Input.Keys.ENTER && !isHeroDeadClient() && chatDialog.stage == null) {
                    chatDialog.show(stage)

                }
                return false
            }
        })

        // На тестовом сервере в левом верхнем углу показывается пинг
        if (TestServerConfig.isTestServerHost(Connection.serverHost())) {
            val pingLabel = Label("", skin).apply {
                setFontScale(0.7f); setColor(Color.YELLOW); touchable = Touchable.disabled
                setPosition(8f, this@Hud.stage.height - 22f)
                // The ping text is refreshed and the label repositioned every frame, so it stays 4
                // units under the top edge even when the stage height changes.
                addAction(Actions.forever(Actions.run {
                    setText("ping=${gameState.getConnection().getPing()}")
                    pack()
                    setPosition(8f, this@Hud.stage.height - height - 4f)
                }))
            }
            stage.addActor(pingLabel)
        }
        stage.addCaptureListener(object : InputListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                // The capture phase runs before any actor handles the touch, so the click sound
                // plays once per touch on a Button. Returning false leaves the event free to reach
                // its target.
                val hit = stage.hit(x, y, true) ?: return false
                fun isUnder(actor: Actor?, ancestor: Actor?): Boolean {
                    if (ancestor == null) return false
                    var a = actor
                    while (a != null) { if (a === ancestor) return true; a = a.parent }
                    return false
                }
                // Touches on the lower right controls and the touchpad make no click sound, which
                // matches the "no_click_sound" names set on those actors.
                if (isUnder(hit, rightDownButtons) || (touchpad != null && isUnder(hit, touchpad))) return false
                if (hit is Button) Sounds.playClick()
                return false
            }
        })
        // The quest panel is rebuilt when the locale changes, so its text follows the new
        // language.
        GameLocale.addListener { refreshQuestTrackPanel() }
    }

    /**
     * These fields are initialised after the init block. Code that runs during construction would
     * see them as 0 instead of the values written here.
     */
    private val SHOOT_BUTTON_HIT_MARGIN = 20f
    private var stashCastDurationDefault = 2f
    private var stashCastDurationLoot = 0.7f
    /**
     * Furniture takes the 2 second default plus 0.5, which gives 2.5 seconds. Loot takes 0.7
     * seconds.
     */
    private var stashCastDurationFurniture = 0.5f + 2f
}
