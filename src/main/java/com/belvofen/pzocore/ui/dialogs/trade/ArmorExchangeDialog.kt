/*
 * Shows the armor exchange offers for one location as a grid with one column per catalog tier,
 * read from ArmorExchangeCatalog for the location code taken from locationNpcType. The caller sets
 * locationNpcType before show(); show() calls refresh(), which sizes the cards, rebuilds the grid
 * and caps the scroll height to the stage. act() rewrites the header each frame from the hero's
 * level and reputation. Tapping a card's icon or name opens item info. Its exchange button opens
 * ArmorExchangeConfirmDialog, whose callback calls refresh() again so lock colours follow the
 * hero's new state.
 */
package com.belvofen.pzocore.ui.dialogs.trade

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Actor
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
import com.belvofen.pzoprotocol.items.BuyItemResponseBin
import com.belvofen.pzoresources.gear.ArmorExchangeCatalog
import com.belvofen.pzoresources.gear.ArmorExchangeCatalog.Entry
import com.belvofen.pzoresources.gear.ArmorExchangeCatalog.MoneyOffer
import com.belvofen.pzoresources.gear.ArmorExchangeCatalog.Tier

/**
 * Not modal and not movable, set in init; closesOnStageTap() returning true lets a tap on the
 * stage close it.
 */
