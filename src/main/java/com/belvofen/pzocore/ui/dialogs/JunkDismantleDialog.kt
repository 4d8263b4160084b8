/*
 * Runs the junk-dismantle flow: the player picks a recipe from JunkDismantleCatalog, waits out a
 * local timer, then the hero sends a dismantle request and the server's answer is shown. show()
 * rebuilds the widgets through buildContent(), which fills ruleRowBg and ruleNeedLabels and stores
 * the action-panel widgets in nullable fields. A row click goes through selectRule to
 * refreshActionPanel, and the dismantle button starts the timer in startDismantle. act() drives
 * the rest each frame: it refreshes counts, applies a pending server result, fades the flash,
 * advances progress, cancels on movement or timeout, and sends the request once. The flags
 * isInProgress, requestSent, flashAlpha and listDirty are shared by all of these steps, and server
 * answers from the callback or from gameState.pendingJunkDismantleResult both end in
 * onServerResult.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzoprotocol.items.JunkDismantleResponseBin
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.JunkDismantleCatalog
import com.belvofen.pzoresources.items.JunkDismantleCatalog.Rule
import kotlin.math.sin

/** Разбор хлама: выбор рецепта, локальный прогресс и запрос на сервер. */
class JunkDismantleDialog(
    skin: Skin,
    private val gameState: GameState,
) : ClosableDialog("Разбор хлама", skin) {

    /**
     * DURATION is the local wait in seconds before the request is sent; act() gives up waiting for
     * the server once progressAcc passes DURATION + 12, which is 17 s. ACTION_ICON sizes the
     * action-panel cells and ICON sizes the recipe-row cells.
     */
    companion object {
        private const val DURATION = 5f
        private const val CONTENT_WIDTH = 560f
        private const val ACTION_ICON = 56f
        private const val ICON = 40f
    }

    /**
     * okColor and lackColor mark whether the owned count meets a recipe's inputCount, both in the
     * recipe rows and in the action panel.
     */
    private val stalkerCell = Color(0.11f, 0.09f, 0.08f, 0.98f)
    private val rowBg = Color(0.14f, 0.13f, 0.11f, 0.95f)
    private val rowBgSelected = Color(0.24f, 0.26f, 0.17f, 0.98f)
    private val okColor = Color(0.68f, 0.86f, 0.55f, 1f)
    private val lackColor = Color(0.85f, 0.55f, 0.4f, 1f)

    /**
     * A null activeRule means no recipe is selected; show() resets it. The two maps are keyed by
     * Rule, and LinkedHashMap keeps catalog order; both are cleared and refilled on every
     * buildContent().
     */
    private var activeRule: Rule? = null
    private val ruleRowBg = LinkedHashMap<Rule, Image>()
    private val ruleNeedLabels = LinkedHashMap<Rule, Label>()

    /**
     * These are assigned in buildContent(); they stay null until the first show(), which is why
     * every access uses ?.
     */
    private var actionInputIcon: Table? = null
    private var actionOutputIcon: Table? = null
    private var actionFlash: Image? = null
    private var actionNeedLabel: Label? = null
    private var dismantleButton: TextButton? = null
    private var statusLabel: Label? = null
    private var progressWidget: Table? = null
    private var progressBar: ProgressBar? = null

    /**
     * isInProgress spans from startDismantle until a result or a cancel. progressAcc counts
     * seconds of that run. requestSent ensures the request goes out once. flashAlpha fades the
     * result flash from 1 to 0. The start coordinates feed the movement check. listDirty asks the
     * next act() to recount the inventory.
     */
    private var isInProgress = false
    private var progressAcc = 0f
    private var flashAlpha = 0f
    private var requestSent = false
    private var progressStartX = 0f
    private var progressStartY = 0f
    private var listDirty = true

    init {
        isModal = true
        isMovable = false
        // The default dialog button row is emptied because the Dismantle and Close buttons are
        // placed inside the content table instead.
        buttonTable.clearChildren()
    }

    /**
     * Copies the hero inventory into a list by index; yields an empty list when the hero,
     * inventory or items are null.
     */
    private fun bagItems(): List<Impl> =
        gameState.hero?.inventory?.items?.let { list ->
            (0 until list.size).map { list[it] }
        } ?: emptyList()

    /**
     * Returns the single largest stack, not a sum: stacks of 3 and 4 give the 4-stack, so a recipe
     * needing 5 shows 4 / 5 even though 7 are owned.
     */
    private fun bestBackpackItemByType(typeItem: String): Impl? =
        bagItems()
            .filter { it.template.typeItem == typeItem }
            .maxByOrNull { it.count }

    private fun countOwned(typeItem: String): Int = bestBackpackItemByType(typeItem)?.count ?: 0

    private fun nameLabel(text: String, color: Color) =
        Label(text, skin).apply {
            setFontScale(0.8f)
            wrap = true
            this.color = color
        }

    /**
     * The tint is applied to the icon image only; the background cell always uses stalkerCell.
     */
    private fun iconCell(
        typeItem: String,
        size: Float,
        tint: Color = Color.WHITE,
        badgeCount: Int? = null,
    ): Table =
        Table(skin).apply {
            touchable = Touchable.disabled
            background = DrawUtils.generateDrawableColor(stalkerCell)
            // If looking up the icon for typeItem throws, the item_metall image is drawn instead,
            // so a missing icon does not break the row.
            val ic = try {
                ItemIconUi.ofDrawable(
                    ItemsRepo.getImage(typeItem).drawable,
                    size - 6f,
                    size - 6f,
                ).apply {
                    color = tint
                    touchable = Touchable.disabled
                }
            } catch (e: Exception) {
                ItemIconUi.ofDrawable(
                    ItemsRepo.getImage("item_metall").drawable,
                    size - 6f,
                    size - 6f,
                ).apply {
                    color = tint
                    touchable = Touchable.disabled
                }
            }
            // The icon is 6 smaller than the cell, leaving a 3-unit border of the cell background
            // on each side.
            add(ic).size(size - 6f, size - 6f)
            // No count badge is drawn for null or a count of 1, so only multi-item inputs show ×N.
            if (badgeCount != null && badgeCount > 1) {
                LootSlotLevelUi.addStackCountOverlay(this, size, size, "×$badgeCount", skin)
            }
        }

    /**
     * The Stack puts a touchable background Image under a non-touchable row table, so clicks land
     * on the background and reach the Stack listener; the background is kept in ruleRowBg for
     * selection highlighting.
     */
    private fun recipeRow(rule: Rule): Stack {
        val rowTable = Table(skin).apply {
            touchable = Touchable.disabled
            pad(6f, 12f, 6f, 12f)
            defaults().center()
            add(iconCell(rule.typeItem, ICON, badgeCount = rule.inputCount)).size(ICON, ICON).padRight(6f)
            add(nameLabel(JunkDismantleCatalog.displayName(rule.typeItem), Color(0.85f, 0.82f, 0.76f, 1f))).width(96f).left().padRight(10f)
            add(Label("=", skin).apply { setFontScale(1.25f); color = Color(0.72f, 0.68f, 0.6f, 1f) }).width(24f)
            add(iconCell(rule.outputType, ICON, Color(0.88f, 0.92f, 0.96f, 1f))).size(ICON, ICON).padLeft(10f).padRight(6f)
            add(nameLabel(JunkDismantleCatalog.displayName(rule.outputType), Color(0.8f, 0.85f, 0.9f, 1f))).width(96f).left()
            add().expandX()
            val needLbl = Label("", skin).apply {
                setFontScale(0.9f)
                touchable = Touchable.disabled
            }
            // Registered here and filled in by refreshRecipeCounts(), so the text starts empty
            // until the next act().
            ruleNeedLabels[rule] = needLbl
            add(needLbl).width(72f).right()
        }
        val bg = Image(DrawUtils.generateDrawableColor(rowBg)).apply { touchable = Touchable.enabled }
        ruleRowBg[rule] = bg
        return Stack().apply {
            add(bg)
            add(rowTable)
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // Selection is locked while a run is active so the rule cannot change under a
                    // running timer.
                    if (isInProgress) return
                    selectRule(rule)
                }
            })
        }
    }

    private fun selectRule(rule: Rule) {
        activeRule = rule
        // Every row gets a fresh drawable, so exactly one row, the selected one, uses
        // rowBgSelected.
        ruleRowBg.forEach { (r, bg) ->
            bg.drawable = DrawUtils.generateDrawableColor(if (r == rule) rowBgSelected else rowBg)
        }
        refreshActionPanel()
    }

    private fun refreshRecipeCounts() {
        ruleNeedLabels.forEach { (rule, lbl) ->
            val have = countOwned(rule.typeItem)
            // With 3 owned and inputCount 5, the label reads 3 / 5 in lackColor; at 5 or more it
            // turns okColor.
            lbl.setText("$have / ${rule.inputCount}")
            lbl.color = if (have >= rule.inputCount) okColor else lackColor
        }
    }

    /**
     * Rebuilds both action icons on each call, so repeated refreshes do not pile up children.
     */
    private fun refreshActionPanel() {
        val rule = activeRule
        actionInputIcon?.clearChildren()
        actionOutputIcon?.clearChildren()
        // With no rule, the button is disabled, and the prompt is written only when no run would
        // be overwritten.
        if (rule == null) {
            dismantleButton?.setDisabled(true)
            if (!isInProgress) {
                statusLabel?.setText(tr("Выберите рецепт выше"))
                statusLabel?.setColor(Color(0.7f, 0.68f, 0.62f, 1f))
            }
            return
        }
        actionInputIcon?.add(ItemIconUi.ofDrawable(
            ItemsRepo.getImage(rule.typeItem).drawable,
            48f, 48f,
        ))
        actionOutputIcon?.add(ItemIconUi.ofDrawable(
            ItemsRepo.getImage(rule.outputType).drawable,
            48f, 48f,
        ).apply { color = Color(0.88f, 0.92f, 0.96f, 1f) })
        val have = countOwned(rule.typeItem)
        val enough = have >= rule.inputCount
        actionNeedLabel?.setText("$have / ${rule.inputCount}")
        actionNeedLabel?.color = if (enough) okColor else lackColor
        // The button stays disabled during a run even when materials are sufficient.
        dismantleButton?.setDisabled(!enough || isInProgress)
        // While the result flash is fading, the status text is left alone, so the server's message
        // stays visible after onServerResult calls this method.
        if (!isInProgress && flashAlpha <= 0f) {
            statusLabel?.setText(tr(if (enough) "Готово к разбору" else "Не хватает материала"))
            statusLabel?.color = if (enough) Color(0.82f, 0.8f, 0.74f, 1f) else lackColor
        }
    }

    private fun buildContent(): Table {
        val root = Table().apply { pad(4f) }
        root.add(Label(tr("Рецепты разбора хлама"), skin).apply {
            setFontScale(0.95f)
            color = Color(0.82f, 0.8f, 0.74f, 1f)
        }).left().padBottom(6f).row()

        // Clearing first drops rows from an earlier show(), so the maps hold only the rows built
        // now.
        ruleRowBg.clear()
        ruleNeedLabels.clear()
        val recipeList = Table(skin).apply {
            defaults().growX().padBottom(4f)
        }
        JunkDismantleCatalog.orderedRules().forEach { rule ->
            recipeList.add(recipeRow(rule)).row()
        }
        val recipeScroll = ScrollPane(recipeList, skin).apply {
            setFadeScrollBars(false)
            // Only vertical scrolling is enabled; rows grow to the fixed content width.
            setScrollingDisabled(true, false)
        }
        root.add(recipeScroll)
            .width(CONTENT_WIDTH)
            .minHeight(160f)
            .maxHeight(220f)
            .fill()
            .expand()
            .padBottom(10f)
            .row()

        root.add(StalkerDialogLayout.horizontalSeparator(skin)).growX().padBottom(10f).row()

        val actionRow = Table(skin)
        val inZone = Table(skin).apply {
            background = DrawUtils.generateDrawableColor(stalkerCell)
        }.also { actionInputIcon = it }
        actionRow.add(inZone).size(ACTION_ICON, ACTION_ICON).padRight(10f)
        actionRow.add(Label("", skin).apply { setFontScale(1.1f) }.also { actionNeedLabel = it }).padRight(16f)
        actionRow.add(Label("=", skin).apply { setFontScale(1.7f); color = Color(0.75f, 0.72f, 0.65f, 1f) }).padRight(16f)
        val outZone = Table(skin).apply {
            setSize(ACTION_ICON, ACTION_ICON)
            background = DrawUtils.generateDrawableColor(Color(0.1f, 0.12f, 0.14f, 0.98f))
        }.also { actionOutputIcon = it }
        // The flash starts fully transparent and hidden; onServerResult makes it opaque and act()
        // fades it out.
        val flash = Image(DrawUtils.generateDrawableColor(Color(1f, 1f, 0.92f, 0f))).apply {
            setSize(ACTION_ICON, ACTION_ICON)
            isVisible = false
        }.also { actionFlash = it }
        // A plain Group does no layout, so the output cell and the flash are sized explicitly and
        // the flash sits exactly over the cell.
        val outputStack = Group().apply {
            setSize(ACTION_ICON, ACTION_ICON)
            addActor(outZone)
            addActor(flash)
        }
        actionRow.add(outputStack).size(ACTION_ICON, ACTION_ICON).padRight(8f)
        actionRow.add(Label("×1", skin).apply {
            setFontScale(1.05f)
            color = Color(0.85f, 0.9f, 0.95f, 1f)
        })
        root.add(actionRow).center().padBottom(10f).row()

        statusLabel = Label("", skin).apply {
            setAlignment(Align.center)
            wrap = true
            setFontScale(1.05f)
        }
        val statusHost = Table().apply {
            background = DrawUtils.generateDrawableColor(Color(0.1f, 0.09f, 0.08f, 0.95f))
            pad(8f, 12f, 8f, 12f)
            add(statusLabel).growX().width(CONTENT_WIDTH - 28f)
        }
        root.add(statusHost).growX().minHeight(40f).padBottom(6f).row()

        val barStyle = ProgressBar.ProgressBarStyle().apply {
            background = DrawUtils.generateDrawableColor(Color(0.18f, 0.17f, 0.16f, 0.95f))
            knobBefore = DrawUtils.generateDrawableColor(Color(0.55f, 0.72f, 0.38f, 0.95f))
        }
        // The bar runs from 0 to 1 and act() sets it to progressAcc / DURATION, so 2.5 s in shows
        // half full.
        progressBar = ProgressBar(0f, 1f, 0.01f, false, barStyle).apply {
            setSize(CONTENT_WIDTH - 48f, 22f)
        }
        // Hidden until startDismantle makes it visible.
        progressWidget = Table().apply {
            add(progressBar).width(CONTENT_WIDTH - 48f).height(22f)
            isVisible = false
        }
        root.add(progressWidget).center().padBottom(8f).row()

        root.add(StalkerDialogLayout.horizontalSeparator(skin)).growX().padBottom(10f).row()

        val rowMid = Table(skin).apply {
            add(
                TextButton(tr("Разобрать"), skin).apply {
                    dismantleButton = this
                    addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent, x: Float, y: Float) {
                            // startDismantle repeats its own checks, so it does nothing when no
                            // rule is selected, materials are short or a run is active.
                            startDismantle()
                        }
                    })
                }
            ).minWidth(160f).padRight(10f)
            add(
                TextButton(tr("Закрыть"), skin).apply {
                    addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent, x: Float, y: Float) = hide()
                    })
                }
            ).minWidth(120f)
        }
        root.add(rowMid).center()
        return root
    }

    /**
     * Each guard returns silently. On success it only records the start position and arms the
     * timer; the request itself is sent by act() once DURATION has passed.
     */
    private fun startDismantle() {
        if (isInProgress) return
        val rule = activeRule ?: return
        val hero = gameState.hero ?: return
        val item = bestBackpackItemByType(rule.typeItem) ?: return
        if (item.count < rule.inputCount) return
        val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player ?: return
        progressStartX = player.x
        progressStartY = player.y
        progressAcc = 0f
        requestSent = false
        isInProgress = true
        progressWidget?.isVisible = true
        progressBar?.setValue(0f)
        dismantleButton?.setDisabled(true)
        statusLabel?.setText(tr("Идёт разбор…"))
        statusLabel?.color = Color.WHITE
    }

    /**
     * A result is accepted only during a run or after a request. Both flags are cleared here, so a
     * second delivery of the same answer, from the callback and from the pending field, is
     * ignored.
     */
    private fun onServerResult(result: JunkDismantleResponseBin) {
        if (!isInProgress && !requestSent) return
        requestSent = false
        flashAlpha = 1f
        actionFlash?.isVisible = true
        actionFlash?.color = Color(1f, 1f, 0.92f, 1f)
        progressWidget?.isVisible = false
        isInProgress = false
        // The inventory may have changed, so the next act() recounts every recipe row.
        listDirty = true
        when (result) {
            JunkDismantleResponseBin.SUCCESS -> {
                statusLabel?.setText(tr("Успешно"))
                statusLabel?.color = Color(0.4f, 0.92f, 0.45f, 1f)
            }
            JunkDismantleResponseBin.FAIL -> {
                statusLabel?.setText(tr("Провал"))
                statusLabel?.color = Color(0.95f, 0.32f, 0.28f, 1f)
            }
            JunkDismantleResponseBin.NOT_ENOUGH -> {
                statusLabel?.setText(tr("Недостаточно материала"))
                statusLabel?.color = Color(0.95f, 0.75f, 0.25f, 1f)
            }
            JunkDismantleResponseBin.NO_SPACE -> {
                statusLabel?.setText(tr("Нет места в рюкзаке"))
                statusLabel?.color = Color(0.95f, 0.75f, 0.25f, 1f)
            }
            JunkDismantleResponseBin.NOT_AT_STANOK -> {
                statusLabel?.setText(tr("Нужно быть у станка"))
                statusLabel?.color = Color(0.95f, 0.75f, 0.25f, 1f)
            }
            else -> {
                statusLabel?.setText(tr("Не удалось разобрать"))
                statusLabel?.color = Color(0.9f, 0.5f, 0.3f, 1f)
            }
        }
        refreshActionPanel()
    }

    /**
     * Sets the movement message by default; the timeout and material callers overwrite it right
     * after this returns.
     */
    private fun cancelProgress() {
        progressWidget?.isVisible = false
        isInProgress = false
        requestSent = false
        statusLabel?.setText(tr("Разбор прерван (движение)"))
        statusLabel?.color = Color(0.9f, 0.7f, 0.2f, 1f)
        refreshActionPanel()
    }

    override fun show(stage: Stage?): Dialog {
        // Drops a result left from an earlier session so it is not applied to this one, then
        // rebuilds the whole content on each open.
        gameState.pendingJunkDismantleResult = null
        activeRule = null
        contentTable.clearChildren()
        contentTable.add(buildContent()).width(CONTENT_WIDTH).fill().expand()
        pack()
        // Keeps the dialog at least CONTENT_WIDTH + 48 wide even if pack() measured it narrower.
        setSize(width.coerceAtLeast(CONTENT_WIDTH + 48f), height)
        progressWidget?.isVisible = false
        isInProgress = false
        listDirty = true
        refreshActionPanel()
        return super.show(stage)
    }

    override fun act(delta: Float) {
        // stage is non-null only while the dialog is shown, so counts are recomputed only for a
        // visible dialog.
        if (stage != null && listDirty) {
            refreshRecipeCounts()
            if (activeRule != null) refreshActionPanel()
            listDirty = false
        }

        // The field is cleared before handling so the same result is processed once.
        gameState.pendingJunkDismantleResult?.let { result ->
            gameState.pendingJunkDismantleResult = null
            onServerResult(result)
        }

        if (flashAlpha > 0f) {
            // At 4.5 per second, a flash starting at 1 fades out in about 0.22 s.
            flashAlpha = (flashAlpha - delta * 4.5f).coerceAtLeast(0f)
            actionFlash?.color = Color(1f, 1f, 0.92f, flashAlpha)
            if (flashAlpha <= 0f) actionFlash?.isVisible = false
        }

        if (isInProgress) {
            val hero = gameState.hero
            if (hero != null) {
                val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
                if (player != null &&
                    kotlin.math.hypot(player.x - progressStartX, player.y - progressStartY) > 8f
                ) {
                    cancelProgress()
                    // super.act still runs before the early return so the stage's actions keep
                    // advancing this frame.
                    super.act(delta)
                    return
                }
            }
            progressAcc += delta
            progressBar?.setValue((progressAcc / DURATION).coerceIn(0f, 1f))
            // glow swings between 0 and 1, pushing the output icon's blue channel between 1 and
            // 1.35 for a pulsing effect.
            val glow = 0.5f + 0.5f * sin(progressAcc * 9f)
            actionOutputIcon?.color = Color(1f, 1f, 1f + glow * 0.35f, 1f)
            // The request goes out at about 5 s, so this waits about 12 s more for an answer
            // before giving up.
            val waitTooLong = requestSent && progressAcc > DURATION + 12f
            when {
                waitTooLong -> {
                    cancelProgress()
                    statusLabel?.setText(tr("Нет ответа от сервера"))
                    statusLabel?.color = Color(0.95f, 0.55f, 0.3f, 1f)
                }
                // The inventory is checked again because items may have changed during the wait;
                // the item id sent is the largest stack at this moment.
                progressAcc >= DURATION && !requestSent -> {
                    val rule = activeRule
                    val item = rule?.let { bestBackpackItemByType(it.typeItem) }
                    if (rule == null || item == null || item.count < rule.inputCount) {
                        cancelProgress()
                        statusLabel?.setText(
                            if (item == null) "Предмет недоступен"
                            else "Недостаточно материала"
                        )
                        statusLabel?.color = Color(0.95f, 0.75f, 0.25f, 1f)
                    } else {
                        requestSent = true
                        // The callback routes a JunkDismantleResponseBin to onServerResult; any
                        // other response cancels the run and shows the no-response message.
                        gameState.hero?.junkDismantle(item.id) { response ->
                            if (response is JunkDismantleResponseBin) {
                                onServerResult(response)
                            } else {
                                cancelProgress()
                                statusLabel?.setText(tr("Нет ответа от сервера"))
                                statusLabel?.color = Color(0.95f, 0.55f, 0.3f, 1f)
                            }
                        }
                    }
                }
            }
        } else {
            // Outside a run, the output icon tint is reset so the pulse does not linger.
            actionOutputIcon?.color = Color.WHITE
        }

        super.act(delta)
    }
}
