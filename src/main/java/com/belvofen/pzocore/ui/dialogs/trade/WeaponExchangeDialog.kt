/*
 * Builds a non-modal weapon exchange window that shows the catalog for one location as a grid,
 * with one column per Category and one row per entry position, and arrow rows between positions.
 * refresh() rebuilds the grid from WeaponExchangeCatalog.forLocation and the hero's state, then
 * applyGridScrollHeight() caps the scroll pane height by the stage height. show() and
 * refreshAndFit() then pack the window, shrink the scroll height in fitWindowToStage(), clamp the
 * size and center it. Each card's button opens the confirm dialog, whose callback calls
 * refreshAndFit() so card colors follow the new hero state. locationNpcType must be set before
 * show(), otherwise the grid stays empty.
 */
package com.belvofen.pzocore.ui.dialogs.trade

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzoresources.gear.WeaponExchangeCatalog
import com.belvofen.pzoresources.gear.WeaponExchangeCatalog.Category
import com.belvofen.pzoresources.gear.WeaponExchangeCatalog.Entry
import com.belvofen.pzoresources.items.Template

/**
 * Обмен оружия. Кнопка «Обменять» на карточке → [WeaponExchangeConfirmDialog].
 *
 * Раскладка: колонки = категории ([Category]), строки = тиры.
 * Между тирами рисуется стрелка ⬇, если в колонке есть следующий тир.
 */
