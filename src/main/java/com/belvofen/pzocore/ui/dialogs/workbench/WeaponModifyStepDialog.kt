/*
 * Shows a modal dialog for one weapon-modification recipe, with held and needed ingredient counts,
 * the source and target weapon icons, a status line and a progress bar. openFor stores the recipe,
 * resets the progress state, rebuilds the widgets and shows the dialog. refreshState then decides
 * whether the modify button is enabled and which message appears. Pressing the button starts a
 * 15-second run driven by act, which cancels if the player moves more than 8 units, then sends one
 * request through the hero and waits up to RESPONSE_TIMEOUT_SEC for the reply. The reply is
 * handled through postRunnable and ends in finishSuccess or cancelProgress.
 */
package com.belvofen.pzocore.ui.dialogs.workbench

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzoprotocol.items.WeaponModifyResponseBin

/** Диалог модификации оружия на верстаке. */
class WeaponModifyStepDialog(
    private val skin: Skin,
    private val gameState: GameState,
    private val onFinished: () -> Unit,
) : ClosableDialog("", skin) {

    private companion object {
        /**
         * Seconds act waits for a reply after the request is sent; it is counted in waitAcc, which
         * only grows once requestSent is true.
         */
        const val RESPONSE_TIMEOUT_SEC = 10f
    }

    /**
     * Null until openFor runs; rebuildContent, refreshState and startModification return early
     * while it is null.
     */
    private var recipe: WeaponModifyCatalog.RecipeOption? = null
    private var isInProgress = false
    /**
     * The player position captured when the run starts; act measures distance from this point to
     * detect movement.
     */
    private var progressStartX = 0f
    private var progressStartY = 0f
    /**
     * Seconds elapsed in the current run; the bar shows progressAcc / 15 and the request goes out
     * once it reaches 15.
     */
    private var progressAcc = 0f
    /**
     * Ensures one request per run; once true, act stops sending and counts toward the timeout
     * instead.
     */
    private var requestSent = false
    private var waitAcc = 0f

    private val titleLabel = StalkerDialogLayout.sectionTitle(skin, "")
    private val bodyRoot = Table(skin).apply { defaults().left().padBottom(4f) }
    private val actionsRow = Table(skin).apply { defaults().pad(6f) }

    /**
     * These widgets are recreated by every rebuildContent, so they stay null until the first
     * openFor.
     */
    private var progressBar: ProgressBar? = null
    private var progressWidget: Table? = null
    private var statusLabel: Label? = null
    private var modifyButton: TextButton? = null

    private val stalkerCell = Color(0.11f, 0.09f, 0.08f, 0.98f)
    private val dimIcon = Color(1f, 1f, 1f, 0.28f)

    init {
        isModal = true
        isMovable = false
        pad(0f)
        // A transparent background leaves the chrome table's frame drawable as the only visible
        // window frame.
        style.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0f))
        titleTable.isVisible = false
        // The built-in button row is emptied and hidden because the dialog's buttons live in
        // actionsRow.
        buttonTable.clearChildren()
        buttonTable.isVisible = false
        contentTable.pad(0f)

        val closeRow = Table(skin).apply {
            pad(8f, 10f, 6f, 8f)
            add(titleLabel).expandX().left()
            add(StalkerDialogLayout.dialogCloseButton(skin, 40f) {
                // Closing is ignored during a run, as it is for the Close button below.
                if (!isInProgress) hide()
            }).right()
        }
        val chrome = Table(skin).apply {
            background = StalkerDialogLayout.windowFrameDrawable(skin)
            pad(4f)
            add(closeRow).growX().row()
            add(StalkerDialogLayout.horizontalSeparator(skin)).growX().pad(0f, 2f, 2f, 2f).row()
            add(bodyRoot).width(440f).pad(10f, 12f, 8f, 12f).row()
            add(StalkerDialogLayout.horizontalSeparator(skin)).growX().pad(0f, 2f, 0f, 2f).row()
            add(actionsRow).growX().center().pad(4f, 8f, 6f, 8f)
        }
        contentTable.add(chrome)
    }

    override fun rebuildTitleBar() {
        // The built-in window title label, not the header label of this dialog
        val windowTitle = getTitleLabel()
        // Blanks and hides the built-in window title so the header row built in init is the only
        // title shown.
        windowTitle.setText("")
        windowTitle.isVisible = false
        titleTable.clear()
        titleTable.pad(0f)
    }

    override fun usesBuiltInFrame(): Boolean = false

    /**
     * All progress counters are reset so a cancelled or finished run does not carry over, and pack
     * sizes the window to the new content before it is shown.
     */
    fun openFor(stage: Stage?, opt: WeaponModifyCatalog.RecipeOption) {
        recipe = opt
        isInProgress = false
        requestSent = false
        progressAcc = 0f
        waitAcc = 0f
        rebuildContent()
        pack()
        show(stage)
    }

    private fun rebuildContent() {
        // Both tables are cleared first so repeated openFor calls do not stack widgets.
        bodyRoot.clearChildren()
        actionsRow.clearChildren()
        val opt = recipe ?: return
        val hero = gameState.hero
        // If the lookup throws, the raw item code is shown as the name.
        val targetName = try { ItemsRepo.getByCode(opt.targetTypeItem).name } catch (_: Throwable) { opt.targetTypeItem }
        titleLabel.setText(targetName)

        val preName = try { ItemsRepo.getByCode(opt.preTypeItem).name } catch (_: Throwable) { opt.preTypeItem }
        bodyRoot.add(Label(tr("Из: $preName"), skin).apply {
            setFontScale(0.82f)
            color = Color(0.7f, 0.68f, 0.62f, 1f)
        }).row()

        // Only the details item and its count come from the recipe; item_chertezh, item_maslenka
        // and item_pruzhina always need 1, 5 and 10.
        val resRow = Table(skin).apply {
            defaults().padBottom(5f).growX()
            add(ingredientRow("item_chertezh", 1)).row()
            add(ingredientRow(opt.detailsTypeItem, opt.detailsCount)).row()
            add(ingredientRow("item_maslenka", 5)).row()
            add(ingredientRow("item_pruzhina", 10)).row()
        }
        bodyRoot.add(resRow).growX().padBottom(6f).row()

        bodyRoot.add(Table(skin).apply {
            add(weaponIconCell(opt.preTypeItem, 52f)).size(56f).pad(4f)
            add(Label("→", skin).apply {
                setFontScale(1.4f)
                color = Color(0.75f, 0.72f, 0.65f, 1f)
            }).pad(8f)
            add(weaponIconCell(opt.targetTypeItem, 52f).apply {
                // Clicking the target icon opens item info for the target type; nothing happens if
                // the dialog is not on a stage.
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        val currentStage = this@WeaponModifyStepDialog.stage ?: return
                        ItemInfoDialogHelper.showByType(
                            currentStage,
                            this@WeaponModifyStepDialog.skin,
                            opt.targetTypeItem,
                            hero,
                            320f,
                        )
                    }
                })
            }).size(56f).pad(4f)
        }).center().padBottom(8f).row()

        statusLabel = Label("", skin).apply {
            setWrap(true)
            // Alignment 0x1 is libGDX's Align.center.
            setAlignment(0x1)
            setFontScale(0.9f)
        }
        bodyRoot.add(statusLabel).growX().width(400f).padBottom(4f).row()

        val barStyle = ProgressBar.ProgressBarStyle().apply {
            background = DrawUtils.generateDrawableColor(Color(0.2f, 0.2f, 0.2f, 0.9f))
            knobBefore = DrawUtils.generateDrawableColor(Color(0.4f, 0.7f, 0.95f, 0.95f))
        }
        // Range 0 to 1 with step 0.01, so act feeds it the fraction of the 15-second run.
        progressBar = ProgressBar(0f, 1f, 0.01f, false, barStyle).apply { setSize(380f, 22f) }
        progressWidget = Table(skin).apply {
            add(progressBar).width(380f).height(22f)
            // Hidden until startModification makes it visible.
            isVisible = false
        }
        bodyRoot.add(progressWidget).center().padBottom(4f).row()

        actionsRow.add(TextButton(tr("Закрыть"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    if (!isInProgress) hide()
                }
            })
        }).minWidth(150f)
        actionsRow.add(TextButton(tr("Модифицировать"), skin).also { modifyButton = it }.apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    startModification()
                }
            })
        }).minWidth(180f)

        // Sets the initial button state and status text for the freshly built widgets.
        refreshState()
    }

    private fun weaponIconCell(typeItem: String, size: Float): Table =
        Table(skin).apply {
            background = DrawUtils.generateDrawableColor(stalkerCell)
            pad(4f)
            add(getImageSafe(typeItem).apply {
                setScaling(Scaling.fit)
                setSize(size, size)
            }).size(size)
        }

    private fun getImageSafe(type: String): Image {
        // If the lookup throws, the item_chertezh image is shown instead.
        return try { ItemsRepo.getImage(type) } catch (_: Throwable) { ItemsRepo.getImage("item_chertezh") }
    }

    private fun ingredientRow(typeItem: String, need: Int): Table {
        // For example, holding 3 of a needed 5 shows "3 / 5" with a dimmed icon and a red label.
        val have = WeaponModifyCatalog.totalCountForType(gameState.hero, typeItem)
        val bg = Table(skin).apply {
            background = DrawUtils.generateDrawableColor(stalkerCell)
            pad(4f)
        }
        val img = getImageSafe(typeItem).apply {
            setScaling(Scaling.fit)
            setSize(34f, 34f)
        }
        val lbl = Label("$have / $need", skin).apply { setFontScale(0.95f) }
        bg.add(img).size(34f).padRight(8f)
        bg.add(lbl).left()
        if (have < need) {
            img.color = dimIcon
            lbl.color = Color(1f, 0.35f, 0.35f, 0.9f)
        }
        return bg
    }

    /**
     * Blocking messages are checked in priority order. overrideMessage is shown in orange only
     * when no blocking message applies. Otherwise the blocking message, or an empty one, is shown
     * in white when modification is possible and in red when it is not. After a movement cancel
     * with everything still in place, the interruption text appears; if resources ran short
     * meanwhile, the shortage message replaces it.
     */
    private fun refreshState(overrideMessage: String? = null) {
        val opt = recipe ?: return
        val hero = gameState.hero
        val atWorkbench = WeaponModifyCatalog.isAllowedAtWorkbench(gameState.currentMapId, opt.targetTypeItem)
        val canMod = atWorkbench && WeaponModifyCatalog.canModify(hero, opt)
        // The button is disabled both when the checks fail and while a run is active.
        modifyButton?.setDisabled(!(canMod) || isInProgress)
        val msg = when {
            isInProgress -> tr("Идёт модификация…")
            !atWorkbench -> tr("Учебный верстак тянет только моды до М2")
            !WeaponModifyCatalog.hasPreWeapon(hero, opt.preTypeItem) -> tr("Нужен ствол-предшественник в инвентаре")
            !WeaponModifyCatalog.hasResources(hero, opt) -> tr("Не хватает ресурсов")
            // Reached when the earlier checks pass but canModify still fails.
            !canMod -> tr("Не хватает места в рюкзаке")
            else -> ""
        }
        if (overrideMessage != null && msg.isEmpty()) {
            statusLabel?.setText(overrideMessage)
            statusLabel?.color = Color(0.95f, 0.55f, 0.25f, 1f)
        } else {
            statusLabel?.setText(msg)
            statusLabel?.color = if (canMod) Color.WHITE else Color(0.95f, 0.35f, 0.3f, 1f)
        }
    }

    private fun startModification() {
        if (isInProgress) return
        val hero = gameState.hero ?: return
        val opt = recipe ?: return
        // The checks are repeated here because inventory or map may have changed since the last
        // refresh.
        if (!WeaponModifyCatalog.isAllowedAtWorkbench(gameState.currentMapId, opt.targetTypeItem)) {
            refreshState()
            return
        }
        if (!WeaponModifyCatalog.canModify(hero, opt)) {
            refreshState()
            return
        }
        // If the player object is not found, the start point becomes 0,0, and act skips the
        // movement check while it stays missing.
        val po = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        progressStartX = po?.x ?: 0f
        progressStartY = po?.y ?: 0f
        isInProgress = true
        requestSent = false
        progressAcc = 0f
        waitAcc = 0f
        progressBar?.setValue(0f)
        progressWidget?.isVisible = true
        modifyButton?.setDisabled(true)
        refreshState()
    }

    override fun act(delta: Float) {
        super.act(delta)
        if (!isInProgress) return
        val hero = gameState.hero ?: return
        val po = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        // The cancel threshold is exclusive. A move of 6 and 8 units gives a distance of 10, which
        // is over 8 and cancels; a distance of exactly 8 keeps the run going.
        if (po != null && Math.hypot((po.x - progressStartX).toDouble(), (po.y - progressStartY).toDouble()).toFloat() > 8f) {
            cancelProgress(tr("Модификация прервана (движение)"))
            return
        }
        progressAcc += delta
        // For example, after 7.5 seconds the bar shows 0.5.
        progressBar?.setValue((progressAcc / 15f).coerceIn(0f, 1f))
        if (!requestSent) {
            if (progressAcc >= 15f) {
                // Set before any lookup, so later frames go to the timeout branch instead of
                // sending again.
                requestSent = true
                val opt = recipe ?: run {
                    cancelProgress(tr("Модификация не удалась"))
                    return
                }
                // The item id is resolved at send time because the predecessor may have left the
                // inventory during the 15 seconds.
                val preId = WeaponModifyCatalog.findPreWeaponId(hero, opt.preTypeItem)
                if (preId == null) {
                    cancelProgress(tr("Ствол-предшественник пропал из инвентаря"))
                    return
                }
                hero.weaponWorkbenchModify(preId, opt.targetTypeItem) { resp ->
                    Gdx.app.postRunnable {
                        // Only the SUCCESS value counts; any other value or type cancels the run.
                        val ok = resp is WeaponModifyResponseBin && resp == WeaponModifyResponseBin.SUCCESS
                        if (ok) {
                            finishSuccess()
                        } else {
                            cancelProgress(tr("Модификация не удалась"))
                        }
                    }
                }
            }
        } else {
            waitAcc += delta
            // The timeout counts only time after the send, so a cancel happens more than 25
            // seconds after the button press.
            if (waitAcc > RESPONSE_TIMEOUT_SEC) {
                cancelProgress(tr("Сервер не ответил, попробуйте ещё раз"))
            }
        }
    }

    /**
     * The button stays disabled after success and the dialog stays open; onFinished is notified
     * last.
     */
    private fun finishSuccess() {
        isInProgress = false
        requestSent = false
        waitAcc = 0f
        progressWidget?.isVisible = false
        statusLabel?.setText(tr("Успех"))
        statusLabel?.color = Color(0.35f, 0.95f, 0.35f, 1f)
        modifyButton?.setDisabled(true)
        onFinished()
    }

    /**
     * The message goes through refreshState, so any blocking condition that now applies takes
     * precedence over it.
     */
    private fun cancelProgress(msg: String) {
        isInProgress = false
        requestSent = false
        waitAcc = 0f
        progressWidget?.isVisible = false
        refreshState(msg)
    }

    /**
     * The flags are cleared on every hide so act stops advancing a run after the dialog closes;
     * progressAcc is reset later by openFor and startModification.
     */
    override fun hide(action: Action?) {
        isInProgress = false
        requestSent = false
        waitAcc = 0f
        super.hide(action)
    }
}
