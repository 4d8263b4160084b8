/*
 * Builds a modal dialog that shows an item's icon next to a scrollable text column holding either
 * the item's description or its stats, plus an optional price row. Price text is parsed by
 * parsePriceLine into a PriceLine, and addPriceRow draws it as one row: currency icon, amount with
 * suffix, then green bonus and tag labels. Text that does not parse falls back to a wrapped label.
 * show nests header, separator and body inside a frame in a ClosableDialog, and fitScrollToContent
 * sizes the scroll viewport to the content height, capped by the stage height. That fit runs
 * before and after the dialog is shown, and again whenever the dialog reports an adaptive font
 * scale change.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzoresources.items.Impl

/**
 * Модалка с подробной информацией о предмете.
 * Блок цен: разные валюты, подсветка бонусов.
 */
object ItemInfoDialogHelper {

    /** Валюта строки цены. */
    enum class Currency { RUB, REPUTATION, ANOMALITE }

    /**
     * Result of parsePriceLine; caption is always normalized to one of two fixed strings, and note
     * holds only the unbracketed text left after the amount.
     */
    data class PriceLine(
        val caption: String,
        val amount: Int,
        val currency: Currency,
        val note: String = "",
        /** Бонус в рублях, указанный в скобках (например "(+162р.)"). */
        val bonusRub: Int = 0,
        /** Метка из скобок в конце строки цены. */
        val perkTag: String? = null
    )

    /** Парсит строку вида "Цена продажи: 2321р. (+162р.) (...)" или "Цена покупки: 10 реп.". */
    fun parsePriceLine(line: String): PriceLine? {
        /**
         * The ruble pattern is tried first and the reputation pattern second; the ruble one needs
         * the "р" right after the digits, while the reputation one allows spaces before "реп".
         */
        val s = line.trim()
        val reRub = Regex(
            """Цена\s+(продажи|покупки):\s*(\d+)р\.?(.*)""",
            RegexOption.IGNORE_CASE
        ).find(s)
        if (reRub != null) {
            val caption = if (reRub.groupValues[1].equals("продажи", true)) {
                "Цена продажи"
            } else {
                "Цена покупки"
            }
            // toIntOrNull gives null when the digits exceed Int range, so such a line is rejected
            // as a whole rather than clamped.
            val amount = reRub.groupValues[2].toIntOrNull() ?: return null
            var afterPrice = reRub.groupValues[3]
            var bonus = 0
            // Example: "Цена продажи: 2321р. (+162р.) (X)" gives amount 2321 and the tail "
            // (+162р.) (X)"; the bonus becomes 162 and the tail shrinks to "  (X)".
            val bonusMatch = Regex("""\(\+(\d+)р\.\)""").find(afterPrice)
            if (bonusMatch != null) {
                bonus = bonusMatch.groupValues[1].toIntOrNull() ?: 0
                // replace drops every occurrence of the exact bonus text, so the bonus group
                // cannot later be mistaken for the perk tag.
                afterPrice = afterPrice.replace(bonusMatch.value, "")
            }
            // Only a bracket group at the very end of the trimmed tail counts as the tag; in the
            // example above the tag is "X".
            val perkTag = Regex("""\(([^)]+)\)\s*$""").find(afterPrice.trim())
                ?.groupValues?.get(1)?.trim()
            // Removes every bracket pair, including the tag just captured, so in the example the
            // note ends up empty.
            afterPrice = afterPrice.replace(Regex("""\([^)]*\)"""), "").trim()
            return PriceLine(
                caption = caption,
                amount = amount,
                currency = Currency.RUB,
                note = afterPrice,
                bonusRub = bonus,
                perkTag = perkTag?.takeIf { it.isNotEmpty() }
            )
        }
        val reRep = Regex(
            """Цена\s+(продажи|покупки):\s*(\d+)\s*реп\.?(.*)""",
            RegexOption.IGNORE_CASE
        ).find(s)
        if (reRep != null) {
            val caption = if (reRep.groupValues[1].equals("продажи", true)) {
                "Цена продажи"
            } else {
                "Цена покупки"
            }
            val amount = reRep.groupValues[2].toIntOrNull() ?: return null
            // The reputation branch keeps no note and no bonus; if a "(+Nр.)" group comes last, it
            // is taken as the tag text "+Nр." instead.
            val note = reRep.groupValues[3].trim()
            val perkTag = Regex("""\(([^)]+)\)\s*$""").find(note)
                ?.groupValues?.get(1)?.trim()
            return PriceLine(
                caption = caption,
                amount = amount,
                currency = Currency.REPUTATION,
                perkTag = perkTag?.takeIf { it.isNotEmpty() }
            )
        }
        /**
         * Lines matching neither pattern give null, and callers then show the raw text instead.
         */
        return null
    }

