/*
 * Loads the ten price digit images and the currency glyph lazily on first use, and switches each
 * to nearest filtering so scaled glyphs keep hard pixel edges.
 */
package com.belvofen.pzocore.ui.dialogs.donate

import com.badlogic.gdx.graphics.Texture
import com.belvofen.pzocore.utils.SafeInternalTexture

/**
 * Цифры цены и символ «Аномалит» для диалога доната (отдельные PNG без общего атласа).
 */
object DonatePriceGlyphs {

    private fun pixelPerfect(t: Texture) = t.apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) }

    private val digits: List<Texture> by lazy {
        (0..9).map { d ->
            pixelPerfect(SafeInternalTexture.loadOrMissing("ui/font_price_$d.png"))
        }
    }

    val currency: Texture by lazy { pixelPerfect(SafeInternalTexture.loadOrMissing("ui/donate_price_anomalite.png")) }

    /**
     * Indexed by digit value, so only 0..9 are valid; any other value throws
     * IndexOutOfBoundsException.
     */
    fun digit(d: Int): Texture = digits[d]
}
