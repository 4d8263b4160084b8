/*
 * Builds the in-game HUD on a Scene2D stage sized to a 1280×720 virtual screen, and each frame
 * turns player input and the shared GameState into HUD updates and hero commands. The constructor
 * creates every panel, overlay and dialog, parents them under one root group, and wires panel
 * buttons to hero actions. act() then runs a fixed per-frame pipeline: shooting and aim timers,
 * reload handling, stage ticking, tutorial and popup queues, ammo and weapon widgets, the death
 * overlay (which ends the frame early while dead), world-zone flags with the context action
 * button, and finally movement. Many fields, such as shootHeld, pcShootHeld, the hold accumulators
 * and the death timestamps, are shared across these steps, so their reset points must stay in
 * step. draw() and resize() are driven by the screen that owns this object; resize re-applies
 * scales and any saved custom layout.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3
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
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.viewport.FitViewport
import com.badlogic.gdx.utils.viewport.Viewport
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.connection.Connection
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.FactorySitesClient
import com.belvofen.pzocore.game.FortSitesClient
import com.belvofen.pzocore.game.FortTerritoryRules
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.HudShortStrings
import com.belvofen.pzocore.localization.LocaleJsonValue
import com.belvofen.pzocore.localization.UiStrings
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.ArtifactSignal
import com.belvofen.pzocore.mapobjects.SpawnerLootBox
import com.belvofen.pzocore.mapobjects.StashBox
import com.belvofen.pzocore.mapobjects.anomalies.Radiation
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.processors.ObjectDistanceProcessor
import com.belvofen.pzocore.quests.QuestProgressLines
import com.belvofen.pzocore.quests.RangerQuestsClient
import com.belvofen.pzocore.quests.StarterVillageQuestsClient
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.screens.UiEditorScreen
import com.belvofen.pzocore.ui.ClosableDialog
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
import com.belvofen.pzocore.ui.drawers.LevelBadgeDrawer
import com.belvofen.pzocore.ui.editor.UiAnchorSystem
import com.belvofen.pzocore.ui.editor.UiLayoutData
import com.belvofen.pzocore.ui.editor.UiLayoutJson
import com.belvofen.pzocore.ui.squad.SquadPanel
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.FactionUi
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.ItemWeight
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzocore.utils.MobileTextInputFix
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzocore.utils.NicknameColors
import com.belvofen.pzocore.utils.NightClock
import com.belvofen.pzocore.utils.PlayerLevel
import com.belvofen.pzocore.utils.SafeInternalTexture
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzocore.utils.SuperAdminNames
import com.belvofen.pzocore.utils.WeaponStatsUi
import com.belvofen.pzoprotocol.exchange.DismissExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.NewExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeRequestBin
import com.belvofen.pzoprotocol.faction.FactionInvitePlayerRequestBin
import com.belvofen.pzoprotocol.quests.EndQuestResponseBin
import com.belvofen.pzoprotocol.quests.QuestRepeatability
import com.belvofen.pzoprotocol.quests.RangerInspectCorpseResponseBin
import com.belvofen.pzoprotocol.quests.ShustriyLootResponseBin
import com.belvofen.pzoprotocol.rewards.BlessingPickResponseBin
import com.belvofen.pzoprotocol.rewards.DeadDecisionResponseBin
import com.belvofen.pzoprotocol.rewards.LevelRewardClaimResponseBin
import com.belvofen.pzoprotocol.squad.SquadInviteRequestBin
import com.belvofen.pzoprotocol.stash.OpenStashRequestBin
import com.belvofen.pzoprotocol.stash.OpenWorldStashRequestBin
import com.belvofen.pzoresources.combat.MovingFireDebuff
import com.belvofen.pzoresources.config.TestServerConfig
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.ConsumableCdRules
import com.belvofen.pzoresources.items.DetectorRange
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.combatDalnostrel
import com.belvofen.pzoresources.localization.GameLocale
import com.belvofen.pzoresources.world.PodvalEntranceCatalog
import com.belvofen.pzoresources.world.RespawnSafeZones
import com.belvofen.pzoresources.world.SafeZoneRects
import com.belvofen.pzoresources.world.StarterVillageCatalog
import com.belvofen.pzoresources.world.StarterVillageCraftCatalog
import com.belvofen.pzoresources.world.SvalkaMapCatalog
import com.belvofen.pzoresources.world.TutorialMapCatalog
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.ranges.coerceAtLeast
import ktx.scene2d.Scene2DSkin

/**
 * HUD and client-side input logic.
 */
class Hud(var skin: Skin, val gameState: GameState) {
    /**
     * Shared constants: the virtual screen size, fast-slot panel geometry, soft-aim tuning and
     * detector sound levels. The slot pitch (44), slot width (43) and left inset (2) are repeated
     * as literals in fastSlotRects and buildGlassSlotsTexture, so any change must be made in all
     * three places.
     */
    companion object {
        const val VIRTUAL_WIDTH = 1280f
        const val VIRTUAL_HEIGHT = 720f

        /**
         * Fast-slot geometry in logical panel pixels. Slot i starts at X0 + i·PITCH and is W wide,
         * which leaves a 1-pixel gap between neighbouring slots.
         */
        private const val FAST_SLOT_X0 = 2f
        private const val FAST_SLOT_PITCH = 44f
        private const val FAST_SLOT_W = 43f
        const val FAST_SLOTS_MIN = 4
        const val FAST_SLOTS_MAX = 6

        // Logical width of the fast-slot panel holding n slots (clamped to the allowed range).
        fun fastSlotPanelLogicalW(n: Int): Float {
            // The slot count is clamped to 4..6 first, so an out-of-range inventory value still
            // yields a valid panel width.
            val nn = n.coerceIn(FAST_SLOTS_MIN, FAST_SLOTS_MAX)
            val slotsRow = nn * FAST_SLOT_PITCH
            // Width = left inset + slot row + 10 gap + 34 MZA slot + 2 right margin. For 4 slots:
            // 2 + 176 + 10 + 34 + 2 = 224. For 6 slots: 2 + 264 + 46 = 312.
            return FAST_SLOT_X0 + slotsRow + 10f + 34f + 2f
        }

        /**
         * Fraction passed to lerpAngle on the non-joystick aim path; 0.06 moves the aim 6% of the
         * remaining angle toward the chosen target.
         */
        private const val SOFT_AIM_PULL = 0.06f

        /**
         * Largest perpendicular distance, in world units, that a candidate may lie from the
         * joystick aim ray and still be picked by considerPad. It also normalises the lateral term
         * of the pick score.
         */
        private const val SOFT_AIM_MAX_LATERAL = 1280f

        /**
         * Half-width of the joystick aim cone in radians, roughly ±53°. Targets outside the cone
         * are ignored, and the angle term of the score is divided by it.
         */
        private const val SOFT_AIM_MAX_ANGLE_RAD = 0.92f
        /**
         * Player.radiation must exceed this value before the anomaly detector's geiger sound is
         * considered at all.
         */
        const val GEIGER_RADIATION_THRESHOLD = 5f
        const val GEIGER_VOLUME = 0.15f

        /**
         * The radiometer warns when the hero is within this many world units of a radiation zone's
         * edge (centre distance minus radius), and plays at a higher volume than the geiger path.
         */
        const val RADIOMETER_VOLUME = 0.22f
        const val RADIOMETER_WARN_DIST_MAX = 30f

        /**
         * Returns the stack count when the item exists and its typeItem equals s, otherwise 0. A
         * null slot therefore adds nothing to a running total.
         */
        private fun heroItemCountAdd(s: String, impl: Impl?): Int =
            (impl?.takeIf { it.template.typeItem == s }?.count) ?: 0

        /**
         * Builds a localized button whose change event calls chooseRevive with medIdx. The revive
         * dialog passes 0 for three ordinary medkits, 1 for one army medkit and -1 for cancel.
         */
        private fun reviveButton(hud: Hud, dialog: ClosableDialog, target: Player, labelRaw: String, medIdx: Int): TextButton =
            TextButton(tr(labelRaw), hud.skin).also { btn ->
                btn.addListener(object : com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
                    override fun changed(event: ChangeEvent?, actor: com.badlogic.gdx.scenes.scene2d.Actor?) {
                        chooseRevive(dialog, hud, target, medIdx)
                    }
                })
            }

        /**
         * Hides the dialog first, so the dialog closes even on cancel. A negative index stops
         * there. Otherwise the revive request goes out through the hero with a
         * ReviveResponseCallback bound to this HUD.
         */
        internal fun chooseRevive(dialog: ClosableDialog, hud: Hud, target: Player, medIdx: Int) {
            dialog.hide()
            if (medIdx < 0) return
            val heroPlayer = hud.gameState.hero ?: return
            heroPlayer.revivePlayer(target.id, medIdx, ReviveResponseCallback(hud))
        }

        /**
         * Item type ids of the MZA device variants. setUpFastUseBlock checks them to show a count
         * label and the MZA hit area; updateMzaHud compares the same strings as literals.
         */
        private const val ITEM_MZA = "device_mza"
        private const val ITEM_MZA_1 = "device_mza_1"
        private const val ITEM_MZA_DONAT = "device_mza_donat"

        /** Логическая высота панели быстрых слотов */
        const val fastSlotLogicalH = 63f
        /**
         * fastSlotLogicalH (63) is also the pixmap height in buildGlassSlotsTexture and the
         * constant inside toSceneYTopBased, so these values must change together.
         */
        const val fastSlotBtnW = 44f
        const val fastSlotBlockGap = 10f

