package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.viewport.FitViewport
import com.badlogic.gdx.utils.viewport.Viewport
import com.belvofen.pzocore.game.GameState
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
import ktx.scene2d.Scene2DSkin

class Hud(
    private val gameState: GameState,
    val allgroup: Group,
) {
    /**
     * All HUD coordinates below are in this 1280x720 virtual space; the FitViewport scales it to
     * the screen, so sizes and positions here are logical units, not pixels.
     */
    private companion object {
        const val VIRTUAL_WIDTH = 1280f
        const val VIRTUAL_HEIGHT = 720f

        private const val FAST_SLOT_X0 = 2f
        private const val FAST_SLOT_PITCH = 44f
        /**
         * Slot width is one unit less than the pitch, leaving a 1-unit gap between neighbouring
         * slots; keep W below PITCH or slots will overlap.
         */
        private const val FAST_SLOT_W = 43f
        const val FAST_SLOTS_MIN = 4
        const val FAST_SLOTS_MAX = 6

        // Logical width of the fast-slot panel holding n slots (clamped to the allowed range).
        fun fastSlotPanelLogicalW(n: Int): Float {
            // Out-of-range counts are clamped, so n = 2 sizes the panel for 4 slots and n = 9 for
            // 6; the panel never reflects a slot count outside FAST_SLOTS_MIN..FAST_SLOTS_MAX.
            val nn = n.coerceIn(FAST_SLOTS_MIN, FAST_SLOTS_MAX)
            val slotsRow = nn * FAST_SLOT_PITCH
            // Worked example for 4 slots: 2 + 4 * 44 + 10 + 34 + 2 = 224; for 6 slots: 2 + 264 +
            // 46 = 312. Each extra slot adds exactly FAST_SLOT_PITCH.
            return FAST_SLOT_X0 + slotsRow + 10f + 34f + 2f
        }

        private const val SOFT_AIM_PULL = 0.06f

        private const val SOFT_AIM_MAX_LATERAL = 1280f

        private const val SOFT_AIM_MAX_ANGLE_RAD = 0.92f
        const val GEIGER_RADIATION_THRESHOLD = 5f
        const val GEIGER_VOLUME = 0.15f

        const val RADIOMETER_VOLUME = 0.22f
        const val RADIOMETER_WARN_DIST_MAX = 30f
    }
    private var lastReviveHintTargetId: Int = 0
    private var skin: Skin = Scene2DSkin.defaultSkin

    private val shortMessage = ShortMessage()
    private val mzaTex = Texture("global/mza.png")
    private val mzaTexGreen = Texture("global/mza_green.png")
    private val mzaIcon = Image(mzaTex)
    /**
     * FitViewport keeps the 1280:720 aspect ratio and letterboxes on other screen shapes, so HUD
     * layout never stretches.
     */
    private var viewport: Viewport = FitViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT)
    private val uiRoot = Group()
    /**
     * The stage must exist before any dialog below, since every dialog takes it in its
     * constructor; keep this declaration above them.
     */
    private val stage = Stage(viewport)
    /**
     * A single white pixel that can be tinted to any color and stretched to draw solid bars and
     * rectangles without a dedicated asset.
     */
    internal val white1x1Tex = Texture(Pixmap(1, 1, Pixmap.Format.RGBA8888).apply {
        setColor(Color.WHITE)
        fill()
    })
    /**
     * Lazy so the region is built only on first use, after the texture above is initialized.
     */
    private val white1x1Reg by lazy { TextureRegion(white1x1Tex) }
    private val hpGrimeTex = Texture("global/hp_grime.png")
    private val playerHudLeftTop = PlayerHudLeftTop()
    private val chatDialog = ChatDialog(stage, gameState)
    private val inventory = InventoryDialog(stage, gameState)
    private val tradeDialog = TradeDialog(stage, gameState)
    private val repaTradeDialog = RepaTradeDialog(stage, gameState)
    private val armorExchangeShopDialog = ArmorExchangeDialog(stage, gameState)
    private val weaponExchangeShopDialog = WeaponExchangeDialog(stage, gameState)
    private val barmanGoodsDialog = BarmanGoodsDialog(stage, gameState)
    private val halloweenShopDialog = HalloweenShopDialog(stage, gameState)
    private val personalStashDialog = PersonalStashDialog(stage, gameState)
    private val barStashUpgradeDialog = BarStashUpgradeDialog(stage, gameState)
    private val worldStashDialog = StashDialog(stage, gameState)
    private val postalDialog = PostalDialog(stage, gameState)
    private val exchangeDialog = ExchangeDialog(stage, gameState)
    private val synthesisDialog = SynthesisDialog(stage, gameState)
    private val chargeDialog = ChargeDialog(stage, gameState)
    private val chargeStubDialog = ChargeStubDialog(stage, gameState)
    private val synthesisStubDialog = SynthesisStubDialog(stage, gameState)
    private val synthesisChoiceDialog = SynthesisChoiceDialog(stage, gameState)
    private val workbenchModifyDialog = WeaponModifyTreeDialog(stage, gameState)
    private val gearExchangeItemInfoDialog = GearExchangeItemInfoDialog(stage, gameState)
    private val gearExchangeDialog = GearExchangeDialog(stage, gameState)
    private val injectorCraftDialog = InjectorCraftDialog(stage, gameState)
    private val workbenchChoiceDialog = WorkbenchChoiceDialog(stage, gameState)
    private val junkDismantleDialog = JunkDismantleDialog(stage, gameState)
    private val ammoRewardPickerDialog = AmmoRewardPickerDialog(stage, gameState)
    private val stanokChoiceDialog = StanokChoiceDialog(stage, gameState)
    private val bonfireCookDialog = BonfireCookDialog(stage, gameState)
    private val terminalCodeDialog = TerminalCodeDialog(stage, gameState)
    internal val podvalEnterDialog = PodvalEnterDialog(stage, gameState)
    internal val vssBlueprintCraftDialog = VssBlueprintCraftDialog(stage, gameState)
    private val adminPanelDialog = AdminPanelDialog(stage, gameState)
    private val tournamentDialog = TournamentDialog(stage, gameState)
    private val exchangeRequestDialog = ExchangeRequestDialog(stage, gameState)
    private val squadInviteDialog = SquadInviteDialog(stage, gameState)
    private val factionInviteDialog = FactionInviteDialog(stage, gameState)
    private val squadLeaveConfirmDialog = ConfirmDialog(stage)
    private val squadKickConfirmDialog = ConfirmDialog(stage)
    private val questTrackPanel = Table()
    private val questTrackTitleLabel = Label("", skin)
    private val tutorialStatusPanel = Table()

    private val questTrackBodyLabel = Label("", skin).apply {
        setAlignment(Align.left)
        wrap = true
        color = LIGHT_BLUE
    }

    private val squadPanel = SquadPanel(
        uiScale = physicalUiScaleMobile,
        onGivePunishment = { id, p -> net.youWillPunish(id, p) },
        onSetSquadRole = { id, role -> net.setSquadRole(id, role) },
    )

    /**
     * The callback ignores both target arguments and only opens the world stash dialog.
     */
    private val playerInfoDialog = PlayerInfoDialog(stage, gameState) { targetId, targetName ->
        worldStashDialog.show()
    }

    private val skillsDialog = SkillsDialog(stage, gameState, chatDialog)

    private val pdaDialog = PdaDialog(stage, gameState)

    private val mzaDialog = MzaDialog(stage, gameState, chatDialog)

    private val tutorialQuestZombieId = 906
    private val tutorialQuestItemsId = QuestRegistry.TUTORIAL_QUEST1_ID
    private val tutorialShootText = LocTag.QUEST_TUTORIAL_SHOOT.defaultText

    /**
     * The two callbacks forward incoming squad and faction invite requests to their own dialogs
     * with the sender's id, name and level.
     */
    private val npcDialog = NpcDialog(stage, gameState, chatDialog, { req ->
        squadInviteDialog.show(req.fromId, req.fromName, req.fromLevel)
    },
        { req ->
            factionInviteDialog.show(myFaction, req.fromId, req.fromName, req.fromLevel)
        })
    private val newItemMessage = NewItemMessage(stage, gameState, inventory)
    /**
     * Centered horizontally and placed at 28% of the virtual height, i.e. at (640, 201.6).
     */
    private val worldFeedToast = WorldFeedToastLayer().apply {
        setPosition(VIRTUAL_WIDTH * 0.5f, VIRTUAL_HEIGHT * 0.28f, Align.center)
    }
    private val priv = Image(getImage(PzoMobileApp.privet))
    private val privibros = Image(getImage("global/privibros.png"))
    private var privskill: Image? = null
    private val imganom = Image(getImage("global/anomaly.png"))
    /**
     * Lazy so the death overlay is only built the first time the player dies.
     */
    private val deathOverlay by lazy { DeathOverlay(gameState) }

    /**
     * Lazy; the chosen card type is sent straight to the server as a regen buff request.
     */
    private val blessingOverlay by lazy {
        BlessingOverlay { cardType ->
            net.castRegenBuff(cardType)
        }
    }
    private var blessingCards: List<TextButton> = emptyList()
    private var blessingCloseBtn: TextButton? = null
    internal var blessingRoundIdActive: Int = 0

    internal var blessingRevealDone: Boolean = false

    internal var deathChoiceLocked: Boolean = false

    internal var deathChoiceLockedAtMs: Long = 0L
    private var mzaBlinkT = 0f
    private var mzaBlinkOn = false
    private var stashCastActive: kotlin.Boolean = false
    private var stashCastTargetId: Int = 0
    private var stashCastAcc: Float = 0f
    private var deathStartedAtMs: Long = 0L
    private var deathIdleAutoRespawnAtMs: Long = 0L
    private var deathAutoRespawnRequested: Boolean = false
    private var deadLastFrame = false
    private var deathCountdownLabel: Label? = null
    private var deathCountdownRing: Actor? = null
    private var deathRespawnBtn: TextButton? = null
    internal var deathTitleLabel: Label? = null
    private var deathWaitHelpBtn: TextButton? = null
    internal var deathWaitHelpStartedAtMs: Long = 0L
    private var lastReviveHintAtMs: Long = 0L
    private var lastSafeZoneShootHintMs: Long = 0L
    private var egerCorpseInspectInFlight = false
    private var shustriyLootInFlight = false
    private var wasInStarterPveZone = false
    private var tutorialStarted = false
    private var tutorialStep = 0
    private var reloadStateEnterMs: Long = 0L
    private var tutorialGunIdAtQuestStart: Int? = null

    internal var egerGroupVisitTriggered: Boolean = false

    private var starterPveStateInitialized = false
    /**
     * Holding reload longer than 0.5 s is treated as a hold rather than a tap; the branch it opens
     * closes itself after 2 s.
     */
    private val reloadHoldThresholdSec = 0.5f
    private val reloadBranchAutoCloseSec = 2.0f
    /**
     * Delays before the first shot of a hold: snipers wait 0.5 s, other guns 0.15 s. Auto-fire
     * needs the shoot control held at least 0.2 s.
     */
    private val SNIPER_FIRST_SHOT_DELAY_SEC = 0.5f
    private val FIRST_SHOT_DELAY_SEC = 0.15f
    private val MIN_HOLD_FOR_AUTO_FIRE = 0.2f
    private var reloadHoldAcc = 0f
    private var reloadHoldHeld = false
    private var reloadBranchOpen = false
    private var reloadBranchNeedsHide = false
    private var wasReloadingLastFrame = false
    private var reloadRequestedForEmptyMag = false
    private var resumeFireAfterReload = false
    private var reloadBranchAutoCloseAcc = 0f
    private var lastShootPadAimRad: Float? = null
    private var softAimLockedTargetId: Int? = null
    private var pcShootHeld = false
    private var pcAimHoldAcc = 0f
    private var shootHeld = false
    private var shootHoldAcc = 0f
    private var shootHoldDuration = 0f
    private var shootJoyDisplaceAcc = 0f
    private var sentFirstShotThisHold = false
    private var moveSuppressedByAim = false
    private var wasKeyboardMoving = false
    private var netSendAcc = 0f
    private var lastSentRad: Float? = null
    private var newItemsHooked = false
    private var hudDayNightIsNight: Boolean? = null
    private var lastDayNightText: String? = null

    private var emissionWarningDialog: MessageDialog? = null
    private var tutorialDialog: MessageDialog? = null

    private var tutorialPopupsEnabled: Boolean = false

    private var tutorialShootHintShown = false
    private var tutorialMoveAcc = 0f

    private var tutorialWaitGunEquipAfterQuest = false
    private var tutorialItemsHintShown = false

    private var tutorialQuestWasActive = false
    /**
     * Only built in offline builds; online builds keep this null, so every use must be null-safe.
     */
    private val tutorialStatusLabel = if (BuildConfig.OFFLINE) {
        Label("", skin).apply {
            setAlignment(Align.left)
            wrap = true
            color = LIGHT_BLUE
            height = 52f
            isVisible = false
        }
    } else null
    private var tutorialStatusShown: String? = null
    private var hudAmmoCycleIndex = 0

    private var idleSendAcc = 0f
    private val miniMapFrame = Image(getImage("global/nnn.png"))
    private val miniMapImage = Image()
    private var miniMapFullDrawable: TextureRegionDrawable? = null
    private var fogTexture: Texture? = null
    /**
     * The fog image depends on the location at construction time.
     */
    private val miniMapFog: Image = Image(getImage(miniMapFogAssetPath(gameState.location)))
    /**
     * Starts far off-screen at (-99999, -99999) so the hero marker is not seen before its first
     * real position update. The origin at the center of the 24x24 icon makes rotation spin it in
     * place.
     */
    private val miniHeroIcon = Image(getImage("global/minimap_hero_player.png")).apply {
        setSize(24f, 24f)
        setOrigin(12f, 12f)
        x = -99999f
        y = -99999f
    }
    private val chatHistory = ArrayList<ChatHistoryMessage>()
    val gameTimeLabel = Label("12:00 пт 6 декабря", skin)
    private val ammoHudGray = Color(0.88f, 0.88f, 0.90f, 1f)
    /**
     * Falls back to the shared placeholder pixel when the icon texture cannot be loaded, so this
     * is never null.
     */
    private val ammoRifleIconTex: Texture = tryLoadGdxTexture(GlobalImg.AMMO_RIFLE_ICON) ?: PzoMobileApp.pix
    private val ammoIconBottom = Image()
    private val ammoTextRow = Table(Scene2DSkin.defaultSkin).apply {
        add(Label("*»", Scene2DSkin.defaultSkin).apply { color = Color(0.92f, 0.92f, 0.92f, 1f) }).padRight(4f)
        add(Label("0", Scene2DSkin.defaultSkin)).padRight(4f)
        add(Label("шт", Scene2DSkin.defaultSkin).apply { color = Color(0.5f, 0.5f, 0.45f, 1f) })
    }
    private var lastGunBullets = 42

    private val ammoGroupBottom = Table().apply {
        touchable = Touchable.disabled
        background = getDrawable("global/pzo_frame.9.png")
        pad(0f, 3f, 0f, 3f)
        add(ammoTextRow)
        add(ammoIconBottom).size(22f)
        row()
    }
    private val miniMapFrameSize = 140f
    /**
     * The inner map area is the frame minus an 8-unit border on each side: 140 - 16 = 124.
     */
    private val miniMapInnerSize = miniMapFrameSize - 16f
    private val miniMapGroup = object : Group() {}
    private var miniMapZoom = 1f

    /**
     * Capacity reserved for the largest allowed slot count so the list never grows past
     * FAST_SLOTS_MAX.
     */
    private val fastSlotEquipIds = ArrayList<Int>(FAST_SLOTS_MAX)
    private var fastSlotCount = FAST_SLOTS_MIN
    /**
     * Width starts matched to the minimum slot count; it must be recomputed whenever fastSlotCount
     * changes.
     */
    private var fastSlotLogicalW = fastSlotPanelLogicalW(FAST_SLOTS_MIN)
    private var fastSlotsTex: Texture? = null
    internal val fastSlotTimerLayout = GlyphLayout()
    private val fastSlotsBg = Image(getImage("global/palet.png")).apply {
        color = Color(0.85f, 0.85f, 0.85f, 0.55f)
        touchable = Touchable.disabled
    }
    private val fastUseGroup = Group()
    private val fastUseParentTable = Table()

    val rightDownButtons = RightDownPanel(::onUiAction)
    val rightTopButtons = RightTopPanel(::onUiAction)
    val downPanel = DownLeftPanel(::onUiAction)
    private var lastState: JoystickState? = null
    private val swampFortTitleLbl = Label(LocTag.HUD_SWAMP_FORT_TITLE.defaultText, skin).apply {
        color = Color(0.75f, 0.95f, 1f, 1f)
        setFontScale(1.25f)
        setAlignment(Align.left)
    }
    private val swampFortSubLbl = Label(LocTag.HUD_SWAMP_FORT_SUB.defaultText, skin).apply {
        color = Color(0.7f, 0.7f, 0.7f, 1f)
        setFontScale(0.95f)
        setAlignment(Align.left)
    }
    private val swampFortFlagLbl = Label(LocTag.HUD_SWAMP_FORT_FLAGS.defaultText, skin).apply {
        color = Color(1f, 0.9f, 0.5f, 1f)
        setFontScale(0.9f)
        setAlignment(Align.left)
    }
    /**
     * isTransform is on so the table can be scaled or rotated as a whole; it costs an extra batch
     * flush when drawn.
     */
    val swampFortHudTable = Table().apply {
        background = getDrawable("global/pzo_frame.9.png")
        pad(8f, 12f, 8f, 12f)
        isVisible = false
        isTransform = true
        add(swampFortTitleLbl).left().row()
        add(swampFortSubLbl).left().row()
        add(swampFortFlagLbl).left().row()
    }
    private val factoryFortTitleLbl = Label(LocTag.HUD_FACTORY_FORT_TITLE.defaultText, skin).apply {
        color = Color(0.75f, 0.95f, 1f, 1f)
        setFontScale(1.25f)
        setAlignment(Align.left)
    }
    private val factoryFortSubLbl = Label(LocTag.HUD_FACTORY_FORT_SUB.defaultText, skin).apply {
        color = Color(0.7f, 0.7f, 0.7f, 1f)
        setFontScale(0.95f)
        setAlignment(Align.left)
    }
    private val factoryFortFlagLbl = Label(LocTag.HUD_FACTORY_FORT_FLAGS.defaultText, skin).apply {
        color = Color(1f, 0.9f, 0.5f, 1f)
        setFontScale(0.9f)
        setAlignment(Align.left)
    }
    private val factoryFortHudTable = Table().apply {
        background = getDrawable("global/pzo_frame.9.png")
        pad(8f, 12f, 8f, 12f)
        isVisible = false
        isTransform = true
        add(factoryFortTitleLbl).left().row()
        add(factoryFortSubLbl).left().row()
        add(factoryFortFlagLbl).left().row()
    }
    private var touchpad: Touchpad? = null
    /**
     * Extra touch margin around the shoot button so near-miss presses still count.
     */
    private val SHOOT_BUTTON_HIT_MARGIN = 22f
    private val stashCastDurationDefault = 2.0f
    private val stashCastDurationLoot = 2.0f
    /**
     * Searching furniture takes 1.5 s, loot and default stashes 2 s; stashCastDuration holds
     * whichever applies to the current cast.
     */
    private val stashCastDurationFurniture = 1.5f
    private var stashCastDuration = stashCastDurationDefault


    /**
     * Progress runs from 0 to 1 in steps of 0.01, so the cast time is shown as a fraction of
     * stashCastDuration.
     */
    private val stashCastBar = ProgressBar(0f, 1f, 0.01f, false, skin).apply {
        color = Color(1f, 0.85f, 0.2f, 1f)
    }
    private val stashCastLabel = Label(LocTag.HUD_STASH_CAST.defaultText, skin).apply {
        color = Color(1f, 0.95f, 0.7f, 1f)
        setFontScale(0.9f)
        setAlignment(Align.center)
    }
    /**
     * Hidden until a stash cast starts. No transform keeps it cheap to draw, so it cannot be
     * scaled or rotated as a group.
     */
    private val stashCastWidget = Group().apply {
        isVisible = false
        isTransform = false
        addActor(stashCastBar)
        addActor(stashCastLabel)
    }

}
