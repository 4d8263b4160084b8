/*
 * Builds a one-row table of per-digit images followed by the currency image, plus a muted, centred
 * text label used where no price is shown.
 */
package com.belvofen.pzocore.ui.dialogs.donate

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.localization.tr

/** Цена товара в диалоге доната: цифры из пиксельного шрифта + знак аномалита. */
object DonatePriceTag {

    fun buildPriceTag(price: Int, scale: Float = 1f): Table = Table().apply {
        // Each decimal character becomes a glyph index via ch - '0'; for example, 120 gives glyphs
        // 1, 2, 0. Price must be non-negative, because '-' would give a negative index.
        price.toString().forEach { ch ->
            val tex = DonatePriceGlyphs.digit(ch - '0')
            // Image size is the texture's pixel size times scale, and padding is scaled too, so
            // spacing stays in proportion.
            add(Image(tex)).size(tex.width.toFloat() * scale, tex.height.toFloat() * scale).padRight(1f * scale)
        }
        val cur = DonatePriceGlyphs.currency
        add(Image(cur)).size(cur.width.toFloat() * scale, cur.height.toFloat() * scale).padLeft(3f * scale)
    }

    /** Подпись «Скоро» вместо цены. */
    fun buildComingSoonTag(skin: Skin): Label = Label(tr("Скоро"), skin).apply {
        setAlignment(Align.center)
        color = Color(0.72f, 0.7f, 0.66f, 1f)
        setFontScale(0.82f)
    }
}
