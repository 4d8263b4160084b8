/*
 * Shows a confirmation popup for a donation purchase of one item template. The popup has a
 * caption, the item image, a scrolling stats panel that ends with an anomalite price row, a hint,
 * and buy/cancel buttons. The constructor builds the layout once and replaces the dialog's default
 * title, button and content areas with a custom framed table. Each showFor call refills the
 * per-item parts, then shows, packs and centres the window. Buy, cancel and the close button all
 * call onResult before hide(), and only buy reports true.
 */
package com.belvofen.pzocore.ui.dialogs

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
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzocore.utils.ItemInfoStatsUi
import com.belvofen.pzocore.utils.ItemInfoWindowSkin
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.Template

/**
 * Окно подтверждения донатной покупки: карточка предмета с ценой в аномалитах,
 * подсказкой и кнопками "купить/отмена".
 */
class DonatePurchaseConfirmDialog(
    skin: Skin,
    private val onResult: (Boolean) -> Unit,
) : ClosableDialog("", skin) {

    /**
     * The caption wraps and stays centred in the middle cell, between a 40px spacer and the 40px
     * close button.
     */
    private val itemTitleLabel: Label = StalkerDialogLayout.sectionTitle(skin, "").apply {
        setWrap(true); setAlignment(Align.center); setFontScale(1f)
    }
    private val textContainer = Table().apply { left(); pad(0f, 4f, 0f, 0f) }
    /**
     * The scroll pane wraps textContainer, and fitScrollToContent resizes it whenever the content
     * or the font scale changes.
     */
    private val textScroll = ScrollPane(textContainer, skin).apply { ItemInfoDialogHelper.configureItemInfoScroll(this) }
    private val imgItem = Image().apply { setScaling(Scaling.fit) }
    private val hintLabel = Label("", skin).apply {
        setWrap(true); color = Color(0.68f, 0.66f, 0.6f, 1f); setFontScale(0.85f)
    }

    /**
     * Clicking Buy calls onResult(true) first and hide() second, so the callback runs while the
     * dialog is still open.
     */
    private val buyButton = TextButton(tr("Купить"), skin).apply {
        ItemInfoWindowSkin.styleActionButton(this, skin)
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                onResult(true)
                hide()
            }
        })
    }
    /**
     * Cancel reports false, the same result as the close button in the header.
     */
    private val cancelButton = TextButton(tr("Отмена"), skin).apply {
        ItemInfoWindowSkin.styleActionButton(this, skin)
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                onResult(false)
                hide()
            }
        })
    }

    /**
     * The default chrome is removed here: the background becomes fully transparent, the button
     * table is emptied and hidden, and the content table is cleared so that only the custom chrome
     * table remains.
     */
    init {
        pad(0f)
        style.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0f))
        buttonTable.clearChildren(); buttonTable.pad(0f); buttonTable.isVisible = false
        contentTable.clear(); contentTable.pad(0f)

        val rightCol = Table(skin).apply {
            pad(12f, 12f, 6f, 12f)
            // The image cell is fixed at 152x152 with Scaling.fit. The stats column is 460 wide,
            // and fillItemInfo below gets 456, which is 460 minus textContainer's 4px left pad.
            add(imgItem).size(152f, 152f).padRight(14f).top()
            add(textScroll).width(460f).prefWidth(460f).fillX().top().align(Align.top)
        }
        val contentArea = Table(skin).apply {
            pad(8f, 10f, 6f, 8f)
            // This empty 40px cell balances the 40px close button, so the title stays centred
            // across the row.
            add().width(40f)
            add(itemTitleLabel).expandX().growX().center().top()
            add(StalkerDialogLayout.dialogCloseButton(skin, 40f) { onResult(false); hide() }).right().top().padLeft(6f)
        }
        val buttonBar = Table().apply {
            left()
            // The hint width of 626 equals the image row width: 152 image + 14 gap + 460 text.
            add(hintLabel).width(626f).left().padBottom(6f).row()
            val btnRow = Table().apply {
                left()
                add(buyButton).height(34f).padRight(6f)
                add(cancelButton).height(34f)
            }
            add(btnRow).left()
        }
        val chrome = Table(skin).apply {
            background = ItemInfoWindowSkin.frameDrawable()
            pad(4f, 4f, 4f, 4f)
            add(contentArea).growX().fillX().row()
            add(StalkerDialogLayout.horizontalSeparator(skin)).growX().pad(0f, 2f, 2f, 2f).row()
            add(rightCol).fillX().top().row()
            add(StalkerDialogLayout.horizontalSeparator(skin)).growX().pad(0f, 2f, 0f, 2f).row()
            add(buttonBar).growX().left().pad(4f, 6f, 6f, 6f)
        }
        contentTable.add(chrome).fillX().top()
    }

    /**
     * After an adaptive font scale is applied, the text size changes, so the scroll pane is refit
     * to the new content height.
     */
    override fun onAdaptiveContentFontScaleApplied() {
        ItemInfoDialogHelper.fitScrollToContent(textScroll, textContainer, this)
    }

    /**
     * The built-in title bar is emptied and hidden, and the item name is shown in itemTitleLabel
     * instead.
     */
    override fun rebuildTitleBar() {
        titleLabel.setText("")
        titleLabel.isVisible = false
        titleTable.clear(); titleTable.pad(0f)
    }

    /** [confirmHint] показывается над кнопками. */
    fun showFor(stage: Stage?, template: Template, anomalitePrice: Int, confirmHint: String = tr("Действительно купить?")) {
        itemTitleLabel.setText(template.name)
        // An item instance is created only to render its stats in the panel.
        val inst: Impl = template.createItem(-1)
        // Clearing the previous rows lets the same dialog be reused for another item without
        // stacking old stats.
        textContainer.clearChildren()
        textContainer.defaults().fillX().align(Align.left)
        ItemInfoStatsUi.fillItemInfo(textContainer, skin, inst, null, 456f)
        textContainer.add(ItemInfoStatsUi.separator()).growX().height(2f).padTop(6f).padBottom(4f).row()
        ItemInfoDialogHelper.addAnomalitePriceRow(textContainer, skin, anomalitePrice)
        hintLabel.setText(confirmHint)
        imgItem.drawable = ItemsRepo.getImage(template.typeItem).drawable
        // Invalidating the hierarchy makes the next layout pass pick up the new image and text
        // sizes.
        imgItem.invalidateHierarchy()
        contentTable.invalidateHierarchy()
        applyAdaptiveFontScaleTo(textContainer)
        ItemInfoDialogHelper.fitScrollToContent(textScroll, textContainer, this)
        show(stage)
        // The fit is repeated after show(stage), so that sizes measured once the dialog is on the
        // stage are used.
        ItemInfoDialogHelper.fitScrollToContent(textScroll, textContainer, this)
        pack()
        // The dialog is centred on the stage. For example, a 1280x720 stage and a 700x500 dialog
        // give the position (290, 110). A null stage skips centring.
        stage?.let { setPosition((it.width - width) / 2f, (it.height - height) / 2f) }
    }

    /**
     * Returns false; the visible frame comes from the chrome table's frameDrawable background.
     */
    override fun usesBuiltInFrame(): Boolean = false
}
