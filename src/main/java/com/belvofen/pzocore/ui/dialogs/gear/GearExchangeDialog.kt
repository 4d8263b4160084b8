/*
 * Modal window that hosts the branch widget behind two tabs, helmets and boots, with a close
 * button. show resets it to no tab and an empty widget, records the current UI revision, asks the
 * hero for fresh progress, then scales and centres the 940x642 frame to fit the stage. Tab clicks
 * swap the tab images and rebuild the widget for the chosen category. On each act, gameState's
 * revision counter is compared, and any change pushes progress into the widget and refreshes the
 * item info dialog, which opens on cell clicks and is hidden along with this one.
 */
package com.belvofen.pzocore.ui.dialogs.gear

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.utils.MobileUi

class GearExchangeDialog(
    skin: Skin,
    private val gameState: GameState,
    private val itemInfoDialog: GearExchangeItemInfoDialog,
) : Dialog("", skin) {

    private val root = Group()
    private val frameImage = Image(GearExchangeAssets.drawable(GearExchangeAssets.windowFrame))
    private val contentShade = Image(GearExchangeAssets.contentShade)
    private val branchWidget = GearExchangeBranchWidget()
    private val tabBoots = Image(GearExchangeAssets.drawable(GearExchangeAssets.tabBootsOff))
    private val tabHelmets = Image(GearExchangeAssets.drawable(GearExchangeAssets.tabHelmetsOff))
    /**
     * The close texture is loaded with mipmaps and linear filtering each time a dialog is
     * constructed.
     */
    private val closeButton = Image(
        GearExchangeAssets.drawable(
            Texture(Gdx.files.internal("windout.png"), true).apply {
                setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            },
        ),
    )

    /**
     * Null means no tab is selected, which leaves the branch widget hidden.
     */
    private var selectedTab: Tab? = null
    /**
     * show sets this to the current revision, so the first act after showing does not refresh
     * again for a change it has already seen.
     */
    private var lastUiRevision = -1
    private val frameW = 940f

    private enum class Tab { HELMETS, BOOTS }

    init {
        isModal = true
        isMovable = false
        // The Dialog's default tables are emptied so that only root is laid out.
        buttonTable.clearChildren()
        titleTable.clearChildren()
        contentTable.clearChildren()
        pad(0f)
        setBackground(GearExchangeAssets.transparentWindowBg)

        root.setSize(frameW, 642f)
        frameImage.setSize(frameW, 642f)
        frameImage.setPosition(0f, 0f)
        root.addActor(frameImage)

        // The shade is 581 high and ends 61 below the top of the 642 frame, leaving the tab strip
        // unshaded; it takes no touches.
        contentShade.setSize(940f, 581f)
        contentShade.setPosition(0f, 0f)
        contentShade.touchable = Touchable.disabled
        root.addActor(contentShade)

        branchWidget.setProgress(gameState.gearExchangeProgress)
        branchWidget.setPosition(0f, 0f)
        // The item type is ignored; stage is read at click time, so the info dialog opens on
        // whichever stage holds this dialog.
        branchWidget.onItemClick = { cat, idx, _ ->
            itemInfoDialog.showForSlot(stage, cat, idx)
        }
        root.addActor(branchWidget)

        // Both tabs share the layout's y; boots sits at x 12 and helmets at 184, so the 170-wide
        // tabs have a 2 px gap between them.
        setupTab(tabBoots, Tab.BOOTS, 12f)
        setupTab(tabHelmets, Tab.HELMETS, 184f)

        closeButton.setSize(46f, 46f)
        // x = 940 - 60 = 880 leaves 14 px to the right of the 46 px button, and 586 + 46 = 632
        // ends 10 below the frame top.
        closeButton.setPosition(frameW - 60f, 586f)
        closeButton.touchable = Touchable.enabled
        closeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                this@GearExchangeDialog.hide()
            }
        })
        root.addActor(closeButton)

        contentTable.add(root).width(frameW).height(642f)
        setSize(frameW, 642f)
    }

    private fun setupTab(image: Image, tab: Tab, x: Float) {
        image.setSize(170f, 51f)
        image.setPosition(x, GearExchangeLayout.tabLibGdxY())
        image.touchable = Touchable.enabled
        image.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                selectedTab = tab
                updateTabs()
                refreshBranch()
            }
        })
        root.addActor(image)
    }

    /**
     * Polling the revision every frame makes progress changes made elsewhere appear without
     * further calls here.
     */
    override fun act(delta: Float) {
        super.act(delta)
        if (gameState.gearExchangeUiRevision != lastUiRevision) {
            lastUiRevision = gameState.gearExchangeUiRevision
            branchWidget.setProgress(gameState.gearExchangeProgress)
            branchWidget.updateVisuals()
            itemInfoDialog.refreshIfVisible()
        }
    }

    /**
     * The info dialog is hidden first, when it is on a stage, so it does not stay open after this
     * one closes.
     */
    override fun hide(action: Action?) {
        if (itemInfoDialog.stage != null) {
            itemInfoDialog.hide()
        }
        super.hide(action)
    }

    override fun show(stage: Stage): Dialog {
        selectedTab = null
        updateTabs()
        branchWidget.setCategory(null)
        root.setScale(1f)
        lastUiRevision = gameState.gearExchangeUiRevision
        // The callback does nothing, so new progress shows up here only if it changes
        // gearExchangeUiRevision, which act polls.
        gameState.hero?.requestGearExchangeProgress {}
        val result = super.show(stage)
        centerOnStage(stage)
        return result
    }

    private fun centerOnStage(stage: Stage?) {
        if (stage == null) return
        // Example: an 800x480 phone stage gives margin 24, availW 776 and availH 456, so scale =
        // min(0.826, 0.710, 1) = 0.710 and the dialog is about 668x456, centred. Scale never
        // exceeds 1, and the available size never drops below 200.
        val margin = if (MobileUi.isPhoneLayout(stage.width.toInt(), stage.height.toInt())) 24f else 40f
        val availW = (stage.width - margin).coerceAtLeast(200f)
        val availH = (stage.height - margin).coerceAtLeast(200f)
        val scale = minOf(availW / frameW, availH / 642f, 1f)
        root.setScale(scale)
        val scaledW = frameW * scale
        val scaledH = 642f * scale
        // Scaling root does not change its layout size, so the table is refilled with the scaled
        // size; otherwise it would still reserve the full 940x642.
        contentTable.clearChildren()
        contentTable.add(root).size(scaledW, scaledH)
        setSize(scaledW, scaledH)
        setPosition(
            (stage.width - width) / 2f,
            (stage.height - height) / 2f,
        )
    }

    private fun updateTabs() {
        tabBoots.drawable = GearExchangeAssets.drawable(
            if (selectedTab == Tab.BOOTS) GearExchangeAssets.tabBootsOn else GearExchangeAssets.tabBootsOff,
        )
        tabHelmets.drawable = GearExchangeAssets.drawable(
            if (selectedTab == Tab.HELMETS) GearExchangeAssets.tabHelmetsOn else GearExchangeAssets.tabHelmetsOff,
        )
    }

    /**
     * Progress is pushed before the category change, so the updateVisuals call inside setCategory
     * colours the rebuilt cells with current data.
     */
    private fun refreshBranch() {
        branchWidget.setProgress(gameState.gearExchangeProgress)
        when (selectedTab) {
            Tab.HELMETS -> branchWidget.setCategory(GearExchangeBranchWidget.Category.HELMETS)
            Tab.BOOTS -> branchWidget.setCategory(GearExchangeBranchWidget.Category.BOOTS)
            null -> branchWidget.setCategory(null)
        }
    }
}