        /** Ширина слота МЗА */
        const val helpIconW = 34f
    }
    /**
     * Blessing state. blessingRoundIdActive > 0 means this HUD has claimed an offer round from
     * GameState. blessingRevealDone blocks further card picks once the server has answered.
     */
    private var blessingCloseBtn: TextButton? = null
    internal var blessingRevealDone = false
    internal var blessingRoundIdActive = 0
    /**
     * Reload-button hold state. Holding the button longer than reloadHoldThresholdSec opens the
     * ammo-type branch. The branch closes itself after reloadBranchAutoCloseSec, or on the frame
     * after a stack is chosen, through reloadBranchNeedsHide.
     */
    private var reloadBranchAutoCloseAcc = 0f
    private var reloadBranchNeedsHide = false
    private var reloadBranchOpen = false
    private var reloadHoldAcc = 0f
    private var reloadHoldHeld = false
    /**
     * Set when a reload was issued for an empty magazine, so act() does not request another reload
     * every frame while that one is pending. It is cleared once the active gun has bullets again.
     */
    private var reloadRequestedForEmptyMag = false
    /**
     * Remembers that fire was wanted when the empty-magazine reload started. When the reload ends,
     * act() restarts the hold only if this is set and the trigger is still down.
     */
    private var resumeFireAfterReload = false
    /**
     * False until the first shot of a hold is sent. While false, the fire loop uses the short
     * first-shot delay instead of the weapon's fire interval.
     */
    private var sentFirstShotThisHold = false
    /**
     * Effective "firing" flag. act() recomputes it every frame from the joystick and right-mouse
     * charge timers, so it is not a latched button state.
     */
    private var shootHeld = false
    private var shootHoldAcc = 0f
    private var shootHoldDuration = 0f
    /**
     * Seconds the shoot stick has been pushed to at least 82% of its radius. Any frame below that
     * resets it, and firing starts once it reaches 0.5 s.
     */
    private var shootJoyDisplaceAcc = 0f
    /**
     * Duration of the current stash-open cast, chosen per target in startStashOpenCast from the
     * default, loot and furniture values.
     */
    private var stashCastDuration = 2f
    /**
     * Progress bar for the stash-open cast, from 0 to 1 in 0.01 steps; act() sets its value to
     * accumulated time divided by stashCastDuration.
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
     * Container for the cast bar with its caption drawn over it. It is positioned and shown by
     * startStashOpenCast and hidden by cancelStashOpenCast.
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
    /**
     * Holds the anomaly-danger image and the emission notice image. It is also handed to
     * SkillsDialog and added to the root near the end of init.
     */
    private val allgroup = Group()
    val shortMessage = ShortMessage(skin)

    /**
     * Plain and green MZA textures. updateMzaHud alternates between them to blink the icon while
     * an artifact signal is present.
     */
    private val mzaTex = Texture(Gdx.files.internal("items/mza.png"))
    private val mzaTexGreen = Texture(Gdx.files.internal("items/mza_green.png"))
    /**
     * MZA status icon. setUpFastUseBlock re-adds it into the fast-slot group on every rebuild and
     * sizes it to the MZA slot.
     */
    private val mzaIcon = Image(mzaTex).apply {
        setSize(32f, 32f)
        isVisible = false
        touchable = Touchable.disabled
    }


    /**
     * UI viewport over the 1280×720 virtual screen from MobileUi; the stage below renders through
     * it, and resize updates it with a centred camera.
     */
    var viewport: Viewport = MobileUi.createUiViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT)
    /**
     * Root of every HUD widget. Keeping them under one group lets resize reset a single position
     * and scale, and lets the saved layout applier receive one parent.
     */
    private val uiRoot = Group().apply { setSize(VIRTUAL_WIDTH, VIRTUAL_HEIGHT) }
    /**
     * Stage that owns all HUD actors and receives input; init makes it the global input processor.
     */
    val stage: Stage = Stage(viewport)

    /**
     * 1×1 opaque white texture. PlayerHudLeftTop tints and stretches it for every flat bar, plate
     * and ring segment. The pixmap is disposed right after upload because the texture keeps its
     * own copy.
     */
    internal val white1x1Tex: Texture = run {
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.setColor(1f, 1f, 1f, 1f)
        pixmap.fill()
        val texture = Texture(pixmap)
        pixmap.dispose()
        texture
    }
    /**
     * Region over the white pixel, created on first use; the ring drawing rotates it to form arc
     * segments.
     */
    val white1x1Reg: TextureRegion by lazy { TextureRegion(white1x1Tex) }

    // Шумовая подложка полосы HP: светлый шум с тёмными круглыми пятнами
    private val hpGrimeTex: Texture = run {
        // Each pixel gets a grey shade in 0.55..0.80 and an alpha in 0.22..0.44, chosen at random,
        // so the texture differs on every run.
        val pixmap = Pixmap(128, 32, Pixmap.Format.RGBA8888)
        // With blending off, each drawPixel replaces the stored RGBA, so the dark discs below
        // overwrite the noise instead of being composited over it.
        pixmap.setBlending(Pixmap.Blending.None)
        for (y in 0 until pixmap.height) {
            for (x in 0 until pixmap.width) {
                val shade = MathUtils.random(0f, 0.25f) + 0.55f
                pixmap.setColor(shade, shade, shade, MathUtils.random(0f, 0.22f) + 0.22f)
                pixmap.drawPixel(x, y)
            }
        }
        // Stamps 35 discs, each with a radius of 5..16 pixels and an alpha of 0.20..0.45, at
        // random centres.
        repeat(35) {
            val centerX = MathUtils.random(0, pixmap.width - 1)
            val centerY = MathUtils.random(0, pixmap.height - 1)
            val radius = MathUtils.random(5, 16)
            pixmap.setColor(0f, 0f, 0f, MathUtils.random(0.2f, 0.45f))
            for (dy in -radius..radius) {
                for (dx in -radius..radius) {
                    val px = centerX + dx
                    val py = centerY + dy
                    // Pixels that fall off the 128×32 pixmap are skipped. The squared-distance
                    // test keeps only points inside the circle; for example, with radius 5 the
                    // offset (3,4) is kept (9+16 = 25 ≤ 25) and (4,4) is not.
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
        // Linear filtering smooths the noise when the texture is stretched.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        texture
    }
    /**
     * Custom-drawn top-left player panel; init adds it to the root and calls relayout before the
     * first frame.
     */
    private val playerHudLeftTop = PlayerHudLeftTop()
    /**
     * Chat window. Its nick-click handler searches the active remote controllers for a Player with
     * exactly that name. It opens the info window when one is found, and otherwise reports that
     * the player is not in view.
     */
    val chatDialog = ChatDialog(
        gameState = gameState,
        skin = skin,
        onWriteMessage = {
            gameState.hero?.writingMessage()
        },
        onNickClick = { nickName ->
            val target = gameState.remoteObjectProcessor.activeRemoteControllers.values
                .filterIsInstance<Player>()
                .firstOrNull { it.name == nickName }
            if (target != null) {
                // playerInfoDialog is declared further down. The lambda reads it only when a nick
                // is clicked, after construction has finished.
                playerInfoDialog.setWindow(target)
                playerInfoDialog.show(stage)
            } else {
                showMessage("Игрок «$nickName» не в зоне видимости")
            }
        }
    )
    /**
     * Inventory window; it receives this HUD so it can call back into it.
     */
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
    val worldStashDialog = StashDialog(skin, gameState)
    private val postalDialog = PostalDialog(gameState, skin, this)
    private val exchangeDialog = ExchangeDialog(gameState, skin, this)
    val synthesisDialog = SynthesisDialog(skin, gameState, this)
    val chargeDialog = ChargeDialog(skin, gameState, this)
    val chargeStubDialog = ChargeStubDialog(skin)
    val synthesisStubDialog = SynthesisStubDialog(skin)
    /**
     * The synthesis entry opens the real window on the "map-start" map or from hero level 18;
     * otherwise it shows a stub. Charging requires skill id 30 in the hero's skills and likewise
     * falls back to a stub.
     */
    val synthesisChoiceDialog = SynthesisChoiceDialog(
        skin,
        onSynthesize = {
            if (gameState.currentMapId == "map-start" || (gameState.hero?.level ?: 0) >= 18) {
                // With no hero, the level counts as 0, so the stub is shown outside "map-start".
                synthesisDialog.show(stage)
            } else {
                synthesisStubDialog.show(stage)
            }
        },
        onCharge = {
            if (gameState.hero?.skills?.contains(30) == true) {
                chargeDialog.show(stage)
            } else {
                chargeStubDialog.show(stage)
            }
        }
    )

    /**
     * Weapon modification tree window. It is closed on Escape and on death, but no visible
     * callback opens it; the workbench "modify" choice only shows a message.
     */
    private val workbenchModifyDialog = WeaponModifyTreeDialog(skin, gameState)
    internal val gearExchangeItemInfoDialog = GearExchangeItemInfoDialog(skin, gameState)
    private val gearExchangeDialog = GearExchangeDialog(skin, gameState, gearExchangeItemInfoDialog)
    private val injectorCraftDialog = InjectorCraftDialog(skin, gameState)
    /**
     * Workbench menu. "Modify" only shows a message, while gear exchange and injector craft open
     * their own windows.
     */
    private val workbenchChoiceDialog = WorkbenchChoiceDialog(
        skin,
        onModify = {
            showMessage(
                tr("Верстак закрыт: старые детали меняет Оружейник, 3 старых = 1 новая")
            )
        },
        onGearExchange = {
            gearExchangeDialog.show(stage)
        },
        onCraft = {
            injectorCraftDialog.show(stage)
        }
    )
    private val junkDismantleDialog = JunkDismantleDialog(skin, gameState)
    private val ammoRewardPickerDialog = AmmoRewardPickerDialog(skin, gameState)
    /**
     * The machine-tool menu has a single callback, which opens the junk dismantle window.
     */
    private val stanokChoiceDialog = StanokChoiceDialog(skin) {
        junkDismantleDialog.show(stage)
    }
    private val bonfireCookDialog = BonfireCookDialog(skin, gameState)
    private val terminalCodeDialog = TerminalCodeDialog(skin, gameState)
    internal val podvalEnterDialog = PodvalEnterDialog(skin)
    internal val vssBlueprintCraftDialog = VssBlueprintCraftDialog(skin, gameState)
    private val adminPanelDialog = AdminPanelDialog(gameState, skin, this)
    private val tournamentDialog = TournamentDialog(gameState, skin)
    /**
     * Incoming exchange-request popup. Both callbacks return false without sending anything when
     * no valid request id (> 0) is stored. Accept sends the id, and reject sends a dismiss request
     * without one.
     */
    private val exchangeRequestDialog = ExchangeRequestDialog(
        skin = skin,
        gameState = gameState,
        onSubmitButton = {
            val requestId = gameState.exchangeRequestId
            if (requestId <= 0) {
                // false reports to the dialog that nothing was sent.
                false
            } else {
                gameState.connection.send(SubmitExchangeRequestBin(requestId))
                true
            }
        },
        onRejectButton = {
            if (gameState.exchangeRequestId <= 0) {
                false
            } else {
                gameState.connection.send(DismissExchangeRequestBin())
                true
            }
        }
    )
    private val squadInviteDialog = SquadInviteDialog(skin, gameState)
    private val factionInviteDialog = FactionInviteDialog(skin, gameState)
    /**
     * Confirm dialog for leaving the squad. The squad panel installs a fresh result callback
     * before each show.
     */
    val squadLeaveConfirmDialog = ConfirmDialog(
        titleRu = "Выход из отряда",
        messageRu = "Действительно выйти из отряда?",
        skin = skin
    )
    private val squadKickConfirmDialog = ConfirmDialog(
        titleRu = "Исключить из отряда",
        messageRu = "Исключить этого игрока из отряда?",
        skin = skin
    )
    /**
     * Quest tracker shown on the left. init fills it with a title and a body label (both 210
     * wide), and refreshQuestTrackPanel controls its text and visibility.
     */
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
    /** Текст состояния квеста / подсказка цели. */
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
    /**
     * Last status text laid out in tutorialStatusPanel; the panel is re-packed and re-centred only
     * when the text changes.
     */
    private var tutorialStatusShown = ""
    
    private val questTrackBodyLabel = Label("", skin).apply {
        setFontScale(0.82f)
        setColor(Color(0.72f, 0.7f, 0.66f, 1f))
        setWrap(true)
    }
    /**
     * Squad member list. For a kick, one shared confirm dialog is reused: its callback, title and
     * first content Label are rewritten with the target's display name before each show.
     */
    private val squadPanel: SquadPanel = SquadPanel(
        skin = skin,
        gameState = gameState,
        onLeaveRequest = {
            squadLeaveConfirmDialog.setOnResult(SquadLeaveConfirmCallback(this))
            squadLeaveConfirmDialog.show(stage)
        },
        onKickRequest = { playerId, displayName ->
            squadKickConfirmDialog.setOnResult(SquadKickConfirmCallback(this, playerId))
            (squadKickConfirmDialog.titleLabel as Label).setText(tr("Исключить из отряда"))
            (squadKickConfirmDialog.contentTable.children.firstOrNull { it is Label } as? Label)?.setText(
                "Исключить игрока $displayName из отряда?"
            )
            squadKickConfirmDialog.show(stage)
        }
    )
    /**
     * Player info window. The exchange action clears the stored request id and pending flag before
     * sending a new request. Squad and faction invites send a request and show a short message.
     */
    val playerInfoDialog = PlayerInfoDialog(
        skin = skin,
        gameState = gameState,
        hud = this,
        onSuggestExchange = { playerId ->
            gameState.exchangeRequestId = -1
            gameState.exchangeRequestPending = false
            gameState.connection.send(NewExchangeRequestBin(playerId))
            showMessage("обмен: отправлено предложение")
        },
        onSuggestSquad = { playerId ->
            gameState.connection.send(SquadInviteRequestBin(playerId))
            showMessage("приглашение в отряд отправлено")
        },
        onSuggestFaction = { playerId ->
            gameState.connection.send(FactionInvitePlayerRequestBin(playerId))
            showMessage("приглашение в группировку отправлено")
        }
    )
    /**
     * Skills window; it receives allgroup and this HUD.
     */
    val skillsDialog = SkillsDialog(allgroup, gameState, skin, this)
    val pdaDialog = PdaDialog(gameState, skin, this)
    val mzaDialog = MzaDialog(gameState, skin, this)
    /**
     * Quest ids for the tutorial chain. act() shows the shooting hint when quest 100 first appears
     * and the looting hint when quest 101 is held.
     */
    private val tutorialQuestZombieId = 100
    private val tutorialQuestItemsId = 101
    private var tutorialDialog: MessageDialog? = null
    private var tutorialStarted = false
    /**
     * Step 2 waits for a talk with the "guide" NPC and then becomes 3. Steps only advance on the
     * tutorial map, and leaving that map resets the step to 0.
     */
    private var tutorialStep = 0 // 0: ждём движения, 1: ждём открытие инвентаря
    private var tutorialMoveAcc = 0f
    /**
     * Shown through showTutorial when the tutorial kill quest becomes active; it therefore appears
     * only while tutorial popups are enabled.
     */
    private val tutorialShootText =
        "Чтобы стрелять, нужны патроны и оружие в слоте оружия.\n" +
            "Счётчик патронов — справа сверху, рядом с кнопками инвентаря и ПДА.\n\n" +
            "Цель в радиусе ствола подбирается сама — смотри красный маркер над целью.\n\n" +
            "На телефоне ходьба и стрельба — разные зоны: слева внизу джойстик движения, справа внизу зона «Огонь».\n" +
            "Коснись «Огня» и отклони стик в сторону цели; примерно через 0,3 секунды с отклонённым стиком начнутся выстрелы (полоска на кнопке покажет готовность). Отпусти зону — прицел и огонь выключатся.\n\n" +
            "На ПК удерживай ПКМ — прицел и стрельба по направлению курсора.\n\n" +
            "Полная справка: ПДА → Справка → раздел «Стрельба»."
    /**
     * NPC conversation window. Each shop callback first hides the other shop windows that are on
     * stage, so only one trade-type window is open at a time. The stash callback records the NPC
     * as the personal-stash channel, locks the stash window's clicks, sends the open request with
     * priority and then shows the window.
     */
    val npcDialog = NpcDialog(
        skin = skin,
        hud = this,
        gameState = gameState,
        onOpenTrade = { traderId ->
            if (repaTradeDialog.stage != null) repaTradeDialog.hide()
            if (armorExchangeShopDialog.stage != null) armorExchangeShopDialog.hide()
            if (weaponExchangeShopDialog.stage != null) weaponExchangeShopDialog.hide()
            tradeDialog.traderId = traderId
            tradeDialog.show(stage)
        },
        onOpenStash = { npcId ->
            gameState.personalStashChannel = npcId
            gameState.lastOpenStashNpcId = npcId
            personalStashDialog.lockClicks()
            gameState.connection.sendPriority(OpenStashRequestBin(npcId))
            personalStashDialog.show(stage)
        },
        onOpenRepaTrade = { traderId ->
            if (tradeDialog.stage != null) tradeDialog.hide()
            if (armorExchangeShopDialog.stage != null) armorExchangeShopDialog.hide()
            if (weaponExchangeShopDialog.stage != null) weaponExchangeShopDialog.hide()
            repaTradeDialog.traderId = traderId
            repaTradeDialog.show(stage)
        },
        onOpenArmorExchange = { shopNpcType ->
            if (tradeDialog.stage != null) tradeDialog.hide()
            if (repaTradeDialog.stage != null) repaTradeDialog.hide()
            if (weaponExchangeShopDialog.stage != null) weaponExchangeShopDialog.hide()
            armorExchangeShopDialog.locationNpcType = shopNpcType
            armorExchangeShopDialog.show(stage)
        },
        onOpenWeaponExchange = { shopNpcType ->
            if (tradeDialog.stage != null) tradeDialog.hide()
            if (repaTradeDialog.stage != null) repaTradeDialog.hide()
            if (armorExchangeShopDialog.stage != null) armorExchangeShopDialog.hide()
            weaponExchangeShopDialog.locationNpcType = shopNpcType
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
            barmanGoodsDialog.traderId = gameState.hero?.targetDialogMapObject?.id ?: -1
            barmanGoodsDialog.show(stage)
        },
        onOpenBarStashUpgrade = {
            barStashUpgradeDialog.show(stage)
        }
    )
    /**
     * Popup area fed from gameState.hudPopups in act (experience, achievements, stash events and
     * similar).
     */
    val newItemMessage = NewItemMessage(skin)
    /**
     * Feed of world-event toasts; act() positions it against the quest panel and enqueues
     * WorldToast popups into it.
     */
    private val worldFeedToast = WorldFeedToastLayer(skin)
    /**
     * The emission notice reuses priv's drawable. showMessageAboutVibros swaps between it and
     * privskill.
     */
    private val priv = Image(Texture(Gdx.files.internal("privibros.png")))
    private val privibros = Image(priv.drawable).apply {
        setPosition(650f, 150f)
        isVisible = false
    }
    private var privskill = Image(Texture(Gdx.files.internal("privibrosskil.png")))
    /**
     * Anomaly-danger picture at fixed HUD coordinates, hidden by default and kept in allgroup.
     */
    private val imganom = Image(Texture(Gdx.files.internal("anomalydanger.png"))).apply {
        setPosition(758f, 258f) // Координаты на экране HUD
        isVisible = false
    }
    /**
     * Becomes true once the new-items listener has been attached to the hero. The per-frame actor
     * keeps trying until a hero exists.
     */
    private var newItemsHooked = false
    /**
     * Built on first access. init adds it to the root, so construction happens there, and
     * buildDeathOverlay also fills the death widget fields.
     */
    private val deathOverlay: Table by lazy { buildDeathOverlay() }



    /**
     * Last downed player announced by maybeShowReviveHint; a different target bypasses the
     * 15-second repeat limit.
     */
    private var lastReviveHintTargetId = -1
    private val blessingOverlay: Table by lazy { buildBlessingOverlay() }
    private var blessingCards: List<TextButton> = emptyList()
    /**
     * Seconds the reload button must be held before the ammo-type branch opens instead of a quick
     * reload.
     */
    private val reloadHoldThresholdSec = 0.8f
    /**
     * Delay before the first shot of a hold: 0.22 s for sniper weapons and 0.03 s otherwise. Later
     * shots use the weapon's effective fire interval.
     */
    private val SNIPER_FIRST_SHOT_DELAY_SEC = 0.22f
    private val FIRST_SHOT_DELAY_SEC = 0.03f
    private val MIN_HOLD_FOR_AUTO_FIRE = 0.2f
    /**
     * An open ammo branch closes by itself after this many seconds.
     */
    private val reloadBranchAutoCloseSec = 4.0f


    /**
     * Minimap container whose draw clips its children to the inner map square. The pad is (180 −
     * 163) / 2 = 8.5.
     */
    private val miniMapGroup = object : Group() {
        override fun draw(batch: Batch?, parentAlpha: Float) {
            val pad = (miniMapFrameSize - miniMapInnerSize) / 2f

            // Drawing is skipped when no batch is supplied.
            if (batch == null) {
                return
            }
            // Flushing before clipBegin keeps earlier batched sprites out of the scissor area.
            // Flushing again before clipEnd makes the children render while the clip is still
            // active.
            batch.flush()
            if (clipBegin(x + pad, y + pad, miniMapInnerSize, miniMapInnerSize)) {
                super.draw(batch, parentAlpha)
                batch.flush()
                clipEnd()
            }
        }
    }
    /**
     * Minimap layers; setupMiniMapHud stacks them as map image, fog, hero marker and then the
     * frame on top.
     */
    private val miniMapFrame = Image(Texture(Gdx.files.internal("ui/mapfon.png")))
    private val miniMapImage = Image().apply { isVisible = false }
    private val miniMapFog = Image().apply { isVisible = false }
    private val miniHeroIcon = Image(Texture(Gdx.files.internal("pda/pxy.png"))).apply {
        isVisible = false
        setSize(9f, 9f)
        color = Color(0.85f, 0.85f, 0.85f, 0.85f)
    }
    /** История чата (свои и от других), по очереди */
    private val chatHistory = ArrayList<ChatHistoryMessage>(15)
    /**
     * Upper limit for chatHistory; pushChatHistory drops the oldest entries past it.
     */
    private val chatHistoryMaxItems = 15


    /**
     * Day/night label. updateGameTimeLabel changes its text only when the phase flips.
     */
    private val gameTimeLabel = Label("${tr("День")}", skin).apply {
        setFontScale(0.85f)
        color = Color(0.9f, 0.9f, 0.85f, 0.92f)
        setAlignment(Align.center)
    }
    private val ammoHudGray = Color(0.72f, 0.72f, 0.72f, 1f)

    /**
     * Optional rifle icon for the ammo readout. It stays null if loading throws, in which case
     * act() uses the weapon's own image.
     */
    private val ammoRifleIconTex: Texture? = try {
        Texture(Gdx.files.internal("ui/icon_hud_rifle.png")).apply {
            setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        }
    } catch (e: Exception) {
        null
    }
    /**
     * Ammo icon next to the bullet counter. Its drawable is replaced every frame in act while a
     * gun is active.
     */
    private val ammoIconBottom = Image().apply {
        setSize(32f, 24f)
        setScaling(Scaling.fit)
        drawable = ammoRifleIconTex?.let { TextureRegionDrawable(TextureRegion(it)) }
    }

    /**
     * Row of coloured labels rebuilt from scratch by refreshAmmoHudText.
     */
    private val ammoTextRow = Table(skin)
    /**
     * Bullet count seen on the previous frame; −1 means no sample. A drop from a real sample
     * triggers the shot pulse on the right panel.
     */
    private var lastGunBullets = -1

    /**
     * Ammo readout attached to the top-right panel. Clicking it cycles to the next ammo stack for
     * the equipped gun.
     */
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
     * Outer frame size and inner map size of the minimap; their difference sets the 8.5 inset used
     * for clipping and layout.
     */
    private val miniMapFrameSize = 180f  // размер рамки
    private val miniMapInnerSize = 163f  // размер карты
    /**
     * Only miniMapZoomIn and miniMapZoomOut change this, keeping it within 1.2..8.
     */
    private var miniMapZoom = 5f  // коэффициент увеличения локальной карты

    // --- Fast use pad: фон слотов как группа, кнопки поверх ---
    private val fastSlotEquipIds = ArrayList<Int>(FAST_SLOTS_MAX)
    /**
     * Starts at 4, matching the default slot count of the initial glass texture, so the first
     * rebuild with 4 slots does not recreate it.
     */
    private var fastSlotCount: Int = 4
    /**
     * Logical panel width for the current slot count, used to scale slot rects to the group's
     * actual size.
     */
    private var fastSlotLogicalW = fastSlotPanelLogicalW(FAST_SLOTS_MIN)
    /**
     * Background texture for the current slot count. setUpFastUseBlock replaces it when the count
     * changes and disposes the old one.
     */
    private var fastSlotsTex: Texture = buildGlassSlotsTexture()
    internal val fastSlotTimerLayout = GlyphLayout()
    /**
     * Background image of the slot panel; its drawable is swapped when the texture is rebuilt.
     */
    private val fastSlotsBg = Image(fastSlotsTex)
    /**
     * Logical-size group that holds the slot background, icons, overlays and hit actors. init
     * scales it by MobileUi.fastSlotsScale.
     */
    private val fastUseGroup = Group().apply { setSize(fastSlotLogicalW, fastSlotLogicalH) }
    private val fastUseParentTable = Table().apply {
        // Контейнер для позиционирования внизу по центру экрана.
        // touchable=childrenOnly: таблица НЕ перехватывает клики напрямую,
        // но её дочерние элементы (кнопки слотов) остаются интерактивными.
        setFillParent(true)
        touchable = Touchable.childrenOnly
        // Runs during construction; it returns at once if the hero does not exist yet, and
        // act-driven calls rebuild the slots later.
        setUpFastUseBlock()
        add(fastUseGroup).pad(20f).expand().fill(false, false).bottom()
    }

    /**
     * Bottom-right control panel. The callbacks are positional: shoot press, shoot release, quick
     * reload, pick up, dialog, sit, bolt, run toggle, run hold, synthesis/revive, workbench,
     * machine tool, cook, terminal, eternal fire, corpse, basement, weapon swap, reload press,
     * reload release, branch pick and ammo cycle.
     */
    val rightDownButtons = RightDownPanel(
        skin,
        onShootDown@{
            if (isHeroDeadClient()) return@onShootDown
            val hero = gameState.hero ?: return@onShootDown
            val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            // Every press starts a new hold: the charge timers, the first-shot flag and the
            // empty-magazine reload flag are cleared, so firing begins only after act() sees the
            // stick charged again.
            shootHeld = false
            shootJoyDisplaceAcc = 0f
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
            reloadRequestedForEmptyMag = false
            // The Attack pose is set only from states that are not already combat, weapon-switch
            // or movement states, so pressing fire while walking does not interrupt the walk
            // animation.
            if (hero.inventory.activeGun != null && player != null &&
                player.currentState !is Player.State.Dead &&
                player.currentState !is Player.State.Attack &&
                player.currentState !is Player.State.Shoot &&
                player.currentState !is Player.State.SwitchingWeapon &&
                player.currentState !is Player.State.Walk &&
                player.currentState !is Player.State.Run
            ) {
                player.setState(Player.State.Attack)
            }
            val activeGun = hero.inventory.activeGun
            // Pressing fire with an empty magazine and spare ammo starts a reload at once, unless
            // one is already running.
            if (activeGun != null && activeGun.bullets <= 0 && hero.hasAmmoForEquippedGun() &&
                player?.currentState !is Player.State.Reloading
            ) {
                hero.reload()
            }
        },
        {
            // Shoot release: clears all hold timers and the resume-after-reload flag, then drops
            // an Attack or Shoot pose back to IDLE.
            shootJoyDisplaceAcc = 0f
            shootHeld = false
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
            resumeFireAfterReload = false
            if (gameState.hero?.inventory?.activeGun != null) {
                val player = gameState.hero
                    ?.let { hero -> gameState.remoteObjectProcessor.getObject(hero.playerId) } as? Player
                // Only combat poses are reset, so releasing fire never cancels a reload or a death
                // state.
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
            // Containers (stash boxes and spawner loot boxes) start a timed open cast; any other
            // targeted object is picked up at once with the take sound.
            if (isHeroDeadClient()) return@onPickUp
            val hero = gameState.hero ?: return@onPickUp
            val targetItemId = hero.targetItemId
            if (targetItemId != null) {
                val obj = gameState.remoteObjectProcessor.getObject(targetItemId)
                if (obj !is StashBox && obj !is SpawnerLootBox) {
                    hero.upItem()
                    Sounds.playTake()
                } else {
                    // The cast is validated each frame in act; it cancels on distance, on death or
                    // on leaving an allowed state.
                    startStashOpenCast((obj as MapObject).id)
                }
            }
        },
        onDialog@{
            // The dialog button acts on the current dialog target. For another player, a downed
            // one waiting for help gets the revive dialog and anyone else gets the info window;
            // the hero's own player is ignored.
            if (isHeroDeadClient()) return@onDialog
            val hero = gameState.hero ?: return@onDialog
            val target = hero.targetDialogMapObject ?: return@onDialog
            if (target is Player) {
                if (target.id != hero.playerId) {
                    if (target.currentState is Player.State.Dead && target.waitingForHelp) {
                        showReviveConfirmDialog(target)
                    } else {
                        playerInfoDialog.setWindow(target)
                        playerInfoDialog.show(stage)
                    }
                }
                return@onDialog
            }
            // Objects without a dialog id do nothing.
            val dialogId = target.dialogId ?: return@onDialog
            npcDialog.openDialog(dialogId)
            npcDialog.show(stage)
            // Talking to the guide at tutorial step 2 advances the tutorial to its final step.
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
            // Sitting, dropping a bolt and the run toggle are all ignored while the hero is dead
            // on the client.
            if (!isHeroDeadClient()) gameState.hero?.sit()
        },
        {
            if (!isHeroDeadClient()) gameState.hero?.dropBolt()
        },
        {
            if (!isHeroDeadClient()) gameState.hero?.toggleRunFromUi()
        },
        { held ->
            if (!isHeroDeadClient()) gameState.hero?.setUiRunHeld(held)
        },
        onSynthesis@{
            // act() puts the action button into its Synthesis state when the dialog target is a
            // dead player, so this handler checks that case first and offers revive or player info
            // before opening the synthesis menu.
            if (isHeroDeadClient()) return@onSynthesis
            val hero = gameState.hero ?: return@onSynthesis
            val player = hero.targetDialogMapObject as? Player
            if (player != null && player.id != hero.playerId && player.currentState is Player.State.Dead) {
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
            // Same dead-player check as the synthesis handler, then the workbench menu.
            if (isHeroDeadClient()) return@onWorkbench
            val hero = gameState.hero ?: return@onWorkbench
            val player = hero.targetDialogMapObject as? Player
            if (player != null && player.id != hero.playerId && player.currentState is Player.State.Dead) {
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
            // Machine-tool menu, ignored while dead.
            if (!isHeroDeadClient()) stanokChoiceDialog.show(stage)
        },
        onCook@{
            if (isHeroDeadClient()) return@onCook
            // The cook window is bound to the targeted bonfire's id before it is shown.
            val bonfire = gameState.hero?.targetBonfireCook ?: return@onCook
            bonfireCookDialog.openFor(bonfire.id)
            bonfireCookDialog.show(stage)
        },
        onTerminal@{
            if (isHeroDeadClient()) return@onTerminal
            // The terminal window is bound to the targeted terminal's id and then shown through
            // its own showAt.
            val terminal = gameState.hero?.targetTerminal ?: return@onTerminal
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
            // The branch is hidden on the next act through the deferred flag rather than from
            // inside the panel's own callback; reloadBranchOpen is cleared first so the release
            // handler does not also quick-reload.
            reloadBranchNeedsHide = true
            if (!isHeroDeadClient()) gameState.hero?.reloadWithAmmoStack(itemId)
        },
        { cycleEquippedAmmoType() }
    )
    /**
     * Top-right button panel. Each handler is ignored while the hero is dead.
     */
    val rightTopButtons = RightTopPanel(
        skin,
        gameState,
        onChatClick = {
            if (!isHeroDeadClient()) {
                // The chat button toggles the window: it hides it when on stage and shows it
                // otherwise.
                if (chatDialog.stage != null) chatDialog.hide() else chatDialog.show(stage)
            }
        },
        onInventoryClick = {
            if (!isHeroDeadClient()) {
                inventory.show(stage)

                // Opening the inventory at tutorial step 1 advances to step 2 and shows the next
                // hint.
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
        onSkillsClick = {
            if (!isHeroDeadClient()) skillsDialog.show(stage)
        },
        onPostalClick = {
            if (!isHeroDeadClient()) {
                // Opening mail from this button suppresses further mail blinking until GameState
                // clears the flag.
                gameState.suppressPostalHudBlink = true
                pdaDialog.showMailTab(stage)
            }
        },
        onPdaClick = {
            if (!isHeroDeadClient()) pdaDialog.show(stage)
        },
        onBlessingClick = {
            if (!isHeroDeadClient()) {
                // A pending round id in GameState is moved into blessingRoundIdActive and zeroed
                // there, so each offer is claimed once. Later clicks reopen the same round.
                if (blessingRoundIdActive <= 0 && gameState.blessingOfferRoundId > 0) {
                    blessingRoundIdActive = gameState.blessingOfferRoundId
                    gameState.blessingOfferRoundId = 0
                }
                // Reopening always resets the cards to hidden and hides the close button, even if
                // a result was shown before.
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
        onBattlePassClick = {
            if (!isHeroDeadClient()) {
                // The battle-pass view is reached through the PDA. If the PDA was closed, it is
                // shown just long enough to open the battle pass and then hidden again.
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
        onAdminClick = {
            if (!isHeroDeadClient()) {
                // Resolves the hero's player name. The admin window opens only when
                // SuperAdminNames allows that name on the current server host.
                val name = gameState.hero?.playerId
                    ?.let { id -> gameState.remoteObjectProcessor.getObject(id) }
                    ?.let { obj -> (obj as? Player)?.name }
                if (name != null && SuperAdminNames.canOpenAdminPanel(
                        name,
                        Connection.serverHost()
                    )
                ) {
                    adminPanelDialog.show(stage)
                }
            }
        },
        onTournamentClick = {
            if (!isHeroDeadClient()) tournamentDialog.show(stage)
        }
    )

    private val downPanel = DownLeftPanel(skin, gameState)

    /**
     * Smoothed joystick vector plus the last direction sent; rad == null means the hero has been
     * told to stay.
     */
    private var lastState: JoystickState = JoystickState(null, 0f, 0f)

    private val swampFortTitleLbl = Label("", skin).apply { color = Color(0.92f, 0.9f, 0.82f, 1f); setFontScale(0.74f) }
    private val swampFortSubLbl = Label("", skin).apply { color = Color(0.85f, 0.83f, 0.78f, 1f); setFontScale(0.66f) }
    private val swampFortFlagLbl = Label("", skin).apply { setFontScale(0.68f) }
    /**
     * Fort capture panel for the swamp-style maps, filled and placed by updateSwampFortHud.
     */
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
    /**
     * Separate panel for the factory base; only one of the two fort panels is visible at a time.
     */
    private val factoryFortHudTable = Table(skin).apply {
        isVisible = false
        defaults().left()
        add(factoryFortTitleLbl).row()
        add(factoryFortSubLbl).padTop(2f).row()
        add(factoryFortFlagLbl).padTop(4f).row()
        pack()
    }

    /**
     * Movement stick, created in init as a RelativeTouchpad and hidden on desktop.
     */
    var touchpad: Touchpad? = null
    /**
     * Locked after the server accepts a death decision. It disables both death buttons and blocks
     * auto-respawn; act() unlocks it if no waiting-for-help state arrives within 5 s.
     */
    internal var deathChoiceLocked: Boolean = false
    internal var deathChoiceLockedAtMs: Long = 0L
    // ── MZA device artifact-signal blink ─────────────────────────────────────
    private var mzaBlinkT = 0f
    /**
     * Current on/off phase of the MZA blink; toggled every 0.25 s by updateMzaHud.
     */
    private var mzaBlinkOn = false
    /**
     * Stash cast state: whether a cast runs, which object it targets and how many seconds have
     * accumulated.
     */
    private var stashCastActive: kotlin.Boolean = false
    private var stashCastTargetId: Int = 0
    private var stashCastAcc: Float = 0f
    /**
     * Client-side start of the current death, used as the countdown base when the server gives no
     * respawn time.
     */
    private var deathStartedAtMs: Long = 0L
    /**
     * Time at which an idle auto-respawn will be requested; 0 means not scheduled.
     */
    private var deathIdleAutoRespawnAtMs: Long = 0L
    /**
     * Prevents a second auto-respawn request until the first has been answered or rescheduled.
     */
    private var deathAutoRespawnRequested: Boolean = false
    /**
     * Detects the alive-to-dead transition so the death timers reset once per death.
     */
    private var deadLastFrame = false
    /**
     * Widgets created by buildDeathOverlay and updated every dead frame in act.
     */
    private var deathCountdownLabel: Label? = null
    private var deathCountdownRing: Actor? = null
    private var deathRespawnBtn: TextButton? = null
    internal var deathTitleLabel: Label? = null
    private var deathWaitHelpBtn: TextButton? = null
    /**
     * Start of the local 30-second countdown shown while the server reports waiting for help; 0
     * when not waiting.
     */
    internal var deathWaitHelpStartedAtMs: Long = 0L
    /**
     * Time of the last revive hint, used with lastReviveHintTargetId to limit repeats.
     */
    private var lastReviveHintAtMs: Long = 0L
    /** Кулдаун подсказки о запрете стрельбы в безопасной зоне. */
    private var lastSafeZoneShootHintMs: Long = 0L
    // запрос осмотра останков уже отправлен, ждём ответа сервера
    private var egerCorpseInspectInFlight = false
    /**
     * Guards against sending a second loot request for the Shustriy corpse before the first one is
     * answered.
     */
    private var shustriyLootInFlight = false
    /**
     * Whether the hero was inside the starter PvE zone on the last frame; enter and leave messages
     * fire only on changes.
     */
    private var wasInStarterPveZone = false
    /**
     * Time the hero's player entered the Reloading state, or 0 outside it. Movement code treats a
     * reload lasting 6 s or more as no longer blocking.
     */
    private var reloadStateEnterMs: Long = 0L
    private var tutorialGunIdAtQuestStart: Int? = null
    /**
     * Set once per zone entry so the group-visit completion for quest 510 is requested only once.
     * It is reset on some server errors and when the quest is gone.
     */
    internal var egerGroupVisitTriggered: Boolean = false
    /**
     * False until the first frame on the starter map, when the PvE flag is seeded without a leave
     * message.
     */
    private var starterPveStateInitialized = false
    /**
     * Reloading state on the previous frame, used to detect the end of a reload.
     */
    private var wasReloadingLastFrame = false
    /**
     * Last joystick aim angle, used as a fallback when the stick reports no angle this frame.
     */
    private var lastShootPadAimRad: Float? = null
    /**
     * Target picked by the most recent aim update; cleared when aiming stops or no gun is
     * equipped.
     */
    private var softAimLockedTargetId: Int? = null
    /**
     * ПКМ: подтверждение старта прицеливания. Если ПКМ удержана дольше 0.5 сек — выстрел по текущей цели.
     * При коротком нажатии — только прицеливание, без выстрела.
     */
    private var pcShootHeld = false
    /**
     * Seconds the right mouse button has been held; firing starts at 0.5 s.
     */
    private var pcAimHoldAcc = 0f
    /**
     * Ensures stay() is sent only once when the hero aims without a movement intent.
     */
    private var moveSuppressedByAim = false
    /**
     * True while keyboard movement is in progress, so releasing all keys or opening chat sends a
     * single stay().
     */
    private var wasKeyboardMoving = false
    /**
     * Time since the last move packet. Keyboard and joystick share it, and both send at most every
     * 1/30 s.
     */
    private var netSendAcc = 0f
    private var lastSentRad: Float? = null
    /**
     * Night state after the last evaluation; null before the first one. It selects the hysteresis
     * threshold when no world state is available.
     */
    private var hudDayNightIsNight: Boolean? = null
    private var lastDayNightText: String? = null
    /**
     * Current emission warning; a new warning hides the previous one first.
     */
    private var emissionWarningDialog: MessageDialog? = null
    private var tutorialPopupsEnabled: Boolean = false
    private var tutorialShootHintShown = false
    private var tutorialWaitGunEquipAfterQuest = false
    private var tutorialItemsHintShown = false
    private var tutorialQuestWasActive = false
    /**
     * Position in the ammo stack list for the cycle action; reset to 0 when no gun is active.
     */
    private var hudAmmoCycleIndex = 0
    /**
     * Seconds the stick has rested inside the deadzone; at 0.5 s stay() is re-sent.
     */
    private var idleSendAcc = 0f
    // Кэш миникарты (чтобы не пересоздавать Texture каждый тик)
    private var miniMapFullDrawable: TextureRegionDrawable? = null
    /**
     * Fog overlay texture, built once on the first minimap setup.
     */
    private var fogTexture: Texture? = null

    /**
     * Actors are added to uiRoot in draw order, so later ones render above and receive hits first.
     * The death overlay is added last, above everything else in the root.
     */
    init {
        // Replaces any earlier global input processor with this stage.
        Gdx.input.inputProcessor = stage
        stage.addActor(uiRoot)
        uiRoot.addActor(playerHudLeftTop)
        playerHudLeftTop.relayout()
        allgroup.addActor(imganom)
        allgroup.addActor(privibros)
        rightTopButtons.attachTimeLabel(gameTimeLabel)
        rightTopButtons.attachWeaponAmmoTable(ammoGroupBottom)
        uiRoot.addActor(rightTopButtons)
        // Reports the safe maximum scale computed from both right panels before the scale getters
        // below are read; resize repeats this.
        refreshHudScaleCap()
        rightTopButtons.apply {
            setTransform(true)
            setOrigin(Align.topRight)
            setScale(MobileUi.topRightHudScale())
        }

        // childrenOnly lets touches on empty parts of the panel pass through while its buttons
        // still respond.
        rightDownButtons.touchable = Touchable.childrenOnly
        rightDownButtons.isTransform = true
        rightDownButtons.setOrigin(Align.bottomRight)
        rightDownButtons.setScale(MobileUi.rightHudScale())
        uiRoot.addActor(rightDownButtons)
        // Отключаем кликовый звук на кнопках панели
        rightDownButtons.name = "no_click_sound"

        // The movement stick covers a 520×360 area at the bottom-left, scaled with the right HUD.
        // Its background is removed and it is drawn at 62% opacity.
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
            // Disabling touch as well as hiding keeps the hidden controls out of hit tests on
            // desktop.
            touchpad?.isVisible = false
            touchpad?.touchable = Touchable.disabled
            rightDownButtons.isVisible = false
            rightDownButtons.touchable = Touchable.disabled
        }
        setupMiniMapHud()
        // The minimap scales around its top-left corner (0, 180) so it stays anchored to the top
        // edge.
        miniMapGroup.apply {
            isTransform = true
            setOrigin(0f, 180f)
            setScale(MobileUi.minimapScale())
        }
        updateGameTimeLabel()
        uiRoot.addActor(allgroup)
        // Squad panel at a fixed spot on the left side, shown only while the squad has members.
        squadPanel.setPosition(12f, 488f)
        uiRoot.addActor(squadPanel)
        // The quest tracker is rebuilt here once; later refreshes only change the label texts.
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
        // This invisible actor's act runs inside stage.act every frame. It attaches the new-items
        // listener once a hero exists, updates the MZA icon and detector sounds, refreshes the
        // chat blink, and clears tutorial state whenever the map is not the tutorial map.
        uiRoot.addActor(object : Actor() {
            override fun act(dt: Float) {
                super.act(dt)
                if (!newItemsHooked) {
                    gameState.hero?.let { hero ->
                        hero.onNewItemsListener(HudItemDiffListener(this@Hud))
                        newItemsHooked = true
                    }
                }
                updateMzaHud(dt)
                updateRadiationDetectors(dt)
                rightTopButtons.setChatBlink(gameState.hasAnyUnreadChat())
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
                // Enter opens chat on key release when the hero is alive and chat is closed.
                // Returning false lets other listeners see the key too.
                if (keycode == Input.Keys.ENTER && !isHeroDeadClient() && chatDialog.stage == null) {
                    chatDialog.show(stage)

                }
                return false
            }
        })

        // На тестовом сервере в левом верхнем углу показывается пинг
        if (TestServerConfig.isTestServerHost(Connection.serverHost())) {
            // On a test host a yellow ping label is added straight to the stage. A forever action
            // refreshes its text and re-anchors it 4 pixels below the top every frame.
            val pingLabel = Label("", skin).apply {
                setFontScale(0.7f); setColor(Color.YELLOW); touchable = Touchable.disabled
                setPosition(8f, this@Hud.stage.height - 22f)
                addAction(Actions.forever(Actions.run {
                    setText("ping=${gameState.connection.getPing()}")
                    pack()
                    setPosition(8f, this@Hud.stage.height - height - 4f)
                }))
            }
            stage.addActor(pingLabel)
        }
        // The capture listener sees each touch before the hit actor does. It plays the click sound
        // for buttons outside the right-hand controls and the movement stick, and returns false so
        // the touch continues normally.
        stage.addCaptureListener(object : InputListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                val hit = stage.hit(x, y, true) ?: return false
                // Walks up the parent chain to test whether actor lies inside ancestor.
                fun isUnder(actor: Actor?, ancestor: Actor?): Boolean {
                    if (ancestor == null) return false
                    var a = actor
                    while (a != null) { if (a === ancestor) return true; a = a.parent }
                    return false
                }
                if (isUnder(hit, rightDownButtons) || (touchpad != null && isUnder(hit, touchpad))) return false
                if (hit is Button) Sounds.playClick()
                return false
            }
        })
        // Quest titles are localized, so the tracker is rebuilt when the game locale changes.
        GameLocale.addListener { refreshQuestTrackPanel() }
    }

    private val SHOOT_BUTTON_HIT_MARGIN = 20f
    /**
     * Cast durations in seconds: 2 for plain stashes, 0.7 for loot boxes of visual style 1 or 2,
     * and 2.5 for furniture.
     */
    private var stashCastDurationDefault = 2f
    private var stashCastDurationLoot = 0.7f
    private var stashCastDurationFurniture = 0.5f + 2f

    /**
     * Opens the ammo reward picker for the given variant on this stage.
     */
    fun openAmmoRewardPicker(variant: String) {
        ammoRewardPickerDialog.openFor(stage, variant)
    }

    private fun isTutorialMap() = gameState.currentMapId == "map-battle-3"

    /**
     * The starter PvE check uses only the y coordinate.
     */
    private fun isClientStarterPveZone(mapId: String, py: Float) =
        StarterVillageCatalog.isInPveZone(mapId, py)

    /**
     * A respawn safe zone counts unless fort/factory bonfire rules suppress it at that spot.
     * Otherwise the fixed safe rectangles for the map decide.
     */
    private fun isClientSafeZone(mapId: String, px: Float, py: Float): Boolean =
        if (RespawnSafeZones.contains(mapId, px, py) &&
            !FortTerritoryRules.isFortOrFactoryBonfireSafeSuppressed(gameState, px, py)
        ) {
            true
        } else {
            SafeZoneRects.contains(mapId, px, py)
        }

    private fun isClientSynthesisZone(mapId: String, pl: Player): Boolean {
        // The bounding box is a cheap pre-check before the exact 50-unit radius test around
        // (15505, 482) on "map". For example, (15520, 470) is about 19 units away and inside.
        if (mapId == "map" && pl.x in 15300f..15850f && pl.y in 130f..511f) {
            val dist = Math.hypot((pl.x - 15505f).toDouble(), (pl.y - 482f).toDouble()).toFloat()
            if (dist <= 50f) return true
        }
        // Otherwise the synthesis spots in the Svalka and starter-village catalogs are checked.
        if (SvalkaMapCatalog.isAtSynthesis(mapId, pl.x, pl.y)) return true
        if (StarterVillageCraftCatalog.isAtElevatorSynthesis(mapId, pl.x, pl.y)) return true
        return false
    }

    /**
     * Sets inWorkbenchZone and the world position of the hint marker. The tutorial-map check only
     * moves the hint; the zone flag comes from the legacy point and the two catalogs.
     */
    private fun refreshWorkbenchZone(pl: Player?) {
        if (pl == null) {
            gameState.inWorkbenchZone = false
            return
        }
        val mapId = gameState.currentMapId
        // Fixed workbench point on "map", with a 50-unit radius.
        val legacy = mapId == "map" &&
            Math.hypot((pl.x - 8270f).toDouble(), (pl.y - 7490f).toDouble()).toFloat() <= 50f
        val fromVil = StarterVillageCraftCatalog.isAtWorkbench(mapId, pl.x, pl.y)
        val fromSv = SvalkaMapCatalog.isAtWorkbench(mapId, pl.x, pl.y)
        gameState.inWorkbenchZone = legacy || fromVil || fromSv
        if (legacy) {
            gameState.workbenchHintWorldX = 8270f
            gameState.workbenchHintWorldY = 7490f
        } else if (TutorialMapCatalog.isAtWorkbench(mapId, pl.x, pl.y)) {
            gameState.workbenchHintWorldX = 1572f
            gameState.workbenchHintWorldY = 1540f
        } else if (fromVil) {
            gameState.workbenchHintWorldX = 2774f
            gameState.workbenchHintWorldY = 3179f
        } else if (fromSv) {
            gameState.workbenchHintWorldX = 6959f
            gameState.workbenchHintWorldY = 7417f
        }
    }

    /**
     * Same pattern as refreshWorkbenchZone for the machine tool: the zone flag from the legacy
     * point and the catalogs, and the hint position from whichever source matches first.
     */
    private fun refreshStanokZone(pl: Player?) {
        if (pl == null) {
            gameState.inStanokZone = false
            return
        }
        val mapId = gameState.currentMapId
        val legacy = mapId == "map" &&
            Math.hypot((pl.x - 7956f).toDouble(), (pl.y - 7505f).toDouble()).toFloat() <= 50f
        val fromVil = StarterVillageCraftCatalog.isAtStanok(mapId, pl.x, pl.y)
        val fromSv = SvalkaMapCatalog.isAtStanok(mapId, pl.x, pl.y)
        gameState.inStanokZone = legacy || fromVil || fromSv
        if (legacy) {
            gameState.stanokHintWorldX = 7956f
            gameState.stanokHintWorldY = 7505f
        } else if (TutorialMapCatalog.isAtStanok(mapId, pl.x, pl.y)) {
            gameState.stanokHintWorldX = 2999f
            gameState.stanokHintWorldY = 906f
        } else if (fromVil) {
            gameState.stanokHintWorldX = 2598f
            gameState.stanokHintWorldY = 3176f
        } else if (fromSv) {
            gameState.stanokHintWorldX = 6496f
            gameState.stanokHintWorldY = 7434f
        }
    }

    /**
     * The eternal-fire zone exists only on "map" while quest 504 is held: a circle of radius 88
     * around (11483, 7405). The hint position is written only while inside.
     */
    private fun refreshEternalFireQuestZone(pl: Player?, hero: Hero?) {
        if (gameState.currentMapId != "map" || pl == null || hero == null) {
            gameState.inEternalFireQuestZone = false
            return
        }
        if (!hero.quests.contains(504)) {
            gameState.inEternalFireQuestZone = false
            return
        }
        val tx = 11483f
        val ty = 7405f
        val r = 88f
        val inZone = Math.hypot((pl.x - tx).toDouble(), (pl.y - ty).toDouble()).toFloat() <= r
        gameState.inEternalFireQuestZone = inZone
        if (inZone) {
            gameState.eternalFireHintWorldX = tx
            gameState.eternalFireHintWorldY = ty
        }
    }


    /**
     * The group-visit zone for quest 510 is a 300-unit circle on "map". Losing the quest also
     * clears the trigger, so a later re-take can complete again.
     */
    private fun refreshEgerGroupVisitZone(pl: Player?, hero: Hero?) {
        if (gameState.currentMapId != "map" || pl == null || hero == null) {
            gameState.inEgerGroupVisitZone = false
            return
        }
        if (!hero.quests.contains(510)) {
            gameState.inEgerGroupVisitZone = false
            egerGroupVisitTriggered = false
            return
        }
        val tx = 8751f
        val ty = -4785f
        val r = 300f
        val inZone = Math.hypot((pl.x - tx).toDouble(), (pl.y - ty).toDouble()).toFloat() <= r
        gameState.inEgerGroupVisitZone = inZone
        // Completes the visit only once per entry while the quest is active
        if (inZone && !egerGroupVisitTriggered) {
            // The trigger is set before the request so the next frames in the zone do not resend
            // it.
            egerGroupVisitTriggered = true
            tryCompleteEgerGroupVisit()
        }
    }

    /**
     * The basement entrance is a 55-unit circle around (2548, 4710) on "map-svalka". The hint
     * coordinates are written only while inside.
     */
    private fun refreshPodvalEntranceZone(pl: Player?) {
        if (gameState.currentMapId != "map-svalka" || pl == null) {
            gameState.inPodvalEntranceZone = false
            return
        }
        val c = PodvalEntranceCatalog
        val inZone = Math.hypot((pl.x - 2548f).toDouble(), (pl.y - 4710f).toDouble()).toFloat() <= 55f
        gameState.inPodvalEntranceZone = inZone
        if (inZone) {
            gameState.podvalEntranceHintWorldX = 2548f
            gameState.podvalEntranceHintWorldY = 4710f
        }
    }

    /**
     * Counts matching items across the backpack, the equip list (fast slots) and every worn slot,
     * so a key counts wherever it sits.
     */
    private fun heroItemCountByTypeItem(typeItem: String): Int {
        val hero = gameState.hero ?: return 0
        var total = 0
        val inv = hero.inventory
        for (i in 0 until inv.items.size) total += heroItemCountAdd(typeItem, inv.items[i])
        for (i in 0 until inv.equip.size) total += heroItemCountAdd(typeItem, inv.equip[i])
        total += heroItemCountAdd(typeItem, inv.gun)
        total += heroItemCountAdd(typeItem, inv.gloves)
        total += heroItemCountAdd(typeItem, inv.boots)
        total += heroItemCountAdd(typeItem, inv.armor)
        total += heroItemCountAdd(typeItem, inv.helmet)
        total += heroItemCountAdd(typeItem, inv.artifact1)
        total += heroItemCountAdd(typeItem, inv.artifact2)
        total += heroItemCountAdd(typeItem, inv.artifact3)
        total += heroItemCountAdd(typeItem, inv.artifact4)
        return total
    }

    /**
     * Counts basement keys, installs a fresh result handler and shows the dialog with the key
     * count, the hero level (1 if unknown) and the entry lock time (0 if unknown).
     */
    private fun openPodvalEnterDialog() {
        if (isHeroDeadClient()) return
        val keys = heroItemCountByTypeItem("item_podval_key")
        // A declined dialog sends nothing; an accept asks the hero to enter, with the response
        // handled by PodvalEnterResponseHandler.
        podvalEnterDialog.setOnResult { confirm ->
            if (!confirm) return@setOnResult
            gameState.hero?.requestEnterPodval(PodvalEnterResponseHandler(this))
        }
        podvalEnterDialog.showWithKeyCount(stage, keys, gameState.hero?.level ?: 1, gameState.hero?.podvalEntryLockedUntilMs ?: 0L)
    }

    /**
     * The Shustriy corpse is lootable only on "map-battle-3" while quest 517 is held and the
     * player is near the corpse per StarterVillageQuestsClient.
     */
    private fun refreshShustriyCorpseZone(pl: Player?, hero: Hero?) {
        if (gameState.currentMapId != "map-battle-3" || pl == null || hero == null) {
            gameState.shustriyCorpseLootActive = false
            return
        }
        if (!hero.quests.contains(517)) {
            gameState.shustriyCorpseLootActive = false
            return
        }
        gameState.shustriyCorpseLootActive = StarterVillageQuestsClient.isNearShustriyCorpse(pl.x, pl.y, gameState.map)
    }


    /**
     * Sends one loot request at a time. The in-flight flag is cleared on any response, and only
     * SUCCESS schedules the loot sound through gameState.contextCall.
     */
    private fun tryLootShustriyCorpse() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero ?: return
        if (shustriyLootInFlight) return
        if (gameState.shustriyCorpseLootActive && hero.quests.contains(517)) {
            shustriyLootInFlight = true
            hero.lootShustriyCorpse { resp ->
                shustriyLootInFlight = false
                if (resp !is ShustriyLootResponseBin) return@lootShustriyCorpse
                when (resp) {
                    ShustriyLootResponseBin.SUCCESS -> gameState.contextCall(HudShustriyCorpseLootSound)
                    else -> Unit
                }
            }
        }
    }

    /** Включает осмотр ближайших неосмотренных останков для квеста 511. */
    private fun refreshEgerCorpseInspectZone(pl: Player?, hero: Hero?) {
        // Off outside "map", without a player or hero, and when quest 511 is not held.
        if (gameState.currentMapId != "map" || pl == null || hero == null) {
            gameState.egerCorpseInspectActive = false
            return
        }
        if (!hero.quests.contains(511)) {
            gameState.egerCorpseInspectActive = false
            return
        }
        // The hero's inspect mask tells the catalog which corpses are already done; null means
        // none is in range.
        val idx = RangerQuestsClient.nearestUninspectedCorpseIndex(pl.x, pl.y, hero.egerInspectMask)
        if (idx == null) {
            gameState.egerCorpseInspectActive = false
            return
        }
        // The hint marker points at the nearest corpse not yet inspected.
        val c = RangerQuestsClient.corpses[idx]
        gameState.egerCorpseInspectActive = true
        gameState.egerCorpseHintWorldX = c.x
        gameState.egerCorpseHintWorldY = c.y
    }

    /**
     * Completes quest 510 only while alive, in the zone and holding the quest. Results are handled
     * through gameState.contextCall.
     */
    private fun tryCompleteEgerGroupVisit() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero ?: return
        if (!gameState.inEgerGroupVisitZone) return
        if (!hero.quests.contains(510)) return

        hero.endQuest(510) { resp ->
            if (resp !is EndQuestResponseBin) return@endQuest
            when (resp) {
                com.belvofen.pzoprotocol.quests.EndQuestResponseBin.SUCCESS -> {
                    gameState.contextCall(EgerGroupVisitCompletion(hero, this))
                }
                com.belvofen.pzoprotocol.quests.EndQuestResponseBin.NO_NEEDED_ITEMS -> {
                    gameState.contextCall {
                        showMessage("Твоими зачётами уже был сделан этот квест!")
                    }
                }
                else -> {
                    // A failure other than the two known results clears the trigger, so
                    // refreshEgerGroupVisitZone retries on a later frame while the hero stays in
                    // the zone.
                    egerGroupVisitTriggered = false
                }
            }
        }
    }

    /**
     * Sends one inspect request at a time. Each known result is handled through
     * gameState.contextCall, and ALL_DONE runs the completion handler.
     */
    private fun tryInspectEgerCorpse() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero ?: return
        if (egerCorpseInspectInFlight) return
        if (!gameState.egerCorpseInspectActive || !hero.quests.contains(511)) return

        egerCorpseInspectInFlight = true
        hero.inspectEgerCorpse { resp ->
            egerCorpseInspectInFlight = false
            if (resp !is RangerInspectCorpseResponseBin) return@inspectEgerCorpse
            when (resp) {
                RangerInspectCorpseResponseBin.ALL_DONE -> {
                    gameState.contextCall(HudEgerCorpseInspected(hero, this))
                }
                RangerInspectCorpseResponseBin.ALREADY -> {
                    gameState.contextCall {
                        showMessage("Этот останок уже осмотрен")
                    }
                }
                RangerInspectCorpseResponseBin.TOO_FAR -> {
                    gameState.contextCall {
                        showMessage("Подойди ближе к останкам")
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Completes quest 504 at the eternal fire. Item and stash-space failures are reported as short
     * messages.
     */
    private fun tryCompleteEternalFireQuest() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero ?: return
        if (!gameState.inEternalFireQuestZone) return
        if (!hero.quests.contains(504)) return

        hero.endQuest(504) { resp ->
            if (resp !is EndQuestResponseBin) return@endQuest
            when (resp) {
                com.belvofen.pzoprotocol.quests.EndQuestResponseBin.SUCCESS -> {
                    gameState.contextCall(HudEternalFireQuestComplete(hero, this))
                }
                com.belvofen.pzoprotocol.quests.EndQuestResponseBin.NO_NEEDED_ITEMS -> {
                    gameState.contextCall {
                        showMessage("Твоими зачётами уже был сделан этот квест!")
                    }
                }
                com.belvofen.pzoprotocol.quests.EndQuestResponseBin.NO_STASH_SLOTS -> {
                    gameState.contextCall {
                        showMessage("Недостаточно места в хранилище")
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Shows only while tutorial popups are enabled. The previous tutorial dialog is hidden first,
     * so at most one is open.
     */
    private fun showTutorial(text: String) {
        if (!tutorialPopupsEnabled) return
        tutorialDialog?.hide()
        tutorialDialog = MessageDialog(text, skin)
            .also { it.show(stage) }
    }

    /**
     * Replaces any open emission warning with a new modal message.
     */
    fun showEmissionShelterWarning(text: String) {
        emissionWarningDialog?.hide()
        emissionWarningDialog = MessageDialog(text, skin, true)
            .also { it.show(stage) }
    }

    private fun updateGameTimeLabel() {
        val worldstate = gameState.worldstate
        // The world state, when present, decides the phase directly.
        val night = if (worldstate != null) {
            worldstate.isNight()
        } else {
            val nightAlpha = gameState.weatherState.nightAlpha
            // порог зависит от прошлого состояния (гистерезис)
            when (hudDayNightIsNight) {
                // Without world state, the night alpha is compared with a threshold that depends
                // on the last result. From day, night needs alpha > 0.58; from night, day needs
                // alpha < 0.42. With alpha 0.55 the phase therefore stays whatever it was.
                null -> nightAlpha >= 0.5f
                true -> nightAlpha >= 0.42f
                false -> nightAlpha > 0.58f
            }
        }
        hudDayNightIsNight = night
        // NightClock.isNight is published on every call, even when the label text stays the same.
        NightClock.isNight = night
        val s = if (night) "Ночь" else "День"
        // Returning early skips the label and panel updates when the phase did not change.
        if (s == lastDayNightText) return
        lastDayNightText = s
        gameTimeLabel.setText(s)
        rightTopButtons.updateDayNight(night)
    }

    /**
     * Advances to the next ammo stack for the equipped gun and reloads with it. The index moves
     * before use, so with three stacks and index 0 the first press picks stack 1, and index 2
     * wraps to 0.
     */
    private fun cycleEquippedAmmoType() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero ?: return
        val list = hero.distinctAmmoStacksForEquippedGun()
        if (list.isEmpty()) {
            showMessage("Нет подходящих патронов в инвентаре")
            return
        }
        hudAmmoCycleIndex = (hudAmmoCycleIndex + 1) % list.size
        val impl = list[hudAmmoCycleIndex]
        hero.reloadWithAmmoStack(impl.id)
        showMessage("Перезарядка: " + AmmoCatalog.displayAmmoTypeShort(impl.template.typeItem))
    }

    private fun refreshAmmoHudText(gun: Impl.Weapon, totalAmmo: Int) {
        ammoTextRow.clearChildren()
        // A blank or unknown loaded ammo id falls back to the standard ammo for the weapon's
        // caliber, so the readout always names a caliber.
        var ammoId = gun.loadedAmmoType?.trim().orEmpty()
        if (ammoId.isEmpty() || !AmmoCatalog.isAmmoItemId(ammoId)) {
            ammoId = AmmoCatalog.standardAmmoId(AmmoCatalog.caliberForWeapon(gun.template))
        }
        // The caliber label comes from the ammo's caliber; if that cannot be resolved, the raw
        // ammo id is shown.
        val calPrefix = AmmoCatalog.caliberOfAmmo(ammoId)?.let { cal -> AmmoCatalog.displayCaliberLabelHud(cal) } ?: ammoId
        val variant = AmmoCatalog.variantOf(ammoId)
        fun addPart(textScale: Float, s: String, col: Color) {
            val label = Label(s, skin)
            label.color = col
            label.setFontScale(textScale)
            ammoTextRow.add(label)
        }
        // Produces, for example, "12/90 · " then the caliber, then a coloured variant suffix such
        // as " бб" for BB rounds.
        addPart(0.85f, "${gun.bullets}/$totalAmmo · ", ammoHudGray)
        addPart(0.85f, calPrefix, ammoHudGray)
        when (variant) {
            AmmoCatalog.Variant.BB -> addPart(0.85f, " бб", Color(0.52f, 0.82f, 0.48f, 1.0f))
            AmmoCatalog.Variant.EXP -> addPart(0.85f, " эксп", Color(0.48f, 0.68f, 0.95f, 1.0f))
            AmmoCatalog.Variant.BUCKSHOT -> addPart(0.85f, " картечь", ammoHudGray)
            AmmoCatalog.Variant.WOLFRAM -> addPart(0.85f, " вп", Color(0.85f, 0.68f, 0.32f, 1.0f))
            else -> Unit
        }
        // Packing sizes the row to its new labels so the parent table can lay it out.
        ammoTextRow.pack()
    }

    /**
     * Slot rectangles in logical panel coordinates measured from the top: y0 = 15 is the top edge
     * and y1 = 49 the bottom. For i = 1: x from 46 to 89.
     */
    private fun fastSlotRects(n: Int): Array<SlotRect> {
        return Array(n) { i ->
            val sl = i * 44f + 2f
            SlotRect(sl, 15f, 43f + sl, 49f)
        }
    }

    /**
     * MZA slot rectangle right of the slots, after a 10-pixel gap. For n = 4: x from 188 to 222
     * and y from 20 to 49, which leaves 2 pixels before the 224-wide panel edge.
     */
    private fun fastMzaRect(n: Int): SlotRect {
        val sl = n * 44f + 2f + 10f
        return SlotRect(sl, 20f, 34f + sl, 49f)
    }

    /**
     * Updates the MZA icon: hidden without an MZA in the equip list, grey when it has no charges,
     * plain during the scan cooldown, and blinking every 0.25 s while any artifact signal owned by
     * the hero or by nobody is present.
     */
    private fun updateMzaHud(delta: Float) {
        val hero = gameState.hero
        if (hero == null) { mzaIcon.isVisible = false; return }
        // Only the equip list is searched, so an MZA left in the backpack hides the icon.
        val mzaSlot = hero.inventory.equip.firstOrNull { slot ->
            val t = slot.template.typeItem
            t == "device_mza" || t == "device_mza_1" || t == "device_mza_donat"
        }
        if (mzaSlot == null) { mzaIcon.isVisible = false; return }
        mzaIcon.isVisible = true
        if (mzaSlot.count <= 0) {
            mzaBlinkT = 0f; mzaBlinkOn = false
            mzaIcon.drawable = TextureRegionDrawable(TextureRegion(mzaTex))
            mzaIcon.color = Color(0.35f, 0.35f, 0.35f, 1f)
            return
        }
        mzaIcon.color = Color.WHITE
        val now = System.currentTimeMillis()
        // На кулдауне — обычная иконка без мигания
        if (now < hero.artifactScanCooldownUntilMs) {
            // Resetting the phase makes the next blink start from the plain icon.
            mzaBlinkT = 0f; mzaBlinkOn = false
            mzaIcon.drawable = TextureRegionDrawable(TextureRegion(mzaTex))
            return
        }
        val playerId = hero.playerId
        val hasSignal = gameState.remoteObjectProcessor.activeRemoteControllers.values.any { obj ->
            obj is ArtifactSignal &&
                    (obj.ownerPlayerId == null || obj.ownerPlayerId == playerId)
        }
        if (!hasSignal) {
            mzaBlinkT = 0f; mzaBlinkOn = false
            mzaIcon.drawable = TextureRegionDrawable(TextureRegion(mzaTex))
            return
        }
        mzaBlinkT += delta
        // The timer restarts at each toggle, so with 60 fps frames the icon swaps about every 15
        // frames.
        if (mzaBlinkT >= 0.25f) {
            mzaBlinkT = 0f; mzaBlinkOn = !mzaBlinkOn
            val tex = if (mzaBlinkOn) mzaTexGreen else mzaTex
            mzaIcon.drawable = TextureRegionDrawable(TextureRegion(tex))
        }
    }

    /**
     * Picks at most one detector sound per frame. The anomaly detector's geiger sound plays inside
     * a radiation zone when radiation exceeds the threshold; failing that, the radiometer plays
     * near a zone's edge; otherwise the sound stops. Missing hero or player objects also stop it.
     */
    private fun updateRadiationDetectors(delta: Float) {
        val hero = gameState.hero ?: run { Sounds.stopRadiomiter(); return }
        val playerObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            ?: run { Sounds.stopRadiomiter(); return }
        val radLevel = playerObj.radiation
        val inventoryItems = hero.inventory.items
        val equipItems = hero.inventory.equip
        val hasDetector = inventoryItems.any { it.template.typeItem == "device_anomaly_detector" } ||
                equipItems.any { it.template.typeItem == "device_anomaly_detector" }

        val hasRadiomiter = inventoryItems.any { it.template.typeItem == "device_radiomiter" } ||
                equipItems.any { it.template.typeItem == "device_radiomiter" }

        // The geiger path needs both the detector item and a body radiation level above 5, and
        // then a radiation anomaly whose radius contains the player.
        if (hasDetector && radLevel > GEIGER_RADIATION_THRESHOLD) {
            val nearAnomaly = gameState.remoteControllers.values.any { obj ->
                if (obj !is Radiation) return@any false
                val dx = playerObj.x - obj.x; val dy = playerObj.y - obj.y
                sqrt(dx * dx + dy * dy) <= obj.radius
            }
            if (nearAnomaly) { Sounds.playRadiomiter(GEIGER_VOLUME); return }
        }

        if (hasRadiomiter) {
            val toAnomaly = gameState.remoteControllers.values.any { obj ->
                if (obj !is Radiation) return@any false
                val dx = playerObj.x - obj.x; val dy = playerObj.y - obj.y
                val distToCenter = sqrt(dx * dx + dy * dy)
                // Distance from the zone edge: for a radius of 100 and a centre distance of 125
                // the edge is 25 away, which is within 30, so the radiometer plays. Inside the
                // zone the value is negative and also passes.
                distToCenter - obj.radius <= RADIOMETER_WARN_DIST_MAX
            }
            if (toAnomaly) { Sounds.playRadiomiter(RADIOMETER_VOLUME); return }
        }

        Sounds.stopRadiomiter()
    }

    /**
     * Shows at most one capture panel. Near the factory base on "map-svalka" the factory panel
     * wins; otherwise the nearest fort site's panel is shown if its state is known. Both are
     * hidden on other maps.
     */
    private fun updateSwampFortHud() {
        val currentMapId = gameState.currentMapId
        val isSwamp   = currentMapId == "map"
        val isBattle3  = currentMapId == "map-battle-3"
        val isFactory = currentMapId == "map-svalka"
        if (!isSwamp && !isBattle3 && !isFactory) {
            swampFortHudTable.isVisible = false
            factoryFortHudTable.isVisible = false
            return
        }
        val hero = gameState.hero ?: run { swampFortHudTable.isVisible = false; factoryFortHudTable.isVisible = false; return }
        val pObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            ?: run { swampFortHudTable.isVisible = false; factoryFortHudTable.isVisible = false; return }

        if (isFactory && FactorySitesClient.playerInHudRange(pObj.x, pObj.y)) {
            val f = gameState.factoryBaseUi ?: run {
                factoryFortHudTable.isVisible = false
                swampFortHudTable.isVisible = false
                return
            }
            swampFortHudTable.isVisible = false
            factoryFortTitleLbl.setText("База Завод")
            val pf = gameState.playerFactionIdForSwampFortUi()
            factoryFortSubLbl.setText(
                if (f.captureActive == 1) {
                    // Remaining time is clamped at zero and split into hours, minutes and seconds;
                    // for example 3725 s reads as 1h 2m 5s.
                    val remainSec = ((f.captureEndMs - System.currentTimeMillis()).coerceAtLeast(0L)) / 1000L
                    val rh = remainSec / 3600L
                    val rm = (remainSec % 3600L) / 60L
                    val rs = remainSec % 60L
                    val timeStr = "До конца захвата ${rh}ч ${rm}м ${rs}с"
                    val guardStr = if (f.guardsAlive > 0) "Охрана: ${f.guardsAlive}. " else ""
                    // Without a faction (pf ≤ 0) the text adds a note that a faction is needed.
                    if (pf <= 0) "${guardStr}Идёт захват. $timeStr (нужна группировка)" else "${guardStr}Идёт захват. $timeStr"
                } else {
                    val remainSec = ((f.nextCaptureStartMs - System.currentTimeMillis()).coerceAtLeast(0L)) / 1000L
                    val rh = remainSec / 3600L
                    val rm = (remainSec % 3600L) / 60L
                    val rs = remainSec % 60L
                    "До начала захвата ${rh}ч ${rm}м ${rs}с"
                },
            )
            // Blank faction names show as a dash.
            val n1 = FactionUi.name(f.regular1LockFaction).ifBlank { "—" }
            val n2 = FactionUi.name(f.regular2LockFaction).ifBlank { "—" }
            val n3 = FactionUi.name(f.regular3LockFaction).ifBlank { "—" }
            val no = FactionUi.name(f.orangeLabelFaction).ifBlank { "—" }
            val orangeStr = if (f.canOrange == 1) "\n— можно взять контрольный" else ""
            factoryFortFlagLbl.setText(
                "Флаг 1: ${f.regular1Percent}% ($n1)\n" +
                        "Флаг 2: ${f.regular2Percent}% ($n2)\n" +
                        "Флаг 3: ${f.regular3Percent}% ($n3)\n" +
                        "Контроль: ${f.orangePercent}% ($no)" +
                        orangeStr,
            )
            // Grey when no faction owns the base, green when the player's own faction does, red
            // for any other owner.
            factoryFortFlagLbl.color = when {
                f.ownerFactionId == 0 -> Color(0.75f, 0.75f, 0.72f, 1f)
                f.ownerFactionId == pf && pf > 0 -> Color(0.35f, 0.85f, 0.4f, 1f)
                else -> Color(0.9f, 0.35f, 0.3f, 1f)
            }
            factoryFortHudTable.pack()
            // Centred under the world-stash button with an 8-pixel gap, but never lower than y =
            // 84.
            val right = rightTopButtons.worldStashCenterX() - factoryFortHudTable.width * 0.5f
            val topY = rightTopButtons.worldStashBottomY() - factoryFortHudTable.height - 8f
            factoryFortHudTable.setPosition(right, topY.coerceAtLeast(84f))
            factoryFortHudTable.isVisible = true
            return
        } else {
            factoryFortHudTable.isVisible = false
        }

        val site = FortSitesClient.nearestSiteForPlayer(
            currentMapId,
            pObj.x,
            pObj.y,
        ) ?: run { swampFortHudTable.isVisible = false; return }
        val st = gameState.fortSiteUi[site.id] ?: run { swampFortHudTable.isVisible = false; return }

        swampFortTitleLbl.setText(site.hudTitle)
        val pf = gameState.playerFactionIdForSwampFortUi()
        swampFortSubLbl.setText(
            if (st.captureActive == 1) {
                val remainSec = ((st.captureEndMs - System.currentTimeMillis()).coerceAtLeast(0L)) / 1000L
                val rh = remainSec / 3600L
                val rm = (remainSec % 3600L) / 60L
                val rs = remainSec % 60L
                val timeStr = "До конца захвата ${rh}ч ${rm}м ${rs}с"
                if (pf <= 0) "Идёт захват. $timeStr (нужна группировка для прогресса)" else "Идёт захват. $timeStr"
            } else {
                val remainSec = ((st.nextCaptureStartMs - System.currentTimeMillis()).coerceAtLeast(0L)) / 1000L
                val rh = remainSec / 3600L
                val rm = (remainSec % 3600L) / 60L
                val rs = remainSec % 60L
                "До начала захвата ${rh}ч ${rm}м ${rs}с"
            },
        )
        val flagNm = FactionUi.name(st.flagLabelFactionId).ifBlank { "Нейтрал" }
        swampFortFlagLbl.setText("$flagNm — ${st.flagPercent}%")
        swampFortFlagLbl.color = when {
            st.ownerFactionId == 0 -> Color(0.75f, 0.75f, 0.72f, 1f)
            st.ownerFactionId == pf && pf > 0 -> Color(0.35f, 0.85f, 0.4f, 1f)
            else -> Color(0.9f, 0.35f, 0.3f, 1f)
        }
        swampFortHudTable.pack()
        val right = rightTopButtons.worldStashCenterX() - swampFortHudTable.width * 0.5f
        val topY = rightTopButtons.worldStashBottomY() - swampFortHudTable.height - 8f
        swampFortHudTable.setPosition(right, topY.coerceAtLeast(84f))
        swampFortHudTable.isVisible = true
    }


    /**
     * Per-frame HUD update and input handling; it does nothing until a hero exists. Order matters:
     * shooting state is settled before stage.act, and the death branch returns before movement,
     * zones and the action button are updated.
     */
    fun act(delta: Float) {
        val hero = gameState.hero ?: return

        // Отступ ленты мировых событий от края экрана.
        val rs = MobileUi.rightHudScale()
        // Bottom offset for the world feed. On mobile it is 24·s + 240·s with the right HUD scale
        // s (264 at s = 1); on desktop it is 20 plus the scaled 63-pixel slot panel height.
        val mobOfs = if (MobileTextInputFix.isMobileOs()) 24f * rs + rs * 240f else 20f + (MobileUi.fastSlotsScale() * 63f)
        
        worldFeedToast.updateLayout(mobOfs, if (questTrackPanel.isVisible) questTrackPanel.y else null, questTrackPanel.isVisible)
        refreshTutorialStatusPanel(hero)

        val me = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        val inUnc = me?.currentState is Player.State.Unjamming
        // Clearing a jammed weapon cancels any fire hold, so firing restarts only after a fresh
        // press.
        if (inUnc && (shootHeld || pcShootHeld)) {
            shootHeld = false
            pcShootHeld = false
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
        }
        // While dead, every shooting and reload-resume flag is cleared each frame.
        if (isHeroDeadClient()) {
            shootHeld = false
            pcShootHeld = false
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
            resumeFireAfterReload = false
            reloadRequestedForEmptyMag = false
        }
        // Mouse state is read first, so pcShootHeld reflects this frame's button before the charge
        // timers use it.
        handlePcShootInput(hero, me)
        val safeShootZone = me != null && isClientSafeZone(gameState.currentMapId, me.x, me.y)
        val wasShootHeld = shootHeld
        val joyShoot = isShootButtonActuallyPressed()
        val joyOff = rightDownButtons.shootJoyOffsetLen01
        // Авто-стрельба на джойстике только при сильном вылёте (≥82% радиуса).
        if (joyShoot && joyOff >= 0.82f) shootJoyDisplaceAcc += delta else shootJoyDisplaceAcc = 0f
        // ПКМ удержана хотя бы 0.5 сек — тогда включаем стрельбу.
        val pcHold = pcShootHeld
        // Any frame without the button resets the mouse charge to zero.
        if (pcHold) pcAimHoldAcc += delta else pcAimHoldAcc = 0f
        // Charge shown on the fire button, from 0 to 1 over 0.5 s; for example 0.25 s of full
        // stick push shows 0.5.
        val shootProgress01 = if (joyShoot) {
            (shootJoyDisplaceAcc / 0.5f).coerceIn(0f, 1f)
        } else if (pcHold) {
            (pcAimHoldAcc / 0.5f).coerceIn(0f, 1f)
        } else 0f
        rightDownButtons.setShootChargeProgress(shootProgress01, joyShoot || pcShootHeld)

        // Если отпустили — всегда стоп. Стрельба включается только после 0.5 сек удержания ПКМ или вылёта джойстика.
        val shootPress = if (joyShoot) shootJoyDisplaceAcc >= 0.5f else false
        // Firing starts only after 0.5 s of charge from either source, and never inside a safe
        // zone.
        val pcShootPress = if (pcShootHeld) pcAimHoldAcc >= 0.5f else false
        shootHeld = (shootPress || pcShootPress) && !safeShootZone
        // In a safe zone the charge is also zeroed and the button meter cleared.
        if (safeShootZone) {
            shootJoyDisplaceAcc = 0f
            rightDownButtons.setShootChargeProgress(0f)
        }
        if (safeShootZone && (joyShoot || pcShootHeld)) {
            // The safe-zone warning repeats at most every 2.2 s while the player keeps trying to
            // fire.
            val now = System.currentTimeMillis()
            if (now - lastSafeZoneShootHintMs >= 2200L) {
                lastSafeZoneShootHintMs = now
                showMessage(StarterVillageCatalog.safeZoneShootMessage())
            }
        }
        val wantsWalkMove = isWalkStickBeyondDeadzone() || isKeyboardMoveIntent()
        // Releasing fire this frame resets the hold timers so the next hold starts with the
        // first-shot delay.
        if (!shootHeld && wasShootHeld) {
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
        }
        // «Прицеливание» включаем только если реально жмём стрелять или удерживаем ПКМ.
        hero.isAiming = joyShoot || pcShootHeld
        // While aiming, the direction comes from the stick (falling back to the last pad angle,
        // the raw aim, then the player's facing) or, on desktop, from the mouse.
        if (hero.isAiming) {
            // Угол прицела берём из джойстика стрельбы или мыши.
            val joyAim = if (joyShoot) (rightDownButtons.shootJoyAimRad ?: lastShootPadAimRad ?: hero.rawAimDirectionRad ?: me?.direction) else null
            val pcAim = if (!joyShoot && pcShootHeld) mouseAimDirectionRad(me) else null
            updateAimDirection(hero, joyAim ?: pcAim)
        } else {
            // Без прицеливания сбрасываем направление прицела.
            hero.aimDirectionRad = null
            hero.rawAimDirectionRad = null
            softAimLockedTargetId = null
            lastShootPadAimRad = null

            // Локальный выбор ближайшей цели в радиусе оружия.
            val w = hero.inventory.activeGun
            // Without aiming, the nearest valid target within weapon range is still chosen,
            // clamped to 50..1590 units; for example 600 + 50 bonus gives 650.
            if (!isHeroDeadClient() && w != null && me != null) {
                val range = (w.template.combatDalnostrel() + hero.weaponRangeBonus).toFloat().coerceIn(50f, 1590f)
                hero.targetShootId = pickNearestShootTargetId(hero, me, range)
            } else {
                hero.targetShootId = null
            }
        }

        // Пока удерживаем стрельбу — запрещаем бег.
        hero.suppressRunForMovement = shootHeld && !safeShootZone && !isHeroDeadClient()
        // Начало удержания стрельбы — сбрасываем накопители.
        if (shootHeld && !wasShootHeld && !isHeroDeadClient()) {
            // A new hold starts from zero so the first shot waits only the first-shot delay.
            shootHoldAcc = 0f
            shootHoldDuration = 0f
            sentFirstShotThisHold = false
        }

        // Если удерживаем "стрелять" — выстрелы идут только по таймеру и только при наличии пуль.
        val w0 = hero.inventory.activeGun

        // Shots are timed only while firing, alive, not reloading, not switching weapons and with
        // a gun equipped.
        if (shootHeld && !isHeroDeadClient() && (me?.currentState !is Player.State.Reloading) && (me?.currentState !is Player.State.SwitchingWeapon) && w0 != null) {
            if (w0.bullets > 0) reloadRequestedForEmptyMag = false
            shootHoldDuration += delta
            shootHoldAcc += delta
            // Gloves in the gloves slot shorten the interval by up to 50%. For example, 0.20 s
            // with a 0.25 bonus gives 0.20 / 1.25 = 0.16 s. The result is never below 0.05 s.
            var effInterval = WeaponStatsUi.effectiveFireRateSec(w0.template)
            // Перчатки: ускоряют скорострельность.
            val gloves = (hero.inventory.gloves?.template as? Template.Item)?.takeIf { x -> x.equipSlot == "gloves" }
            val speedBonus = gloves?.fireRateBonus ?: 0f
            if (speedBonus > 0f) {
                val mult = 1f + speedBonus.coerceIn(0f, 0.50f)
                effInterval /= mult
            }
            effInterval = effInterval.coerceAtLeast(0.05f)
            val isSniperFire = MovingFireDebuff.isSniperTypeItem(w0.template.typeItem)
            // Before the first shot of a hold the short first-shot delay applies; after that the
            // weapon interval applies.
            val minMs = if (!sentFirstShotThisHold) {
                if (isSniperFire) SNIPER_FIRST_SHOT_DELAY_SEC.coerceAtLeast(0.05f) else FIRST_SHOT_DELAY_SEC
            } else {
                effInterval
            }
            // Capping the accumulator at one interval drops any backlog, so a long frame fires
            // once instead of in a burst.
            shootHoldAcc = shootHoldAcc.coerceAtMost(minMs)
            var shotsThisFrame = 0
            // At most one shot per frame is sent.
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
                        // An empty magazine with spare ammo triggers one reload per empty magazine
                        // and marks fire to resume afterwards.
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
        // Releasing fire outside a reload cancels the pending resume.
        if (!wantsFire && me?.currentState !is Player.State.Reloading) resumeFireAfterReload = false

        // Also covers an empty magazine while not firing: the reload is requested once. If a
        // reload is already running and fire is held, the resume is armed.
        if (w0 != null && w0.bullets <= 0 && hero.hasAmmoForEquippedGun() && !isHeroDeadClient()) {
            if (me?.currentState is Player.State.Reloading) {
                // Стрельба, удерживаемая во время перезарядки, продолжится после её завершения.
                if (wantsFire) resumeFireAfterReload = true
            } else if (!reloadRequestedForEmptyMag) {
                reloadRequestedForEmptyMag = true
                hero.reload()
                resumeFireAfterReload = wantsFire || wasShootHeld
            }
        }

        // Вне перезарядки с патронами в магазине снимаем флаг запрошенной перезарядки.
        if (me?.currentState !is Player.State.Reloading) {
            // With bullets back in the magazine outside a reload, the empty-magazine guard is
            // cleared for the next time.
            val after = gameState.hero?.inventory?.activeGun
            if (after != null && after.bullets > 0) reloadRequestedForEmptyMag = false
        }

        // Момент входа в состояние перезарядки.
        val reloadingNow = me?.currentState is Player.State.Reloading
        // The entry time is recorded only once per reload and cleared as soon as the state ends.
        if (reloadingNow) {
            if (reloadStateEnterMs == 0L) reloadStateEnterMs = System.currentTimeMillis()
        } else {
            reloadStateEnterMs = 0L
        }

        // После завершения перезарядки стреляем снова, только если кнопка/ПКМ ещё удерживается.
        if (wasReloadingLastFrame && !reloadingNow) {
            val gunAfterReload = hero.inventory.activeGun
            // A full magazine after the reload triggers the reload pulse on the panel.
            if (gunAfterReload != null && gunAfterReload.bullets >= gunAfterReload.template.oboima) {
                rightDownButtons.triggerReloadPulse()
            }
            // Fire resumes only if it was wanted when the reload began, the trigger is still down,
            // the magazine has bullets and the hero is not in a safe zone. The one-shot resume
            // flag is cleared either way.
            if (!isHeroDeadClient() && resumeFireAfterReload && (isShootButtonActuallyPressed() || pcShootHeld) && !safeShootZone) {
                val gA = hero.inventory.activeGun
                if ((gA?.bullets ?: 0) > 0) {
                    shootHeld = true
                    shootHoldAcc = 0f
                    shootHoldDuration = 0f
                    sentFirstShotThisHold = false
                }
            }
            resumeFireAfterReload = false
        }
        wasReloadingLastFrame = reloadingNow

        // The stage ticks after the input logic, so panel callbacks fired during this act see this
        // frame's state on the next frame.
        stage.act(delta)
        MobileTextInputFix.afterStageAct(stage)

        // Бег по зажатому Shift на клавиатуре.
        val shiftHeld = Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT)
        // Holding either Shift key requests running while alive.
        if (!isHeroDeadClient()) {
            hero.setShiftRunHeld(shiftHeld)
        }

        if (isTutorialMap()) {
            // The first frame on the tutorial map resets the step and shows the movement hint
            // once.
            if (!tutorialStarted) {
                tutorialStarted = true
                tutorialStep = 0
                tutorialMoveAcc = 0f
                showTutorial("Для движения воспользуйтесь джойстиком в левой нижней части экрана.\n\nСейчас у вас действует премиум на 3 дня, весь получаемый опыт умножается на 2")
            }
        }

        if (isTutorialMap()) {
            val meObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            // Step 0 needs 2 s of continuous walking; any non-walking frame restarts the count.
            if (tutorialStep == 0 && meObj != null) {
                val moving = (meObj.currentState is Player.State.Walk)
                if (moving) {
                    tutorialMoveAcc += delta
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

                // The shooting hint appears once, on the frame the tutorial kill quest first shows
                // up.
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
            // Leaving the tutorial map resets the once-only hint flags so a return shows them
            // again.
            tutorialQuestWasActive = false
            tutorialShootHintShown = false
            tutorialItemsHintShown = false
        }

        // Drains the whole popup queue each frame and sends each popup type to its display.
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
        // A pending server message is shown once and then cleared.
        if (pending != null) {
            showMessage(pending)
            gameState.pendingHudMessage = null
        }

        // Игровое время.
        updateGameTimeLabel()

        // Левая верхняя панель HUD.
        playerHudLeftTop.updateFromGame(delta)
        // Refreshed every frame, so quest progress and tracking changes appear without extra
        // hooks.
        refreshQuestTrackPanel()

        // Нижний HUD патронов и иконка оружия на правой панели.
        val w = gameState.hero?.inventory?.activeGun
        // Without a gun, the ammo readout hides and the cycle index and pulse baseline reset.
        if (w == null) {
            ammoGroupBottom.isVisible = false
            hudAmmoCycleIndex = 0
            rightDownButtons.updateWeaponIcon(null)
            rightDownButtons.updateAmmo(0, 0)
            lastGunBullets = -1
        } else {
            ammoGroupBottom.isVisible = true
            // Нижний HUD: патроны для текущего оружия.
            val reserve = gameState.hero!!.ammoReserveForLoadedType(w)
            // Image loading is wrapped so a missing asset leaves the previous icon in place rather
            // than stopping the frame.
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
            // A drop in the bullet count since the last frame triggers the shot pulse; the −1
            // baseline skips the first frame after a gun appears.
            if (lastGunBullets >= 0 && w.bullets < lastGunBullets) rightDownButtons.triggerShotPulse()
            lastGunBullets = w.bullets
        }

        // Кнопка смены оружия — видна, если есть хотя бы одно оружие в слотах.
        run {
            // The swap button shows the weapon in the inactive slot, and fills in proportion to
            // the swap animation while switching.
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
                    // Progress is state time over the swap duration for the target slot; for
                    // example 0.3 s of a 0.6 s swap gives 0.5.
                    val duration = h.weaponSwapDurationSec(switching.toSlot).coerceAtLeast(0.01f)
                    (me!!.stateTime / duration).coerceIn(0f, 1f)
                } else {
                    0f
                }
                // If the weapon image throws, the plain item image is used; this branch runs only
                // when the slot was non-null inside the let.
                val otherWeaponIcon = try {
                    otherSlotToUse?.let { ItemsRepo.getWeaponImage(it.template.typeItem, it.weaponSkin).drawable }
                } catch (_: Exception) {
                    ItemsRepo.getImage(otherSlotToUse!!.template.typeItem).drawable
                }
                rightDownButtons.updateWeaponSwapButton(true, otherWeaponIcon, animProgress)
            }
        }


        // Ветка выбора типа патронов при удержании кнопки перезарядки.
        if (reloadBranchNeedsHide) {
            // Deferred hide requested by the branch-pick callback.
            reloadBranchNeedsHide = false
            rightDownButtons.updateReloadAmmoBranch(false, emptyList())
        }

        // After 0.8 s of holding, the branch opens with up to four ammo stacks, and its auto-close
        // timer starts.
        if (reloadHoldHeld && !reloadBranchOpen) {
            reloadHoldAcc += delta
            if (reloadHoldAcc >= reloadHoldThresholdSec) {
                reloadBranchOpen = true
                reloadBranchAutoCloseAcc = 0f
                rightDownButtons.updateReloadAmmoBranch(true, buildAmmoBranchOptions())
            }
        }

        // Автозакрытие открытой ветки по таймауту.
        if (reloadBranchOpen) {
            // An open branch closes by itself after 4 s.
            reloadBranchAutoCloseAcc += delta
            if (reloadBranchAutoCloseAcc >= reloadBranchAutoCloseSec) {
                reloadBranchOpen = false
                rightDownButtons.updateReloadAmmoBranch(false, emptyList())
            }
        }

        // ── Глобальное окно смерти — поверх всех диалогов/HUD ─────────────────
        if (isHeroDeadClient()) {
            // Death handling: closes every blocking window, keeps the overlay on top, disables the
            // controls, runs the countdown and auto-respawn, and returns before the rest of the
            // frame.
            closeAllBlockingDialogsWhenDead()
            deathOverlay.toFront()

            // On the first dead frame the timers and locks reset for this death.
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
            // On mobile the stick and fast slots are also disabled; desktop only has the
            // right-hand panel to disable.
            if (MobileTextInputFix.isMobileOs()) {
                touchpad?.touchable = Touchable.disabled
                fastUseParentTable.touchable = Touchable.disabled
                rightDownButtons.touchable = Touchable.disabled
            } else {
                rightDownButtons.touchable = Touchable.disabled
            }

            val now = System.currentTimeMillis()
            // The server respawn time, when present, sets the countdown. For example, death at t,
            // respawn at t + 12 s and now t + 5 s gives total 12 and remaining 7. Without it, 5 s
            // (premium) or 10 s counts from the local death time.
            val respawnAtMs = me?.respawnAtMs ?: 0L
            val premiumNow = me?.premiumActive ?: (gameState.hero?.premiumActive == true)
            val fallbackDelay = if (premiumNow) 5 else 10
            val totalSec = if (respawnAtMs > deathStartedAtMs) {
                (((respawnAtMs - deathStartedAtMs) / 1000L).toInt()).coerceAtLeast(1)
            } else {
                fallbackDelay
            }
            val remain = if (respawnAtMs > 0L) {
                (((respawnAtMs - now) / 1000L).toInt()).coerceAtLeast(0)
            } else {
                (fallbackDelay - (((now - deathStartedAtMs) / 1000L).toInt())).coerceAtLeast(0)
            }
            val serverWaitingHelp = me?.waitingForHelp == true

            // Выбор заблокирован, а сервер не перевёл игрока в ожидание помощи —
            // через 5 сек снимаем блокировку и сообщаем об ошибке.
            if (deathChoiceLocked && !serverWaitingHelp) {
                // A locked choice that has not produced a waiting-for-help state after 5 s is
                // unlocked, the auto-respawn is rescheduled 3 s ahead and the player is told to
                // press again.
                val nowMs = System.currentTimeMillis()
                if (deathChoiceLockedAtMs > 0L && nowMs - deathChoiceLockedAtMs > 5_000L) {
                    deathChoiceLocked = false
                    deathChoiceLockedAtMs = 0L
                    deathAutoRespawnRequested = false
                    deathIdleAutoRespawnAtMs = System.currentTimeMillis() + 3000L
                    showMessage("Нет ответа от сервера — нажмите «На респ» ещё раз")
                }
            }

            // While the server reports waiting for help, auto-respawn is off, both buttons hide
            // and a local 30-second countdown is shown.
            if (serverWaitingHelp) {
                // Игрок ждёт помощи — авто-респ отключён.
                deathIdleAutoRespawnAtMs = 0L
                // Starts the local wait countdown the first time waiting is seen.
                deathAutoRespawnRequested = false
                if (deathWaitHelpStartedAtMs == 0L) deathWaitHelpStartedAtMs = System.currentTimeMillis()
                val waitRemain = 30 - (((System.currentTimeMillis() - deathWaitHelpStartedAtMs) / 1000L).toInt())
                val remainWait = waitRemain.coerceAtLeast(0)
                deathTitleLabel?.setText(tr("Ожидаем помощи"))
                deathCountdownLabel?.setText(remainWait.toString())
                (deathCountdownRing as? DeathCountdownRingActor)?.progress01 = (remainWait / 30f).coerceIn(0f, 1f)
                // In the last 3 seconds the digits pulse between 0.84 and 1.16 scale.
                deathCountdownLabel?.setFontScale(if (remainWait <= 3) (sin(System.currentTimeMillis() / 120.0) * 0.16f).toFloat() + 1.0f else 1.0f)
                deathRespawnBtn?.isVisible = false
                deathWaitHelpBtn?.isVisible = false
            } else {
                // Normal respawn countdown; the ring shows the remaining share of the total delay.
                deathTitleLabel?.setText(tr("Ожидание возрождения"))
                deathCountdownLabel?.setText(remain.toString())
                (deathCountdownRing as? DeathCountdownRingActor)?.progress01 = (remain.toFloat() / totalSec).coerceIn(0f, 1f)
                deathCountdownLabel?.setFontScale(if (remain <= 3) (sin(System.currentTimeMillis() / 120.0) * 0.16f).toFloat() + 1.0f else 1.0f)

                // Both choices appear once the countdown reaches 0, but stay disabled while a
                // choice is locked.
                val ready = remain <= 0
                deathRespawnBtn?.isVisible = ready
                deathRespawnBtn?.isDisabled = !ready || deathChoiceLocked
                deathWaitHelpBtn?.isVisible = ready
                deathWaitHelpBtn?.isDisabled = !ready || deathChoiceLocked

                // Before the countdown ends, any scheduled auto-respawn is cleared.
                if (!ready) {
                    deathIdleAutoRespawnAtMs = 0L
                    deathAutoRespawnRequested = false
                } else {
                    // Если игрок ничего не выбрал после истечения таймера, через 10 сек автоматически возрождаем "на респе".
                    val h = gameState.hero
                    // The idle auto-respawn is scheduled 10 s after the countdown first ends.
                    if (h != null && deathIdleAutoRespawnAtMs == 0L) {
                        deathIdleAutoRespawnAtMs = System.currentTimeMillis() + 10_000L
                    }
                    val nowMs = System.currentTimeMillis()
                    // One request at a time; it is skipped while a choice is locked.
                    if (!deathChoiceLocked && !deathAutoRespawnRequested && h != null && deathIdleAutoRespawnAtMs > 0L && nowMs >= deathIdleAutoRespawnAtMs) {
                        deathAutoRespawnRequested = true
                        // The response is handled on the render thread through postRunnable.
                        // Success locks the choice; TOO_EARLY, INVALID_STATE or an unknown
                        // response clears the request and reschedules it 10 s later.
                        h.deadRespawnNow { response: BincoInterface ->
                            Gdx.app.postRunnable {
                                val bin = response as? DeadDecisionResponseBin
                                when (bin) {
                                DeadDecisionResponseBin.SUCCESS -> {
                                    deathChoiceLocked = true
                                    deathChoiceLockedAtMs = System.currentTimeMillis()
                                }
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
            // The mail button and its blink are hidden while dead; the return skips movement,
            // zones and the action button.
            rightTopButtons.postalButton.isVisible = false
            rightTopButtons.setPostalMailBlink(false)
            return
        }

        // Герой жив — возвращаем интерактив.
        deadLastFrame = false
        // Alive: the overlay hides, the controls are re-enabled and all death timers clear.
        deathOverlay.isVisible = false
        if (MobileTextInputFix.isMobileOs()) {
            touchpad?.touchable = Touchable.enabled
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
        // May announce a nearby downed player waiting for help.
        maybeShowReviveHint(me)

        // On the starter map the PvE zone is tracked. The first frame seeds the flag and announces
        // entry only if already inside; later frames announce each change.
        if (me != null && gameState.currentMapId == "map-battle-3") {
            val insideStarterPve = isClientStarterPveZone(gameState.currentMapId, me.y)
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
            // Away from the starter map the tracking resets, so a return seeds again.
            starterPveStateInitialized = false
            wasInStarterPveZone = false
        }

        // The blessing button shows while an offer is pending or claimed, and blinks while the
        // overlay is closed.
        val bOfferPending = gameState.blessingOfferRoundId > 0
        val bOfferActive = blessingRoundIdActive > 0
        val bAny = bOfferPending || bOfferActive
        rightTopButtons.setBlessingVisible(bAny)
        // Моргаем, пока окно благословения закрыто.
        rightTopButtons.setBlessingBlink(bAny && !blessingOverlay.isVisible)

        // Кнопка "Почта": если есть непрочитанные письма и моргание не подавлено — показываем с морганием.
        run {
            // Mail blinks only while alive with unread incoming mail, unless blinking was
            // suppressed by opening mail.
            val me = gameState.hero != null
            val showMail = me &&
                !isHeroDeadClient() &&
                    gameState.hasUnreadIncomingMail() &&
                !gameState.suppressPostalHudBlink
            rightTopButtons.postalButton.isVisible = showMail
            rightTopButtons.setPostalMailBlink(showMail)
        }

        // Кнопка боевого пропуска скрыта.
        rightTopButtons.setBattlePassVisible(false)

        // Кнопка админ-панели: только для администраторов.
        run {
            // The admin button follows the same name and host check as its click handler.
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
            // Each incoming popup opens once per pending flag, and only when its window is not
            // already on stage; the flag is cleared after showing.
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

        // The squad panel shows and refreshes only while the squad has members.
        squadPanel.isVisible = gameState.squadMemberIds.isNotEmpty()
        if (squadPanel.isVisible) {
            squadPanel.refresh()
        }

        // Открытие окна обмена, когда сервер подтвердил начало обмена.
        if (gameState.exchangeOpenPending && exchangeDialog.stage == null) {
            // The exchange window opens when the server confirms, and closes once GameState no
            // longer holds an exchange.
            exchangeDialog.show(stage)
            gameState.exchangeOpenPending = false
        }
        if (exchangeDialog.stage != null && gameState.exchange == null) {
            exchangeDialog.hide()
        }

        // Movement. Aiming without a walk intent and without firing stops the hero once. Otherwise
        // keyboard control runs, and the joystick only runs when the keyboard did not take the
        // frame.
        if (!shootHeld) {
            // Прицеливание без движения — останавливаем героя один раз.
            if (hero.isAiming && !wantsWalkMove) {
                if (!moveSuppressedByAim) {
                    moveSuppressedByAim = true
                    wasKeyboardMoving = false
                    netSendAcc = 0f
                    idleSendAcc = 0f
                    hero.stay()
                }
            } else {
                moveSuppressedByAim = false
                if (!keyboardControl(delta)) joypadControl(delta)
            }
        } else {
            moveSuppressedByAim = false
            if (!keyboardControl(delta)) joypadControl(delta)
        }

        // The stash cast advances only while the target is still a container, the player exists
        // and stays within range, the hero is alive and in an allowed state; any failure cancels
        // it.
        if (stashCastActive) {
            val box = gameState.remoteObjectProcessor.getObject(stashCastTargetId)
            val me = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            if ((box !is StashBox && box !is SpawnerLootBox) || me == null) {
                cancelStashOpenCast()
            } else {
                val dx = me.x - box!!.x
                val dy = me.y - box.y
                // Squared distances are compared. Furniture allows 100 units and other boxes 70,
                // so dx = 60, dy = 40 gives 5200 > 4900 and cancels a plain box.
                val d = dx * dx + dy * dy
                // Мебель можно открывать с большего расстояния.
                val r = if (box is SpawnerLootBox && box.isFurniture) 100f else 70f
                if (!(d > r * r) && !isHeroDeadClient() && canContinueStashCast(me)) {
                    stashCastAcc += delta
                    // For example, 1 s into the 2 s default cast shows 0.5; at 1 the cast is
                    // cleared before the open request is sent.
                    val p = (stashCastAcc / stashCastDuration).coerceIn(0f, 1f)
                    stashCastBar.value = p
                    if (p >= 1f) {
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
            // The reload button shows only while the active gun's magazine is below capacity.
            rightDownButtons.setReloadButtonIsVisible(true)
        } else {
            rightDownButtons.setReloadButtonIsVisible(false)
        }

        // Где стоит персонаж
        val inSynthesisZone = me != null && isClientSynthesisZone(gameState.currentMapId, me)
        // Zone flags are recomputed every frame in GameState before the action button reads them
        // below.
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
        // Action-button priority: item, bonfire, terminal, corpse inspections, basement, eternal
        // fire, synthesis, machine tool, workbench, dialog target, sit. The E key in
        // keyboardControl follows the same order.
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
            if (dlgPlayer != null && dlgPlayer.id != hero.playerId && dlgPlayer.currentState is Player.State.Dead) {
                // A dead player as dialog target uses the Synthesis button state, whose handler
                // offers the revive.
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
        // Without a walk intent, UI run-hold is released so the hero does not keep running.
        if (!movingByJoyOrKeyboard) hero.setUiRunHeld(false)
        // The run button shows only while walking or running by stick or keys and no context
        // action competes for the same corner; hiding it also resets its toggle.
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
        rightDownButtons.setRunButtonIsVisible(runOnFoot)
        if (!runOnFoot) {
            rightDownButtons.resetRunToggle()
        }
        // Running is locked while firing outside a safe zone.
        rightDownButtons.setRunLockedForShooting(shootHeld && !safeShootZone && !isHeroDeadClient())

        updateSwampFortHud()
        // These windows and layers get act calls directly from here with the frame delta.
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
        miniMapGroup.isVisible = false
    }

    /**
     * Ignored while a cast is running. It records the target, plays the hero's gesture, picks the
     * duration and shows the bar at (480, 112).
     */
    private fun startStashOpenCast(stashId: Int) {
        if (stashCastActive) return
        val ob = gameState.remoteObjectProcessor.getObject(stashId)

        stashCastActive = true
        stashCastAcc = 0f
        stashCastTargetId = stashId
        gameState.hero?.playGesture()

        // Loot boxes with visual style 1 or 2 use the loot duration, furniture its own one
        val isLootStyle = ob is SpawnerLootBox && (ob.visualStyle == 1 || ob.visualStyle == 2)
        // Visual style takes precedence over the furniture flag when choosing the duration.
        val isFurniture = ob is SpawnerLootBox && ob.isFurniture
        stashCastDuration = when {
            isLootStyle -> stashCastDurationLoot
            isFurniture -> stashCastDurationFurniture
            else -> stashCastDurationDefault
        }

        // Loot boxes supply their own action caption; stashes use the default text.
        stashCastLabel.setText(if (ob is SpawnerLootBox) ob.lootSearchActionLabel() else "ОТКРЫВАЮ ТАЙНИК")
        stashCastWidget.setPosition(480f, 112f)
        stashCastBar.value = 0f
        stashCastWidget.isVisible = true
        uiRoot.addActor(stashCastWidget)
    }

    /**
     * Clears the cast and hides the bar; it is also called on success before the open request is
     * sent.
     */
    private fun cancelStashOpenCast() {
        stashCastActive = false
        stashCastAcc = 0f
        stashCastTargetId = 0
        stashCastBar.value = 0f
        stashCastWidget.isVisible = false
    }

    /**
     * A cast may continue only while not aiming and while idle, sitting or throwing a bolt, so
     * walking away cancels it.
     */
    private fun canContinueStashCast(heroPlayer: Player): Boolean {
        val hero = gameState.hero ?: return false
        if (hero.isAiming) return false
        val st = heroPlayer.currentState
        return when (st) {
            is Player.State.IDLE -> true
            is Player.State.Sitting -> true
            is Player.State.ThrowingBolt -> true
            else -> false
        }
    }

    /**
     * Applies the viewport with a centred camera before drawing the stage.
     */
    fun draw() {
        viewport.apply(true)
        stage.draw()
    }

    /**
     * Recomputes the largest layout-safe scale for the right-hand panels at 720 height and reports
     * it to MobileUi.
     */
    private fun refreshHudScaleCap() {
        MobileUi.reportLayoutSafeMaxScale(
            MobileUi.computeLayoutSafeMaxScale(rightTopButtons, rightDownButtons, 720f)
        )
    }

    /**
     * Updates the viewport, resets the root, re-reads every panel scale and the stick bounds, and
     * then applies any saved editor layout last so it overrides the defaults.
     */
    fun resize(width: Int, height: Int) {
        viewport.update(width, height, true)
        viewport.apply(true)
        uiRoot.setPosition(0f, 0f)
        uiRoot.setScale(1f)
        refreshHudScaleCap()
        miniMapGroup.setPosition(20f, 720f - (miniMapFrameSize + 20f))
        miniMapGroup.isVisible = false
        playerHudLeftTop.relayout()
        val topRightHudScale = MobileUi.topRightHudScale()
        rightTopButtons.setScale(topRightHudScale)
        rightDownButtons.setScale(MobileUi.rightHudScale())
        fastUseGroup.setScale(MobileUi.fastSlotsScale())
        miniMapGroup.setScale(MobileUi.minimapScale())
        val rightHudScale = MobileUi.rightHudScale()
        touchpad?.setBounds(0f, 0f, 520f * rightHudScale, rightHudScale * 360f)
        UiLayoutJson.load(UiEditorScreen.CUSTOM_FILE)?.let {
            HudLayoutApplier.apply(uiRoot, rightDownButtons, rightTopButtons, touchpad, fastUseParentTable, fastUseGroup, it)
        }
    }

    /**
     * On resume while dead, clears pending death decisions and restores the overlay above
     * everything: uiRoot first moves to the front of the stage, then the overlay to the front of
     * the root.
     */
    fun onGameResume() {
        if (!isHeroDeadClient()) return
        deathChoiceLocked = false
        deathChoiceLockedAtMs = 0L
        deathAutoRespawnRequested = false
        deathIdleAutoRespawnAtMs = 0L
        closeAllBlockingDialogsWhenDead()
        deathOverlay.isVisible = true
        deathOverlay.touchable = Touchable.enabled
        deathOverlay.toFront()
        uiRoot.toFront()
        deathOverlay.toFront()
        rightDownButtons.touchable = Touchable.disabled
        if (MobileTextInputFix.isMobileOs()) {
            touchpad?.touchable = Touchable.disabled
            fastUseParentTable.touchable = Touchable.disabled
        }
    }

    /**
     * Dead when the player object is in the Dead state or has no life left. With no hero or no
     * player object it reports alive.
     */
    private fun isHeroDeadClient(): Boolean {
        val hero = gameState.hero ?: return false
        val obj = gameState.remoteObjectProcessor.getObject(hero.playerId)
        val player = (obj as? Player) ?: return false
        return player.currentState is Player.State.Dead || player.life.life <= 0f
    }

    /**
     * Cancels the stash cast, hides the blessing and tutorial overlays and every listed window
     * that is on stage. The admin panel is checked by visibility instead.
     */
    private fun closeAllBlockingDialogsWhenDead() {
        cancelStashOpenCast()
        blessingOverlay.isVisible = false
        tutorialDialog?.takeIf { it.stage != null }?.hide()
        listOf(
            chatDialog, inventory, tradeDialog, repaTradeDialog,
            personalStashDialog, worldStashDialog, postalDialog, exchangeDialog,
            synthesisDialog, chargeDialog, chargeStubDialog, synthesisStubDialog,
            synthesisChoiceDialog, workbenchModifyDialog, workbenchChoiceDialog,
            stanokChoiceDialog, junkDismantleDialog, gearExchangeDialog,
            gearExchangeItemInfoDialog, vssBlueprintCraftDialog, exchangeRequestDialog, squadInviteDialog, factionInviteDialog,
            squadLeaveConfirmDialog, squadKickConfirmDialog,
            playerInfoDialog, skillsDialog, pdaDialog, mzaDialog, npcDialog,
            podvalEnterDialog
        ).forEach { dialog ->
            if (dialog.stage != null) dialog.hide()
        }
        if (adminPanelDialog.isVisible) adminPanelDialog.hide()
    }

    /**
     * Quick reload: skipped while reloading, switching or with a full magazine. Without spare ammo
     * it shows a message. Otherwise the fire flags clear so firing does not continue through the
     * reload.
     */
    private fun performQuickReload() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero ?: return
        val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        if (player?.currentState is Player.State.Reloading) return
        if (player?.currentState is Player.State.SwitchingWeapon) return
        if (hero.inventory.activeGun != null) {
            // Only reload when the magazine is not already full
            if (hero.inventory.activeGun?.bullets != hero.inventory.activeGun?.template?.oboima) {
                if (!hero.hasAmmoForEquippedGun()) {
                    showMessage("Кончились патроны")
                    return
                }
                shootHeld = false
                pcShootHeld = false
                shootHoldDuration = 0f
                hero.reload()
            }
        }
    }

    /**
     * Up to four ammo stacks for the branch, each with its icon (null if loading fails), count and
     * item id.
     */
    private fun buildAmmoBranchOptions(): List<RightDownPanel.AmmoBranchOption> {
        val hero = gameState.hero ?: return emptyList()
        return hero.distinctAmmoStacksForEquippedGun().take(4).map { impl ->
            val drawable: Drawable? = try {
                ItemsRepo.getItemImage(impl).drawable
            } catch (e: Exception) {
                null
            }
            RightDownPanel.AmmoBranchOption(drawable, impl.count, impl.id)
        }
    }

    /**
     * Refuses when the inactive slot is empty; otherwise the swap request goes to the hero.
     */
    private fun trySwapWeapon() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero
        val inventory = hero?.inventory
        // The weapon in the other slot is the one that would be swapped in
        if (inventory != null &&
            (if (inventory.activeGunSlot == 0) inventory.gunSecondary else inventory.gun) == null
        ) {
            showMessage(tr("Нечем сменить оружие"))
            return
        }
        hero?.swapWeapon()
    }

    /**
     * Death overlay: a full-screen dimmer with a card holding the title, status text, countdown
     * ring with digits, and the two decision buttons, which start hidden.
     */
    private fun buildDeathOverlay(): Table {
        val root = Table().apply {
            setFillParent(true)
            background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0.72f))
            isVisible = false
            touchable = Touchable.enabled
        }
        val card = Table(skin).apply {
            background = DrawUtils.generateDrawableColor(Color(0.12f, 0.10f, 0.09f, 0.98f))
            pad(18f, 24f, 14f, 24f)
            defaults().pad(6f)
            touchable = Touchable.enabled
        }
        val title = Label(tr("Персонаж погиб"), skin).apply {
            setFontScale(1.35f)
            color = Color(1f, 0.85f, 0.85f, 1f)
        }
        card.add(title).row()
        val deathTitle = Label(tr("Ожидание возрождения"), skin).apply {
            color = Color(0.9f, 0.85f, 0.8f, 1f)
            setWrap(true)
            setAlignment(Align.center)
        }
        deathTitleLabel = deathTitle
        card.add(deathTitle).width(320f).center().row()

        deathCountdownLabel = Label("10", skin).apply {
            color = Color(1f, 0.95f, 0.82f, 1f)
            setFontScale(1.0f)
            setAlignment(Align.center)
        }

        // The 78-pixel ring sits in an 86-pixel stack with the digits centred on top.
        deathCountdownRing = DeathCountdownRingActor(78f).apply {
            setSize(78f, 78f)
        }

        val ringStack = Stack().apply {
            add(deathCountdownRing)

            val labelWrap = Table(skin).apply {
                add(deathCountdownLabel).center()
            }
            add(labelWrap)
        }


        card.add(ringStack)
            .size(86f, 86f)
            .center()
            .padTop(6f)
            .padBottom(10f)
            .row()


        val buttonsBlock = Table(skin).apply {
            defaults().pad(4f)

            deathRespawnBtn = TextButton(tr("На респ"), skin).apply {
                isVisible = false
                touchable = Touchable.enabled
                addListener(DeathRespawnListener(this@Hud))
            }

            deathWaitHelpBtn = TextButton(tr("Ждать помощи"), skin).apply {
                isVisible = false
                touchable = Touchable.enabled
                addListener(DeathWaitHelpListener(this@Hud))
            }

            add(deathRespawnBtn).width(140f).height(42f)
            add(deathWaitHelpBtn).width(170f).height(42f)
        }

        // Spacer row that takes extra height above the buttons.
        card.add(Table()).growY().row()

        card.add(buttonsBlock).center().padTop(6f).padBottom(2f).row()

        root.add(card).expand().center()
        return root
    }

    /**
     * Custom press handling for the respawn button: touchDown and touchUp replace ClickListener's
     * own logic without calling super. A release within 35 pixels of the press on each axis counts
     * as a click and is passed to DeathRespawnClickListener.
     */
    private inner class DeathRespawnListener(
        private val hud: Hud,
    ) : ClickListener() {

        var downX = 0f
        var downY = 0f

        override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
            downX = x
            downY = y
            // Returning true makes this listener receive the matching touchUp.
            return true
        }

        override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
            val moved = abs(x - downX) > 35f || abs(y - downY) > 35f
            if (!moved) DeathRespawnClickListener(hud).clicked(event, x, y)
        }
    }

    /**
     * Same 35-pixel drag tolerance as the respawn button, delegating to
     * DeathWaitHelpClickListener.
     */
    private inner class DeathWaitHelpListener(
        private val hud: Hud,
    ) : ClickListener() {

        var downX = 0f
        var downY = 0f

        override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
            downX = x
            downY = y
            return true
        }

        override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
            val moved = abs(x - downX) > 35f || abs(y - downY) > 35f
            if (!moved) DeathWaitHelpClickListener(hud).clicked(event, x, y)
        }
    }

    /**
     * Blessing overlay with six hidden cards in two rows of three and a close button that appears
     * only after the reveal.
     */
    private fun buildBlessingOverlay(): Table {
        val root = Table()
        root.setFillParent(true)
        root.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0.78f))
        root.isVisible = false

        val card = Table(skin)
        card.background = DrawUtils.generateDrawableColor(Color(0.10f, 0.09f, 0.08f, 0.98f))
        card.pad(20f)
        card.defaults().pad(6f)

        val title = Label(tr("Благословение зоны"), skin)
        title.color = Color(0.98f, 0.95f, 0.8f, 1f)
        title.setFontScale(1.15f)
        card.add(title).center().colspan(3).row()

        val subtitle = Label(tr("Выберите одно из 6 окон"), skin)
        subtitle.color = Color(0.82f, 0.82f, 0.84f, 1f)
        card.add(subtitle).center().colspan(3).row()

        val cards = ArrayList<TextButton>(6)
        for (i in 0 until 6) {
            val b = TextButton("?", skin)
            b.color = Color(0.22f, 0.22f, 0.24f, 1f)
            b.setTransform(true)
            b.setOrigin(Align.center)
            renderBlessingCardHidden(b)
            val idx = i
            b.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // Once revealed, further clicks send nothing; the card index and the claimed
                    // round id form the pick request.
                    if (blessingRevealDone) return
                    val heroPlayer = gameState.hero ?: return
                    heroPlayer.pickBlessing(blessingRoundIdActive, idx, BlessingPickHandler(this@Hud))
                }
            })
            cards.add(b)
            card.add(b).width(120f).height(84f)
            // Cards are laid out in rows of three
            if ((i + 1) % 3 == 0) card.row()
        }

        val closeBtn = TextButton(tr("Закрыть"), skin)
        closeBtn.isVisible = false
        // The close button's listener receives the overlay root and this HUD.
        closeBtn.addListener(BlessingOverlayClickListener(root, this))
        blessingCloseBtn = closeBtn
        card.add(closeBtn).center().colspan(3).padTop(10f).row()

        blessingCards = cards
        root.add(card).expand().center()
        return root
    }

    /**
     * Server answer to a pick. Code 3 means no inventory space, and any other non-zero code means
     * unavailable. On success, each card flips in turn and the close button appears.
     */
    fun onBlessingPickResult(resp: BlessingPickResponseBin) {
        if (resp.code != 0) {
            when (resp.code) {
                3 -> showMessage("Недостаточно места в инвентаре")
                else -> showMessage("Благословение недоступно")
            }
            return
        }
        blessingRevealDone = true
        val rewards = resp.rewards
        for (i in blessingCards.indices) {
            val btn = blessingCards[i]
            btn.clearActions()
            btn.setDisabled(true)
            // Card i waits i × 0.06 s, squashes to 5% width in 0.08 s, swaps to its reward and
            // expands back in 0.12 s; card 5 starts at 0.30 s.
            btn.addAction(
                Actions.sequence(
                    Actions.delay(i * 0.06f),
                    Actions.scaleTo(0.05f, 1f, 0.08f),
                    Actions.run {
                        // A missing reward entry counts as 0, which renders as empty.
                        val reward = rewards.getOrNull(i) ?: 0
                        renderBlessingCardReveal(btn, reward)
                        // The chosen slot is tinted green and the others dark grey.
                        btn.color = if (i == resp.chosenSlot) {
                            Color(0.38f, 0.50f, 0.30f, 1f)
                        } else {
                            Color(0.24f, 0.24f, 0.26f, 1f)
                        }
                    },
                    Actions.scaleTo(1f, 1f, 0.12f),
                )
            )
        }

        blessingCloseBtn?.isVisible = true
    }

    /**
     * Returns the image of the first type code that loads, or null if all throw.
     */
    private fun safeItemDrawable(vararg typeCodes: String): Drawable? {
        for (typeCode in typeCodes) {
            try {
                return ItemsRepo.getImage(typeCode).drawable
            } catch (e: Exception) {
            }
        }
        return null
    }

    private fun blessingRewardDrawable(code: Int): Drawable? {
        return when (code) {
            // Code 1 loads a new texture from the file on each call when the file exists.
            1 ->
                Gdx.files.internal("ui/blessing_zone_icon.png")
                    .takeIf { it.exists() }
                    ?.let { TextureRegionDrawable(TextureRegion(Texture(it))) }
            2 ->
                safeItemDrawable("item_arm_rem")
            3 ->
                safeItemDrawable("item_repair_guns")
            else -> null
        }
    }

    private fun renderBlessingCardHidden(card: TextButton) {
        card.clearChildren()
        card.color = Color(0.22f, 0.22f, 0.24f, 1f)
        val mark = Label("?", skin)
        mark.color = Color(0.90f, 0.90f, 0.92f, 1f)
        mark.setFontScale(1.4f)
        mark.setAlignment(Align.center)
        card.add(mark).center()
    }

    private fun renderBlessingCardReveal(card: TextButton, rewardCode: Int) {
        card.clearChildren()
        val holder = Table(skin)
        holder.defaults().pad(2f)
        val icon = blessingRewardDrawable(rewardCode)
        if (icon != null) {
            val img = Image(icon)
            img.setScaling(Scaling.fit)
            holder.add(img).size(36f, 36f).center().row()
        }
        val caption = Label(blessingRewardLabel(rewardCode), skin)
        caption.color = Color(0.92f, 0.92f, 0.94f, 1f)
        caption.setWrap(true)
        caption.setAlignment(Align.center)
        holder.add(caption).width(96f).center().row()
        card.add(holder).expand().center()
    }

    /**
     * Maps the server's level-reward code to a message; unknown codes share the generic failure
     * text.
     */
    fun onLevelRewardClaimResult(resp: LevelRewardClaimResponseBin) {
        when (resp.code) {
            0 -> showMessage("Награда получена")
            2 -> showMessage("Награда уже получена")
            3 -> showMessage("Недостаточный уровень")
            4 -> showMessage("Недостаточно места в инвентаре")
            5 -> showMessage("Награды за уровни отключены. Скоро — боевой пропуск.")
            else -> showMessage("Не удалось получить награду")
        }
    }

    /**
     * Revive choices: three ordinary medkits (index 0) when at least three are held across
     * backpack and equip, one army medkit (index 1) when held in either, and always a cancel (−1).
     * A note appears when neither option is possible.
     */
    private fun showReviveConfirmDialog(target: Player) {
        val heroPlayer = gameState.hero ?: return
        val hasArmyInInv = heroPlayer.inventory.items.any {
            it.template.typeItem == "item_medicine_chest_2" && it.count >= 1
        }
        // Equip is searched only when the backpack has no army medkit.
        val hasArmyEquipped = if (!hasArmyInInv) heroPlayer.inventory.equip.any {
            it.template.typeItem == "item_medicine_chest_2" && it.count >= 1
        } else false

        val lightMedkitType = "item_medicine_chest"
        val countLightMedkits = countMedkits(heroPlayer, lightMedkitType)
        val hasThreeLight = countLightMedkits >= 3

        val dialog = ClosableDialog("Поднять сталкера", skin)
        val table = dialog.contentTable
        table.clearChildren()
        table.defaults().pad(8f)

        val info = Label(tr("Чем поднять?"), skin)
        info.color = Color(0.92f, 0.92f, 0.94f, 1f)
        table.add(info).center().colspan(2).row()

        if (hasThreeLight) {
            val row = Table(skin)
            row.add(ItemIconUi.ofItem(lightMedkitType, 40f, 40f)).padRight(8f)
            row.add(Label("Обычные ×3 (есть $countLightMedkits)", skin).apply { color = Color(0.98f, 0.90f, 0.72f, 1f) }).left()
            table.add(row).left().padBottom(6f).colspan(2).row()
            // The button actor is passed as the dialog result object; its own listener performs
            // the revive.
            dialog.button(reviveButton(this, dialog, target, "Обычные ×3", 0), 0)
        }
        if (hasArmyInInv || hasArmyEquipped) {
            val row = Table(skin)
            row.add(ItemIconUi.ofItem("item_medicine_chest_2", 40f, 40f)).padRight(8f)
            row.add(Label(tr("Армейская ×1"), skin).apply { color = Color(0.98f, 0.90f, 0.72f, 1f) }).left()
            table.add(row).left().padBottom(6f).colspan(2).row()
            dialog.button(reviveButton(this, dialog, target, "Армейская ×1", 1), 1)
        }
        if (!hasThreeLight && !hasArmyInInv && !hasArmyEquipped) {
            table.add(Label(tr("Нужны 3 обычные или 1 армейская аптечка."), skin)).center().colspan(2).row()
        }
        dialog.button(reviveButton(this, dialog, target, "Отмена", -1), -1)
        dialog.show(stage)
    }

    /**
     * Sums stack counts of one type across the backpack and the equip list; worn slots are not
     * included.
     */
    private fun countMedkits(hero: Hero, type: String): Int {
        var sum = 0
        for (i in 0 until hero.inventory.items.size) {
            val it = hero.inventory.items.get(i)
            if (it.template.typeItem == type) sum += it.count
        }
        for (i in 0 until hero.inventory.equip.size) {
            val it = hero.inventory.equip.get(i)
            if (it.template.typeItem == type) sum += it.count
        }
        return sum
    }

    /**
     * Looks for the nearest other player who is dead and waiting for help within 200 units
     * (squared distance ≤ 40000).
     */
    private fun maybeShowReviveHint(heroPlayer: Player?) {
        if (heroPlayer == null || isHeroDeadClient()) return
        val now = System.currentTimeMillis()
        var bestDist = Float.MAX_VALUE
        var best: Player? = null
        for (obj in gameState.remoteObjectProcessor.activeRemoteControllers.values) {
            val other = obj as? Player ?: continue
            if (other.id == heroPlayer.id || other.currentState !is Player.State.Dead || !other.waitingForHelp) continue
            val dx = other.x - heroPlayer.x
            val dy = other.y - heroPlayer.y
            val dist2 = dx * dx + dy * dy
            // Only downed players within 200 units count, the closest one wins
            if (dist2 <= 40000f && dist2 < bestDist) {
                best = other
                bestDist = dist2
            }
        }
        if (best == null) return
        // Repeat the hint for the same target at most every 15 seconds
        if (best.id != lastReviveHintTargetId || now - lastReviveHintAtMs > 15000L) {
            // The target and time are remembered before showing, so the next frames stay quiet.
            lastReviveHintTargetId = best.id
            lastReviveHintAtMs = now
            showMessage("Рядом сталкер ждёт помощи")
        }
    }

    /**
     * Clears the stored joystick direction and tells the hero to stay.
     */
    private fun stopAllHeroInput() {
        lastState.rad = null
        gameState.hero?.stay()
    }

    /**
     * Keyboard input is blocked while chat is open, the faction chat input has focus, or a visible
     * text field holds keyboard focus.
     */
    private fun isChatBlockingKeyboard(): Boolean {
        if (chatDialog.stage != null) return true
        if (pdaDialog.isFactionChatInputFocused()) return true
        val keyboardFocus = stage.keyboardFocus
        if (keyboardFocus is TextField) {
            // A focused text field that is no longer visible should not swallow keys
            if (!isActorShownOnStage(keyboardFocus)) {
                // A hidden text field loses focus here so it stops blocking keys.
                stage.setKeyboardFocus(null)
                return false
            }
            return true
        }
        return false
    }

    /**
     * Shown only if attached to a stage and neither it nor any ancestor is hidden.
     */
    private fun isActorShownOnStage(a: Actor): Boolean {
        if (a.stage == null) return false
        var current: Actor? = a
        while (current != null) {
            if (!current.isVisible) return false
            current = current.parent
        }
        return true
    }

    /**
     * Squad members and players of the hero's own faction are excluded from targeting, except on
     * the arena map. A hero without a faction (id ≤ 0) skips the faction check.
     */
    private fun skipAsShootTarget(other: Player): Boolean {
        if (gameState.currentMapId == "arena") return false
        if (gameState.squadMemberIds.contains(other.id)) return true
        val myF = gameState.hero?.factionId ?: 0
        if (myF <= 0) return false
        return FactionUi.idByDisplay(other.clanName) == myF
    }

    /**
     * Remote and local objects combined into one list, sized up front.
     */
    private fun mapObjectsForTargeting(): Collection<MapObject> {
        val al = ArrayList<MapObject>(
            gameState.remoteObjectProcessor.activeRemoteControllers.size +
                gameState.activeLocalControllers.size,
        )
        al.addAll(gameState.remoteObjectProcessor.activeRemoteControllers.values)
        al.addAll(gameState.activeLocalControllers.values)
        return al
    }

    /**
     * Nearest valid target within range. It skips the hero, every player when a dialog NPC is
     * nearby, non-targets, dead players and allies, as well as objects closer than 0.001.
     */
    private fun pickNearestShootTargetId(hero: Hero, player: Player, range: Float): Int? {
        val objs = mapObjectsForTargeting()
        val dialogNear = ObjectDistanceProcessor.hasDialogNpcInRange(player, objs)
        var bestDist = Float.MAX_VALUE
        var bestId: Int? = null
        fun consider(other: MapObject) {
            if (other.id == hero.playerId) return
            if (dialogNear && other is Player) return
            if (!other.isAttackTarget()) return
            if (other is Player && other.currentState is Player.State.Dead) return
            if (other is Player && skipAsShootTarget(other)) return
            val dx = other.x - player.x
            val dy = other.y - player.y
            val d = sqrt(dx * dx + dy * dy)
            if (d <= range && d > 0.001f && d < bestDist) {
                bestDist = d
                bestId = other.id
            }
        }
        gameState.remoteObjectProcessor.activeRemoteControllers.values.forEach { consider(it) }
        gameState.activeLocalControllers.values.forEach { consider(it) }
        return bestId
    }

    /**
     * Sets the raw aim, smoothed aim and shoot target. With a stick angle, the best target in a
     * cone around the stick is picked and the aim follows the stick exactly. Without one, the
     * nearest target sets the aim. Missing player or gun clears everything.
     */
    private fun updateAimDirection(hero: Hero, joystickAimRad: Float?) {
        val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        if (player == null) {
            hero.rawAimDirectionRad = null
            hero.aimDirectionRad = null
            hero.targetShootId = null
            lastShootPadAimRad = null
            return
        }
        val weapon = hero.inventory.activeGun
        if (weapon == null) {
            hero.rawAimDirectionRad = null
            hero.aimDirectionRad = null
            hero.targetShootId = null
            softAimLockedTargetId = null
            lastShootPadAimRad = null
            return
        }

        val bonus = hero.weaponRangeBonus
        // Range is clamped to 50..1590 units, as in act.
        val rangeMax = (weapon.template.combatDalnostrel() + bonus).toFloat()
            .coerceIn(50f, 1590f)
        val allObjs = mapObjectsForTargeting()
        val dialogNearAutoTarget = ObjectDistanceProcessor.hasDialogNpcInRange(player, allObjs)

        // Interpolates along the shorter way around the circle, using a normalised difference.
        fun lerpAngle(cur: Float, target: Float, t: Float): Float {
            val d = normalizeAngle(target - cur)
            return cur + d * t
        }

        if (joystickAimRad != null) {
            val maxCenterSlackPx = SOFT_AIM_MAX_LATERAL
            val halfConeRad = SOFT_AIM_MAX_ANGLE_RAD
            val dx = cos(joystickAimRad)
            val dy = sin(joystickAimRad)
            var bestD = Float.MAX_VALUE
            var targetId: Int? = null
            fun considerPad(other: MapObject) {
                if (other.id == hero.playerId) return
                if (dialogNearAutoTarget && other is Player) return
                if (!other.isAttackTarget()) return
                if (other is Player && other.currentState is Player.State.Dead) return
                if (other is Player && skipAsShootTarget(other)) return
                val ex = other.x - player.x
                val ey = other.y - player.y
                val d = sqrt(ex * ex + ey * ey)
                if (d > rangeMax || d <= 0.001f) return
                // perp is the distance from the aim ray (cross product with the unit vector) and
                // along is the projection onto it, so targets behind the hero are rejected.
                val perp = abs(ex * dy - ey * dx)
                if (perp > maxCenterSlackPx) return
                val along = ex * dx + ey * dy
                if (along <= 0f) return
                val angThis = atan2(ey, ex)
                val angDiff = abs(normalizeAngle(angThis - joystickAimRad))
                if (angDiff > halfConeRad) return
                // Lower is better: angle off the ray weighs 0.5, distance 0.25 and lateral offset
                // 0.25. For example, half the cone angle (0.25), half the range (0.125) and 128
                // units lateral (0.025) score 0.4.
                val score = (angDiff / halfConeRad) * 0.5f + (d / rangeMax) * 0.25f + (perp / maxCenterSlackPx) * 0.25f
                if (score < bestD) {
                    bestD = score
                    targetId = other.id
                }
            }
            gameState.remoteObjectProcessor.activeRemoteControllers.values.forEach { considerPad(it) }
            gameState.activeLocalControllers.values.forEach { considerPad(it) }
            // The stick path sets the aim to the stick angle even when no target was found.
            softAimLockedTargetId = targetId
            hero.targetShootId = targetId
            hero.rawAimDirectionRad = joystickAimRad
            lastShootPadAimRad = joystickAimRad
            hero.aimDirectionRad = joystickAimRad
            return
        }

        // Without a stick angle (mouse or nothing), the nearest target decides the aim, falling
        // back to the player's facing.
        val bestId = pickNearestShootTargetId(hero, player, rangeMax)
        softAimLockedTargetId = bestId
        hero.targetShootId = bestId

        var aimRad = when {
            bestId != null -> {
                val target = gameState.remoteObjectProcessor.getObject(bestId)
                    ?: gameState.activeLocalControllers[bestId]
                if (target != null && target.isAttackTarget()) {
                    atan2(target.y - player.y, target.x - player.x)
                } else {
                    player.direction
                }
            }
            else -> player.direction
        }
        lastShootPadAimRad = aimRad

        hero.rawAimDirectionRad = aimRad

        if (bestId != null) {
            val target = gameState.remoteObjectProcessor.getObject(bestId)
                ?: gameState.activeLocalControllers[bestId]
            if (target != null && target.isAttackTarget()) {
                val targetDirection = atan2(target.y - player.y, target.x - player.x)
                // Blends the aim toward the target direction by SOFT_AIM_PULL.
                aimRad = lerpAngle(aimRad, targetDirection, SOFT_AIM_PULL)
            }
        }
        hero.aimDirectionRad = aimRad
    }

    /** Для стрельбы с ПК: направление от героя к курсору в мировых координатах. */
    private fun mouseAimDirectionRad(player: Player?): Float? {
        // Converts the cursor from screen to world coordinates with the world camera; with no
        // player or camera there is no mouse aim.
        player ?: return null
        val cam = gameState.worldCamera ?: return null
        val sx = Gdx.input.x.toFloat()
        val sy = Gdx.input.y.toFloat()
        val unproj = cam.unproject(Vector3(sx, sy, 0f))
        val dx = unproj.x - player.x
        val dy = unproj.y - player.y
        // A cursor on the hero gives no usable angle, so null lets the caller fall back.
        if (dx * dx + dy * dy <= 1e-4f) return null
        return atan2(dy, dx)
    }

    /**
     * Направление для выстрела: сырое направление прицела, затем сглаженное, затем направление игрока.
     */
    private fun currentShootAimRad(hero: Hero, player: Player?): Float {
        // Falls back through the raw aim, the smoothed aim, the player's facing and finally 0.
        return hero.rawAimDirectionRad
            ?: hero.aimDirectionRad
            ?: player?.direction
            ?: 0f
    }

    /**
     * Отправляет выстрел и при возможности локально включает анимацию стрельбы.
     */
    private fun sendShotWithLocalAnim(hero: Hero, player: Player?) {
        // The shot is sent first; the local Shoot pose is set only when not reloading or dead, not
        // walking with movement wanted, and not already in a combat pose.
        if (isHeroDeadClient()) return
        hero.shootAtTarget(0, currentShootAimRad(hero, player))
        val p = player ?: return
        if (p.currentState is Player.State.Reloading ||
            p.currentState is Player.State.Dead
        ) {
            return
        }
        if (hero.isMoveWanted() &&
            (p.currentState is Player.State.Walk || p.currentState is Player.State.Run)
        ) return
        if (p.currentState is Player.State.Shoot || p.currentState is Player.State.Attack) return
        p.setState(Player.State.Shoot)
    }

    /**
     * Right-mouse handling, edge-based. On press it marks the hold, enters the Attack pose from a
     * non-combat state and starts a reload for an empty magazine. On release it clears the hold
     * and drops a combat pose to IDLE. Death clears everything.
     */
    private fun handlePcShootInput(hero: Hero, player: Player?) {
        if (isHeroDeadClient()) {
            if (pcShootHeld) {
                pcShootHeld = false
                shootHeld = false
                shootHoldAcc = 0f
                shootHoldDuration = 0f
                sentFirstShotThisHold = false
            }
            return
        }
        val rightDown = Gdx.input.isButtonPressed(Input.Buttons.RIGHT)
        if (rightDown) {
            if (!pcShootHeld) {
                // While unjamming, the press is not recorded, so it is taken on a later frame once
                // unjamming ends.
                if (player?.currentState is Player.State.Unjamming) return
                pcShootHeld = true
                if (hero.inventory.activeGun != null && player != null && !player.currentState.let { it is Player.State.Dead } &&
                    !player.currentState.let { it is Player.State.Attack } &&
                    !player.currentState.let { it is Player.State.Shoot } &&
                    !player.currentState.let { it is Player.State.SwitchingWeapon } &&
                    !player.currentState.let { it is Player.State.Walk } &&
                    !player.currentState.let { it is Player.State.Run }
                ) {
                    player.setState(Player.State.Attack)
                }
                val gun = hero.inventory.activeGun
                if (gun != null && gun.bullets <= 0 && hero.hasAmmoForEquippedGun() &&
                    !player?.currentState.let { it is Player.State.Reloading } &&
                    !player?.currentState.let { it is Player.State.SwitchingWeapon }
                ) {
                    hero.reload()
                }
            }
            return
        }
        val wasHeld = pcShootHeld
        // Release work runs only on the frame the button went up.
        pcShootHeld = false
        if (!wasHeld) return
        shootHeld = false
        shootHoldAcc = 0f
        shootHoldDuration = 0f
        sentFirstShotThisHold = false
        val gun = hero.inventory.activeGun
        if (gun == null || player == null) return
        val cs = player.currentState
        if (cs is Player.State.Attack || cs is Player.State.Shoot) {
            if (cs is Player.State.Reloading || cs is Player.State.Dead) return
            player.setState(Player.State.IDLE)
        }
    }

    /**
     * Desktop keys and WASD movement. Returns true when the keyboard took movement this frame
     * (moving, chat blocking or reload blocking), and false to let the joystick run.
     */
    private fun keyboardControl(delta: Float): Boolean {
        val hero = gameState.hero ?: return false
        // With chat open, Escape closes it and ends the frame's keyboard handling.
        if (chatDialog.stage != null) {
            if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
                chatDialog.hide()
                return true
            }
        }
        if (isChatBlockingKeyboard()) {
            if (wasKeyboardMoving) {
                wasKeyboardMoving = false
                hero.stay()
            }
            return true
        }
        // While dead, keyboard movement stops once and the joystick is allowed to run its own dead
        // handling.
        if (isHeroDeadClient()) {
            if (wasKeyboardMoving) {
                wasKeyboardMoving = false
                hero.stay()
            }
            return false
        }
        val pl = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        if (Gdx.input.isKeyJustPressed(Input.Keys.I)) {
            if (inventory.stage != null) {
                inventory.hide()
            } else {
                inventory.show(stage)
            }
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.P)) {
            if (pdaDialog.stage != null) {
                pdaDialog.hide()
            } else {
                pdaDialog.show(stage)
            }
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.Q)) {
            hero.dropBolt()
        }
        // R reloads only when not reloading or switching and the magazine is not full; without
        // spare ammo it shows a message.
        if (Gdx.input.isKeyJustPressed(Input.Keys.R)) {
            val gun = hero.inventory.activeGun
            if (!(pl?.currentState is Player.State.Reloading) &&
                !(pl?.currentState is Player.State.SwitchingWeapon) &&
                (gun != null) &&
                (gun.bullets < gun.template.oboima)
            ) {
                if (hero.hasAmmoForEquippedGun()) {
                    pcShootHeld = false
                    hero.reload()
                } else {
                    showMessage("Кончились патроны")
                }
            }
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.Y)) {
            cycleEquippedAmmoType()
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.T)) {
            trySwapWeapon()
        }
        // Number keys 1–4 use the first four fast slots in their on-screen order.
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_1) || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_1)) {
            tryUseFastSlot(0)
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_2) || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_2)) {
            tryUseFastSlot(1)
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_3) || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_3)) {
            tryUseFastSlot(2)
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_4) || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_4)) {
            tryUseFastSlot(3)
        }
        // Escape closes only the first open window in this fixed order per press.
        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            if (inventory.stage != null) {
                inventory.hide()
            } else if (pdaDialog.stage != null) {
                pdaDialog.hide()
            } else if (tradeDialog.stage != null) {
                tradeDialog.hide()
            } else if (repaTradeDialog.stage != null) {
                repaTradeDialog.hide()
            } else if (npcDialog.stage != null) {
                npcDialog.hide()
            } else if (armorExchangeShopDialog.stage != null) {
                armorExchangeShopDialog.hide()
            } else if (weaponExchangeShopDialog.stage != null) {
                weaponExchangeShopDialog.hide()
            } else if (postalDialog.stage != null) {
                postalDialog.hide()
            } else if (personalStashDialog.stage != null) {
                personalStashDialog.hide()
            } else if (worldStashDialog.stage != null) {
                worldStashDialog.hide()
            } else if (exchangeDialog.stage != null) {
                exchangeDialog.hide()
            } else if (synthesisDialog.stage != null) {
                synthesisDialog.hide()
            } else if (gearExchangeItemInfoDialog.stage != null) {
                gearExchangeItemInfoDialog.hide()
            } else if (gearExchangeDialog.stage != null) {
                gearExchangeDialog.hide()
            } else if (junkDismantleDialog.stage != null) {
                junkDismantleDialog.hide()
            } else if (stanokChoiceDialog.stage != null) {
                stanokChoiceDialog.hide()
            } else if (workbenchChoiceDialog.stage != null) {
                workbenchChoiceDialog.hide()
            } else if (workbenchModifyDialog.stage != null) {
                workbenchModifyDialog.hide()
            } else if (bonfireCookDialog.stage != null) {
                bonfireCookDialog.hide()
            } else if (terminalCodeDialog.stage != null) {
                terminalCodeDialog.hide()
            } else if (vssBlueprintCraftDialog.stage != null) {
                vssBlueprintCraftDialog.hide()
            } else if (chargeDialog.stage != null) {
                chargeDialog.hide()
            } else if (skillsDialog.getStage() != null) {
                skillsDialog.hide()
            } else if (mzaDialog.stage != null) {
                mzaDialog.hide()
            } else if (playerInfoDialog.stage != null) {
                playerInfoDialog.hide()
            }
        }
        // E refreshes all zone flags first so the choice reflects the current position, then
        // follows the same priority as the action button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.E)) {
            if (isHeroDeadClient()) return false
            val nearSynth = pl != null && isClientSynthesisZone(gameState.currentMapId, pl)
            refreshWorkbenchZone(pl)
            refreshStanokZone(pl)
            refreshEternalFireQuestZone(pl, hero)
            refreshEgerGroupVisitZone(pl, hero)
            refreshEgerCorpseInspectZone(pl, hero)
            refreshShustriyCorpseZone(pl, hero)
            refreshPodvalEntranceZone(pl)
            val nearBench = gameState.inWorkbenchZone
            val nearStanok = gameState.inStanokZone
            val nearPodval = gameState.inPodvalEntranceZone
            if (hero.targetItemId != null) {
                hero.targetItemId?.let { itemId ->
                    val box = gameState.remoteObjectProcessor.getObject(itemId)
                    if (box is StashBox || box is SpawnerLootBox) {
                        startStashOpenCast(box.id)
                    } else {
                        hero.upItem()
                        Sounds.playTake()
                    }
                }
            } else if (hero.targetBonfireCook != null) {
                hero.targetBonfireCook?.let { bf ->
                    bonfireCookDialog.openFor(bf.id)
                    bonfireCookDialog.show(stage)
                }
            } else if (hero.targetTerminal != null) {
                hero.targetTerminal?.let { t ->
                    terminalCodeDialog.openFor(t.id)
                    terminalCodeDialog.showAt(stage)
                }
            } else if (gameState.egerCorpseInspectActive && hero.quests.contains(511)) {
                tryInspectEgerCorpse()
            } else if (gameState.shustriyCorpseLootActive && hero.quests.contains(517)) {
                tryLootShustriyCorpse()
            } else if (nearPodval) {
                openPodvalEnterDialog()
            } else if (gameState.inEternalFireQuestZone && hero.quests.contains(504)) {
                tryCompleteEternalFireQuest()
            } else if (nearSynth) {
                synthesisChoiceDialog.show(stage)
            } else if (nearStanok) {
                stanokChoiceDialog.show(stage)
            } else if (nearBench) {
                workbenchChoiceDialog.show(stage)
            } else if (hero.targetDialogMapObject != null) {
                val obj = hero.targetDialogMapObject
                when (obj) {
                    is Player -> {
                        if (obj.id != hero.playerId) {
                            if (obj.currentState is Player.State.Dead && obj.waitingForHelp) {
                                showReviveConfirmDialog(obj)
                            } else {
                                playerInfoDialog.setWindow(obj)
                                playerInfoDialog.show(stage)
                            }
                        }
                    }
                    else -> {
                        val dialogId = obj?.dialogId
                        if (dialogId != null) {
                            npcDialog.openDialog(dialogId)
                            npcDialog.show(stage)
                            if (isTutorialMap() && tutorialStep == 2 && dialogId == "guide") {
                                tutorialStep = 3
                                showTutorial("Супер! Все НПС могут рассказать интересные истории или дать задания, за которые вы получите деньги и опыт выживания \n" +
                                    "Проводник даст задание: выполните его, чтобы научиться стрелять и ориентироваться. \n" +
                                    "После сдачи задания он проведет вас в Зону Отчуждения.\n" +
                                    "В дальнейшем инструкции по игре можно найти в ПДА - Справка")
                            }
                        }
                    }
                }
            } else if (pl?.currentState is Player.State.IDLE) hero.sit()
        }
        // WASD forms a vector that is normalised before taking its angle; W+D gives (0.707, 0.707)
        // and π/4.
        var vx = (if (Gdx.input.isKeyPressed(Input.Keys.D)) 1f else 0f)
        var vy = (if (Gdx.input.isKeyPressed(Input.Keys.W)) 1f else 0f)
        vx -= (if (Gdx.input.isKeyPressed(Input.Keys.A)) 1f else 0f)
        vy -= (if (Gdx.input.isKeyPressed(Input.Keys.S)) 1f else 0f)
        netSendAcc += delta
        // All keys up: stay() is sent once and false lets the joystick handle this frame.
        if (vx == 0f && vy == 0f) {
            if (wasKeyboardMoving) {
                wasKeyboardMoving = false
                netSendAcc = 0f
                idleSendAcc = 0f
                hero.stay()
            }
            return false
        }
        wasKeyboardMoving = true
        idleSendAcc = 0f
        val lenR = sqrt(vx * vx + vy * vy)
        vx /= lenR
        vy /= lenR
        val rad = atan2(vy, vx)
        // A reload that has lasted 6 seconds or more no longer blocks movement
        val reloadStuck =
            (pl?.currentState is Player.State.Reloading) &&
                reloadStateEnterMs != 0L &&
                (System.currentTimeMillis() - reloadStateEnterMs) >= 6000L
        // During a normal reload the keyboard swallows movement without sending it.
        if (pl?.currentState is Player.State.Reloading && !reloadStuck) {
            wasKeyboardMoving = false
            netSendAcc = 0f
            idleSendAcc = 0f
            return true
        }
        // Pressing keys while sitting still counts as moving, so releasing them sends stay().
        if (pl?.currentState is Player.State.Sitting) {
            wasKeyboardMoving = true
        }
        // Move packets go out at most 30 times per second; the timer is shared with the joystick.
        if (netSendAcc >= (1f / 30f)) {
            netSendAcc = 0f
            hero.sendMoveInput(rad)
        }
        return true
    }

    /**
     * Joystick movement with smoothing and a deadzone. Inside the deadzone it sends stay() once
     * and then every 0.5 s; outside it sends the stick angle at most 30 times per second.
     */
    fun joypadControl(delta: Float) {
        val hero = gameState.hero ?: return
        if (isChatBlockingKeyboard()) {
            stopAllHeroInput()
            return
        }
        val sx = touchpad?.knobPercentX ?: return
        val sy = touchpad?.knobPercentY ?: return
        if (isHeroDeadClient()) {
            stopAllHeroInput()
            return
        }

        netSendAcc += delta
        // Moves the smoothed value 18 × delta of the way toward the raw knob; at 60 fps that is
        // 30% per frame.
        val smooth = (18f * delta).coerceIn(0f, 1f)
        lastState.sx += (sx - lastState.sx) * smooth
        lastState.sy += (sy - lastState.sy) * smooth
        // Deadzone: stick radius 0.35, compared squared
        if (lastState.sx * lastState.sx + lastState.sy * lastState.sy < 0.122499995f) {
            // Inside the deadzone (radius 0.35), a reload that has not yet lasted 6 s, or sitting,
            // only clears the direction without sending stay().
            val pl = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            val reloadStuck =
                (pl?.currentState is Player.State.Reloading) &&
                    reloadStateEnterMs != 0L &&
                    (System.currentTimeMillis() - reloadStateEnterMs) >= 6000L
            if (pl?.currentState is Player.State.Reloading && !reloadStuck) {
                lastState.rad = null
                idleSendAcc = 0f
                return
            }
            if (pl?.currentState is Player.State.Sitting) {
                lastState.rad = null
                idleSendAcc = 0f
                return
            }
            idleSendAcc += delta
            // The first idle frame after movement sends stay() immediately.
            if (lastState.rad != null) {
                lastState.rad = null
                idleSendAcc = 0f
                hero.stay()
            } else if (idleSendAcc >= 0.5f) {
                idleSendAcc = 0f
                hero.stay()
            }
            return
        }
        idleSendAcc = 0f
        val rad = atan2(lastState.sy.toDouble(), lastState.sx.toDouble()).toFloat()
        lastState.rad = rad

        if (netSendAcc >= (1f / 30f)) {
            netSendAcc = 0f
            hero.sendMoveInput(rad)
        }
    }

    /**
     * Uses the raw knob position with the same 0.35 radius deadzone, so it reacts before smoothing
     * catches up.
     */
    private fun isWalkStickBeyondDeadzone(): Boolean {
        val sx = touchpad?.knobPercentX ?: return false
        val sy = touchpad?.knobPercentY ?: return false
        return sx * sx + sy * sy >= 0.122499995f
    }

    /**
     * Builds the minimap layers in the group at the top-left (20 pixels from the edges). The map
     * image is scaled 1.8× about its centre and clipped by the group's draw.
     */
    private fun setupMiniMapHud() {
        miniMapGroup.clearChildren()
        val frame = miniMapFrameSize
        val inner = miniMapInnerSize
        val pad = (frame - inner) / 2f

        miniMapGroup.setSize(frame, frame)
        miniMapGroup.setPosition(20f, 720f - (frame + 20f))

        miniMapImage.setSize(inner, inner)
        miniMapImage.setPosition(pad, pad)
        miniMapImage.setOrigin(Align.center)
        miniMapImage.setScale(1.8f)
        miniMapImage.color = Color(0.7f, 0.76f, 0.7f, 0.72f)

        miniMapFog.setSize(inner, inner)
        miniMapFog.setPosition(pad, pad)
        miniMapFog.color = Color(1f, 1f, 1f, 0.85f)

        // The fog texture is created only once and reused.
        if (fogTexture == null) {
            fogTexture = buildStalkerFogLayer(inner.toInt()).apply {
                setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            }
        }
        miniMapFog.drawable = TextureRegionDrawable(TextureRegion(fogTexture))

        miniMapFrame.setSize(frame, frame)
        miniMapFrame.setPosition(0f, 0f)

        // The hero marker starts at the centre of the inner map.
        miniHeroIcon.setPosition(
            inner / 2f + pad - miniHeroIcon.width / 2f,
            pad + inner / 2f - miniHeroIcon.height / 2f
        )

        miniMapGroup.addActor(miniMapImage)
        miniMapGroup.addActor(miniMapFog)
        miniMapGroup.addActor(miniHeroIcon)
        miniMapGroup.addActor(miniMapFrame)
    }

    /**
     * Places the hero marker by mapping world position into the minimap region. Any missing input
     * hides the map.
     */
    private fun updateMiniMapHud() {
        val raw = gameState.minimapRegionRaw
        if (raw == null) {
            setMiniMapVisible(false)
            return
        }

        val tex = raw.texture ?: run {
            setMiniMapVisible(false)
            return
        }

        val hero = gameState.hero ?: run {
            setMiniMapVisible(false)
            return
        }
        val heroObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            ?: run {
                setMiniMapVisible(false)
                return
            }

        // The drawable is rebuilt only when none exists or another drawable replaced it.
        if (miniMapFullDrawable == null || miniMapImage.drawable != miniMapFullDrawable) {
            val region = TextureRegion(tex, raw.regionX, raw.regionY, raw.regionWidth, raw.regionHeight)
            miniMapFullDrawable = TextureRegionDrawable(region)
            miniMapImage.drawable = miniMapFullDrawable
        }

        miniMapImage.isVisible = true
        miniMapFog.isVisible = true
        miniHeroIcon.isVisible = true

        val t = gameState.minimapDownscale.coerceAtLeast(1)

        val originX = gameState.minimapOriginWorldX
        val originY = gameState.minimapOriginWorldY

        // World position divided by the downscale (at least 1) gives region pixels; with downscale
        // 4 and origin 0, x = 400 becomes 100.
        val sx = (heroObj.x - originX) / t.toFloat()
        val sy = (heroObj.y - originY) / t.toFloat()

        val rw = raw.regionWidth.toFloat().coerceAtLeast(1f)
        val rh = raw.regionHeight.toFloat().coerceAtLeast(1f)

        // The fraction across the region is clamped to 0..1, and v is flipped because the region's
        // y axis runs opposite to the scene's. For example, 100 in a 200-wide region gives u = 0.5
        // and a marker at 81.5.
        val u = MathUtils.clamp(sx / rw, 0f, 1f)
        val v = MathUtils.clamp(1f - (sy / rh), 0f, 1f)

        val px = miniMapInnerSize * u
        val py = miniMapInnerSize * v

        val pad = (miniMapFrameSize - miniMapInnerSize) / 2f

        miniHeroIcon.setPosition(
            px + pad - miniHeroIcon.width / 2f,
            pad + py - miniHeroIcon.height / 2f
        )
    }

    private fun setMiniMapVisible(v: Boolean) {
        miniMapImage.isVisible = v
        miniMapFog.isVisible = v
        miniHeroIcon.isVisible = v
    }

    private fun miniMapZoomIn() {
        // Each step zooms 15% and is capped between 1.2 and 8.
        miniMapZoom = (miniMapZoom * 1.15f).coerceAtMost(8f)
    }

    private fun miniMapZoomOut() {
        miniMapZoom = (miniMapZoom * 0.85f).coerceAtLeast(1.2f)
    }

    /** Реально зажат ли круг стрельбы. */
    private fun isShootButtonActuallyPressed(): Boolean {
        // A hidden shoot pad counts as not pressed.
        if (!rightDownButtons.shootPadGroup.isVisible) return false
        return rightDownButtons.shootJoyPressed
    }

    /**
     * Кратко по центру сверху: статус указателя квеста (скрыт, если герой мёртв).
     */
    private fun refreshTutorialStatusPanel(hero: Hero) {
        // Hidden when the status text is blank or the hero's player is dead or missing.
        val msg = gameState.questPointerStatus
        val heroObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        val dead = heroObj == null || heroObj.currentState is Player.State.Dead
        if (msg.isBlank() || dead) {
            tutorialStatusPanel.isVisible = false
            return
        }
        // Re-laid out only when the text changes: centred horizontally and 96 pixels below the top
        // edge.
        if (msg != tutorialStatusShown) {
            tutorialStatusShown = msg
            tutorialStatusLabel.setText(msg)
            tutorialStatusPanel.pack()
            tutorialStatusPanel.setPosition(
                (VIRTUAL_WIDTH - tutorialStatusPanel.width) / 2f,
                VIRTUAL_HEIGHT - tutorialStatusPanel.height - 96f
            )
        }
        tutorialStatusPanel.isVisible = true
    }

    /**
     * Quest tracker. It hides when no quest is tracked or the hero lacks it; in the latter case
     * the tracked id is cleared in GameState.
     */
    private fun refreshQuestTrackPanel() {
        val trackId = gameState.hudTrackedQuestId
        val hero = gameState.hero
        if (trackId <= 0 || hero == null || !hero.quests.contains(trackId)) {
            questTrackPanel.isVisible = false
            if (trackId > 0 && hero != null && !hero.quests.contains(trackId)) {
                gameState.hudTrackedQuestId = -1
            }
            return
        }
        // Quest 500 takes its title from the bar bounty; others read quests/quest<id>.json, with a
        // fallback title when the file is missing or fails to parse.
        val title = if (trackId == 500) {
            QuestProgressLines.barBountyTitle(hero).ifBlank { "Помощь бару" }
        } else {
            try {
                val file = Gdx.files.internal("quests/quest$trackId.json")
                if (file.exists()) {
                    val root = JsonReader().parse(file)
                    LocaleJsonValue.questTitle(root, trackId)
                } else {
                    UiStrings.questFallbackTitle(trackId)
                }
            } catch (_: Exception) {
                UiStrings.questFallbackTitle(trackId)
            }
        }
        questTrackTitleLabel.setText(title)
        val lines = QuestProgressLines.buildQuestProgressLines(trackId, hero)
        // Without progress lines the body points to the PDA tasks page.
        val bodyText = if (lines.isEmpty()) {
            "Откройте ПДА → Задания для целей."
        } else {
            lines.joinToString(separator = "\n") { it.first }
        }
        questTrackBodyLabel.setText(bodyText)
        questTrackPanel.pack()
        questTrackPanel.isVisible = true
    }

    /**
     * True while any WASD key is down, regardless of focus or chat.
     */
    private fun isKeyboardMoveIntent(): Boolean =
        Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.W) ||
                Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.S) ||
                Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.A) ||
                Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.D)

    /**
     * Rebuilds the fast-slot panel from the hero's equip list. The slot texture is rebuilt when
     * the slot count changes. All children are recreated: background, item icons, level and count
     * labels, the MZA icon, cooldown overlays, hit areas and the detector cooldown.
     */
    fun setUpFastUseBlock() {
        val hero = gameState.hero ?: return
        val n = hero.inventory.fastUseSlots.coerceIn(FAST_SLOTS_MIN, FAST_SLOTS_MAX)
        if (n != fastSlotCount) {
            fastSlotCount = n
            fastSlotLogicalW = fastSlotPanelLogicalW(n)
            val old = fastSlotsTex
            fastSlotsTex = buildGlassSlotsTexture(slotCount = n)
            fastSlotsBg.drawable = TextureRegionDrawable(fastSlotsTex)
            try { old.dispose() } catch (_: Exception) {}
            // The group's size is reset only while it sits in its default parent, so a saved
            // custom layout keeps its own size.
            if (fastUseGroup.parent === fastUseParentTable) fastUseGroup.setSize(fastSlotLogicalW, fastSlotLogicalH)
        }
        val equip = hero.inventory.equip
        // Keeps the existing order of ids still equipped and appends new ones at the end. For
        // example, [5, 8, 9] with equip {8, 9, 12} becomes [8, 9, 12].
        fastSlotEquipIds.removeAll { id -> equip.none { it.id == id } }
        for (it in equip) if (fastSlotEquipIds.none { id -> id == it.id }) fastSlotEquipIds.add(it.id)
        fastUseGroup.clearChildren()
        fastSlotsBg.setSize(fastUseGroup.width, fastUseGroup.height)
        fastSlotsBg.setPosition(0f, 0f)
        fastSlotsBg.touchable = Touchable.disabled
        fastUseGroup.addActor(fastSlotsBg)
        val slotRects = fastSlotRects(fastSlotCount)
        val mzaRect = fastMzaRect(fastSlotCount)
        // Scale from logical panel units to the group's real size; 1 when the group has its
        // logical size.
        val scaleX = fastUseGroup.width / fastSlotLogicalW
        val scaleY = fastUseGroup.height / fastSlotLogicalH
        val count = fastSlotCount.coerceAtMost(slotRects.size)
        val slotOrder = fastSlotEquipIds.mapNotNull { id -> equip.find { it.id == id } }.take(count)
        val targets = ArrayList<Impl>()
        for (i in 0 until minOf(count, slotOrder.size)) {
            val impl = slotOrder[i]
            val sceneRect = rectToScene(scaleX, scaleY, slotRects[i])
            targets.add(impl)
            // Иконка предмета вписывается в слот с отступом и центрируется
            val drawable = ItemsRepo.getItemImage(impl).drawable
            val lootLevel = LootSlotLevelUi.lootLevelOf(impl)
            val padding = (minOf(scaleX, scaleY) * 2.0f)
            val maxW = (sceneRect.w - padding * 2f).coerceAtLeast(10f)
            val maxH = (sceneRect.h - padding * 2f).coerceAtLeast(10f)
            val itemImage = ItemIconUi.fitInSlot(drawable, maxW, maxH).apply { touchable = Touchable.disabled }
            itemImage.setPosition(
                sceneRect.x + (sceneRect.w - itemImage.width) / 2f,
                sceneRect.y + (sceneRect.h - itemImage.height) / 2f - scaleY * 2f
            )
            fastUseGroup.addActor(itemImage)
            // Items with a loot level show it at the slot's top-left.
            if (lootLevel > 0) {
                val lvlLabel = Label("ур.$lootLevel", skin).apply {
                    setFontScale((minOf(scaleX, scaleY) * 0.52f).coerceAtLeast(0.34f))
                    color = Color(1f, 0.94f, 0.62f, 1f)
                    touchable = Touchable.disabled
                    pack()
                    setPosition(sceneRect.x + scaleX * 2f, sceneRect.y + sceneRect.h - scaleY * 2f, Align.left or Align.top)
                }
                fastUseGroup.addActor(lvlLabel)
            }
            // Counts show for stacks above one and always for MZA devices. With a level label
            // present the count moves to the bottom-right.
            if (impl.count > 1 || impl.template.typeItem == ITEM_MZA || impl.template.typeItem == ITEM_MZA_1 || impl.template.typeItem == ITEM_MZA_DONAT) {
                val countLabel = Label(impl.count.toString(), skin).apply {
                    setFontScale(0.85f)
                    touchable = Touchable.disabled
                    if (lootLevel > 0) {
                        pack()
                        setPosition(sceneRect.x + sceneRect.w - prefWidth - scaleX * 2f, sceneRect.y + scaleY * 1f, Align.bottom or Align.left)
                    } else setPosition(sceneRect.x + scaleX * 3f, sceneRect.y + scaleY * 1f)
                }
                fastUseGroup.addActor(countLabel)
            }
        }
        val mzaSlotRect = rectToScene(scaleX, scaleY, mzaRect)
        // The MZA icon fills its slot minus one logical pixel per side.
        val mzaSize = (minOf(mzaSlotRect.w, mzaSlotRect.h) - (1f * scaleX) * 2f).coerceAtLeast(10f)
        mzaIcon.setSize(mzaSize, mzaSize)
        mzaIcon.setPosition(
            mzaSlotRect.x + (mzaSlotRect.w - mzaSize) / 2f,
            mzaSlotRect.y + (mzaSlotRect.h - mzaSize) / 2f - scaleY * 2f
        )
        fastUseGroup.addActor(mzaIcon)
        // Cooldown overlays are added only for items that belong to a consumable cooldown group.
        for ((idx, impl) in slotOrder.withIndex()) {
            val group = ConsumableCdRules.groupOf(impl.template.typeItem) ?: continue
            val r = rectToScene(scaleX, scaleY, slotRects[idx])
            fastUseGroup.addActor(FastUseCooldownOverlay(r, hero, impl, group, this, scaleX, scaleY))
        }
        // Hit areas are added after the icons and overlays, so they sit on top and receive the
        // slot touches.
        for ((idx, impl) in targets.withIndex()) {
            val sr = rectToScene(scaleX, scaleY, slotRects[idx])
            val hitActor = Actor().apply {
                setBounds(sr.x, sr.y, sr.w, sr.h)
                touchable = Touchable.enabled
                addListener(SlotHitListener(impl, this@Hud, this@apply, hero))
            }
            fastUseGroup.addActor(hitActor)
        }
        // Детектор с наибольшим рангом среди рюкзака и снаряжения
        val detectorItemType = (hero.inventory.items + hero.inventory.equip)
            .filter { DetectorRange.rankOf(it.template.typeItem) != null }
            .maxByOrNull { DetectorRange.rankOf(it.template.typeItem)!! }?.template?.typeItem
        // A cooldown overlay is drawn over the MZA slot for the highest-ranked detector held.
        detectorItemType?.let { fastUseGroup.addActor(ArtifactScanCooldownOverlay(mzaSlotRect, hero, it, this, scaleX, scaleY)) }
        val hasInBagMza = hero.inventory.items.any {
            it.template.typeItem == ITEM_MZA || it.template.typeItem == ITEM_MZA_1 || it.template.typeItem == ITEM_MZA_DONAT
        }
        val hasHandMza = hero.inventory.equip.any {
            it.template.typeItem == ITEM_MZA || it.template.typeItem == ITEM_MZA_1 || it.template.typeItem == ITEM_MZA_DONAT
        }
        // The MZA slot is clickable only when the hero holds an MZA in the backpack or equip list.
        if (hasInBagMza || hasHandMza) {
            val mzaHit = Actor().apply {
                setBounds(mzaSlotRect.x, mzaSlotRect.y, mzaSlotRect.w, mzaSlotRect.h)
                touchable = Touchable.enabled
                addListener(ScanDetectorClickListener(hero, this@Hud))
            }
            fastUseGroup.addActor(mzaHit)
        }
    }

    /**
     * Converts a top-based logical rect to a bottom-left scene rect. With scale 1, slot 0 (2..45,
     * 15..49) becomes x 2, y 14, width 43, height 34.
     */
    private fun rectToScene(pw: Float, ph: Float, r: SlotRect): SceneRect {
        val sx0 = toSceneX(pw, r.x0)
        val sx1 = toSceneX(pw, r.x1)
        val sy0 = toSceneYTopBased(ph, r.y0)
        val sy1 = toSceneYTopBased(ph, r.y1)
        return SceneRect(sx0, sy1, sx1 - sx0, sy0 - sy1)
    }

    fun showMessageAboutVibros(isSkill: Boolean) {
        // Shows the emission notice, using the skill variant when isSkill is set; the sound plays
        // only for the plain variant.
        privibros.drawable = (if (isSkill) privskill else priv).drawable
        if (!isSkill) {
            Sounds.playRecVibros()
        }
        privibros.isVisible = true
    }

    fun showMessage(text: String) {
        // Text passes through HudShortStrings before reaching the short message area.
        shortMessage.pushMessage(HudShortStrings.resolve(text))
    }

    /**
     * Adds a line to the local chat in GameState and to the HUD's own history.
     */
    fun addGlobalMessage(name: String, text: String) {
        gameState.addLocalChatLine(name, text)
        pushChatHistory(name, text)
    }

    private fun pushChatHistory(name: String, text: String) {
        chatHistory.add(ChatHistoryMessage(name, text, System.currentTimeMillis()))
        // Drops the oldest entries until at most 15 remain.
        while (chatHistory.size > chatHistoryMaxItems) {
            chatHistory.removeAt(0)
        }
    }

    /** Добавляет строку в историю чата от имени своего игрока, не отправляя её в локальный чат. */
    fun pushChatHistoryOnly(text: String) {
        // The name falls back to "Я" when the hero's player object is unknown.
        val hero = gameState.hero ?: return
        val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        val name = player?.name ?: "Я"
        pushChatHistory(name, text)
    }

    /** Квадратная текстура тумана: прозрачный центр, к краям плотнее, с шумом и горизонтальными полосами. */
    private fun buildStalkerFogLayer(size: Int): Texture {
        // Per-pixel fog value: 0.06 up to 0.46 of the size from the centre, then rising over 0.22
        // of the size to 0.78. Every third row adds 0.05 and hash noise adds ±0.05. For size 163,
        // a corner about 115 pixels out is fully saturated.
        val pixmap = Pixmap(size, size, Pixmap.Format.RGBA8888)
        pixmap.blending = Pixmap.Blending.None
        val s = size.toFloat()
        val center = s / 2f
        val innerRadius = 0.46f * s
        val fadeWidth = s * 0.22f
        for (y in 0 until size) {
            for (x in 0 until size) {
                val dx = x - center
                val dy = y - center
                val dist = sqrt(dx * dx + dy * dy)
                val noise = (hash(x, y) and 0x3ff) / 1023f
                var alpha = clamp01((dist - innerRadius) / fadeWidth) * 0.72f + 0.06f
                if (y % 3 == 0) {
                    alpha += 0.05f
                }
                // The value is clamped, scaled to 0..255 and packed with three fixed channel
                // values through argb.
                pixmap.drawPixel(x, y, argb((clamp01(alpha + (noise - 0.5f) * 0.1f) * 255).toInt(), 14, 22, 14))
            }
        }
        val texture = Texture(pixmap)
        pixmap.dispose()
        return texture
    }

    /** Фон панели быстрых слотов: n стеклянных слотов и слот МЗА справа. */
    private fun buildGlassSlotsTexture(slotCount: Int = 4): Texture {
        // Slot positions match fastSlotRects and fastMzaRect, so the drawn slots line up with the
        // hit areas.
        val n = slotCount.coerceIn(FAST_SLOTS_MIN, FAST_SLOTS_MAX)
        val w = fastSlotPanelLogicalW(n).toInt()
        val pixmap = Pixmap(w, 63, Pixmap.Format.RGBA8888)
        pixmap.blending = Pixmap.Blending.None
        pixmap.setColor(0f, 0f, 0f, 0f)
        pixmap.fill()

        data class SR(val x0: Int, val y0: Int, val x1: Int, val y1: Int)

        fun drawGlassSlot(r: SR) {
            val width = r.x1 - r.x0
            val h = r.y1 - r.y0
            // Вертикальный градиент заливки
            for (y in r.y0 until r.y1) {
                // Fill alpha rises from 0.28 at the top row to nearly 0.40 at the bottom.
                val a = (y - r.y0).toFloat() / h * 0.12f + 0.28f
                for (x in r.x0 until r.x1) {
                    pixmap.setColor(0.07f, 0.08f, 0.09f, a)
                    pixmap.drawPixel(x, y)
                }
            }
            // Блик под верхней гранью
            pixmap.setColor(0.5f, 0.58f, 0.46f, 0.22f)
            // The highlight runs one pixel inside the top border, leaving the corners clear.
            for (x in r.x0 + 1 until r.x1 - 1) {
                pixmap.drawPixel(x, r.y0 + 1)
            }
            // Рамка
            pixmap.setColor(0.3f, 0.36f, 0.26f, 0.5f)
            for (x in r.x0 until r.x1) {
                pixmap.drawPixel(x, r.y0)
                pixmap.drawPixel(x, r.y1 - 1)
            }
            for (y in r.y0 until r.y1) {
                pixmap.drawPixel(r.x0, y)
                pixmap.drawPixel(r.x1 - 1, y)
            }
        }

        val slots = (0 until n).map { i ->
            val x0 = (i * 44f + 2f).toInt()
            SR(x0, 15, x0 + 43, 49)
        }
        val mzaX0 = (n * 44f + 2f + 10f).toInt()
        val mzaSlot = SR(mzaX0, 20, mzaX0 + 34, 49)
        for (r in slots) {
            drawGlassSlot(r)
        }
        drawGlassSlot(mzaSlot)
        val texture = Texture(pixmap)
        pixmap.dispose()
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        return texture
    }

    data class ChatHistoryMessage(
        val name: String,
        val text: String,
        val timeMs: Long
    )

    /**
     * Uses the fast slot at index in on-screen order. An out-of-range index only rebuilds the
     * panel. The VSS blueprint opens its craft window, cooldown consumables go through
     * useConsumable, and any other item through useItem. The panel is rebuilt after every use.
     */
    private fun tryUseFastSlot(index: Int) {
        val hero = gameState.hero ?: return
        val equip = hero.inventory.equip
        val equipUi = fastSlotEquipIds.mapNotNull { itemId -> equip.firstOrNull { it.id == itemId } }.take(hero.inventory.fastUseSlots.coerceIn(FAST_SLOTS_MIN, FAST_SLOTS_MAX))
        if (index !in equipUi.indices) {
            setUpFastUseBlock()
            return
        }
        val clickedItem = equipUi[index]
        val isVssBlueprint = clickedItem.template.typeItem == "item_blueprint_vss"
        if (isVssBlueprint) {
            vssBlueprintCraftDialog.show(stage)
        } else if (Hero.isConsumableWithCd(clickedItem)) {
            hero.useConsumable(clickedItem)
        } else {
            hero.useItem(clickedItem.id)
        }
        setUpFastUseBlock()
    }

    /** Открыть диалог крафта. */
    fun openVssBlueprintCraftDialog() {
        vssBlueprintCraftDialog.show(stage)
    }

    /**
     * Captions for the reward codes shown on revealed blessing cards; anything else reads as
     * empty.
     */
    private fun blessingRewardLabel(code: Int): String = when (code) {
        1 -> "Премиум 15 мин"
        2 -> "Рем. набор брони"
        3 -> "Рем. набор оружия"
        else -> "Пусто"
    }

    /**
     * Packs four 0–255 values into one Int with a in the top byte.
     */
    private fun argb(a: Int, r: Int, g: Int, b: Int): Int =
        (a shl 24) or (r shl 16) or (g shl 8) or b

    private fun clamp01(value: Float): Float = value.coerceIn(0f, 1f)

    // Целочисленный хеш двух координат.
    private fun hash(x: Int, y: Int): Int {
        // Deterministic integer mix of the two coordinates. Int arithmetic wraps on overflow, and
        // the same (x, y) always gives the same value, so the fog noise is identical on every
        // build.
        val h = x * 374761393 + y * 668265263
        val m = (h xor (h shr 13)) * 1274126177
        return m xor (m shr 16)
    }

    /**
     * Multiplies a logical coordinate by the horizontal scale.
     */
    private fun toSceneX(value: Float, scale: Float): Float = value * scale

    /**
     * Flips a top-based logical y (panel height 63) into a bottom-based scene y; for example row
     * 15 at scale 1 becomes 48.
     */
    private fun toSceneYTopBased(value: Float, row: Float): Float = (63f - row) * value

    /**
     * Brings an angle into −π..π by whole turns; 3π/2 becomes −π/2.
     */
    private fun normalizeAngle(angle: Float): Float {
        var a = angle
        while (a > MathUtils.PI) a -= MathUtils.PI2
        while (a < -MathUtils.PI) a += MathUtils.PI2
        return a
    }

    /**
     * Smoothed stick vector and last sent direction; rad == null means no direction is active.
     */
    data class JoystickState(
        var rad: Float?,
        var sx: Float = 0f,
        var sy: Float = 0f
    )

    /**
     * Countdown ring built from 64 short rotated white bars. A dim full ring is drawn first, then
     * an arc for the remaining share in a colour from red through yellow to green, then a faint
     * outer glow. Below 20% it pulses.
     */
    internal class DeathCountdownRingActor(
        private val sizePx: Float
    ) : Actor() {
        var progress01 = 1f
        private var pulseT = 0f

        /**
         * Linear blend of two colours, including alpha.
         */
        private fun mix(a: Color, b: Color, t: Float): Color {
            return Color(
                a.r + (b.r - a.r) * t,
                a.g + (b.g - a.g) * t,
                a.b + (b.b - a.b) * t,
                a.a + (b.a - a.a) * t
            )
        }

        /**
         * Created on first draw.
         */
        private val pixelRegion by lazy { createPixelRegion() }

        private fun createPixelRegion(): TextureRegion {
            return WhitePixelRegion()
        }

        override fun draw(batch: Batch, parentAlpha: Float) {
            val t = progress01.coerceIn(0f, 1f)
            val cx = x + width * 0.5f
            val cy = y + height * 0.5f
            val r = (sizePx * 0.45f).coerceAtLeast(8f)
            val th = (sizePx * 0.09f).coerceAtLeast(3f)

            val prev = batch.color.cpy()
            // The pulse clock advances by the frame delta inside draw, about 1.15 cycles per
            // second.
            pulseT += Gdx.graphics.deltaTime
            val pulse = 0.5f + 0.5f * sin(pulseT * 7.2f)

            // Фон кольца
            batch.setColor(0.22f, 0.20f, 0.18f, 0.95f * parentAlpha)
            val steps = 64
            for (i in 0 until steps) {
                val a = (i.toFloat() / steps) * MathUtils.PI2
                val px = cx + cos(a) * r
                val py = cy + sin(a) * r
                batch.draw(pixelRegion, px, py, 0f, th * 0.5f, th * 2.0f, th, 1f, 1f, a * MathUtils.radiansToDegrees)
            }

            // Активная дуга оставшегося времени
            val activeSteps = (steps * t).toInt().coerceIn(0, steps)
            // The active arc starts at the bottom (−π/2) and runs counterclockwise; progress 0.5
            // draws 32 of 64 bars.
            val red = Color(0.98f, 0.35f, 0.33f, 1f)
            val yellow = Color(0.98f, 0.86f, 0.40f, 1f)
            val green = Color(0.42f, 0.92f, 0.50f, 1f)
            // The colour fades from red to yellow over the first half of progress and from yellow
            // to green over the second; t = 0.75 is halfway to green.
            val ringColor = if (t >= 0.5f) {
                mix(yellow, green, ((t - 0.5f) / 0.5f).coerceIn(0f, 1f))
            } else {
                mix(red, yellow, (t / 0.5f).coerceIn(0f, 1f))
            }
            val endPulse = if (t <= 0.2f) (0.78f + 0.22f * pulse) else 1f
            batch.setColor(ringColor.r, ringColor.g, ringColor.b, 1f * parentAlpha * endPulse)
            for (i in 0 until activeSteps) {
                val a = (i.toFloat() / steps) * MathUtils.PI2 - MathUtils.PI * 0.5f
                val px = cx + cos(a) * r
                val py = cy + sin(a) * r
                batch.draw(pixelRegion, px, py, 0f, th * 0.5f, th * 2.25f, th, 1f, 1f, a * MathUtils.radiansToDegrees)
            }
            // Лёгкий наружный «ореол» по всему кольцу.
            val glowA = ((1f - t) * 0.28f + if (t <= 0.2f) (0.18f * pulse) else 0f).coerceIn(0f, 0.40f)
            // Glow alpha grows as time runs out and pulses in the last 20%, capped at 0.40; t =
            // 0.1 gives 0.252 plus up to 0.18.
            batch.setColor(ringColor.r, ringColor.g, ringColor.b, glowA * parentAlpha)
            for (i in 0 until steps) {
                val a = (i.toFloat() / steps) * MathUtils.PI2 - MathUtils.PI * 0.5f
                val rr = r + th * 0.8f
                val px = cx + cos(a) * rr
                val py = cy + sin(a) * rr
                batch.draw(pixelRegion, px, py, 0f, th * 0.5f, th * 2.8f, th * 1.15f, 1f, 1f, a * MathUtils.radiansToDegrees)
            }
            batch.setColor(prev)
        }
    }

    // Левая верхняя панель игрока: имя, полосы, таймеры и иконки эффектов.
    /** HUD игрока: кольцо HP/стамины, аватар, ник, баффы и полоса опыта. */
    private inner class PlayerHudLeftTop : Actor() {
        /**
         * The top-left panel's own scale: 88% of the uniform mobile scale on mobile, 0.9 on
         * desktop.
         */
        private val hudScale = if (MobileTextInputFix.isMobileOs()) {
            MobileUi.hudUniformScale() * 0.88f
        } else {
            0.9f
        }
        /**
         * The panel's y is its top edge: relayout places it marginY below the screen top, and the
         * draw code measures downward from it.
         */
        private val marginX = 24f
        private val marginY = 42f
        // Если true — кольцо+аватар вокруг ника, иначе прежние линии.
        private var useRingHud = true

        // —— Кольцо ——
        private val circleR = 44f * hudScale
        /**
         * Outer ring radius and bar thickness scale with hudScale.
         */
        private val ringThick = 5f * hudScale

        // Параметры «полукруг + крышки»
        private val arcSegs = 40
        /**
         * Each half-ring is drawn as 40 segments, with a 0.22-radian gap kept clear at the top and
         * bottom.
         */
        private val arcGapRad = 0.22f  // разрыв сверху и снизу, в радианах
        private val xpBarHBase = 16f

        /**
         * XP bar fill and right-hand text, computed in updateFromGame.
         */
        private var xpFill01 = 0f
        private var xpTextStr: String = ""
        private val xpBg = Color(0.12f, 0.12f, 0.12f, 1f)
        private val xpFillCol = Color(0.45f, 0.55f, 0.35f, 1f)
        private val xpShineCol = Color(0.55f, 0.62f, 0.42f, 0.22f)
        private val xpGlyph = GlyphLayout()

        /**
         * Displayed bar values chase their targets over time; the init flags make the first sample
         * jump straight to the target.
         */
        private var hp01 = 1f
        private var hpTarget01 = 1f
        private var stamina01 = 1f
        private var staminaTarget01 = 1f
        private var radiation01 = 0f
        private var radiationTarget01 = 0f
        private var heroName: String = "StalkerName"
        private var hpInit = false
        private var staminaInit = false
        private var radiationInit = false

        private val bg = Color(0.02f, 0.02f, 0.02f, 0.80f)
        private val red = Color(0.88f, 0.12f, 0.12f, 1f)
        private val line = Color(0.72f, 0.72f, 0.72f, 1f)
        private val stamina = Color(0.22f, 0.72f, 0.88f, 0.95f)
        private val radiationCol = Color(0.95f, 0.55f, 0.10f, 0.95f)
        
        /**
         * Icons load through SafeInternalTexture and may be null; any null icon is skipped when
         * drawing.
         */
        private val buffHealTex = optTex("buffs/buffheal.png")
        private val buffEatUpTex = optTex("buffs/buffeatup.png")
        private val buffStaminaUpTex = optTex("buffs/buffstaminaup.png")
        private val buffGolodEasyTex = optTex("buffs/buffgolodeasy.png")
        private val buffGolodHardTex = optTex("buffs/buffgolodhard.png")
        private val buffStaminaLostTex =
            optTex("buffs/buffstaminalost.png") ?: optTex("buffs/effstaminalost.png")
        private val buffNoPvpTex = optTex("buffs/effnopvp.png")
        private val buffRadTex = optTex("buffs/effrad.png")
        private val buffVodkaTex = optTex("items/item_vodka.png")
        private val buffH2oTex = optTex("buffs/effvoda.png")
        private val buffWoundedTex = optTex("buffs/effwounded.png")
        private val buffXp2Tex = optTex("buffs/effxp2.png") ?: optTex("buffs/buffxp2.png")
        private val buffPremiumNickTex =
            optTex("buffs/buffpremiumnick.png") ?: optTex("buffs/buffpremium.png")
        private val buffCampfireDefTex = optTex("buffs/buffcampfiredef.png")
        private val buffFoodRegenTex = optTex("buffs/bufffoodregen.png")
        private val buffOverload1Tex = optTex("buffs/buffoverload1.png")
        private val buffOverload2Tex = optTex("buffs/buffoverload2.png")
        private val buffChertovkaTex = optTex("buffs/buffchertovka.png")
        private val buffBrusnikovkaTex = optTex("buffs/buffbrusnikovka.png")

        /**
         * Which effect icons to show; set each frame from player and hero state.
         */
        private var showGolodEasy = false
        private var showGolodHard = false
        private var showNoPvp = false
        private var showRadiationBuff = false
        private var showDrunkDebuff = false
        private var showH2oDebuff = false
        private var showWoundedDebuff = false
        private var showXp2Buff = false
        private var showPremiumNickIcon = false
        private var showCampfireDefBuff = false
        private var showFoodBuff = false
        private var showOverloadHard = false
        private var showOverloadSoft = false
        private var showChertovkaBuff = false
        private var showBrusnikovkaBuff = false
        private var showHealBuff = false
        private var showRaguRegenBuff = false

        private val hpIconTex = optTex("ui/iconhp.png")
        private val staminaIconTex = optTex("ui/iconstamina.png")
        private val playerAvatarTex = optTex("ui/player_avatar.png")


        private val defaultNameColor = Color(0.92f, 0.92f, 0.92f, 1f)
        private var heroNameColor: Color = Color(0.92f, 0.92f, 0.92f, 1f)
        private val outline = Color(0f, 0f, 0f, 1f)
        /**
         * Draws the level badge next to the avatar plate.
         */
        private val levelBadgeDrawer = LevelBadgeDrawer(skin)
        private var hudLevel: Int = 1

        private val nameLabel = Label("", skin).apply {
            color = defaultNameColor
            setAlignment(Align.left)
            setFontScale(0.85f)
        }

        private fun optTex(path: String): Texture? = SafeInternalTexture.loadOrNull(path)

        /**
         * Sets the panel's top-left anchor and a size that depends on whether the ring or the
         * classic layout is used.
         */
        fun relayout() {
            val availableHeight = 720f - marginY
            setPosition(marginX, availableHeight)
            if (useRingHud) {
                setSize(circleR * 2f + 14f, circleR * 2f + 30f)
            } else {
                setSize(220f * hudScale, 96f * hudScale)
            }
        }

        /**
         * Copies hero and player state into the display fields. It does nothing until both the
         * hero and its player object exist.
         */
        fun updateFromGame(delta: Float) {
            val hero = gameState.hero ?: return
            val player = (gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player) ?: return
            heroName = player.name
            hudLevel = hero.level.coerceIn(1, 100)
            nameLabel.setText(heroName)
            heroNameColor = NicknameColors.color(heroName)
            showPremiumNickIcon = hero.premiumActive
            // A non-positive max life is treated as 1, so the division cannot fail; results are
            // clamped to 0..1.
            hpTarget01 = (player.life.life / (player.life.maxLife.takeIf { it > 0 } ?: 1f)).coerceIn(0f, 1f)
            staminaTarget01 = (player.stamina.toFloat() / player.staminaMax.coerceAtLeast(1)).coerceIn(0f, 1f)
            radiationTarget01 = (player.radiation / 100f).coerceIn(0f, 1f)
            // Each bar moves 10 × delta of the way to its target; at 60 fps about one sixth per
            // frame.
            val lerpFactor = (delta * 10f).coerceIn(0f, 1f)
            hp01 = if (!hpInit) {
                hpInit = true
                hpTarget01
            } else {
                MathUtils.lerp(hp01, hpTarget01, lerpFactor)
            }
            stamina01 = if (!staminaInit) {
                staminaInit = true
                staminaTarget01
            } else {
                MathUtils.lerp(stamina01, staminaTarget01, lerpFactor)
            }
            radiation01 = if (!radiationInit) {
                radiationInit = true
                radiationTarget01
            } else {
                MathUtils.lerp(radiation01, radiationTarget01, lerpFactor)
            }
            showHealBuff = player.hasHealBuff
            showCampfireDefBuff = player.hasCampfireDefenseBuff
            showRaguRegenBuff = player.hasRaguRegenBuff
            showBrusnikovkaBuff = player.hasBrusnikovkaBuff
            showChertovkaBuff = player.hasChertovkaBuff
            val ol = ItemWeight.getOverloadLevel(hero)
            showOverloadSoft = ol >= 1
            showOverloadHard = ol >= 2
            // The food buff shows only while satiety is active and hunger is above zero.
            showFoodBuff = player.hasSatietyBuff && player.golod > 0f
            showGolodEasy = player.golod >= 50f
            showGolodHard = player.golod >= 80f
            // The no-PvP icon appears in either a safe zone or the starter PvE zone; the starter
            // check uses only the y coordinate.
            showNoPvp = isClientSafeZone(gameState.currentMapId, player.x, player.y) ||
                isClientStarterPveZone(gameState.currentMapId, player.y)
            showRadiationBuff = player.radiation > 0f
            showWoundedDebuff = player.hasWoundedDebuff
            showH2oDebuff = player.hasH2oDebuff
            showDrunkDebuff = player.hasDrunkDebuff
            // Double XP shows with at least two squad members or active premium.
            showXp2Buff = gameState.squadMemberIds.size >= 2 || hero.premiumActive
            val total = hero.combatExp + hero.survivalExp + hero.supportExp
            val lv = hero.level.coerceIn(1, 100)
            // At level 100 the bar is full and reads as max level.
            xpFill01 = if (lv < 100) {
                PlayerLevel.levelProgress01(
                    hero.combatExp,
                    hero.survivalExp,
                    hero.supportExp,
                    lv,
                )
            } else {
                1f
            }
            xpTextStr = if (lv >= 100) {
                "Макс. ур."
            } else {
                val left = PlayerLevel.expRemainingToNext(total, lv)
                val next = (lv + 1).coerceAtMost(100)
                "${formatThousands(left)} до $next ур."
            }
        }

        /**
         * Inserts a space every three digits from the right; 1234567 becomes "1 234 567".
         */
        private fun formatThousands(n: Int): String {
            val s = n.toString()
            if (s.length <= 3) return s
            val sb = StringBuilder()
            val rev = s.reversed()
            rev.forEachIndexed { i, c ->
                if (i > 0 && i % 3 == 0) sb.append(' ')
                sb.append(c)
            }
            return sb.reversed().toString()
        }

        /**
         * Draws the background, then the fill only when wider than half a pixel.
         */
        private fun drawFlatBar(
            batch: Batch,
            left: Float,
            bottom: Float,
            width: Float,
            height: Float,
            fill01: Float,
            fill: Color,
        ) {
            val f = fill01.coerceIn(0f, 1f)
            batch.color = bg
            batch.draw(white1x1Tex, left, bottom, width, height)
            val fillW = (width * f).coerceAtLeast(0f)
            if (fillW > 0.5f) {
                batch.color = fill
                batch.draw(white1x1Tex, left, bottom, fillW, height)
            }
        }

        /**
         * Fallback layout with flat bars: name with a level prefix, HP/stamina/radiation bars, the
         * buff timer, effect icons, the arena timer and the screen-wide XP bar.
         */
        private fun drawClassicBars(batch: Batch, parentAlpha: Float) {
            val ox = x
            // Имя игрока
            nameLabel.setFontScale(0.85f)
            // Render player level including level 1: "[1] Name", "[2] Name", ...
            // The level color is same as nickname color.
            nameLabel.setText("[$hudLevel] $heroName")
            // The outline comes from four copies offset by 0.8 pixels in black, then the coloured
            // name on top.
            nameLabel.pack()
            val nameH = nameLabel.height
            val nameTopY = y - nameH - 2f
            nameLabel.setColor(outline)
            nameLabel.setPosition(ox - 0.8f, nameTopY)
            nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(ox + 0.8f, nameTopY)
            nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(ox, nameTopY - 0.8f)
            nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(ox, nameTopY + 0.8f)
            nameLabel.draw(batch, parentAlpha)
            nameLabel.setColor(heroNameColor)
            nameLabel.setPosition(ox, nameTopY)
            nameLabel.draw(batch, parentAlpha)
            if (showPremiumNickIcon && buffPremiumNickTex != null) {
                val iconSize = 12f * hudScale
                batch.setColor(1f, 1f, 1f, 1f)
                batch.draw(
                    buffPremiumNickTex,
                    ox + nameLabel.width + 3f,
                    nameTopY + (nameH - iconSize) * 0.5f,
                    iconSize,
                    iconSize,
                )
            }

            // HP — плоская полоса: фон и заливка белой 1×1
            var y2 = nameTopY - 18f
            // Bars stack downward under the name; radiation appears only above 2%.
            val barX = ox
            val barW = 230f
            drawFlatBar(batch, barX, y2, barW, 14f, hp01, red)

            y2 -= 7f
            drawFlatBar(batch, barX, y2, barW, 5f, stamina01, stamina)

            if (radiation01 > 0.02f) {
                y2 -= 7f
                drawFlatBar(batch, barX, y2, barW, 5f, radiation01, radiationCol)
            }

            val zoneLeft = gameState.hunterBuffEndLocalMs - System.currentTimeMillis()
            if (zoneLeft > 0L) {
                val sec = zoneLeft / 1000L
                val hh = sec / 3600L
                val mm = (sec / 60L) % 60L
                val ss = sec % 60L
                val tm = String.format("БАФФ: %02d:%02d:%02d", hh, mm, ss)
                val f = nameLabel.style.font
                val prevX = f.data.scaleX
                val prevY = f.data.scaleY
                val ts = 0.48f
                // The font's scale and colour are changed only for this text and restored
                // afterwards, so other drawing with this font is unaffected.
                f.data.setScale(ts, ts)
                xpGlyph.setText(f, tm)
                val yt = y2 - 2f
                f.setColor(Color(0f, 0f, 0f, 0.85f))
                f.draw(batch, xpGlyph, ox + 1f, yt - 1f)
                f.setColor(Color(1f, 0.82f, 0.35f, 1f))
                f.draw(batch, xpGlyph, ox, yt)
                f.data.setScale(prevX, prevY)
                f.setColor(Color.WHITE)
                y2 = yt - xpGlyph.height - 2f
            }

            // Иконки эффектов
            val icon = 16f * hudScale
            // Icons go in a single row under the bars, in a fixed priority order.
            val buffRow = ArrayList<Texture>(16)
            if (showOverloadHard) {
                buffOverload2Tex?.let { buffRow += it }
            } else if (showOverloadSoft) {
                buffOverload1Tex?.let { buffRow += it }
            }
            if (showCampfireDefBuff) buffCampfireDefTex?.let { buffRow += it }
            if (showRaguRegenBuff) buffFoodRegenTex?.let { buffRow += it }
            if (showBrusnikovkaBuff) buffBrusnikovkaTex?.let { buffRow += it }
            if (showChertovkaBuff) buffChertovkaTex?.let { buffRow += it }
            if (showHealBuff) buffHealTex?.let { buffRow += it }
            if (showFoodBuff) {
                buffEatUpTex?.let { buffRow += it }
                buffStaminaUpTex?.let { buffRow += it }
            }
            if (showGolodEasy) buffGolodEasyTex?.let { buffRow += it }
            if (showGolodHard) {
                buffGolodHardTex?.let { buffRow += it }
                buffStaminaLostTex?.let { buffRow += it }
            }
            if (showNoPvp) buffNoPvpTex?.let { buffRow += it }
            if (showRadiationBuff) buffRadTex?.let { buffRow += it }
            if (showWoundedDebuff) buffWoundedTex?.let { buffRow += it }
            if (showH2oDebuff) buffH2oTex?.let { buffRow += it }
            if (showDrunkDebuff) buffVodkaTex?.let { buffRow += it }
            if (showXp2Buff) buffXp2Tex?.let { buffRow += it }
            if (buffRow.isNotEmpty()) {
                val ry = y2 - (icon + 4f)
                batch.setColor(1f, 1f, 1f, 1f)
                for (i in buffRow.indices) {
                    batch.draw(buffRow[i], ox + i * (icon + 2f), ry, icon, icon)
                }
            }
            // Arena time is extrapolated locally from the last server sync and turns red in the
            // final minute.
            if (gameState.currentMapId == "arena" && gameState.arenaMatchActive) {
                val elapsed = (System.currentTimeMillis() - gameState.arenaSecSyncedAtMs) / 1000f
                val left = (gameState.arenaSecRemaining - elapsed).coerceAtLeast(0f)
                val total = left.toInt()
                val mm = total / 60
                val ss = total % 60
                val tm = String.format("%02d:%02d", mm, ss)
                val f = nameLabel.style.font
                val prevX = f.data.scaleX
                val prevY = f.data.scaleY
                f.data.setScale(0.72f * hudScale, 0.72f * hudScale)
                xpGlyph.setText(f, tm)
                val xx = ox + barW + 8f
                val yy = y - nameH
                f.setColor(Color(0f, 0f, 0f, 0.85f))
                f.draw(batch, xpGlyph, xx + 1.2f, yy - 1.2f)
                f.setColor(
                    if (left <= 60f) Color(0.95f, 0.22f, 0.16f, 1f) else Color(1f, 0.72f, 0.28f, 1f)
                )
                f.draw(batch, xpGlyph, xx, yy)
                f.data.setScale(prevX, prevY)
                f.setColor(Color.WHITE)
            }

            // Полоса опыта снизу всего экрана
            val vw = VIRTUAL_WIDTH
            // Screen-wide XP bar 3 pixels above the bottom with level text on the left and the
            // remaining XP on the right.
            val xpH = 18f
            val xpY = 3f
            batch.setColor(xpBg)
            batch.draw(white1x1Tex, 0f, xpY, vw, xpH)
            val fillW = (vw * xpFill01).coerceIn(0f, vw)
            batch.setColor(xpFillCol)
            batch.draw(white1x1Tex, 0f, xpY, fillW, xpH)
            batch.setColor(xpShineCol)
            batch.draw(white1x1Tex, 0f, xpY + xpH - 1.5f, vw, 1.5f)
            val xpLbl = nameLabel.style.font
            val plx = xpLbl.data.scaleX
            val ply = xpLbl.data.scaleY
            xpLbl.data.setScale(0.50f, 0.50f)
            xpGlyph.setText(xpLbl, "Ур. $hudLevel")
            xpLbl.setColor(Color(0.88f, 0.84f, 0.72f, 1f))
            xpLbl.draw(batch, xpGlyph, 8f, xpY + xpH * 0.82f)
            xpGlyph.setText(xpLbl, xpTextStr)
            xpLbl.setColor(Color(0.72f, 0.72f, 0.70f, 0.90f))
            xpLbl.draw(batch, xpGlyph, vw - xpGlyph.width - 8f, xpY + xpH * 0.82f)
            xpLbl.data.setScale(plx, ply)
            xpLbl.setColor(Color.WHITE)
            batch.setColor(Color.WHITE)
        }

        override fun draw(batch: com.badlogic.gdx.graphics.g2d.Batch, parentAlpha: Float) {
            // Если выключили новый HUD — рисуем классические полосы
            if (!useRingHud) {
                // The classic layout is used when the ring HUD is off.
                drawClassicBars(batch, parentAlpha)
                return
            }

            // Literal π, π/2 and radians-to-degrees values used throughout the ring drawing.
            val PI = 3.1415927f
            val HALF_PI = 1.5707964f
            val RAD_TO_DEG = 57.29578f

            // Центр кольца
            val px = x + circleR + 2f
            // Ring centre relative to the panel's top-left anchor.
            val py = y - circleR - 5f

            // Aspect ratio of the real screen, longest side over shortest.
            val w = Gdx.graphics.width.toFloat().coerceAtLeast(1f)
            val h = Gdx.graphics.height.toFloat().coerceAtLeast(1f)
            val aspect = maxOf(w, h) / minOf(w, h)
            // Горизонтальный масштаб кольца по соотношению сторон экрана.
            val diskScale = ((16f / 9f) / aspect).coerceIn(0.70f, 1f)
            // The ring narrows horizontally on screens wider than 16:9. At 2400×1080 (aspect 2.22)
            // the factor is 1.78 / 2.22 = 0.8; it never goes below 0.7 or above 1.
            val scaledCircleR = circleR * diskScale

            // Every ring piece is a tinted, rotated copy of the white pixel region.
            val white = white1x1Reg

            // === единицы арки: полукруг + крышки на концах ===
            // Мы не рисуем сегменты в gap.
            val gapTop = -HALF_PI + arcGapRad
            // Half-ring end angles: the left half runs from topA (π/2 + gap) to botA (3π/2 − gap),
            // the right half from gapBot (π/2 − gap) down to gapTop (−π/2 + gap).
            val gapBot = HALF_PI - arcGapRad
            val topA = HALF_PI + arcGapRad
            val botA = 4.712389f - arcGapRad

            // Фон обеих половин арки
            drawArcHalf(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, false, 0f, bg, true)
            // Dark background for both halves, including the round caps at all four ends.
            drawArcHalf(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, false, 0f, bg, false)

            // Крышки скруглялки
            drawRoundCap(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, topA, bg, -1f)
            drawRoundCap(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, botA, bg, 1f)
            drawRoundCap(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, gapBot, bg, 1f)
            drawRoundCap(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, gapTop, bg, -1f)

            // --- внутренняя черная заливка (эллипс) ---
            val rTopPx = ringThick * 0.95f
            // Inner ellipse radii are reduced by the ring thickness but never below 4 pixels.
            val aInner = (scaledCircleR - rTopPx).coerceAtLeast(4f)
            val bInner = (circleR - rTopPx).coerceAtLeast(4f)
            drawInnerEllipse(batch, white, px, py, aInner, bInner, Color(0f, 0f, 0f, parentAlpha * 0.30f))

            // === Заполнение HP ===
            batch.setColor(Color.WHITE)
            // HP
            drawArcHalf(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, true, hp01, red, true)
            // HP fills the left half from the bottom up. For hp 0.5, segments 20..39 are drawn and
            // the moving cap sits halfway up at angle π.
            if (hp01 > 0.02f) {
                drawRoundCap(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, botA, red, 1f)
                val seg = (arcSegs * hp01.coerceIn(0f, 1f)).toInt()
                val hpLoss = arcSegs - seg
                drawRoundCap(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, topA + (hpLoss.toFloat() / arcSegs) * ((PI.toFloat() - arcGapRad * 2f)), red, -1f)
                // The filled HP segments get a darker overlay for depth.
                batch.setColor(Color(0.08f, 0.02f, 0.02f, 0.38f * parentAlpha))
                for (i in (arcSegs - seg) until arcSegs) {
                    val t = i.toFloat() / arcSegs
                    val theta = HALF_PI + (arcGapRad + t * (PI.toFloat() - arcGapRad * 2f))
                    val sx = px + cos(theta) * scaledCircleR
                    val sy = py + sin(theta) * circleR
                    batch.draw(
                        white,
                        sx,
                        sy,
                        0f,
                        (ringThick * 0.5f),
                        ringThick * 1.85f,
                        ringThick * 0.8f,
                        1f,
                        1f,
                        theta * RAD_TO_DEG
                    )
                }
            }
            // Stamina
            drawArcHalf(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, true, stamina01, stamina, false)
            // Stamina fills the right half from the bottom up, with a fixed cap at the bottom and
            // a moving cap at the fill end.
            if (stamina01 > 0.02f) {
                drawRoundCap(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, gapTop, stamina, -1f)
                val seg = (arcSegs * stamina01.coerceIn(0f, 1f)).toInt()
                drawRoundCap(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, gapBot - ((arcSegs - seg).toFloat() / arcSegs) * (PI.toFloat() - arcGapRad * 2f), stamina, 1f)
            }

            // === Радиационный диск ===
            val discOut = ringThick * 0.75f
            // Radiation disc inside the ring at 95% of the inner radii, drawn with 80 segments.
            val aDisc = aInner * 0.95f      // радиусы диска
            val bDisc = bInner * 0.95f
            val discSegs = arcSegs * 2      // больше сегментов = ровнее заливка

            // фон (всегда полный диск)
            drawRadRing(
                batch, discSegs, PI, px, aDisc, py, bDisc, white,
                discOut, RAD_TO_DEG, 1f,
                Color(0f, 0f, 0f, parentAlpha * 0.35f)
            )

            // заливка по фактору
            if (radiation01 > 0.01f) {
                // Fill runs clockwise from the top in proportion to radiation.
                drawRadRing(
                    batch, discSegs, PI, px, aDisc, py, bDisc, white,
                    discOut, RAD_TO_DEG, radiation01,
                    radiationCol
                )
            }

            // === Иконки на концах полос (только ИКОНКИ, без текста) ===
            batch.setColor(Color.WHITE)

            // значок радиации у края диска
            if (radiation01 > 0.01f) {
                // The radiation icon sits on top of the disc while radiation is above 1%.
                buffRadTex?.let { icon ->
                    val iconSize = 13f * hudScale
                    val half = iconSize * 0.5f
                    val ix = px
                    val iy = py + bDisc + (iconSize * 0.20f)
                    batch.draw(icon, ix - half, iy - half, iconSize, iconSize)
                }
            }

            // вернуть цвет в белый на всякий случай
            batch.setColor(Color.WHITE)
            val iconSize = 12f * hudScale
            // Icon distance from the centre: just outside the ring plus half the icon and 2
            // pixels.
            val iconGap = circleR + ringThick * 1.85f + (iconSize * 0.60f) + 2f

            // Иконка HP — у конца полосы HP
            if (hpIconTex != null) {
                // The HP icon sits at the bottom-left end of its bar and the stamina icon at the
                // bottom-right end.
                val hpIconAng = botA
                val hx = px + cos(hpIconAng) * iconGap * diskScale
                val hy = py + sin(hpIconAng) * iconGap + ringThick * 0.5f
                batch.draw(hpIconTex, hx - iconSize * 0.5f, hy - iconSize * 0.5f, iconSize, iconSize)
            }
            // Иконка Stamina — у конца полосы стамины
            if (staminaIconTex != null) {
                val stIconAng = gapTop
                val hx = px + cos(stIconAng) * iconGap * diskScale
                val hy = py + sin(stIconAng) * iconGap + ringThick * 0.5f
                batch.draw(staminaIconTex, hx - iconSize * 0.5f, hy - iconSize * 0.5f, iconSize, iconSize)
            }


            // === PvP-таймер арены справа от кольца ===
            if (gameState.currentMapId == "arena" && gameState.arenaMatchActive) {
                // Same extrapolated arena timer as the classic layout, placed right of the ring.
                val elapsedSinceSync = (System.currentTimeMillis() - gameState.arenaSecSyncedAtMs) / 1000f
                val remainingTimer = (gameState.arenaSecRemaining - elapsedSinceSync).coerceAtLeast(0f)
                val mm = remainingTimer.toInt() / 60
                val ss2 = remainingTimer.toInt() % 60
                val timerStr = "%02d:%02d".format(mm, ss2)
                // Сохраняем оригинальный FontScale и меняем только на время таймера
                val hudFont = nameLabel.style.font
                val origX = hudFont.data.scaleX
                val origY = hudFont.data.scaleY
                hudFont.data.setScale(hudScale * 0.72f, hudScale * 0.72f)
                xpGlyph.setText(hudFont, timerStr)
                val ax = px + scaledCircleR + 14f
                val ay = py + xpGlyph.height * 0.5f
                val lowTime = remainingTimer <= 60f
                // тень + цвет: красный в последнюю минуту, оранжевый остальное
                hudFont.color = Color(0f, 0f, 0f, 0.85f)
                hudFont.draw(batch, xpGlyph, ax + 1.2f, ay - 1.2f)
                if (lowTime) hudFont.color = Color(0.95f, 0.22f, 0.16f, 1f)
                else hudFont.color = Color(1f, 0.72f, 0.28f, 1f)
                hudFont.draw(batch, xpGlyph, ax, ay)
                hudFont.data.setScale(origX, origY)
                hudFont.color = Color.WHITE
            }


            // === Визуал зелья для игрока ===
            gameState.hero?.let { hero ->
                if (hero.consumableFxTimeLeft > 0f) {
                    // Consumable flash over 0.85 s: t goes from 0 to 1 and sin(π·t) peaks halfway.
                    // Blue-dominant colours highlight the stamina half, others the HP half.
                    val dur = 0.85f
                    val t = (1f - (hero.consumableFxTimeLeft / dur).coerceIn(0f, 1f))
                    val pulse = sin(t * Math.PI.toFloat())
                    val c = hero.consumableFxColor
                    drawInnerEllipse(batch, white, px, py, aInner, bInner, Color(c.r, c.g, c.b, 0.48f * pulse * parentAlpha))
                    val grow = t * ringThick * 3.2f
                    drawInnerEllipse(batch, white, px, py, aInner + grow, bInner + grow, Color(c.r, c.g, c.b, 0.26f * pulse * parentAlpha))
                    val ringCol = Color(c.r, c.g, c.b, pulse * 0.72f * parentAlpha)
                    if (c.b > c.r && c.b > c.g) {
                        drawArcHalf(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, true, 1f, ringCol, false)
                    } else {
                        drawArcHalf(batch, PI, px, scaledCircleR, py, white, RAD_TO_DEG, true, 1f, ringCol, true)
                    }
                }
            }

            batch.setColor(Color.WHITE)
            // === Плашка игрока ===
            // Размеры тёмной плашки
            val plateAccent = Color(0.82f, 0.72f, 0.48f, 1f)
            // Dark avatar plate inside the ring, squeezed horizontally by the same aspect factor.
            val fw = circleR * 0.80f * diskScale
            val fh = circleR * 0.92f
            val fx = px - fw * 0.5f
            val fy = py + circleR * 0.32f - fh * 0.5f

            // Тёмный фон
            batch.setColor(Color(0.11f, 0.13f, 0.10f, 0.93f))
            batch.draw(white, fx, fy, fw, fh)

            // Тонкая рамка (полосками 0.8px)
            val bt = 0.8f
            batch.setColor(Color(0.40f, 0.32f, 0.14f, 0.65f))
            batch.draw(white, fx,        fy + fh - bt, fw, bt) // top
            batch.draw(white, fx,        fy,            fw, bt) // bottom
            batch.draw(white, fx,        fy,            bt, fh) // left
            batch.draw(white, fx + fw - bt, fy,         bt, fh) // right

            // Уголки рамки
            val cornerLen = (fw * 0.30f).coerceAtLeast(4f)
            batch.setColor(Color(0.55f, 0.44f, 0.18f, 0.82f))
            val plateTop = fy + fh
            val plateRight = fx + fw
            // верхний левый
            batch.draw(white, fx, plateTop - 1.3f, cornerLen, 1.3f)
            batch.draw(white, fx, plateTop - cornerLen, 1.3f, cornerLen)
            // верхний правый
            batch.draw(white, plateRight - cornerLen, plateTop - 1.3f, cornerLen, 1.3f)
            batch.draw(white, plateRight - 1.3f, plateTop - cornerLen, 1.3f, cornerLen)
            // нижний левый
            batch.draw(white, fx, fy, cornerLen, 1.3f)
            batch.draw(white, fx, fy, 1.3f, cornerLen)
            // нижний правый
            batch.draw(white, plateRight - cornerLen, fy, cornerLen, 1.3f)
            batch.draw(white, plateRight - 1.3f, fy, 1.3f, cornerLen)

            // Аватар игрока или стандартный силуэт
            // (голова + плечи + корпус) поверх тёмной плашки
            val cx = px
            // The avatar texture fills the plate with a 2-pixel inset; without it a head, neck and
            // shoulders silhouette is drawn row by row.
            if (playerAvatarTex != null) {
                // Спрайт аватара — вписываем в плашку с небольшим отступом
                batch.setColor(Color.WHITE)
                val ps = fw - 4f   // ширина аватара
                batch.draw(playerAvatarTex, fx + 2f, fy + 2f, ps, fh - 4f)
            } else {
                // Стандартный силуэт
                val shadow   = Color(0.04f, 0.05f, 0.04f, 0.98f)
                val silColor = Color(0.28f, 0.34f, 0.24f, 0.70f)
                val headR = fh * 0.26f
                val headW = headR * 0.88f * diskScale
                val hy = fy + 0.68f * fh
                val headSteps = headR.toInt().coerceAtLeast(1)
                // The head is an ellipse drawn as 1-pixel rows: an outline strip, then the darker
                // fill on top.
                for (dy in -headSteps..headSteps) {
                    val rel = dy.toFloat() / headR
                    val hw = sqrt((1f - rel * rel).coerceAtLeast(0f)) * headW
                    if (hw < 0.35f) continue
                    batch.setColor(silColor);   batch.draw(white, cx-hw-0.9f, hy+dy, (hw+0.9f)*2f, 1f)
                    batch.setColor(shadow);     batch.draw(white, cx-hw,       hy+dy, hw*2f,       1f)
                }
                val sw = headW * 0.64f
                val sh = (headR * 0.55f).coerceAtLeast(2f)
                val ny = hy - headR - sh
                batch.setColor(silColor);   batch.draw(white, cx-sw*0.5f-0.9f, ny, sw+1.8f, sh)
                batch.setColor(shadow);     batch.draw(white, cx-sw*0.5f,       ny, sw,      sh)
                val by    = (ny - (fy + 0.06f * fh)).coerceAtLeast(1f)
                val topHW = headW * 2.6f
                val botHW = fw * 0.88f
                val bSteps = by.toInt()
                for (row in 0..bSteps) {
                    val t  = row.toFloat() / by
                    val hw = topHW + (botHW - topHW) * t
                    val y2 = ny - row
                    batch.setColor(silColor);   batch.draw(white, cx-hw*0.5f-0.9f, y2, hw+1.8f, 1f)
                    batch.setColor(shadow);     batch.draw(white, cx-hw*0.5f,       y2, hw,      1f)
                }
            }

            // Лёгкий градиент у нижнего края плашки
            val gradH = fh * 0.20f
            // Rows near the plate bottom get a fading tint whose alpha falls quadratically with
            // height.
            for (row in 0..gradH.toInt()) {
                val t = 1f - row.toFloat() / gradH
                batch.setColor(0.18f, 0.24f, 0.16f, t * 0.28f * t)
                batch.draw(white, fx + 0.5f, fy + 0.5f + row, fw - 1f, 1f)
            }

            // Значок уровня — справа у нижнего края плашки
            batch.setColor(Color.WHITE)
            // Level badge at the plate's lower-right corner.
            val badgeSize = 9f * hudScale
            val badgePad = badgeSize * 0.2f
            val badgeX = px + fw * 0.5f + badgePad
            val badgeY = fy - badgePad
            levelBadgeDrawer.drawHudBadge(
                batch as SpriteBatch,
                hudLevel,
                badgeX, badgeY, badgeSize * 2f,
                plateAccent, outline
            )

            // Имя под плашкой — автоуменьшение шрифта, если шире плашки
            val maxNameW = fw * 1.15f
            // The name is shrunk to fit 1.15 times the plate width, but never below 0.30 scale; a
            // name 80 wide at 0.58 with a 40 limit would need 0.29 and is held at 0.30.
            nameLabel.setFontScale(0.58f)
            nameLabel.pack()
            if (nameLabel.width > maxNameW) {
                nameLabel.setFontScale((maxNameW * 0.58f / nameLabel.width).coerceAtLeast(0.30f))
                nameLabel.pack()
            }
            val nameW = nameLabel.width
            val nameH = nameLabel.height
            val nx = px - (nameW * 0.5f)
            val ny = fy - nameH - 7f
            nameLabel.setColor(outline)
            nameLabel.setPosition(nx - 0.8f, ny); nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(nx + 0.8f, ny); nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(nx, ny - 0.8f); nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(nx, ny + 0.8f); nameLabel.draw(batch, parentAlpha)
            nameLabel.setColor(heroNameColor)
            nameLabel.setPosition(nx, ny)
            nameLabel.draw(batch, parentAlpha)

            // Таймер действия баффа — под именем, обратный отсчёт
            val buffLeftMs = gameState.hunterBuffEndLocalMs - System.currentTimeMillis()
            // Hunter buff countdown under the name as HH:MM:SS, drawn with a 1-pixel shadow.
            if (buffLeftMs > 0L) {
                val s = buffLeftMs / 1000L
                // БАФФ: ЧЧ:ММ:СС
                val buffHours = s / 3600
                val buffMins  = (s / 60) % 60
                val buffSecs  = s % 60
                val buffTimerText = "БАФФ: %02d:%02d:%02d".format(buffHours, buffMins, buffSecs)
                val hudFont = nameLabel.style.font
                val origX = hudFont.data.scaleX
                val origY = hudFont.data.scaleY
                hudFont.data.setScale(0.5f, 0.5f)
                xpGlyph.setText(hudFont, buffTimerText)
                val ax = px - xpGlyph.width * 0.5f
                val ay = ny - 4f
                hudFont.color = Color(0f, 0f, 0f, 0.85f)
                hudFont.draw(batch, xpGlyph, ax + 1f, ay - 1f)
                hudFont.color = Color(1f, 0.82f, 0.35f, 1f)
                hudFont.draw(batch, xpGlyph, ax, ay)
                hudFont.data.setScale(origX, origY)
                hudFont.color = Color.WHITE
            }

            // Значок премиум-ника справа от имени
            if (showPremiumNickIcon && buffPremiumNickTex != null) {
                val premSize = 9f * hudScale
                batch.setColor(Color.WHITE)
                batch.draw(buffPremiumNickTex, nx + nameW + 2f, ny + (nameH - premSize) * 0.5f, premSize, premSize)
            }

            // === Нижняя полоса ===
            batch.setColor(Color.WHITE)

            // Фон
            batch.setColor(xpBg)
            // Full-width XP bar along the bottom using the literal 1280 width.
            batch.draw(white1x1Tex, 0f, 3f, 1280f, 18f)
            // Заполнение (ширина с одного цвета, без градиента)
            val fillW = (xpFill01 * 1280f).coerceIn(0f, 1280f)
            // The fill width is the XP fraction of 1280, clamped to the bar.
            batch.setColor(xpFillCol)
            batch.draw(white1x1Tex, 0f, 3f, fillW, 18f)
            // Сверху — тонкий блик
            batch.setColor(xpShineCol)
            batch.draw(white1x1Tex, 0f, 19.5f, 1280f, 1.5f)

            // The font's scale and colour are restored after the XP texts.
            val font = nameLabel.style.font
            val oldX = font.data.scaleX
            val oldY = font.data.scaleY
            font.data.setScale(0.5f, 0.5f)
            val levelText = "Ур. $hudLevel"
            xpGlyph.setText(font, levelText)
            font.color = Color(0.88f, 0.84f, 0.72f, 1f)
            font.draw(batch, xpGlyph, 8f, 17.76f)

            // Правый текст
            xpGlyph.setText(font, xpTextStr)
            font.color = Color(0.72f, 0.72f, 0.70f, 0.9f)
            font.draw(batch, xpGlyph, 1280f - xpGlyph.width - 8f, 17.76f)
            font.data.setScale(oldX, oldY)
            font.color = Color.WHITE
            batch.setColor(Color.WHITE)

            // === build list of active buffs to show ===
            val buffSizePx = 16f * hudScale
            // Buff icons are spread evenly along the ring's right side from gapBot to gapTop,
            // slightly outside the ring.
            val buffOrbitR  = circleR + ringThick * 2.2f + buffSizePx * 0.55f
            val activeBuffs = ArrayList<Texture>(16)
            if (showOverloadHard) queueBuff(activeBuffs, buffOverload2Tex)
            else if (showOverloadSoft) queueBuff(activeBuffs, buffOverload1Tex)
            if (showCampfireDefBuff) queueBuff(activeBuffs, buffCampfireDefTex)
            if (showRaguRegenBuff) queueBuff(activeBuffs, buffFoodRegenTex)
            if (showBrusnikovkaBuff) queueBuff(activeBuffs, buffBrusnikovkaTex)
            if (showChertovkaBuff) queueBuff(activeBuffs, buffChertovkaTex)
            if (showHealBuff) queueBuff(activeBuffs, buffHealTex)
            if (showFoodBuff) {
                queueBuff(activeBuffs, buffEatUpTex)
                queueBuff(activeBuffs, buffStaminaUpTex)
            }
            if (showGolodEasy) queueBuff(activeBuffs, buffGolodEasyTex)
            if (showGolodHard) {
                queueBuff(activeBuffs, buffGolodHardTex)
                queueBuff(activeBuffs, buffStaminaLostTex)
            }
            if (showNoPvp) queueBuff(activeBuffs, buffNoPvpTex)
            if (showRadiationBuff) queueBuff(activeBuffs, buffRadTex)
            if (showWoundedDebuff) queueBuff(activeBuffs, buffWoundedTex)
            if (showH2oDebuff) queueBuff(activeBuffs, buffH2oTex)
            if (showDrunkDebuff) queueBuff(activeBuffs, buffVodkaTex)
            if (showXp2Buff) queueBuff(activeBuffs, buffXp2Tex)

            // === draw buffs icons evenly along the ring's right side ===
            if (activeBuffs.isNotEmpty()) {
                // A single icon sits halfway; with three, they sit at 0, 0.5 and 1 of the span.
                val total = activeBuffs.size
                for (i in activeBuffs.indices) {
                    val s = if (total == 1) 0.5f else i.toFloat() / (total - 1).coerceAtLeast(1)
                    val ang = gapBot + s * (gapTop - gapBot)
                    val ix = px + cos(ang) * buffOrbitR * diskScale
                    val iy = py + sin(ang) * buffOrbitR
                    batch.setColor(Color.WHITE)
                    val texb = activeBuffs[i]
                    batch.draw(texb, ix - buffSizePx * 0.5f, iy - buffSizePx * 0.5f, buffSizePx, buffSizePx)
                }
            }

            batch.setColor(Color.WHITE)
        }

        /** Скруглённый конец кольца: 8 штрихов, толщина спадает по косинусу. */
        private fun drawRoundCap(
            batch: Batch,
            arcSpan: Float,
            cx: Float,
            radiusX: Float,
            cy: Float,
            region: TextureRegion,
            degPerRad: Float,
            startAngle: Float,
            color: Color,
            direction: Float,
        ) {
            // The cap covers an arc equal to ringThick / circleR radians. Eight strokes thin out
            // by cos(t · arcSpan / 2), and the loop stops once a stroke would be under 0.4 pixels.
            batch.color = color
            val capAngle = ringThick / circleR
            for (i in 0 until 8) {
                val t = (i + 0.5f) / 8
                val angle = startAngle + direction * t * capAngle
                val thick = ringThick * cos(t * arcSpan / 2f)
                if (thick < 0.4f) {
                    break
                }
                batch.draw(
                    region,
                    cx + cos(angle) * radiusX,
                    cy + sin(angle) * circleR,
                    0f,
                    thick * 0.5f,
                    thick * 1.85f,
                    thick,
                    1f,
                    1f,
                    angle * degPerRad,
                )
            }
        }

        /**
         * Половина дуги кольца от вершины вниз. При [partial] рисуются только последние
         * сегменты, число которых пропорционально [fraction].
         */
        private fun drawArcHalf(
            batch: Batch,
            arcSpan: Float,
            cx: Float,
            radiusX: Float,
            cy: Float,
            region: TextureRegion,
            degPerRad: Float,
            partial: Boolean,
            fraction: Float,
            color: Color,
            leftSide: Boolean,
        ) {
            // Left halves run counterclockwise from the top gap and right halves clockwise. With
            // partial fill 0.25, segments 30..39 are drawn, the ones nearest the bottom.
            batch.color = color
            val direction = if (leftSide) 1f else -1f
            val visibleSegs = if (partial) (arcSegs * fraction.coerceIn(0f, 1f)).toInt() else arcSegs
            val firstSeg = if (partial) arcSegs - visibleSegs else 0
            for (seg in firstSeg until arcSegs) {
                val t = seg.toFloat() / arcSegs
                val angle = arcSpan / 2f + (arcGapRad + t * (arcSpan - 2f * arcGapRad)) * direction
                val x = cx + cos(angle) * radiusX
                val y = cy + sin(angle) * circleR
                batch.draw(region, x, y, 0f, ringThick * 0.5f, ringThick * 1.85f, ringThick, 1f, 1f, angle * degPerRad)
            }
        }

        /** Заливка эллипса горизонтальными полосками высотой 1 px. */
        private fun drawInnerEllipse(
            batch: Batch,
            region: TextureRegion,
            cx: Float,
            cy: Float,
            radiusX: Float,
            radiusY: Float,
            color: Color,
        ) {
            // One strip per pixel row from −radiusY to radiusY; rows narrower than 0.35 pixels are
            // skipped.
            batch.color = color
            val rows = radiusY.toInt()
            for (row in -rows..rows) {
                val dy = row.toFloat()
                val v = dy / radiusY
                val halfWidth = sqrt((1f - v * v).coerceAtLeast(0f)) * radiusX
                if (halfWidth > 0.35f) {
                    batch.draw(region, cx - halfWidth, cy + dy, halfWidth * 2f, 1f)
                }
            }
        }

        /** Кольцо-индикатор из [segments] штрихов, заполненное на долю [fraction]. */
        private fun drawRadRing(
            batch: Batch,
            segments: Int,
            arcSpan: Float,
            cx: Float,
            radiusX: Float,
            cy: Float,
            radiusY: Float,
            region: TextureRegion,
            thick: Float,
            degPerRad: Float,
            fraction: Float,
            color: Color,
        ) {
            // With arcSpan π, each segment steps 2π / segments clockwise from the top; fraction
            // 0.5 of 80 segments draws 40 strokes, one half circle.
            batch.color = color
            val segCount = segments.toFloat()
            val visibleSegs = (fraction.coerceIn(0f, 1f) * segCount).toInt()
            for (seg in 0 until visibleSegs) {
                val angle = arcSpan / 2f - seg / segCount * (2f * arcSpan)
                batch.draw(
                    region,
                    cx + cos(angle) * radiusX,
                    cy + sin(angle) * radiusY,
                    0f,
                    thick * 0.5f,
                    thick * 1.85f,
                    thick,
                    1f,
                    1f,
                    angle * degPerRad,
                )
            }
        }

        /**
         * Adds the texture only when it loaded.
         */
        private fun queueBuff(buffs: ArrayList<Texture>, texture: Texture?) {
            if (texture != null) {
                buffs.add(texture)
            }
        }
    }

    /**
     * Scene-space rectangle with a bottom-left origin, produced by rectToScene.
     */
    internal data class SceneRect(
        val x: Float,
        val y: Float,
        val w: Float,
        val h: Float,
    )

    /**
     * Logical slot rectangle measured from the panel's top edge: y0 is the top and y1 the bottom.
     */
    private data class SlotRect(
        val x0: Float,
        val y0: Float,
        val x1: Float,
        val y1: Float,
    )
}
