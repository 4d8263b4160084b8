/*
 * Shows a modal dialog that lists the recipes from InjectorCraftCatalog, lets the player pick one,
 * compares owned and required ingredient counts, and sends a craft request through the hero. show
 * calls buildContent, which rebuilds every widget and refills rowBackgrounds and rowStateLabels so
 * that they stay index-aligned with orderedRecipes. After that, selectIndex, refreshList and
 * refreshActionPanel redraw from activeIndex and the inventory. A craft reply reaches
 * onServerResult either through the callback passed to craftInjector or through
 * gameState.pendingInjectorCraftResult, which act polls each frame. requestSent blocks a second
 * request until a reply, or a missing one, clears it.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzoprotocol.items.InjectorCraftResponseBin
import com.belvofen.pzoresources.items.InjectorCraftCatalog

/**
 * Создание инъекторов у верстака.
 * Макет: список рецептов, ингредиенты → результат ×8.
 */
class InjectorCraftDialog(
    skin: Skin,
    private val gameState: GameState,
) : ClosableDialog("Создание предметов", skin) {

    /**
     * Fill colours: the first backs icon cells, the next two mark unselected and selected rows,
     * and the last two tint values that are enough or short.
     */
    private val stalkerCell = Color(0.11f, 0.09f, 0.08f, 0.98f)
    private val rowBg = Color(0.14f, 0.13f, 0.11f, 0.95f)
    private val rowBgSelected = Color(0.24f, 0.26f, 0.17f, 0.98f)
    private val okColor = Color(0.68f, 0.86f, 0.55f, 1f)
    private val lackColor = Color(0.85f, 0.55f, 0.4f, 1f)

    /**
     * Index into catalog order, shared by the row list, recipeAt and craftInjector; show resets it
     * to -1 before any row is clicked.
     */
    private var activeIndex = -1
    /**
     * Set when a craft request goes out and cleared by onServerResult or by the missing-reply
     * branch; while it is true, startCraft returns at once and the craft button stays disabled.
     */
    private var requestSent = false

    /**
     * Holds one background and one state label per recipe row, appended by recipeRow in catalog
     * order, so position i in each list matches orderedRecipes()[i]; buildContent clears both
     * before rebuilding.
     */
    private val rowBackgrounds = mutableListOf<Image>()
    private val rowStateLabels = mutableListOf<Label>()

    /**
     * These are created in buildContent and stay null until the first show, so the safe calls in
     * the refresh methods do nothing on them before then.
     */
    private var actionIngredients: Table? = null
    private var actionOutputIcon: Table? = null
    private var statusLabel: Label? = null
    private var craftButton: TextButton? = null
    /**
     * show sets this so that the next act, once the dialog is on a stage, fills in the row states
     * and the action panel.
     */
    private var listDirty = true

    companion object {
        private const val CONTENT_WIDTH = 560f
        private const val ICON = 40f
        private const val ACTION_ICON = 52f
        /**
         * Fixed percentage that is only displayed on each row and enters no check here.
         */
        private const val CHANCE_PCT = 90
    }

    init {
        isModal = true
        isMovable = false
        // The buttons are placed inside the content table by buildContent, so the base dialog's
        // button row is emptied.
        buttonTable.clearChildren()
    }

    /**
     * Sums the counts of every inventory stack whose template typeItem matches, so split stacks
     * add up: stacks of 3 and 5 give 8. Returns 0 when there is no hero or inventory.
     */
    private fun countOwned(typeItem: String): Int {
        val hero = gameState.hero ?: return 0
        val inv = hero.inventory ?: return 0
        var n = 0
        for (i in 0 until inv.items.size) {
            val itm = inv.items[i]
            if (itm.template.typeItem == typeItem) n += itm.count
        }
        return n
    }

    /**
     * True only if each ingredient's owned total reaches its required count; a recipe with no
     * ingredients counts as affordable, because all() on an empty list is true.
     */
    private fun recipeAffordable(recipe: InjectorCraftCatalog.Recipe): Boolean =
        recipe.ingredients.all { countOwned(it.typeItem) >= it.count }

    /**
     * Builds a background cell holding the item icon, inset 3 px on each side, so a size of 40
     * gives a 34 px icon. If the image lookup throws, the "item_metall" image is used instead. The
     * count overlay is added only when badgeCount is above 1.
     */
    private fun iconCell(typeItem: String, size: Float, tint: Color = Color.WHITE, badgeCount: Int? = null): Table =
        Table(skin).apply {
            touchable = Touchable.disabled
            background = DrawUtils.generateDrawableColor(stalkerCell)
            val inner = size - 6f
            val ico = try {
                ItemIconUi.ofDrawable(ItemsRepo.getImage(typeItem).drawable, inner, inner)
            } catch (_: Exception) {
                ItemIconUi.ofDrawable(ItemsRepo.getImage("item_metall").drawable, inner, inner)
            }
            ico.color = tint
            ico.touchable = Touchable.disabled
            add(ico).size(inner, inner)
            if (badgeCount != null && badgeCount > 1) {
                LootSlotLevelUi.addStackCountOverlay(this, size, size, "×$badgeCount", skin)
            }
        }

    private fun nameLabel(text: String, textColor: Color): Label =
        Label(text, skin).apply {
            setFontScale(0.82f)
            setWrap(true)
            color = textColor
        }

    /**
     * Builds a clickable row from a coloured Image stacked under a Table that holds the icon,
     * name, chance text, a spacer and a state label. Only the background image accepts touches, so
     * a click reaches the Stack's listener. The state label must stay the row's last child,
     * because it is fetched with children.last() and cast to Label.
     */
    private fun recipeRow(index: Int, recipe: InjectorCraftCatalog.Recipe): Stack {
        val row = Table(skin).apply {
            touchable = Touchable.disabled
            pad(6f, 12f, 6f, 12f)
            defaults().center()
            // The output icon carries a ×8 badge, which matches the fixed ×8 label beside the
            // result in the action panel.
            add(iconCell(recipe.outputType, ICON, Color(0.88f, 0.92f, 0.96f, 1f), badgeCount = 8)).size(ICON, ICON).padRight(8f)
            add(nameLabel(recipe.displayName, Color(0.85f, 0.9f, 0.95f, 1f))).width(150f).left().padRight(10f)
            add(
                Label("${tr("шанс")} ${CHANCE_PCT}%", skin).apply {
                    setFontScale(0.78f)
                    color = Color(0.7f, 0.68f, 0.62f, 1f)
                },
            ).left()
            add().expandX()
            add(Label("", skin).apply {
                setFontScale(0.82f)
                touchable = Touchable.disabled
            }).width(90f).right()
        }

        val bg = Image(DrawUtils.generateDrawableColor(rowBg)).apply { touchable = Touchable.enabled }
        rowBackgrounds.add(bg)
        val wrap = Stack().apply {
            add(bg)
            add(row)
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    selectIndex(index)
                }
            })
        }
        rowStateLabels.add(row.children.last() as Label)
        return wrap
    }

    /**
     * Records the selection, repaints every row background so that only the chosen index uses the
     * highlight colour, and rebuilds the action panel for that recipe.
     */
    private fun selectIndex(index: Int) {
        activeIndex = index
        rowBackgrounds.forEachIndexed { i, bg ->
            bg.drawable = DrawUtils.generateDrawableColor(if (i == index) rowBgSelected else rowBg)
        }
        refreshActionPanel()
    }

    /**
     * Updates only the text and colour of the existing state labels and never adds or removes
     * rows; a label with no recipe at its index is skipped.
     */
    private fun refreshList() {
        val recipes = InjectorCraftCatalog.orderedRecipes()
        rowStateLabels.forEachIndexed { i, label ->
            val recipe = recipes.getOrNull(i) ?: return@forEachIndexed
            if (recipeAffordable(recipe)) {
                label.setText(tr("готово"))
                label.color = okColor
            } else {
                label.setText(tr("нет ресурсов"))
                label.color = lackColor
            }
        }
    }

    /**
     * Clears and refills the ingredient and output cells from the recipe at activeIndex. Each
     * ingredient shows owned/required: for example, 2/3 appears in the shortage colour and 5/3 in
     * the ok colour. While a request is in flight, the button stays disabled and the status text
     * is left alone, so the in-progress message is not overwritten.
     */
    private fun refreshActionPanel() {
        val recipe = InjectorCraftCatalog.recipeAt(activeIndex)
        actionIngredients?.clearChildren()
        actionOutputIcon?.clearChildren()
        if (recipe == null) {
            craftButton?.isDisabled = true
            statusLabel?.setText(tr("Выберите рецепт выше"))
            statusLabel?.color = Color(0.7f, 0.68f, 0.62f, 1f)
            return
        }
        recipe.ingredients.forEach { ing ->
            val owned = countOwned(ing.typeItem)
            val ok = owned >= ing.count
            actionIngredients?.add(
                Table(skin).apply {
                    add(iconCell(ing.typeItem, ICON, if (ok) Color.WHITE else lackColor)).size(ICON, ICON).row()
                    add(
                        Label("$owned/${ing.count}", skin).apply {
                            setFontScale(0.72f)
                            color = if (ok) okColor else lackColor
                        },
                    ).padTop(2f)
                },
            )?.padRight(10f)
        }

        actionOutputIcon?.apply {
            // The output icon is drawn 10 px smaller than its 52 px cell.
            val ico = ItemIconUi.ofDrawable(ItemsRepo.getImage(recipe.outputType).drawable, ACTION_ICON - 10f, ACTION_ICON - 10f)
            ico.color = Color(0.88f, 0.92f, 0.96f, 1f)
            add(ico)
        }

        val canCraft = recipeAffordable(recipe)
        craftButton?.isDisabled = !canCraft || requestSent
        if (!requestSent) {
            statusLabel?.setText(tr(if (canCraft) "Готово к созданию" else "Не хватает ресурсов"))
            statusLabel?.color = if (canCraft) Color(0.82f, 0.8f, 0.74f, 1f) else lackColor
        }
    }

    /**
     * Lays out, top to bottom, the title, the scrollable recipe list, a separator, the ingredients
     * = output ×8 panel, the status box, another separator and the craft and close buttons. It
     * also assigns the widget fields that the refresh methods write to, so it must run before they
     * can show anything.
     */
    private fun buildContent(): Table {
        val root = Table().apply { pad(4f) }

        root.add(
            Label(tr("Рецепты"), skin).apply {
                setFontScale(0.95f)
                color = Color(0.82f, 0.8f, 0.74f, 1f)
            },
        ).left().padBottom(6f).row()

        rowBackgrounds.clear()
        rowStateLabels.clear()
        val list = Table(skin).apply {
            defaults().growX().padBottom(4f)
        }
        InjectorCraftCatalog.orderedRecipes().forEachIndexed { i, recipe ->
            list.add(recipeRow(i, recipe)).row()
        }
        val scroll = ScrollPane(list, skin).apply {
            setFadeScrollBars(false)
            // Horizontal scrolling is off and vertical scrolling is on; the list height is kept
            // between 100 and 180.
            setScrollingDisabled(true, false)
        }
        root.add(scroll).width(CONTENT_WIDTH).minHeight(100f).maxHeight(180f).fill().expand().padBottom(10f).row()

        root.add(StalkerDialogLayout.horizontalSeparator(skin)).growX().padBottom(10f).row()

        val action = Table(skin).apply {
            actionIngredients = Table(skin)
            add(actionIngredients).left().padRight(14f)
            add(Label("=", skin).apply {
                setFontScale(1.7f)
                color = Color(0.75f, 0.72f, 0.65f, 1f)
            }).padRight(14f)
            actionOutputIcon = Table(skin).apply {
                setSize(ACTION_ICON, ACTION_ICON)
                background = DrawUtils.generateDrawableColor(Color(0.1f, 0.12f, 0.14f, 0.98f))
            }
            add(actionOutputIcon).size(ACTION_ICON, ACTION_ICON).padRight(6f)
            add(Label("×8", skin).apply {
                setFontScale(1f)
                color = Color(0.85f, 0.9f, 0.95f, 1f)
            })
        }
        root.add(action).center().padBottom(10f).row()

        statusLabel = Label("", skin).apply {
            setAlignment(Align.center)
            setWrap(true)
            setFontScale(1.02f)
        }
        val statusWrap = Table().apply {
            background = DrawUtils.generateDrawableColor(Color(0.1f, 0.09f, 0.08f, 0.95f))
            pad(8f, 12f, 8f, 12f)
            add(statusLabel).growX().width(CONTENT_WIDTH - 28f)
        }
        root.add(statusWrap).growX().minHeight(40f).padBottom(8f).row()

        root.add(StalkerDialogLayout.horizontalSeparator(skin)).growX().padBottom(10f).row()

        craftButton = TextButton(tr("Создать"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    startCraft()
                }
            })
        }
        val closeBtn = TextButton(tr("Закрыть"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    hide()
                }
            })
        }
        val btns = Table().apply {
            add(craftButton).minWidth(160f).padRight(10f)
            add(closeBtn).minWidth(120f)
        }
        root.add(btns).center()

        return root
    }

    /**
     * Repeats the checks behind the button before sending: no request in flight, a valid
     * selection, enough ingredients and a hero. The catalog index is passed to craftInjector as
     * the recipe choice, and requestSent is set and the button disabled before the call.
     */
    private fun startCraft() {
        if (requestSent) return
        val idx = activeIndex
        val recipe = InjectorCraftCatalog.recipeAt(idx) ?: return
        if (!recipeAffordable(recipe)) return
        val hero = gameState.hero ?: return

        requestSent = true
        craftButton?.isDisabled = true
        statusLabel?.setText(tr("Создание…"))
        statusLabel?.color = Color.WHITE

        hero.craftInjector(idx) { raw ->
            val resp = raw as? InjectorCraftResponseBin
            if (resp == null) {
                requestSent = false
                statusLabel?.setText(tr("Нет ответа от сервера"))
                statusLabel?.color = Color(0.95f, 0.55f, 0.3f, 1f)
                refreshActionPanel()
                return@craftInjector
            }
            onServerResult(resp)
        }
    }

    /**
     * Clears requestSent, then writes one status message and colour per result code, with a
     * generic message for any other value.
     */
    private fun onServerResult(result: InjectorCraftResponseBin) {
        requestSent = false
        // Every result, success or not, may have changed the inventory, so the counts are
        // recomputed before the verdict is written over the affordability text.
        refreshList()
        refreshActionPanel()
        when (result) {
            InjectorCraftResponseBin.SUCCESS -> {
                statusLabel?.setText(tr("Инъектор создан"))
                statusLabel?.color = Color(0.4f, 0.92f, 0.45f, 1f)
            }

            InjectorCraftResponseBin.FAIL -> {
                statusLabel?.setText(tr("Провал — ресурсы потрачены"))
                statusLabel?.color = Color(0.95f, 0.32f, 0.28f, 1f)
            }

            InjectorCraftResponseBin.NOT_ENOUGH -> {
                statusLabel?.setText(tr("Не хватает ресурсов"))
                statusLabel?.color = Color(0.95f, 0.75f, 0.25f, 1f)
            }

            InjectorCraftResponseBin.NO_SPACE -> {
                statusLabel?.setText(tr("Нет места в рюкзаке"))
                statusLabel?.color = Color(0.95f, 0.75f, 0.25f, 1f)
            }

            InjectorCraftResponseBin.NOT_AT_WORKBENCH -> {
                statusLabel?.setText(tr("Нужно быть у верстака"))
                statusLabel?.color = Color(0.95f, 0.75f, 0.25f, 1f)
            }

            else -> {
                statusLabel?.setText(tr("Не удалось создать"))
                statusLabel?.color = Color(0.9f, 0.5f, 0.3f, 1f)
            }
        }
    }

    /**
     * Resets the pending result, the selection and the request flag, rebuilds the content, and
     * sizes the dialog to at least CONTENT_WIDTH + 48 = 608 wide. Discarding
     * pendingInjectorCraftResult here keeps a result stored earlier from being shown on the fresh
     * dialog.
     */
    override fun show(stage: Stage?): Dialog {
        gameState.pendingInjectorCraftResult = null
        activeIndex = -1
        requestSent = false

        contentTable.clearChildren()
        contentTable.add(buildContent()).width(CONTENT_WIDTH).fill().expand()

        pack()
        val minW = CONTENT_WIDTH + 48f
        setSize(width.coerceAtLeast(minW), height)

        listDirty = true
        refreshActionPanel()

        return super.show(stage)
    }

    /**
     * The deferred refresh runs only while the dialog is on a stage, but the pending-result check
     * below runs on every act. The stored result is nulled before onServerResult is called, so
     * each result is handled exactly once.
     */
    override fun act(delta: Float) {
        if (this.stage != null) {
            if (listDirty) {
                refreshList()
                refreshActionPanel()
                listDirty = false
            }
        }
        gameState.pendingInjectorCraftResult?.let { result ->
            gameState.pendingInjectorCraftResult = null
            onServerResult(result)
        }
        super.act(delta)
    }
}