    /**
     * The copy constructor leaves the skin's shared style untouched; only the up and down
     * drawables are replaced, and all other states keep the base values.
     */
    fun greenActionButtonStyle(skin: Skin): TextButtonStyle {
        val base = skin.get(TextButtonStyle::class.java)
        return TextButtonStyle(base).apply {
            up = DrawUtils.generateDrawableColor(Color(0.20f, 0.46f, 0.22f, 1f))
            down = DrawUtils.generateDrawableColor(Color(0.16f, 0.37f, 0.18f, 1f))
        }
    }

    /**
     * Public highlight color used for the bonus and perk tag labels in price rows.
     */
    val PRICE_GREEN = Color(0.52f, 0.92f, 0.48f, 1f)
    private val MUTED = Color(0.68f, 0.66f, 0.60f, 1f)
    const val TEXT_LEFT_INSET = 4f
    const val DIALOG_PAD_H = 12f
    const val DIALOG_PAD_V = 12f
    const val ICON_SIZE_PX = 110f
    /** Ширина текстовой колонки по умолчанию. */
    const val CONTENT_WIDTH = 460f
    /**
     * Cap on the scroll viewport height when the dialog has no stage to derive a tighter one from.
     */
    const val SCROLL_FALLBACK_MAX_HEIGHT = 580f
    const val ICON_MONEY = "ui/money.png"
    const val ICON_ANOMALITE = "ui/anomalite.png"

    /**
     * REPUTATION maps to the money icon here, but addPriceRow draws no icon for REPUTATION.
     */
    fun currencyIconPath(currency: Currency): String = when (currency) {
        Currency.RUB -> ICON_MONEY
        Currency.REPUTATION -> ICON_MONEY
        Currency.ANOMALITE -> ICON_ANOMALITE
    }

    /**
     * ANOMALITE has no suffix, so its amount appears bare beside its icon.
     */
    fun currencySuffix(currency: Currency): String = when (currency) {
        Currency.RUB -> "р."
        Currency.REPUTATION -> "реп."
        Currency.ANOMALITE -> ""
    }

    /** Добавляет строку цены с иконкой валюты в контейнер. */
    fun addPriceRow(container: Table, skin: Skin, price: PriceLine) {
        // Each price gets its own left-aligned inner table, so the icon and labels stay on one
        // line inside the container's single cell.
        val row = Table(skin)
        row.left()
        when (price.currency) {
            Currency.RUB,
            Currency.ANOMALITE -> {
                iconImage(currencyIconPath(price.currency))?.let { row.add(it).padRight(6f).left() }
            }
            Currency.REPUTATION -> { }
        }
        // The caption is not drawn; for example amount 2321 in RUB with an empty note renders
        // "2321 р.".
        val mainText = buildString {
            append(price.amount)
            val suf = currencySuffix(price.currency)
            if (suf.isNotEmpty()) append(' ').append(suf)
            if (price.note.isNotEmpty()) append(' ').append(price.note)
        }
        row.add(Label(mainText, skin).apply {
            color = Color.WHITE
            setFontScale(0.92f)
        }).left()
        // Only a positive bonus is shown; zero, which is the default, hides the label.
        if (price.bonusRub > 0) {
            row.add(Label("(+${price.bonusRub}р.)", skin).apply {
                color = PRICE_GREEN
                setFontScale(0.88f)
            }).padLeft(6f).left()
        }
        price.perkTag?.let { tag ->
            row.add(Label("($tag)", skin).apply {
                color = PRICE_GREEN
                setFontScale(0.82f)
            }).padLeft(4f).left()
        }
        container.add(row).left().padTop(2f).row()
    }

    /** Пытается распарсить цену из строки; если не распарсилось — выводит строку как есть с переносом. */
    fun addPriceRowFromText(container: Table, skin: Skin, line: String) {
        // Lines that do not parse and are blank add nothing, so an empty price string leaves the
        // container unchanged.
        val parsed = parsePriceLine(line)
        if (parsed != null) {
            addPriceRow(container, skin, parsed)
        } else if (line.isNotBlank()) {
            container.add(Label(line, skin).apply { setWrap(true) }).left().row()
        }
    }

    /** Строка цены в аномалите. */
    fun addAnomalitePriceRow(container: Table, skin: Skin, amount: Int) {
        // The empty caption has no effect, since addPriceRow never draws the caption.
        addPriceRow(container, skin, PriceLine("", amount, Currency.ANOMALITE))
    }

