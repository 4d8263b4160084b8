/*
 * Shows one item during a player exchange: its image, stats, a title with loot tier, and one
 * button that proposes or withdraws the item. setWindow must run before the dialog is shown,
 * because it sets the lateinit currentItem that both click handlers read. The add and remove
 * callbacks decide whether the dialog closes by returning true. The stock title bar, background
 * and button table are emptied or hidden, and everything is drawn inside frameInner, which sits in
 * contentTable.
 */
package com.belvofen.pzocore.ui.dialogs.exchange

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzocore.utils.ItemInfoStatsUi
import com.belvofen.pzocore.utils.ItemInfoWindowSkin
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzoresources.items.GearTrade
import com.belvofen.pzoresources.items.Impl

class ExchangeItemDialog(
    skin: Skin,
    val gameState: GameState,
    val onAddButton: (Impl) -> Boolean,
    val onRemoveButton: (Impl) -> Boolean
) : ClosableDialog("", skin) {

    private val textContainer = Table().apply {
        left()
        pad(0f, 4f, 0f, 0f)
    }
    private val textScroll = ScrollPane(textContainer, skin).apply {
        ItemInfoDialogHelper.configureItemInfoScroll(this)
    }
    private val imgItem = Image().apply {
        setScaling(Scaling.fit)
    }

    private val addButton = TextButton(tr("Предложить"), skin).apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Closes only when the callback reports success; when it returns false, the dialog
                // stays open.
                if (onAddButton(currentItem)) hide()
                super.clicked(event, x, y)
            }
        })
    }

    private val removeButton = TextButton(tr("Убрать"), skin).apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (onRemoveButton(currentItem)) hide()
                super.clicked(event, x, y)
            }
        })
    }

    /**
     * Assigned only in setWindow; a click before that throws UninitializedPropertyAccessException.
     */
    private lateinit var currentItem: Impl
    private val itemTitleLabel = StalkerDialogLayout.sectionTitle(skin, "").apply {
        setWrap(true)
        setAlignment(Align.center)
        setFontScale(1f)
    }
    private val buttonRow = Table().apply {
        left()
    }

    init {
        ItemInfoWindowSkin.styleActionButton(addButton, skin)
        ItemInfoWindowSkin.styleActionButton(removeButton, skin)

        pad(0f)
        // Прозрачный фон диалога: рамку рисует внутренняя таблица.
        style.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0f))
        buttonTable.clearChildren()
        buttonTable.pad(0f)
        // Action buttons live in buttonRow inside the frame, so the stock button table is emptied
        // and hidden.
        buttonTable.isVisible = false
        contentTable.clear()
        contentTable.pad(0f)

        val inner = Table(skin).apply {
            pad(12f, 12f, 6f, 12f)
            add(imgItem).size(152f, 152f).padRight(14f).top()
            add(textScroll).width(460f).prefWidth(460f).fillX().top().align(Align.top)
        }
        val titleStrip = Table(skin).apply {
            pad(8f, 10f, 6f, 8f)
            // This empty 40-wide cell balances the 40px close button on the right, so the title
            // stays centred.
            add().width(40f)
            add(itemTitleLabel).expandX().growX().center().top()
            add(StalkerDialogLayout.dialogCloseButton(skin, 40f) { hide() }).right().top().padLeft(6f)
        }
        val frameInner = Table(skin).apply {
            background = ItemInfoWindowSkin.frameDrawable()
            pad(4f, 4f, 4f, 4f)
            add(titleStrip).growX().fillX().row()
            add(StalkerDialogLayout.horizontalSeparator(skin)).growX().pad(0f, 2f, 2f, 2f).row()
            add(inner).fillX().top().row()
            add(StalkerDialogLayout.horizontalSeparator(skin)).growX().pad(0f, 2f, 0f, 2f).row()
            add(buttonRow).growX().left().pad(4f, 6f, 6f, 6f)
        }
        contentTable.add(frameInner).fillX().top()
    }

    /**
     * Cleared so that the only visible title is itemTitleLabel inside the frame.
     */
    override fun rebuildTitleBar() {
        titleLabel.setText("")
        titleLabel.isVisible = false
        titleTable.clear()
        titleTable.pad(0f)
    }

    /**
     * @param backgroundDrawable изображение предмета.
     */
    fun setWindow(item: Impl, backgroundDrawable: Drawable) {
        currentItem = item
        // Cleared on every call, so buttons from a previously shown item don't pile up.
        buttonRow.clearChildren()
        // The suffix appears only for Impl.Item with a positive lootMobLevel; for example, level 3
        // gives " [ур.3]", and other items get no suffix.
        val tier =
            if (item is Impl.Item && item.lootMobLevel > 0) " [ур." + item.lootMobLevel + "]" else ""
        itemTitleLabel.setText(ItemsRepo.displayName(item) + tier)
        val levelLabel = LootSlotLevelUi.gradeInfoLine(item)
        textContainer.clearChildren()
        // Width 456 leaves room for textContainer's 4px left pad inside the 460-wide scroll column
        // (456 + 4 = 460).
        ItemInfoStatsUi.fillItemInfo(
            textContainer,
            skin,
            item,
            gameState.hero,
            456f,
            levelLabel,
        )
        // A null exchange counts as not proposed, because comparing null with true yields false.
        val isProposedInExchange = gameState.exchange?.youProposedItems?.contains(item.id) == true
        val canTrade =
            GearTrade.canTradeOrSell(
                item.template.typeItem,
                item.template.dropable,
                gameState.boundItemIds.contains(item.id),
            )
        // Items that fail the trade check (type, dropable flag, bound id) get no button. Tradable
        // items get exactly one: add if not yet proposed, remove if already proposed.
        if (canTrade) {
            if (!isProposedInExchange) {
                buttonRow.add(addButton).height(34f)
            }
            if (isProposedInExchange) {
                buttonRow.add(removeButton).height(34f)
            }
        }
        imgItem.drawable = backgroundDrawable
        imgItem.setScaling(Scaling.fit)
        // Fit and pack run twice, so the second fit works from the sizes set by the first pack.
        ItemInfoDialogHelper.fitScrollToContent(textScroll, textContainer, this)
        pack()
        ItemInfoDialogHelper.fitScrollToContent(textScroll, textContainer, this)
        pack()
    }

    /**
     * Returns false; the visible frame comes from frameInner's background.
     */
    override fun usesBuiltInFrame(): Boolean = false
}