class WeaponExchangeDialog(
    skin: Skin,
    private val gameState: GameState,
    private val hud: Hud,
) : ClosableDialog("Обмен оружия", skin) {
    /**
     * Gunsmith NPC type; locationCode() strips its prefix to get the catalog location. While null,
     * the grid is empty and act() leaves the header unchanged.
     */
    var locationNpcType: String? = null

    private val bgColor = Color(0.13f, 0.13f, 0.15f, 0.98f)
    private val cardColor = Color(0.09f, 0.09f, 0.10f, 0.98f)
    private val cardLockedColor = Color(0.06f, 0.06f, 0.07f, 0.98f)
    private val columnHeaderColor = Color(0.12f, 0.12f, 0.15f, 0.98f)

    private val headerLabel = Label("", skin).apply {
        setAlignment(Align.left)
        setFontScale(0.85f)
    }

    private val gridTable = Table()
    private val gridScroll: ScrollPane
    /**
     * Height currently forced on the scroll pane's cell; set by applyGridScrollHeight() and
     * adjusted by fitWindowToStage().
     */
    private var gridViewH = 0f
    /**
     * Full preferred height of the grid, the upper bound for gridViewH.
     */
    private var gridContentH = 0f
    /**
     * Stage width recorded in show() before super.show() attaches the dialog, because refresh()
     * runs while stage is still null and needs a width for card sizing.
     */
    private var showStageW: Float? = null

    init {
        gridTable.top()
        gridTable.pad(6f)
        gridTable.background = DrawUtils.generateDrawableColor(bgColor)
        gridScroll = ScrollPane(gridTable, skin).apply {
            setScrollingDisabled(true, false)
            setFadeScrollBars(false)
            setScrollbarsOnTop(true)
            setOverscroll(false, false)
            setClamp(true)
        }

    }

    /**
     * Null until the scroll pane sits inside a Table (the second init block does this), so size
     * calls made before that are skipped.
     */
    private fun getGridScrollCell(): Cell<ScrollPane>? =
        (gridScroll.parent as? Table)?.getCell(gridScroll)

    /** После пересборки сетки: удержать скролл и согласовать размер окна со Stage. */
    private fun refreshAndFit() {
        // refresh() and fitWindowToStage() both reset scrollY to 0, so the position is saved here
        // and restored after layout.
        val prevScrollY = gridScroll.scrollY
        refresh()
        val st = stage ?: return
        invalidateHierarchy()
        pack()
        fitWindowToStage(st)
        // Clamps the window to the stage minus a margin (36 on phones, 56 otherwise), never below
        // 200; a 720-high desktop stage allows 664.
        val pad = if (MobileUi.isPhoneLayout(st.viewport.screenWidth, st.viewport.screenHeight)) 36f else 56f
        setSize(
            width.coerceAtMost((st.width - pad).coerceAtLeast(200f)),
            height.coerceAtMost((st.height - pad).coerceAtLeast(200f)),
        )
        setPosition(
            (st.width - width) / 2f,
            (st.height - height) / 2f,
        )
        gridScroll.scrollY = prevScrollY
        gridScroll.updateVisualScroll()
    }

    /**
     * Подгоняем высоту скролла, чтобы после pack() диалог влез в Stage по высоте.
     */
    private fun fitWindowToStage(st: Stage) {
        val pad = if (MobileUi.isPhoneLayout(st.viewport.screenWidth, st.viewport.screenHeight)) 36f else 56f
        val maxHeight = (st.height - pad).coerceAtLeast(200f)
        // Each pass shifts the scroll height by the gap between window height and limit, then
        // packs to measure again; three passes cap the work.
        repeat(3) {
            val delta = maxHeight - height
            // Stop when the window is at most 1 over and either within 4 under the limit or
            // already showing all content. return@repeat ends only this pass, but later passes see
            // the same sizes and also return. Example: limit 664, height 700 gives delta -36, so a
            // 500 view becomes 464.
            if (delta >= -1f && (delta <= 4f || gridViewH >= gridContentH - 1f)) return@repeat
            gridViewH = (gridViewH + delta).coerceIn(120f, gridContentH)
            getGridScrollCell()?.height(gridViewH)
            invalidateHierarchy()
            pack()
        }
        // Leaves the grid scrolled to the top; refreshAndFit() restores its own saved offset
        // afterwards.
        gridScroll.scrollY = 0f
        gridScroll.updateVisualScroll()
    }

    override fun closesOnStageTap() = true

    /**
     * refresh() runs before super.show() so the grid has content when the dialog is first laid
     * out; once the stage is attached, the height is recomputed against the stage.
     */
    override fun show(stage: Stage?): Dialog {
        showStageW = stage?.width
        refresh()
        return super.show(stage).also {
            stage?.let { st ->
                applyGridScrollHeight()
                invalidateHierarchy()
                pack()
                fitWindowToStage(st)
                val pad = if (MobileUi.isPhoneLayout(st.viewport.screenWidth, st.viewport.screenHeight)) 36f else 56f
                setSize(
                    width.coerceAtMost((st.width - pad).coerceAtLeast(200f)),
                    height.coerceAtMost((st.height - pad).coerceAtLeast(200f)),
                )
                setPosition(
                    (st.width - width) / 2f,
                    (st.height - height) / 2f,
                )
            }
        }
    }

    /**
     * Rebuilds the header text on every act() call, so it follows level and reputation changes
     * while open.
     */
    override fun act(delta: Float) {
        super.act(delta)
        val hero = gameState.hero ?: return
        val code = locationCode() ?: return
        val rep = ExchangeConfirmBody.repaFor(gameState.hero, code)
        // Location name in genitive form for the header; any unlisted code falls into the last
        // branch.
        val locName = when (code) {
            "kordon" -> tr("Кордона")
            "svalka" -> tr("Свалки")
            "start" -> tr("обучения")
            else -> tr("Любеча")
        }
        headerLabel.setText(
            if (code == "start")
                tr("Обмен")
            else
                "${tr("Ур.")} ${hero.level}  •  ${tr("Репутация")} ${locName}: $rep",
        )
    }

    private fun locationCode(): String? {
        val raw = locationNpcType ?: return null
        // "oruzheynik_kordon" becomes "kordon"; a value without the prefix is used unchanged.
        return raw.removePrefix("oruzheynik_")
    }

    /**
     * Exhaustive over Category with no else branch, so a new category needs a label here before
     * this compiles.
     */
    private fun categoryLabel(c: Category): String = when (c) {
        Category.PISTOL -> tr("Пистолеты")
        Category.SMG -> tr("ПП")
        Category.ASSAULT -> tr("Автоматы")
        Category.DMR -> tr("ДМР")
        Category.SNIPER -> tr("Снайпер")
        Category.SHOTGUN -> tr("Дробовик")
        Category.MG -> tr("Пулемёт")
    }

    private fun refresh() {
        gridTable.clear()
        // Without a location the grid is cleared and packed empty.
        val code = locationCode() ?: run {
            gridTable.pack()
            return@refresh
        }
        val hero = gameState.hero
        // Every category is kept, even with no entries, so columns stay aligned across rows.
        val byCategory = categories.associateWith { cat ->
            WeaponExchangeCatalog.forLocation(code).filter { it.category == cat }
        }
        // At least tierRows rows are built even when no column has that many entries; missing
        // slots become empty card-sized cells.
        val maxRow = maxOf(
            tierRows,
            byCategory.values.maxOfOrNull { it.size } ?: 0,
        )

        // Only decides which columns get a header; empty columns keep a blank 30-high header cell.
        val nonEmpty = categories.filter { (byCategory[it] ?: emptyList()).isNotEmpty() }

        val stageW = stage?.width ?: showStageW ?: Gdx.graphics.width.toFloat()
        val cellPadR = colGap
        val cols = categories.size.coerceAtLeast(1)
        // Width left after margins, split across columns and held to 60..96. Stage 640 with 7
        // categories: (640-84-36)/7 ≈ 74.3; stage 1280 gives 165.7, clamped to 96.
        cardW = ((stageW - 60f - 24f - cellPadR * (cols - 1)) / cols)
            .coerceIn(60f, 96f)

        // With cardW 96 and 7 columns: 672 + 36 + 24 = 732.
        val tableW = cardW * cols + cellPadR * (cols - 1) + 24f
        getCell(contentTable).minWidth(tableW)
        // + pad(8) + ширина вертикального скроллбара
        getGridScrollCell()?.width(tableW + 8f + 16f)

        categories.forEachIndexed { idx, cat ->
            gridTable.add().size(cardW, 30f).let {
                it.padRight(if (idx < categories.size - 1) cellPadR else 0f).padBottom(4f)
                if (cat in nonEmpty) {
                    val header = Table(skin).apply {
                        background = DrawUtils.generateDrawableColor(columnHeaderColor)
                        val lbl = Label(categoryLabel(cat), skin).apply {
                            setFontScale(0.68f)
                            setAlignment(Align.center)
                            setWrap(true)
                            color = Color(0.6f, 0.75f, 0.85f, 1f)
                        }
                        add(lbl).pad(4f).width(cardW - 4f)
                    }
                    it.setActor(header)
                }
            }
        }
        gridTable.row()

        // Card rows; row i holds each column's i-th catalog entry, so catalog order defines tier
        // order.
        for (rowIdx in 0 until maxRow) {
            categories.forEachIndexed { colIdx, cat ->
                val items = byCategory[cat] ?: emptyList()
                val cell = gridTable.add().size(cardW, cardH)
                    .padRight(if (colIdx < categories.size - 1) cellPadR else 0f)
                    .padBottom(6f)
                // Columns with fewer entries get an empty cell so later columns keep their
                // position.
                if (rowIdx < items.size) {
                    cell.setActor(buildCard(items[rowIdx], hero))
                }
            }
            gridTable.row()

            // Arrow rows go only between card rows, never after the last one.
            if (rowIdx < maxRow - 1) {
                categories.forEachIndexed { colIdx, cat ->
                    val items = byCategory[cat] ?: emptyList()
                    // The arrow shows only when this column has an entry in the next row.
                    val arrowVisible = items.size > rowIdx + 1
                    val cell = gridTable.add().size(cardW, arrowRowH)
                        .padRight(if (colIdx < categories.size - 1) cellPadR else 0f)
                        .padBottom(2f)
                    if (arrowVisible) {
                        val arrow = Image(tierUpgradeArrowTex).apply {
                            setScaling(Scaling.fit)
                            setSize(20f, arrowRowH)
                        }
                        cell.setActor(arrow)
                        cell.align(Align.center)
                    }
                }
                gridTable.row()
            }
        }
        gridTable.pack()
        // Runs after pack() so prefHeight reflects the rebuilt grid.
        applyGridScrollHeight()
    }

    /** Подстраиваем высоту скролла под сетку и размер Stage. */
    private fun applyGridScrollHeight() {
        val st = stage
        gridTable.invalidateHierarchy()
        // Forces layout so prefHeight is current before it is read.
        gridTable.layout()
        val contentH = gridTable.prefHeight.coerceAtLeast(1f)
        // Высота, резервируемая вне сетки
        val reservedH = 190f
        // Before the dialog has a stage, the view equals the full content height. Example:
        // 720-high desktop stage gives 720-56-190 = 474; 600 of content then scrolls inside 474.
        val maxH = if (st != null) {
            val pad = if (MobileUi.isPhoneLayout(st.viewport.screenWidth, st.viewport.screenHeight)) 36f else 56f
            (st.height - pad - reservedH).coerceAtLeast(240f)
        } else {
            contentH
        }
        val viewH = contentH.coerceAtMost(maxH)
        gridContentH = contentH
        gridViewH = viewH
        getGridScrollCell()?.height(viewH)
        gridScroll.setScrollingDisabled(false, false)
        gridScroll.invalidateHierarchy()
        gridScroll.layout()
        gridScroll.scrollY = 0f
        gridScroll.updateVisualScroll()
        contentTable.invalidateHierarchy()
    }

    /**
     * A font scale change alters label heights, so the scroll height is recomputed.
     */
    override fun onAdaptiveContentFontScaleApplied() {
        applyGridScrollHeight()
    }

    /**
     * True only if level, money, location reputation, every resource count and the previous-tier
     * item check all pass. A null hero counts as level 0 with 0 money. The result only sets card
     * colors; the button stays active either way.
     */
    private fun canBuy(entry: Entry, hero: Hero?): Boolean {
        val level = (hero?.level ?: 0) >= entry.level
        val money = (hero?.money ?: 0) >= entry.money
        val repa = ExchangeConfirmBody.repaFor(gameState.hero, entry.location) >= entry.repa
        val resources = entry.resources.all { (typeItem, needed) -> ExchangeConfirmBody.countOf(hero, typeItem) >= needed }
        // The counts of all accepted previous items are summed, so holding any one of them passes;
        // entries without the requirement pass.
        val previous = entry.requiresPrevious?.let { src ->
            WeaponExchangeCatalog.previousAcceptIds(src).sumOf { ExchangeConfirmBody.countOf(hero, it) } >= 1
        } ?: true
        return level && money && repa && resources && previous
    }

    private fun buildCard(entry: Entry, hero: Hero?): Table {
        // With no template the card shows the raw item id, with no icon and no info listener.
        val template: Template? = ItemsRepo.getByCodeOrNull(entry.itemId)
        val canBuy = canBuy(entry, hero)

        return Table(skin).apply {
            background = DrawUtils.generateDrawableColor(if (canBuy) cardColor else cardLockedColor)
            top()
            pad(3f)

            if (template != null) {
                val icon = exchangeIcon(template.typeItem)
                // Assumes the image returned by exchangeIcon has a drawable.
                val tappableIcon = ItemIconUi.ofDrawable(icon.drawable!!, 38f, 38f)
                add(tappableIcon).size(38f, 38f).padBottom(2f).row()

                val nameLabel = Label(template.name, skin).apply {
                    setFontScale(0.56f)
                    setWrap(true)
                    setAlignment(Align.center)
                    color = if (canBuy) Color.WHITE else Color(0.6f, 0.55f, 0.5f, 1f)
                }
                add(nameLabel).width(cardW - 10f).padBottom(3f).expandY().top().row()

                // One listener shared by icon and name opens the item info dialog on the current
                // stage.
                val openInfo = object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        this@WeaponExchangeDialog.stage?.let {
                            ItemInfoDialogHelper.showByType(it, this@WeaponExchangeDialog.skin, entry.itemId, gameState.hero)
                        }
                        super.clicked(event, x, y)
                    }
                }
                tappableIcon.addListener(openInfo)
                nameLabel.addListener(openInfo)
            } else {
                add(Label(entry.itemId, skin).apply { setFontScale(0.5f) }).expandY().top().row()
            }

            val btn = TextButton(tr("Обменять"), skin).apply {
                setStyle(ItemInfoDialogHelper.greenActionButtonStyle(skin))
                label.setFontScale(0.52f)
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        // Clears the checked state so the button does not stay toggled after a
                        // click.
                        this@apply.isChecked = false
                        this@WeaponExchangeDialog.stage?.let { confirmDialog.showFor(it, entry) }
                        super.clicked(event, x, y)
                    }
                })
            }
            add(btn).width(cardW - 10f).height(22f).padTop(2f).row()
        }
    }

    /**
     * Groups digits in threes from the right: 1234567 becomes "1 234 567 ₽"; negatives show as 0.
     */
    private fun formatMoney(n: Int): String {
        val digits = n.coerceAtLeast(0).toString()
        return if (digits.length <= 3) "$digits ₽"
        else digits.reversed().chunked(3).joinToString(" ").reversed() + " ₽"
    }

    companion object {
        /**
         * Item types whose exchange icon differs from the standard item image.
         */
        private val EXCHANGE_ICON_LABELS = mapOf(
            "weapon_rpd_plain" to "barter_new/weapon_rpd_barter.png",
        )

        /**
         * Falls back to the item's own image when no override is listed.
         */
        fun exchangeIcon(typeItem: String): Image {
            return EXCHANGE_ICON_LABELS[typeItem]
                ?.let { ItemsRepo.getImageByLabel(it) }
                ?: ItemsRepo.getImage(typeItem)
        }
    }

    /**
     * After a confirmed exchange the grid is rebuilt and refitted, keeping the scroll position.
     */
    private val confirmDialog = WeaponExchangeConfirmDialog(skin, gameState, hud) { refreshAndFit() }

    /** Обмен старых деталей 3:1 */
    private val oldPartsDialog = OldPartsExchangeDialog(skin, gameState, hud)

    private val oldPartsButton = TextButton(tr("Обмен старых деталей 3:1"), skin).apply {
        label.setFontScale(0.80f)
        addListener(object : com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            override fun clicked(event: com.badlogic.gdx.scenes.scene2d.InputEvent?, x: Float, y: Float) {
                oldPartsDialog.show(this@WeaponExchangeDialog.stage)
            }
        })
    }

    /**
     * Declared after the first init block, so they are initialized only after it; that block must
     * not read them.
     */
    private val colGap = 6f
    private val categories = Category.entries.toList()
    /**
     * Overwritten by each refresh() and read by buildCard(), so cards always use the width of the
     * latest rebuild.
     */
    private var cardW = 96f
    private val cardH = 110f
    /**
     * Minimum number of card rows.
     */
    private val tierRows = 2
    private val arrowRowH = 16f

    /** Стрелка ⬇ между тирами. */
    private val tierUpgradeArrowTex = Texture(Gdx.files.internal("ui/tier_upgrade_arrow.png"))

    /**
     * Replaces the children ClosableDialog put in the content and button tables; it must follow
     * the declarations of headerLabel, gridScroll and oldPartsButton, which it adds in this order.
     */
    init {
        contentTable.clearChildren()
        buttonTable.clearChildren()

        contentTable.top().left()
        MobileUi.isPhoneLayout(Gdx.graphics.width, Gdx.graphics.height)

        contentTable.add(headerLabel).growX().pad(4f).left().row()

        contentTable.add(gridScroll).left().pad(4f).row()

        contentTable.add(oldPartsButton).left().pad(4f).row()

        isModal = false
        isMovable = false
    }
}