    fun configureItemInfoScroll(scroll: ScrollPane) {
        scroll.setFadeScrollBars(false)
        scroll.setOverscroll(false, false)
        // Both axes start disabled; fitScrollToContent later enables vertical scrolling only when
        // the content is taller than the cap.
        scroll.setScrollingDisabled(true, true)
        scroll.setClamp(true)
    }

    fun fitScrollToContent(
        scroll: ScrollPane,
        textContainer: Table,
        host: Dialog? = null,
        maxScrollHeight: Float = SCROLL_FALLBACK_MAX_HEIGHT,
        contentWidth: Float = CONTENT_WIDTH
    ) {
        // The width is set and layout forced before reading prefHeight, so wrapped labels report
        // their height at the final column width.
        textContainer.setWidth(contentWidth)
        textContainer.padTop(5f).padBottom(4f)
        textContainer.invalidateHierarchy()
        textContainer.layout()
        val preferred = textContainer.prefHeight.coerceAtLeast(56f)

        var maxH = maxScrollHeight
        // Example: non-phone stage height 720 gives 720 − 56 − 170 = 494, which stays within [160,
        // 580]; a phone stage of height 300 gives 94, raised to 160.
        host?.stage?.let { stage ->
            val buttons = if (MobileUi.isPhoneLayout(stage.viewport.screenWidth, stage.viewport.screenHeight)) 36f else 56f
            maxH = (stage.height - buttons - 170f).coerceAtLeast(160f).coerceAtMost(maxH)
        }

        val viewportH = preferred.coerceAtMost(maxH)
        // The cell is looked up in the scroll's parent table first, then in the dialog content
        // table; if neither holds the scroll, only the scroll's own size is set.
        val scrollCell = (scroll.parent as? Table)?.getCell(scroll)
            ?: host?.contentTable?.getCell(scroll)
        scrollCell?.apply {
            minWidth(contentWidth).prefWidth(contentWidth).width(contentWidth).fillX()
            minHeight(viewportH).prefHeight(viewportH).maxHeight(maxH).height(viewportH)
            top()
        }
        // Vertical scrolling stays disabled when the content fits with 1px tolerance; for example,
        // preferred 493.5 against a cap of 494 disables it.
        scroll.setScrollingDisabled(true, preferred <= maxH - 1f)
        scroll.setSize(contentWidth, viewportH)
        scroll.invalidateHierarchy()
        scroll.layout()
        (scroll.parent as? Table)?.invalidateHierarchy()
        (scroll.parent as? Table)?.layout()
    }

