/*
 * Shows one item in a custom-framed dialog with its picture, name, stats, a price line and a
 * single buy or sell button, and is reused for each item by calling setWindow. setWindow stores
 * the item in currentItem, rebuilds the stats text, price line, optional sell breakdown and button
 * row, then refits the scroll and packs. The buy and sell listeners pass currentItem to the
 * constructor callbacks and close the dialog when the callback returns true, so setWindow must run
 * before any click. The constructor clears the inherited title, button and content tables and
 * builds its own frame instead.
 */
package com.belvofen.pzocore.ui.dialogs.trade

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzocore.utils.ItemInfoStatsUi
import com.belvofen.pzocore.utils.ItemInfoWindowSkin
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzocore.utils.SellPricePreview
import com.belvofen.pzoresources.items.Impl

class TradeItemInfoDialog(
    skin: Skin,
    onBuyButton: (Impl) -> Boolean,
    onSellButton: (Impl) -> Boolean
) : ClosableDialog("", skin) {

    private val textContainer = Table().apply {
        left()
        pad(0f, 4f, 0f, 0f)
    }
    private val priceLineTable = Table().apply {
        defaults().left()
    }
    private val sellBreakdownTable = Table(skin).apply {
        defaults().left().growX()
        isVisible = false
    }
    /**
     * Stacks the price line above the sell breakdown, which stays hidden until
     * fillSellBreakdownTable gets non-blank text.
     */
    private val priceBlock = Table().apply {
        defaults().left().fillX()
        add(priceLineTable).fillX().left().row()
        add(sellBreakdownTable).fillX().left()
    }
    /**
     * The stats text scrolls inside this pane, and its height is set by fitScrollToContent, not by
     * the layout alone.
     */
    private val textScroll = ScrollPane(textContainer, skin).also {
        ItemInfoDialogHelper.configureItemInfoScroll(it)
    }
    private val imgItem = Image().apply {
        setScaling(Scaling.fit)
    }
    private val buyButton = TextButton(tr("Купить"), skin).apply {
        setStyle(ItemInfoDialogHelper.greenActionButtonStyle(skin))
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // isDisabled is set by setWindow from buyEnabled, so a dimmed buy button neither
                // calls the callback nor closes the dialog.
                if (isDisabled) return
                // currentItem is lateinit, so a click before the first setWindow call throws
                // UninitializedPropertyAccessException.
                if (onBuyButton(currentItem)) hide()
                super.clicked(event, x, y)
            }
        })
    }
    private val sellButton = TextButton(tr("Продать"), skin).apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (onSellButton(currentItem)) hide()
                super.clicked(event, x, y)
            }
        })
    }

    /** Название вещи в шапке окна. */
    private val itemTitleLabel = StalkerDialogLayout.sectionTitle(skin, "").apply {
        setWrap(true)
        setAlignment(Align.center)
        setFontScale(1f)
    }

    private val actionsRow = Table().apply {
        defaults().pad(3f, 4f, 3f, 0f)
        left()
    }

    private val buttonRow = Table().apply {
        left()
    }

    /**
     * A new font scale changes the text height, so the scroll is refitted to the resized content.
     */
    override fun onAdaptiveContentFontScaleApplied() {
        ItemInfoDialogHelper.fitScrollToContent(textScroll, textContainer, this)
    }

    private lateinit var currentItem: Impl

    override fun usesBuiltInFrame(): Boolean = false

    init {
        listOf(buyButton, sellButton).forEach { ItemInfoWindowSkin.styleActionButton(it, skin) }
        pad(.0f)
        // A fully transparent background leaves the frame drawable built below as the only visible
        // window chrome.
        style.background = DrawUtils.generateDrawableColor(Color(.0f, .0f, .0f, .0f))

        // The inherited button table is emptied and hidden because the action buttons live in
        // actionsRow.
        buttonTable.clearChildren()
        buttonTable.pad(.0f)
        buttonTable.isVisible = false

        contentTable.clear()
        contentTable.pad(.0f)
        val contentRow = Table(skin).apply {
            pad(12f, 12f, 6f, 12f)
            add(imgItem).size(152f, 152f).padRight(14f).top()
            add(textScroll).width(460f).prefWidth(460f).fillX().top().align(Align.top)
        }
        val titleRow = Table(skin).apply {
            pad(8f, 10f, 6f, 8f)
            // This empty 40-wide cell balances the 40-wide close button, so the title stays
            // centred across the row.
            add().width(40f)
            add(itemTitleLabel).expandX().growX().center().top()
            val closeSize = 40f
            add(
                StalkerDialogLayout.dialogCloseButton(skin, closeSize) {
                    hide()
                },
            ).right().top().padLeft(6f)
        }
        actionsRow.add(priceBlock).growX().left().padBottom(4f).row()
        actionsRow.add(buttonRow).left()
        val frame = Table(skin).apply {
            background = ItemInfoWindowSkin.frameDrawable()
            pad(4f, 4f, 4f, 4f)
            add(titleRow).growX().fillX().row()
            add(StalkerDialogLayout.horizontalSeparator(skin)).growX().pad(0f, 2f, 2f, 2f).row()
            add(contentRow).fillX().top().row()
            add(StalkerDialogLayout.horizontalSeparator(skin)).growX().pad(0f, 2f, 0f, 2f).row()
            add(actionsRow).growX().left().pad(4f, 6f, 6f, 6f)
        }
        contentTable.add(frame).fillX().top()
    }

    /**
     * Empties and hides the inherited title bar, because the item name is shown in itemTitleLabel
     * inside the frame.
     */
    override fun rebuildTitleBar() {
        titleLabel.setText("")
        titleLabel.isVisible = false
        titleTable.clear()
        titleTable.pad(0f)
    }

    private fun setPriceLine(line: String) {
        priceLineTable.clearChildren()
        ItemInfoDialogHelper.addPriceRowFromText(priceLineTable, skin, line)
    }

    /**
     * Each line of the detail text becomes one wrapped label, with colour and size chosen by its
     * kind; null or blank input hides the table.
     */
    private fun fillSellBreakdownTable(sellBreakdownDetail: String?) {
        sellBreakdownTable.clearChildren()
        if (sellBreakdownDetail.isNullOrBlank()) {
            sellBreakdownTable.isVisible = false
            return
        }
        var firstData = true
        sellBreakdownDetail.split('\n').forEach { rawLine ->
            val text = rawLine.trimEnd()
            if (text.isEmpty()) return@forEach
            // Only runs of eight or more dashes count as separators, so "--------" is drawn small
            // and grey, while "-----" is styled like a normal data line.
            val isSeparator = text.length >= 8 && text.all { it == '-' }
            val isTotal = text.startsWith("Итого")
            val isBreakdownTitle = text == "Разбор:"
            val label = Label(text, skin).apply {
                setWrap(true)
                setAlignment(Align.left)
                when {
                    isSeparator -> {
                        color = Color(0.4f, 0.42f, 0.38f, 0.85f)
                        setFontScale(0.5f)
                    }
                    isTotal -> {
                        color = ItemInfoDialogHelper.PRICE_GREEN
                        setFontScale(0.9f)
                    }
                    isBreakdownTitle -> {
                        color = Color(0.78f, 0.8f, 0.74f, 1f)
                        setFontScale(0.72f)
                    }
                    else -> {
                        color = Color(0.55f, 0.82f, 0.58f, 1f)
                        setFontScale(0.78f)
                    }
                }
            }
            // firstData changes only after a label is added, so the first real line gets 6 top
            // padding to set it off from the price line, even when blank lines come before it.
            val padTop = if (firstData) 6f else 2f
            sellBreakdownTable.add(label).fillX().left().padTop(padTop).row()
            firstData = false
        }
        sellBreakdownTable.isVisible = true
    }

    fun setWindow(
        isSellerItem: Boolean,
        item: Impl,
        drawable: Drawable?,
        priceOverride: String? = null,
        sellBreakdownDetail: String? = null,
        allowSellButton: Boolean = true,
        hero: Hero? = null,
        buyEnabled: Boolean = true,
    ) {
        // buttonRow is cleared next, so only the button chosen for this item stays in the row.
        currentItem = item
        buttonRow.clearChildren()
        itemTitleLabel.setText(ItemsRepo.displayName(item))
        val gradeLine = LootSlotLevelUi.gradeInfoLine(item)
        textContainer.clearChildren()
        textContainer.defaults().fillX().align(Align.left)
        ItemInfoStatsUi.fillItemInfo(textContainer, skin, item, hero, 456f, gradeLine)

        // Items that are not the seller's are offered for sale; the sell button is shown only when
        // allowSellButton is true.
        if (!isSellerItem) {
            if (allowSellButton) {
                buttonRow.add(sellButton).height(34f)
            }
            // Without an override, the sell price line comes from
            // SellPricePreview.fallbackBaseSellLine.
            setPriceLine(priceOverride ?: SellPricePreview.fallbackBaseSellLine(item))
            fillSellBreakdownTable(sellBreakdownDetail)
        } else {
            buyButton.isDisabled = !buyEnabled
            // A disabled buy button is dimmed to 40% opacity and is restored to full opacity when
            // enabled again.
            buyButton.color.a = if (buyEnabled) 1f else 0.4f
            buttonRow.add(buyButton).height(34f)
            // Without an override, the buy price is the template price times the count, e.g. 150 ×
            // 3 gives "Цена покупки: 450р.".
            setPriceLine(priceOverride ?: "Цена покупки: ${item.template.price * item.count}р.")
            sellBreakdownTable.clearChildren()
            sellBreakdownTable.isVisible = false
        }

        // A null drawable leaves the previous item's image in place.
        drawable?.let {
            imgItem.drawable = it
            imgItem.setScaling(Scaling.fit)
        }
        imgItem.invalidateHierarchy()
        contentTable.invalidateHierarchy()
        applyAdaptiveFontScaleTo(textContainer)
        applyAdaptiveFontScaleTo(priceBlock)
        // Fitting and packing twice lets the second fit work from the dialog size produced by the
        // first pack, and the final pack applies the refitted scroll height.
        ItemInfoDialogHelper.fitScrollToContent(textScroll, textContainer, this)
        pack()
        ItemInfoDialogHelper.fitScrollToContent(textScroll, textContainer, this)
        pack()
    }
}