class ArmorExchangeDialog(skin: Skin, private val gameState: GameState, private val hud: Hud) :
    ClosableDialog("Обмен брони", skin) {

    /**
     * Read only through locationCode(). While it is null, refresh() leaves the grid empty and
     * act() leaves the header text unchanged.
     */
    var locationNpcType: String? = null
    /**
     * Shared by every money-offer buy button so that taps less than 450 ms apart send only one
     * request.
     */
    private var lastBuyRequestAtMs = 0L
    private val bgColor = Color(0.17f, 0.15f, 0.13f, 0.98f)
    private val cardColor = Color(0.11f, 0.09f, 0.08f, 0.98f)
    private val cardLockedColor = Color(0.08f, 0.07f, 0.06f, 0.98f)
    private val columnHeaderColor = Color(0.16f, 0.14f, 0.11f, 0.98f)
    /**
     * Alignment 8 is libGDX Align.left; 1, used elsewhere in the file, is Align.center.
     */
    private val headerLabel = Label("", skin).apply { setAlignment(8); setFontScale(0.85f) }
    private val gridTable = Table().apply { top(); pad(6f); background = DrawUtils.generateDrawableColor(bgColor) }
    private val gridScroll = ScrollPane(gridTable, skin).apply {
        setScrollingDisabled(true, false)
        fadeScrollBars = false
        setScrollbarsOnTop(true)
        setOverscroll(false, false)
        setClamp(true)
    }
    /**
     * The trailing lambda runs refresh(), so cards are rebuilt after that dialog finishes an
     * exchange.
     */
    private val confirmDialog = ArmorExchangeConfirmDialog(skin, gameState, hud) { refresh() }
    private val moneyOfferRow = Table().apply { top(); left() }
    private val colGap = 8f
    /**
     * Mutable because updateCardMetrics() recomputes it on each refresh(); the sizes of header,
     * card and arrow cells all read it.
     */
    private var cardW = 120f
    private val cardH = 122f
    private val arrowRowH = 20f
    private val tierUpgradeArrowTex = Texture(Gdx.files.internal("ui/tier_upgrade_arrow.png"))
    /**
     * Kept so applyGridScrollHeight() can change this cell's height limits after the content is
     * rebuilt.
     */
    private var gridScrollCell: Cell<ScrollPane>? = null

    init {
        contentTable.clearChildren()
        buttonTable.clearChildren()
        contentTable.top().left()
        val isPhone = MobileUi.isPhoneLayout(Gdx.graphics.width, Gdx.graphics.height)
        // Starting width for three 120-unit columns: 3·120 + 2·8 gaps + 24 padding = 400. On
        // phones it is capped at the screen width minus 40.
        val defW = 3 * 120f + 2 * colGap + 24f
        getCell(contentTable).minWidth(if (isPhone) defW.coerceAtMost(Gdx.graphics.width - 40f) else defW)
        contentTable.add(headerLabel).growX().pad(4f).left().row()
        contentTable.add(moneyOfferRow).left().pad(0f, 4f, 4f, 4f).row()
        gridScrollCell = contentTable.add(gridScroll).left().pad(4f)
        contentTable.row()
        isModal = false
        isMovable = false
    }

    /**
     * Rebuilds before super.show so the dialog is laid out with current content when it first
     * appears.
     */
    override fun show(stage: Stage?): Dialog {
        refresh()
        return super.show(stage)
    }

    /**
     * Runs every frame, so the level and reputation stay current without a refresh(). Header text
     * is only set when there is both a hero and a location code.
     */
    override fun act(delta: Float) {
        super.act(delta)
        val hero = gameState.hero ?: return
        val code = locationCode() ?: return
        val rep = ExchangeConfirmBody.repaFor(gameState.hero, code)
        // Any code other than the three listed falls to the last label.
        val locationName = when (code) {
            "start" -> tr("обучения")
            "kordon" -> tr("Кордона")
            "svalka" -> tr("Свалки")
            else -> tr("Любеча")
        }
        headerLabel.setText(if (code == "start") tr("Обмен") else "${tr("Ур.")} ${hero.level}  •  ${tr("Репутация")} $locationName: $rep")
    }

    /**
     * The "bronnik_" prefix is stripped when present; a value without it passes through unchanged.
     */
    private fun locationCode(): String? =
        locationNpcType?.removePrefix("bronnik_")

    private fun tierLabel(tier: Tier) = when (tier) {
        Tier.LIGHT -> tr("Лёгкие")
        Tier.MEDIUM -> tr("Средние")
        Tier.HEAVY -> tr("Тяжёлые")
    }

    /**
     * Clears and rebuilds the whole grid each time. Listeners and card colours are fixed when a
     * card is built, so after the hero's state changes the grid must be rebuilt to stay correct.
     */
    private fun refresh() {
        updateCardMetrics()
        gridTable.clear()
        moneyOfferRow.clear()
        val code = locationCode()
        if (code == null) {
            gridTable.pack()
            return
        }

        val hero = gameState.hero
        val tiers = Tier.values()
        // Each tier column keeps the catalog order of forLocation(code), so a card's row index is
        // its place within its own tier.
        val byTier = tiers.associateWith { tier ->
            ArmorExchangeCatalog.forLocation(code).filter { it.tier == tier }
        }
        // Sets the number of rows. With tiers of 3, 2 and 4 entries there are 4 card rows, and
        // columns with fewer entries get empty cells of the same size, so the columns stay
        // aligned.
        val maxRows = byTier.values.maxOfOrNull { it.size } ?: 0

        // Header tier column with its own background.
        for ((idx, tier) in tiers.withIndex()) {
            val headerCell = Table(skin).apply {
                background = DrawUtils.generateDrawableColor(columnHeaderColor)
                add(Label(tierLabel(tier), this.skin).apply {
                    setFontScale(0.82f)
                    setAlignment(1)
                    color = Color(0.85f, 0.78f, 0.55f, 1f)
                }).pad(4f)
            }
            // Only the last column gets no right pad, so the gaps fall between columns and the
            // header cells line up with the card cells below.
            gridTable.add(headerCell).size(cardW, 24f).padRight(if (idx < tiers.size - 1) colGap else 0f).padBottom(4f)
        }
        gridTable.row()

        // Card rows — align tier columns by row index.
        for (r in 0 until maxRows) {
            for ((ti, tier) in tiers.withIndex()) {
                val col = byTier[tier].orEmpty()
                // The cell is sized even when left empty so short columns keep the grid shape.
                val cell = gridTable.add().size(cardW, cardH)
                    .padRight(if (ti < tiers.size - 1) colGap else 0f)
                    .padBottom(6f)
                if (r < col.size) {
                    cell.setActor(buildCard(col[r], hero))
                }
            }
            gridTable.row()
            // An arrow row sits between card rows, never after the last one.
            if (r < maxRows - 1) {
                for ((ti, tier) in tiers.withIndex()) {
                    val col = byTier[tier].orEmpty()
                    // An arrow is drawn only when this tier also has a card in the next row. With
                    // a column of 2 cards there is an arrow under row 0 only.
                    val hasUp = r < col.size && r + 1 < col.size
                    val arrowCell = gridTable.add().size(cardW, arrowRowH)
                        .padRight(if (ti < tiers.size - 1) colGap else 0f)
                        .padBottom(2f)
                    if (hasUp) {
                        val img = Image(tierUpgradeArrowTex).apply {
                            setScaling(Scaling.fit)
                            setSize(24f, arrowRowH)
                        }
                        arrowCell.setActor(img)
                        arrowCell.align(1)
                    }
                }
                gridTable.row()
            }
        }
        gridTable.pack()
        // Runs after pack() because the height cap needs the grid's new preferred height.
        applyGridScrollHeight()
    }

    /**
     * Limits the grid scroll height to the space left on the stage.
     */
    private fun applyGridScrollHeight() {
        // Without a stage (before show) the cap falls back to the full grid height, so nothing is
        // clipped.
        val stage = stage
        gridTable.invalidateHierarchy()
        gridTable.layout()
        val fullH = gridTable.prefHeight.coerceAtLeast(1f)
        val maxH = if (stage != null) {
            val screenH = stage.height
            val pad = if (MobileUi.isPhoneLayout(stage.viewport.screenWidth, stage.viewport.screenHeight)) 36f else 56f
            (screenH - pad - (moneyOfferRow.prefHeight + 176f)).coerceAtLeast(180f)
        } else {
            fullH
        }
        val scrollH = fullH.coerceAtMost(maxH)
        // Setting min to 0 and pref and max to the same value makes the cell exactly scrollH tall.
        gridScrollCell?.minHeight(0f)
        gridScrollCell?.prefHeight(scrollH)
        gridScrollCell?.maxHeight(scrollH)
        gridScroll.setScrollingDisabled(false, false)
        gridScroll.invalidateHierarchy()
        gridScroll.layout()
        contentTable.invalidateHierarchy()
    }

    /**
     * Font scale changes alter the preferred heights, so the cap is computed again.
     */
    override fun onAdaptiveContentFontScaleApplied() {
        applyGridScrollHeight()
    }

    /**
     * On phones the card width splits the screen across three columns, clamped to 78–120. For a
     * width of 400: (400 − 80 − 24 − 16) / 3 ≈ 93.3. Other layouts always use 120.
     */
    private fun updateCardMetrics() {
        val stage = stage
        val sw = stage?.width ?: Gdx.graphics.width.toFloat()
        val isPhone = MobileUi.isPhoneLayout(Gdx.graphics.width, Gdx.graphics.height)
        val targetTotalW = if (isPhone) {
            ((sw - 80f - 24f - 2 * colGap) / 3f).coerceIn(78f, 120f)
        } else {
            120f
        }
        cardW = targetTotalW
        val defW = 3 * cardW + 2 * colGap + 24f
        // With cardW 93.3 the min width is 3·93.3 + 16 + 24 = 320, capped at sw − 48 on phones.
        getCell(contentTable).minWidth(if (isPhone) defW.coerceAtMost(sw - 48f) else defW)
        headerLabel.width = 3 * cardW + 2 * colGap + 24f
    }

    /**
     * Every condition must hold. A null hero counts as level 0 and money 0. Reputation is looked
     * up through gameState.hero for the entry's own location. An entry with no requiresPrevious
     * passes that check.
     */
    private fun canBuy(entry: Entry, hero: Hero?): Boolean {
        val hasLvl = (hero?.level ?: 0) >= entry.level
        val hasMoney = (hero?.money ?: 0) >= entry.money
        val hasRep = ExchangeConfirmBody.repaFor(gameState.hero, entry.location) >= entry.repa
        val hasMats = entry.resources.all { ExchangeConfirmBody.countOf(hero, it.key) >= it.value }
        val hasPrev = entry.requiresPrevious?.let { ExchangeConfirmBody.countOf(hero, it) >= 1 } ?: true
        return hasLvl && hasMoney && hasRep && hasMats && hasPrev
    }

    /**
     * A locked card (canBuy false) only changes colours. Its exchange button still opens the
     * confirm dialog.
     */
    private fun buildCard(entry: Entry, hero: Hero?): Table {
        val item = ItemsRepo.getByCodeOrNull(entry.itemId)
        val can = canBuy(entry, hero)
        return Table(skin).apply {
            background = DrawUtils.generateDrawableColor(if (can) cardColor else cardLockedColor)
            top()
            pad(4f)
            if (item != null) {
                // The icon comes from the item's typeItem, not from entry.itemId.
                val img = ItemIconUi.ofDrawable(ItemsRepo.getImage(item.typeItem).drawable!!, 40f, 40f)
                add(img).size(40f, 40f).padBottom(2f).row()
                val nameLabel = Label(item.name, skin).apply {
                    setFontScale(0.62f)
                    setWrap(true)
                    setAlignment(1)
                    color = if (can) Color.WHITE else Color(0.6f, 0.55f, 0.5f, 1f)
                }
                add(nameLabel).width(cardW - 12f).padBottom(3f).expandY().top().row()
                // One listener instance is shared by the icon and the name label, so both open the
                // same item info.
                val openItemInfo = object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        this@ArmorExchangeDialog.stage?.let {
                            ItemInfoDialogHelper.showByType(it, this@ArmorExchangeDialog.skin, entry.itemId, gameState.hero)
                        }
                        super.clicked(event, x, y)
                    }
                }
                img.addListener(openItemInfo)
                nameLabel.addListener(openItemInfo)
            } else {
                // With no repo item, the raw itemId is shown and no info listener is added.
                add(Label(entry.itemId, skin).apply { setFontScale(0.6f) }).expandY().top().row()
            }
            add(TextButton(tr("Обменять"), skin).apply {
                setStyle(ItemInfoDialogHelper.greenActionButtonStyle(skin))
                label.setFontScale(0.6f)
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        this@ArmorExchangeDialog.stage?.let { confirmDialog.showFor(it, entry) }
                        super.clicked(event, x, y)
                    }
                })
            }).width(cardW - 12f).height(24f).padTop(2f).row()
        }
    }

    /**
     * The level and money checks are done once, when the card is built. Both the disabled state
     * and the early return in the click handler use that snapshot until the next refresh().
     */
    private fun buildMoneyOfferCard(offer: MoneyOffer, hero: Hero?): Table {
        ItemsRepo.getImage(offer.itemId)
        val resultItem = ItemsRepo.getByCodeOrNull(offer.itemId)
        val hasLvl = (hero?.level ?: 0) >= offer.level
        val hasMoney = (hero?.money ?: 0) >= offer.money
        val can = hasLvl && hasMoney

        return Table(skin).apply {
            background = DrawUtils.generateDrawableColor(if (can) cardColor else cardLockedColor)
            left()
            pad(4f)

            if (resultItem != null) {
                val img = ItemIconUi.ofDrawable(ItemsRepo.getImage(resultItem.typeItem).drawable!!, 36f, 36f)
                add(img).size(36f, 36f).padRight(6f)
                val openItemInfo = object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        this@ArmorExchangeDialog.stage?.let {
                            ItemInfoDialogHelper.showByType(it, this@ArmorExchangeDialog.skin, offer.itemId, gameState.hero)
                        }
                        super.clicked(event, x, y)
                    }
                }
                img.addListener(openItemInfo)
                add(Table().apply {
                    left()
                    add(Label(resultItem.name, skin).apply {
                        setFontScale(0.72f)
                        color = if (can) Color.WHITE else Color(0.6f, 0.55f, 0.5f, 1f)
                    }.also { it.addListener(openItemInfo) }).left().row()
                    add(Label("${tr("Ур.")} ${offer.level}  •  ${formatMoney(offer.money)}", skin).apply {
                        setFontScale(0.62f)
                        color = if (hasMoney) Color(0.75f, 0.75f, 0.7f, 1f) else Color(0.9f, 0.35f, 0.3f, 1f)
                    }).left()
                }).padRight(10f)
            }

            add(TextButton(tr("Купить"), skin).apply {
                setStyle(ItemInfoDialogHelper.greenActionButtonStyle(skin))
                label.setFontScale(0.62f)
                // isDisabled alone does not stop the listener from firing, so clicked() checks can
                // again.
                isDisabled = !can
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        if (!can) return
                        val heroObj = gameState.hero ?: return
                        // The purchase goes to the object the hero is currently in dialog with;
                        // without one, nothing is sent.
                        val shopId = heroObj.targetDialogMapObject?.id ?: return
                        val now = System.currentTimeMillis()
                        if (now - lastBuyRequestAtMs < 450L) return
                        lastBuyRequestAtMs = now
                        // Only SUCCESS rebuilds the grid. The three failure codes show a HUD
                        // message and any other response is ignored.
                        gameState.hero?.buyItem(shopId, offer.itemId, 0) { resp ->
                            if (resp !is BuyItemResponseBin) return@buyItem
                            when (resp) {
                                BuyItemResponseBin.NO_MONEY -> hud.showMessage(tr("Недостаточно денег"))
                                BuyItemResponseBin.NO_SPACE -> hud.showMessage(tr("Нет места"))
                                BuyItemResponseBin.INVALID -> hud.showMessage(tr("Покупка отклонена"))
                                BuyItemResponseBin.SUCCESS -> {
                                    refresh()
                                }

                                else -> Unit
                            }
                        }
                        super.clicked(event, x, y)
                    }
                })
            }).width(90f).height(28f)
        }
    }

    /**
     * Negative values are shown as 0. Digits are grouped in threes from the right: 1234567
     * reversed is "7654321", chunked as 765/432/1, joined with spaces and reversed back gives "1
     * 234 567 ₽".
     */
    private fun formatMoney(n: Int): String {
        val s = n.coerceAtLeast(0).toString()
        if (s.length <= 3) return "$s ₽"
        return s.reversed().chunked(3).joinToString(" ").reversed() + " ₽"
    }

    override fun closesOnStageTap(): Boolean = true
}