    /**
     * Показывает подробную информацию о предмете в модальном окне.
     * @param item  экземпляр предмета.
     * @param hero  передаётся в блок параметров предмета.
     * @param lootLine дополнительная строка для блока параметров.
     * @param priceLine строка вида "Цена продажи: 123р. (+32р.)" — будет нарисована с иконкой.
     * @param flavorOnly только описание предмета.
     */
    fun show(
        stage: Stage,
        skin: Skin,
        item: Impl,
        hero: Hero? = null,
        drawable: Drawable? = null,
        contentWidth: Float = CONTENT_WIDTH,
        lootLine: String = "",
        priceLine: String? = null,
        movable: Boolean = false,
        flavorOnly: Boolean = false
    ): ClosableDialog {
        // The column takes the stage width minus side margins and the 152px icon, clamped to [220,
        // contentWidth]; stage width 800 gives 552, then 460 with the default. coerceIn throws if
        // contentWidth is below 220.
        val textColumnWidth = (stage.width - 96f - 152f)
            .coerceIn(220f, contentWidth)
        val content = Table(skin).apply {
            left()
            pad(0f, TEXT_LEFT_INSET, 0f, 0f)
        }
        val scroll = ScrollPane(content, skin)
        configureItemInfoScroll(scroll)

        val title = StalkerDialogLayout.sectionTitle(skin, ItemsRepo.displayName(item)).apply {
            setWrap(true)
            setAlignment(Align.center)
            setFontScale(1f)
        }

        // Overrides hide the built-in title and frame, and refit the scroll whenever the adaptive
        // font scale changes the text height.
        val dlg = object : ClosableDialog("", skin) {
            override fun onAdaptiveContentFontScaleApplied() {
                fitScrollToContent(scroll, content, host = this, contentWidth = textColumnWidth)
            }

            override fun rebuildTitleBar() {
                titleLabel.setText("")
                titleLabel.isVisible = false
                titleTable.clear()
                titleTable.pad(0f)
            }

            override fun usesBuiltInFrame(): Boolean = false
        }
        dlg.setMovable(movable)
        dlg.pad(0f)
        // A fully transparent background makes windowFrame's drawable the only visible frame.
        dlg.style.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0f))
        dlg.buttonTable.clearChildren()
        dlg.buttonTable.pad(0f)
        // The built-in button row is emptied and hidden; the header close button, which calls
        // hide, takes its place.
        dlg.buttonTable.isVisible = false
        dlg.contentTable.clear()
        dlg.contentTable.pad(0f)

        // A drawable passed in by the caller takes priority over the repository image.
        val image = drawable ?: ItemsRepo.getItemImage(item).drawable

        // ── Текстовая колонка: описание или параметры ───────────────────────────
        if (flavorOnly) {
            // In flavor mode only the trimmed description is added, so an empty description leaves
            // the column empty; priceLine is ignored in this mode.
            item.template.description.trim()
                .takeIf { it.isNotEmpty() }
                ?.let { desc ->
                    val descLabel = Label(desc, skin).apply {
                        setWrap(true)
                        setAlignment(Align.left)
                    }
                    content.add(descLabel).width(textColumnWidth - TEXT_LEFT_INSET).left().row()
                }
        } else {
            // The width passed here excludes the left inset, matching content's left padding so
            // text does not overflow the column.
            ItemInfoStatsUi.fillItemInfo(
                content,
                skin,
                item,
                hero,
                textColumnWidth - TEXT_LEFT_INSET,
                lootLine
            )
            if (!priceLine.isNullOrBlank()) {
                content.add(ItemInfoStatsUi.separator())
                    .growX().height(2f).padTop(6f).padBottom(4f)
                    .row()
                addPriceRowFromText(content, skin, priceLine)
            }
        }

        val bodyTable = Table(skin).apply {
            pad(DIALOG_PAD_V, DIALOG_PAD_H, 6f, DIALOG_PAD_H)
            add(ItemIconUi.ofDrawable(image, 152f, 152f))
                .size(152f, 152f)
                .padRight(14f)
                .top()
            add(scroll)
                .width(textColumnWidth)
                .left()
                .top()
        }

        // ── Шапка окна ───────────────────────────────────────────────────────────
        val header = Table(skin).apply {
            pad(8f, 10f, 6f, 8f)
            // This empty 40px cell mirrors the 40px close button so the title stays centered.
            add().width(40f)
            add(title).expandX().growX().center().top()
            add(StalkerDialogLayout.dialogCloseButton(skin, 40f) { dlg.hide() })
                .right()
                .top()
                .padLeft(6f)
        }

        // Оболочка: заголовок + разделитель + контент
        val windowFrame = Table(skin).apply {
            background = ItemInfoWindowSkin.frameDrawable()
            pad(4f, 4f, 4f, 4f)
            add(header).growX().fillX().row()
            add(StalkerDialogLayout.horizontalSeparator(skin))
                .growX()
                .pad(0f, 2f, 2f, 2f)
                .row()
            add(bodyTable).fillX().top()
        }

        dlg.contentTable.add(windowFrame).fillX().top()
        // Before show the dialog has no stage, so the first fit uses the fallback cap; the second
        // fit applies the stage-based cap, and pack then resizes the dialog to the result.
        fitScrollToContent(scroll, content, dlg, contentWidth = textColumnWidth)

        dlg.show(stage)
        fitScrollToContent(scroll, content, dlg, contentWidth = textColumnWidth)
        dlg.pack()
        return dlg
    }

    fun showByType(
        stage: Stage,
        skin: Skin,
        typeItem: String,
        hero: Hero? = null,
        contentWidth: Float = CONTENT_WIDTH,
        priceLine: String? = null,
        movable: Boolean = false,
        flavorOnly: Boolean = false
    ): ClosableDialog? {
        // Unknown item codes return null without building a dialog.
        val item = ItemsRepo.getByCodeOrNull(typeItem)?.createItem(-1) ?: return null
        return show(
            stage = stage,
            skin = skin,
            item = item,
            hero = hero,
            contentWidth = contentWidth,
            priceLine = priceLine,
            movable = movable,
            flavorOnly = flavorOnly
        )
    }

    private fun iconImage(path: String): Image? {
        // If the texture fails to load this returns null, and the price row is drawn without an
        // icon.
        val tex = SafeInternalTexture.loadOrNull(path) ?: return null
        return ItemIconUi.ofDrawable(TextureRegionDrawable(tex), 18f)
    }
}
