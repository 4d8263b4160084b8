/*
 * Shows one cell of a gear exchange branch: a stats preview, the result icon, a grid of required
 * ingredients, a status line and an exchange button. It also sends the exchange request and
 * handles the reply. showForSlot resets the per-slot state, bumps the request generation, calls
 * refresh, then shows and centers the dialog. refresh derives the status text and button state
 * from the slot's progress visual, ingredient checks, the in-flight flag and the sticky error.
 * tryExchange repeats the same checks before calling hero.gearExchange, and the reply is applied
 * on the render thread only if the generation still matches. act drives the response timeout and
 * the pointer-release gate that shared state relies on.
 */
package com.belvofen.pzocore.ui.dialogs.gear

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemInfoStatsUi
import com.belvofen.pzoprotocol.items.GearExchangeResponseBin
import com.belvofen.pzoresources.gear.GearExchangeCatalog

/** Диалог одной ячейки веточки обмена (статы, иконка, нужные ресурсы, «Обмен»). */
class GearExchangeItemInfoDialog(
    skin: Skin,
    private val gameState: GameState,
) : ClosableDialog("", skin) {

    /** Без адаптивного масштаба шрифта контента. */
    override fun shouldApplyAdaptiveContentFontScale() = false

    /**
     * Null until showForSlot is called; refresh returns early while it is null.
     */
    private var currentCategory: GearExchangeCatalog.Category? = null
    /**
     * Index of the cell within currentCategory; -1 means no slot has been chosen yet.
     */
    private var currentIndex = -1

    /**
     * True from sending a request until its reply or the timeout; it blocks a second request and
     * keeps the button disabled.
     */
    private var exchangeInFlight = false
    /**
     * Seconds since the request was sent, compared with RESPONSE_TIMEOUT_SEC in act.
     */
    private var waitAcc = 0f
    /**
     * Incremented by each showForSlot; a reply callback captures the value at send time and is
     * dropped if the dialog has moved to another slot since.
     */
    private var exchangeRequestGeneration = 0
    /**
     * Reset on showing a slot and after a successful exchange moves on; act sets it only once no
     * pointer is touching, so an exchange needs a fresh press.
     */
    private var exchangeAllowedAfterPointerUp = false
    /**
     * Last rejection or server error text; refresh shows it only when no current condition
     * produces its own message.
     */
    private var stickyStatus: String? = null

    private val headerRow = Table()
    private val iconImage = Image().apply { setScaling(Scaling.fit) }
    private val infoContainer = Table()
    private val ingredientsPanel = Table()
    private val statusLabel = Label("", skin).apply {
        setWrap(true)
        setAlignment(Align.center)
        setFontScale(0.82f)
    }
    private val exchangeButton = TextButton(tr("Обмен"), skin)
    /**
     * Cell background built once and handed to every ingredient grid refill.
     */
    private val ingredientCellBg = DrawUtils.generateDrawableColor(Color(0.10f, 0.12f, 0.10f, 0.92f))

    /**
     * Holds all body rows and is the content of the outer vertical scroll pane.
     */
    private val bodyScrollContent = Table()

    init {
        buttonTable.clearChildren()
        contentTable.clearChildren()
        contentTable.pad(6f, 10f, 6f, 10f)
        contentTable.center()

        // без фиксированного height()
        headerRow.add(iconImage).size(ICON_SIZE, ICON_SIZE).top().padRight(8f)
        // INFO_W here matches the width passed to fillGearExchangeItemInfo in refresh; 56 icon + 8
        // pad + 390 = 454 fits inside DIALOG_W 480.
        headerRow.add(infoContainer).width(INFO_W).top().left().growX()

        val ingTitle = Label(tr("Нужно для обмена"), skin).apply {
            setFontScale(0.78f)
            setColor(0.72f, 0.7f, 0.64f, 1f)
        }
        // прокрутка ингредиентов только по вертикали
        val ingScroll = ScrollPane(ingredientsPanel, skin).apply {
            setFadeScrollBars(false)
            // Disables only horizontal scrolling, so a wide ingredient grid does not scroll
            // sideways.
            setScrollingDisabled(true, false)
        }

        bodyScrollContent.clearChildren()
        bodyScrollContent.add(headerRow).width(DIALOG_W).left().padBottom(8f).growY().row()
        bodyScrollContent.add(ingTitle).left().padBottom(3f).row()
        // Fixed 120 px tall, so a long ingredient list scrolls inside this pane instead of growing
        // the dialog.
        bodyScrollContent.add(ingScroll).width(DIALOG_W).height(INGREDIENTS_H).padBottom(6f).row()
        bodyScrollContent.add(statusLabel).width(DIALOG_W).padBottom(4f).row()
        bodyScrollContent.add(exchangeButton)
            .minWidth(160f).height(36f).padTop(4f).padBottom(4f).center()
            .row()

        val bodyScroll = ScrollPane(bodyScrollContent, skin).apply {
            setFadeScrollBars(false)
            setScrollingDisabled(true, false)
            setOverscroll(false, false)
        }
        // фиксированная полоса прокрутки вместо растягивания по контенту
        contentTable.add(bodyScroll).width(DIALOG_W).height(BODY_H).maxHeight(BODY_MAX_H)
        // минимальный размер ячейки с контентом диалога
        getCell(contentTable).minWidth(DIALOG_W + 24f).minHeight(BODY_H + 16f)

        exchangeButton.label.setFontScale(0.9f)
        // tryExchange runs all its checks itself rather than relying on the button's disabled
        // state.
        exchangeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                tryExchange()
            }
        })
    }

    /**
     * Before the first refresh sets a name, the blank label falls back to the parent's title.
     */
    override fun frameTitleText(): String =
        titleLabel?.text?.toString()?.trim()?.takeIf { it.isNotBlank() } ?: super.frameTitleText()

    override fun alignFramedBody(body: Table) {
        // сверху по центру
        body.top().center()
    }

    override fun act(delta: Float) {
        super.act(delta)
        // Runs once per slot: the first frame with no touch opens the gate and redraws the status.
        if (!exchangeAllowedAfterPointerUp && !Gdx.input.isTouched) {
            exchangeAllowedAfterPointerUp = true
            refresh()
        }
        if (exchangeInFlight) {
            waitAcc += delta
            // After 10 s with no reply the request is treated as lost; the generation is not
            // changed, so a late reply is still applied.
            if (waitAcc > RESPONSE_TIMEOUT_SEC) {
                exchangeInFlight = false
                waitAcc = 0f
                stickyStatus = tr("Сервер не ответил, попробуйте ещё раз")
                refresh()
            }
        }
    }

    fun showForSlot(stage: Stage?, category: GearExchangeCatalog.Category, index: Int) {
        currentCategory = category
        currentIndex = index
        exchangeInFlight = false
        waitAcc = 0f
        stickyStatus = null
        exchangeAllowedAfterPointerUp = false
        // Makes replies to requests sent from the previous slot stale.
        exchangeRequestGeneration++
        refresh()
        show(stage)
        if (stage != null) {
            // не выше 92% экрана (но не меньше 640), по центру сцены
            val maxH = (stage.height * 0.92f).coerceAtLeast(640f)
            if (height < 632f) height = 632f.coerceAtMost(maxH)
            else if (height > maxH) height = maxH
            val x = (stage.width - width) / 2f
            val y = (stage.height - height) / 2f
            setPosition(x, y)
        }
    }

    fun refreshIfVisible() {
        // Skips the rebuild while the dialog is not on a stage.
        if (stage == null) return
        refresh()
    }

    /** Актуальные данные слота: иконка, инфо, ингредиенты, статус и кнопка обмена. */
    fun refresh() {
        // Any missing slot, catalog node or item definition returns silently, and the widgets keep
        // their previous contents.
        val category = currentCategory ?: return
        val index = currentIndex
        val node = GearExchangeCatalog.node(category, index) ?: return
        val targetDef = ItemsRepo.getByCodeOrNull(node.resultType) ?: return
        // Creates a throwaway item only to feed the stats preview.
        val preview = targetDef.createItem(-1)
        val visual = gameState.gearExchangeProgress.visual(category, index)
        val hero = gameState.hero

        titleLabel.setText(targetDef.name)
        titleLabel.pack()

        iconImage.drawable = ItemsRepo.getImage(node.resultType).drawable
        iconImage.color = GearExchangeUi.nodeIconColor(visual)

        ItemInfoStatsUi.fillGearExchangeItemInfo(infoContainer, skin, preview, gameState.hero, INFO_W)

        GearExchangeUi.fillIngredientsGrid(
            ingredientsPanel,
            skin,
            ingredientCellBg,
            category,
            index,
            hero,
            gameState.currentMapId,
        )

        val hasIngredients = GearExchangeUi.hasAllIngredients(hero, category, index, gameState.currentMapId)
        val needsWearTradeIn = GearExchangeCatalog.ingredientsForExchange(category, index, gameState.currentMapId)
            .any { GearExchangeCatalog.isTradeInGearIngredient(it.typeItem) && GearExchangeUi.hasEquippedTradeInForExchange(hero, it.typeItem) }
        val isArmorPieceColumn = GearExchangeCatalog.isArmorCategory(category)
        // выполненная ячейка, которую можно обменять повторно
        val armorExchangeReadyNow =
            visual == GearExchangeProgress.NodeVisual.COMPLETED &&
                GearExchangeCatalog.canExchange(
                    gameState.gearExchangeProgress.doneSet(category),
                    index,
                    category,
                    gameState.gearExchangeProgress.armorMediumDone,
                )

        // Order matters: a completed cell that cannot be repeated wins, then a locked one; every
        // other case, including a repeatable completed cell, falls through to the ingredient
        // checks.
        when {
            visual == GearExchangeProgress.NodeVisual.COMPLETED && !armorExchangeReadyNow -> {
                statusLabel.setText(tr("Уже обменено"))
                statusLabel.color = Color(0.75f, 0.78f, 0.75f, 1f)
                exchangeButton.isDisabled = true
            }
            visual == GearExchangeProgress.NodeVisual.LOCKED -> {
                statusLabel.setText(tr("Сначала обменяйте предыдущую ячейку"))
                statusLabel.color = Color(0.95f, 0.35f, 0.3f, 1f)
                exchangeButton.isDisabled = true
            }
            else -> {
                val baseMsg = when {
                    exchangeInFlight -> tr("Идёт обмен…")
                    needsWearTradeIn -> tr("Снимите костюм / шлем / сапоги — они должны быть в рюкзаке")
                    !hasIngredients -> tr("Не хватает ресурсов")
                    // ячейка выполнена, ингредиенты есть — повторный обмен разрешён
                    else -> if (gameState.gearExchangeProgress.doneSet(category).contains(index)) tr("Можно обменять снова") else ""
                }
                // An empty base message lets a sticky error show, e.g. "no room in backpack" after
                // a failed reply while all ingredients are still present.
                val msg = if (baseMsg.isNotEmpty()) baseMsg else (stickyStatus ?: baseMsg)
                statusLabel.setText(msg)
                statusLabel.color = when {
                    exchangeInFlight -> Color(0.85f, 0.88f, 0.95f, 1f)
                    // A sticky error turns the label red even when the base message replaced its
                    // text.
                    needsWearTradeIn || !hasIngredients || stickyStatus != null -> Color(0.95f, 0.35f, 0.3f, 1f)
                    else -> Color.WHITE
                }
                // The pointer-release gate is not checked here; tryExchange rejects that case
                // itself.
                exchangeButton.isDisabled = !hasIngredients || needsWearTradeIn || exchangeInFlight
            }
        }
        // Resizes the dialog to the rebuilt header, grid and status text.
        pack()
    }

    /**
     * The label gets the translated text, while the HUD gets the untranslated key.
     */
    private fun rejectExchange(messageKey: String) {
        val text = tr(messageKey)
        stickyStatus = text
        statusLabel.setText(text)
        statusLabel.color = Color(0.95f, 0.35f, 0.3f, 1f)
        gameState.pendingHudMessage = messageKey
    }

    /**
     * Checks run in the same priority as refresh's status messages, and the first failure rejects
     * and returns without sending anything.
     */
    private fun tryExchange() {
        if (exchangeInFlight) {
            rejectExchange("Обмен уже выполняется")
            return
        }
        if (!exchangeAllowedAfterPointerUp) {
            rejectExchange("Отпустите кнопку и нажмите «Обмен» ещё раз")
            return
        }
        val category = currentCategory
        if (category == null) {
            rejectExchange("Обмен недоступен")
            return
        }
        val index = currentIndex
        val hero = gameState.hero
        if (hero == null) {
            rejectExchange("Герой не загружен")
            return
        }
        val visual = gameState.gearExchangeProgress.visual(category, index)
        val isArmorPieceColumn = GearExchangeCatalog.isArmorCategory(category)
        val armorExchangeReadyNow =
            visual == GearExchangeProgress.NodeVisual.COMPLETED &&
                GearExchangeCatalog.canExchange(
                    gameState.gearExchangeProgress.doneSet(category),
                    index,
                    category,
                    gameState.gearExchangeProgress.armorMediumDone,
                )
        // Example: an AVAILABLE cell passes here; a COMPLETED cell passes only if
        // armorExchangeReadyNow; LOCKED always stops.
        if (visual != GearExchangeProgress.NodeVisual.AVAILABLE && !armorExchangeReadyNow) {
            rejectExchange(
                when (visual) {
                    GearExchangeProgress.NodeVisual.LOCKED -> "Сначала обменяйте предыдущую ячейку"
                    GearExchangeProgress.NodeVisual.COMPLETED -> "Уже обменено"
                    else -> "Сначала обменяйте предыдущую ячейку"
                },
            )
            return
        }
        // Applies canExchange to AVAILABLE cells too, which the visual check above let through.
        if (!GearExchangeCatalog.canExchange(
                gameState.gearExchangeProgress.doneSet(category),
                index,
                category,
                gameState.gearExchangeProgress.armorMediumDone,
            )
        ) {
            rejectExchange("Сначала обменяйте предыдущую ячейку")
            return
        }
        val needsWearTradeIn = GearExchangeCatalog.ingredientsForExchange(category, index, gameState.currentMapId)
            .any { GearExchangeCatalog.isTradeInGearIngredient(it.typeItem) && GearExchangeUi.hasEquippedTradeInForExchange(hero, it.typeItem) }
        if (needsWearTradeIn) {
            rejectExchange("Снимите костюм / шлем / сапоги — они должны быть в рюкзаке")
            return
        }
        if (!GearExchangeUi.hasAllIngredients(hero, category, index, gameState.currentMapId)) {
            rejectExchange("Не хватает ресурсов")
            return
        }

        // Enter the in-flight state before sending, so a second click in the same frame is
        // rejected.
        stickyStatus = null
        exchangeInFlight = true
        waitAcc = 0f
        exchangeButton.isDisabled = true
        statusLabel.setText(tr("Идёт обмен…"))
        statusLabel.color = Color(0.85f, 0.88f, 0.95f, 1f)

        val gen = exchangeRequestGeneration
        // The callback is posted to the render thread through postRunnable before it touches
        // widgets or fields.
        hero.gearExchange(category.id, index) { resp ->
            Gdx.app.postRunnable {
                if (gen != exchangeRequestGeneration) return@postRunnable
                exchangeInFlight = false
                waitAcc = 0f
                val bin = resp as? GearExchangeResponseBin
                // Only resultCode 1 counts as success; a null or non-binary response maps to code
                // 2, which gives the generic failure text.
                if (bin?.resultCode == 1) {
                    stickyStatus = null
                    val done = gameState.gearExchangeProgress.doneSet(category)
                    val nextIdx = GearExchangeCatalog.nextExchangeIndex(done, category)
                    // A negative next index keeps the dialog on the current cell; otherwise it
                    // moves to that cell and requires a fresh press.
                    if (nextIdx >= 0) {
                        currentIndex = nextIdx
                        exchangeAllowedAfterPointerUp = false
                    }
                } else {
                    stickyStatus = tr(messageForResult(bin?.resultCode ?: 2))
                }
                refresh()
            }
        }
    }

    /** Русский текст для [GearExchangeResponseBin.resultCode]. */
    private fun messageForResult(code: Int): String = when (code) {
        1 -> "Обмен выполнен"
        3 -> "Сначала обменяйте предыдущую ячейку"
        4 -> "Уже обменено"
        5 -> "Не хватает ресурсов"
        6 -> "Нет места в рюкзаке"
        7 -> "Нужно быть у верстака"
        8 -> "Снимите костюм / шлем / сапоги — для обмена они должны лежать в рюкзаке"
        else -> "Обмен не удался"
    }

    companion object {
        private const val DIALOG_W = 480f
        private const val ICON_SIZE = 56f
        private const val INGREDIENTS_H = 120f
        private const val INFO_W = 390f
        /**
         * Seconds act waits for a reply before clearing the in-flight state.
         */
        private const val RESPONSE_TIMEOUT_SEC = 10f

        /** Высота вложенного ScrollPane с содержимым диалога. */
        private const val BODY_H = 560f
        /**
         * Caps the outer scroll pane's height, which the cell otherwise sizes to BODY_H.
         */
        private const val BODY_MAX_H = 680f
    }
}
