package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.viewport.Viewport
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.SpawnerLootBox
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.dialogs.AdminPanelDialog
import com.belvofen.pzocore.ui.dialogs.ChargeDialog
import com.belvofen.pzocore.ui.dialogs.ChargeStubDialog
import com.belvofen.pzocore.ui.dialogs.ChatDialog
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
import com.belvofen.pzocore.ui.dialogs.stash.PersonalStashDialog
import com.belvofen.pzocore.ui.dialogs.stash.StashDialog
import com.belvofen.pzocore.ui.dialogs.trade.RepaTradeDialog
import com.belvofen.pzocore.ui.dialogs.trade.TradeDialog
import com.belvofen.pzocore.ui.dialogs.workbench.WeaponModifyTreeDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.MobileTextInputFix
import com.belvofen.pzocore.utils.MobileUi
import kotlin.math.abs

class Hud(
    private val gameState: GameState,
    private var viewport: Viewport
) {

    private var deathAutoRespawnRequested = false
    private var deathChoiceLocked = false
    private var deathChoiceLockedAtMs = 0L
    private var deathCountdownLabel: Label? = null
    private var deathCountdownRing: Actor? = null
    private var deathIdleAutoRespawnAtMs = 0L
    private var deathRespawnBtn: TextButton? = null
    private var deathTitleLabel: Label? = null
    private var deathWaitHelpBtn: TextButton? = null
    private var pcShootHeld = false
    private var shootHeld = false
    private var shootHoldDuration = 0f
    private var stashCastAcc = 0f
    private var stashCastActive = false
    private var stashCastTargetId = 0
    private var tutorialDialog: MessageDialog? = null

    private var skin: Skin

    private val uiRoot = Group()
    private val stage: Stage = Stage(viewport)

    private val playerHudLeftTop: PlayerHudLeftTop
    private val chatDialog: ChatDialog
    private val inventory: InventoryDialog
    private val tradeDialog: TradeDialog
    private val repaTradeDialog: RepaTradeDialog
    private val personalStashDialog: PersonalStashDialog
    private val worldStashDialog: StashDialog
    private val postalDialog: PostalDialog
    private val exchangeDialog: ExchangeDialog
    private val synthesisDialog: SynthesisDialog
    private val chargeDialog: ChargeDialog
    private val chargeStubDialog: ChargeStubDialog
    private val synthesisStubDialog: SynthesisStubDialog
    private val synthesisChoiceDialog: SynthesisChoiceDialog
    private val workbenchModifyDialog: WeaponModifyTreeDialog
    private val gearExchangeItemInfoDialog: GearExchangeItemInfoDialog
    private val gearExchangeDialog: GearExchangeDialog
    private val workbenchChoiceDialog: WorkbenchChoiceDialog
    private val junkDismantleDialog: JunkDismantleDialog
    private val stanokChoiceDialog: StanokChoiceDialog
    private val podvalEnterDialog: PodvalEnterDialog
    private val vssBlueprintCraftDialog: VssBlueprintCraftDialog
    private val adminPanelDialog: AdminPanelDialog
    private val exchangeRequestDialog: ExchangeRequestDialog
    private val squadInviteDialog: SquadInviteDialog
    private val factionInviteDialog: FactionInviteDialog
    private val squadLeaveConfirmDialog: ConfirmDialog
    private val squadKickConfirmDialog: ConfirmDialog
    private val playerInfoDialog: PlayerInfoDialog
    private val skillsDialog: SkillsDialog
    private val pdaDialog: PdaDialog
    private val mzaDialog: MzaDialog
    private val npcDialog: NpcDialog
    private val miniMapGroup: Group
    private val miniMapFrameSize: Float
    private val fastUseGroup: Group
    private val fastUseParentTable: Table
    private val rightDownButtons: RightDownPanel
    private val rightTopButtons: RightTopPanel
    private var touchpad: Touchpad? = null
    private val stashCastDurationDefault: Float
    private val stashCastDurationLoot: Float
    private val stashCastDurationFurniture: Float
    private var stashCastDuration = 0f
    private val stashCastBar: ProgressBar
    private val stashCastLabel: Label
    private val stashCastWidget: Group

    /**
     * A second request while a cast is running is ignored, so the first target and its progress
     * are kept.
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
        val isFurniture = ob is SpawnerLootBox && ob.isFurniture
        // Loot style wins over furniture: a box that is both uses the loot duration.
        stashCastDuration = when {
            isLootStyle -> stashCastDurationLoot
            isFurniture -> stashCastDurationFurniture
            else -> stashCastDurationDefault
        }

        stashCastLabel.setText(if (ob is SpawnerLootBox) ob.lootSearchActionLabel() else "ОТКРЫВАЮ ТАЙНИК")
        stashCastWidget.setPosition(480f, 112f)
        stashCastBar.value = 0f
        stashCastWidget.isVisible = true
        // Adding the widget again moves it to the top of uiRoot's children, so the cast bar draws
        // above other HUD parts.
        uiRoot.addActor(stashCastWidget)
    }

    /**
     * Hides the bar but leaves it attached to uiRoot; the next start re-adds it and resets its
     * value.
     */
    private fun cancelStashOpenCast() {
        stashCastActive = false
        stashCastAcc = 0f
        stashCastTargetId = 0
        stashCastBar.value = 0f
        stashCastWidget.isVisible = false
    }

    /**
     * The cast may go on only while the hero is not aiming and the given player is idle, sitting
     * or throwing a bolt; any other state, or no hero, stops it.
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

    fun draw() {
        // Applying the viewport first sets the GL viewport and centres the camera, so the stage
        // draws with this HUD's projection.
        viewport.apply(true)
        stage.draw()
    }

    private fun refreshHudScaleCap() {
        MobileUi.reportLayoutSafeMaxScale(
            MobileUi.computeLayoutSafeMaxScale(rightTopButtons, rightDownButtons, 720f)
        )
    }

    /**
     * The HUD is laid out in a 720-unit-high virtual space; the viewport maps it to the real
     * window size.
     */
    fun resize(width: Int, height: Int) {
        viewport.update(width, height, true)
        viewport.apply(true)
        uiRoot.setPosition(0f, 0f)
        uiRoot.setScale(1f)
        // The safe scale cap is reported before the per-panel scales are read, since those scales
        // are taken from MobileUi afterwards.
        refreshHudScaleCap()
        // Places the minimap 20 units from the left and top edges: with a 160 frame it sits at y =
        // 720 - 180 = 540.
        miniMapGroup.setPosition(20f, 720f - (miniMapFrameSize + 20f))
        miniMapGroup.isVisible = false
        playerHudLeftTop.relayout()
        val topRightHudScale = MobileUi.topRightHudScale()
        rightTopButtons.setScale(topRightHudScale)
        rightDownButtons.setScale(MobileUi.rightHudScale())
        fastUseGroup.setScale(MobileUi.fastSlotsScale())
        miniMapGroup.setScale(MobileUi.minimapScale())
        val rightHudScale = MobileUi.rightHudScale()
        // Touchpad area scales with the right HUD scale: at scale 1 it is 520 by 360, at 0.5 it is
        // 260 by 180.
        touchpad?.setBounds(0f, 0f, 520f * rightHudScale, rightHudScale * 360f)
    }

    /**
     * Only acts when the hero is dead; it clears any locked choice or pending auto-respawn so the
     * death overlay starts fresh after resume.
     */
    fun onGameResume() {
        if (!isHeroDeadClient()) return
        deathChoiceLocked = false
        deathChoiceLockedAtMs = 0L
        deathAutoRespawnRequested = false
        deathIdleAutoRespawnAtMs = 0L
        closeAllBlockingDialogsWhenDead()
        getDeathOverlay().isVisible = true
        getDeathOverlay().touchable = Touchable.enabled
        // The overlay is raised, then uiRoot, then the overlay again, so it ends on top both
        // inside its parent and against uiRoot.
        getDeathOverlay().toFront()
        uiRoot.toFront()
        getDeathOverlay().toFront()
        // While dead, the lower right buttons stop taking input; on mobile the touchpad and fast
        // slots are also disabled.
        rightDownButtons.touchable = Touchable.disabled
        if (MobileTextInputFix.isMobileOs()) {
            touchpad?.touchable = Touchable.disabled
            fastUseParentTable.touchable = Touchable.disabled
        }
    }

    /**
     * Dead means the state is Dead or life is at or below zero; with no hero or no matching Player
     * object the hero counts as alive.
     */
    private fun isHeroDeadClient(): Boolean {
        val hero = gameState.hero ?: return false
        val obj = gameState.remoteObjectProcessor.getObject(hero.playerId)
        val player = (obj as? Player) ?: return false
        return player.currentState is Player.State.Dead || player.life.life <= 0f
    }

    private fun closeAllBlockingDialogsWhenDead() {
        cancelStashOpenCast()
        getBlessingOverlay().isVisible = false
        // Dialogs are hidden only while attached to a stage, so ones already closed are left
        // alone.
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
        // The admin panel is checked by visibility rather than by stage, unlike the other dialogs.
        if (adminPanelDialog.isVisible) adminPanelDialog.hide()
    }

    /**
     * Reload is skipped while dead, already reloading or switching weapons, and when no gun is
     * active.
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
                // Shooting hold state is cleared so a trigger held before the reload does not keep
                // firing after it.
                shootHeld = false
                pcShootHeld = false
                shootHoldDuration = 0f
                hero.reload()
            }
        }
    }

    private fun buildAmmoBranchOptions(): List<RightDownPanel.AmmoBranchOption> {
        val hero = gameState.hero ?: return emptyList()
        // At most four distinct ammo stacks are offered; an image that fails to load gives a null
        // drawable instead of dropping the option.
        return hero.distinctAmmoStacksForEquippedGun().take(4).map { impl ->
            val drawable: Drawable? = try {
                ItemsRepo.getItemImage(impl).drawable
            } catch (e: Exception) {
                null
            }
            RightDownPanel.AmmoBranchOption(drawable, impl.count, impl.id)
        }
    }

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
        // With no hero the call is skipped; with no inventory the empty-slot check is skipped too.
        hero?.swapWeapon()
    }

    /**
     * The root fills its parent and takes touches, so input behind the dimmed overlay is blocked;
     * it starts hidden.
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

        // The label starts at "10" only as initial text; the countdown code updates it.
        deathCountdownLabel = Label("10", skin).apply {
            color = Color(1f, 0.95f, 0.82f, 1f)
            setFontScale(1.0f)
            setAlignment(Align.center)
        }

        deathCountdownRing = DeathCountdownRingActor(78f).apply {
            setSize(78f, 78f)
        }

        // The stack overlays the ring and the label, so the number is centred inside the ring.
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

            // Both choice buttons start hidden and are shown by the death flow when a choice is
            // offered.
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

        // This empty growing cell takes spare height so the buttons sit at the bottom of the card.
        card.add(Table()).growY().row()

        card.add(buttonsBlock).center().padTop(6f).padBottom(2f).row()

        root.add(card).expand().center()
        return root
    }

    private inner class DeathRespawnListener(
        private val hud: Hud,
    ) : ClickListener() {

        var downX = 0f
        var downY = 0f

        /**
         * Returning true claims the touch so this listener receives the matching touchUp; the
         * press position is kept to measure movement.
         */
        override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
            downX = x
            downY = y
            return true
        }

        override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
            // A press counts only if the pointer moved at most 35 units on each axis between down
            // and up, so a drag that starts on the button does not trigger respawn.
            val moved = abs(x - downX) > 35f || abs(y - downY) > 35f
            if (!moved) hud.onDeathSelectRespawn()
        }
    }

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
            // Same 35-unit tolerance as the respawn button: a drag across the button is ignored,
            // only a near-stationary tap selects waiting for help.
            val moved = abs(x - downX) > 35f || abs(y - downY) > 35f
            if (!moved) hud.onDeathSelectWaitHelp()
        }
    }
}
