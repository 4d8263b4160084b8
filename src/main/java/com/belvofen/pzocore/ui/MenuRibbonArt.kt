/*
 * Paints menu button textures procedurally. Each builder fills an RGBA8888 Pixmap, uploads it into
 * a new Texture, records that texture in createdTextures and releases the pixmap, then returns a
 * TextureRegionDrawable over the whole texture. The torn-paper selector and its shadow are built
 * only at MIN_RIBBON_W × MIN_RIBBON_H or larger; smaller requests get flat striped variants.
 * Painting uses MathUtils.random, so two calls with the same size give different pixels.
 * disposeAll is the one release point for every texture made here.
 */
package com.belvofen.pzocore.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable

/**
 * Процедурные текстуры для кнопок меню.
 */
object MenuRibbonArt {
    /**
     * Holds every texture built by this object, in creation order. Entries stay until disposeAll,
     * so each builder call adds one more GPU texture.
     */
    private val createdTextures = ArrayList<Texture>(32)

    /**
     * Disposes each recorded texture and empties the list. Drawables returned earlier still point
     * at those textures, so call this only once none of them will be drawn again.
     */
    fun disposeAll() {
        createdTextures.forEach { it.dispose() }
        createdTextures.clear()
    }

    /** Белая текстура 1×1 для заливок. */
    fun solidDrawable(): Drawable {
        // Creates a fresh 1×1 texture on every call. Because it is white, it takes its final
        // colour from the tint of whatever Image shows it.
        val pm = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pm.setColor(1f, 1f, 1f, 1f)
        pm.fill()
        val tex = Texture(pm)
        register(tex)
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        pm.dispose()
        return TextureRegionDrawable(TextureRegion(tex))
    }

    /** Плотная «рваная» бумага с белёсой пылью и прорехами насквозь; для малых размеров — простая полоса. */
    fun selectorDrawable(w: Int, h: Int): Drawable {
        // Example: a 40×50 request coerces the width to 48, which differs from 40, so the compact
        // strip is built at the requested 40×50. Only a request that is already at least 48×32
        // reaches the torn version.
        val width = w.coerceAtLeast(MIN_RIBBON_W)
        val height = h.coerceAtLeast(MIN_RIBBON_H)
        if (width != w || height != h) {
            return compactHighlightDrawable(w.coerceAtLeast(1), h.coerceAtLeast(1))
        }
        return buildSelectorDrawable(width, height)
    }

    fun selectorShadowDrawable(w: Int, h: Int): Drawable {
        val width = w.coerceAtLeast(MIN_RIBBON_W)
        val height = h.coerceAtLeast(MIN_RIBBON_H)
        if (width != w || height != h) {
            return compactShadowDrawable(w.coerceAtLeast(1), h.coerceAtLeast(1))
        }
        return buildSelectorShadowDrawable(width, height)
    }

    /**
     * Each row gets a near-white colour whose brightness falls linearly from 1.0 on the top row to
     * 0.92 on the bottom. The divisor is clamped to 1 so a one-row pixmap does not divide by zero.
     */
    fun compactHighlightDrawable(w: Int, h: Int): Drawable {
        val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
        pm.setColor(0f, 0f, 0f, 0f)
        pm.fill()
        for (y in 0 until h) {
            val tBrightness = 1f - (y.toFloat() / (h - 1).coerceAtLeast(1)) * 0.08f
            val c = 0.92f * tBrightness
            pm.setColor(c, c, tBrightness * 0.9f, 0.94f)
            pm.drawLine(0, y, w - 1, y)
        }
        pm.setColor(0f, 0f, 0f, 0.18f)
        pm.drawLine(0, 0, w - 1, 0)
        pm.drawLine(0, h - 1, w - 1, h - 1)
        val tex = Texture(pm)
        register(tex)
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        pm.dispose()
        return TextureRegionDrawable(TextureRegion(tex))
    }

    private fun compactShadowDrawable(w: Int, h: Int): Drawable {
        val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
        pm.setColor(0f, 0f, 0f, 0f)
        pm.fill()
        for (y in 0 until h) {
            // Alpha runs from 0.2 on the top row down to 0.14 on the bottom row.
            pm.setColor(0f, 0f, 0f, (0.2f - (y.toFloat() / (h - 1).coerceAtLeast(1)) * 0.06f).coerceIn(0f, 1f))
            pm.drawLine(0, y, w - 1, y)
        }
        val tex = Texture(pm)
        register(tex)
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        pm.dispose()
        return TextureRegionDrawable(TextureRegion(tex))
    }

    /**
     * Builds the paper strip between two transparent margin bands, then works in order: per-column
     * cut depths over the first and last edgeWidth columns, light flecks, one ink blot group near
     * each end, and finally a faint dark band.
     */
    private fun buildSelectorDrawable(w: Int, h: Int): Drawable {
        val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
        pm.setColor(0f, 0f, 0f, 0f)
        pm.fill()

        // Неровные края ленты — вырезаем пустоту (насквозь).
        val topTearCutBase = (h * 0.14f).toInt().coerceAtLeast(4)
        // For h = 32, topTearCutBase = max(4, 4) = 4, the bottom row is 27 and denom is 24 rows.
        // edgeWidth starts at 33 and is raised to its 48 minimum.
        val bottomTearCutBase = h - 1 - topTearCutBase
        val denom = (bottomTearCutBase - topTearCutBase + 1).coerceAtLeast(1)
        // Ширина зоны рваных краёв у каждого конца ленты.
        val edgeWidth = (h * 1.05f).toInt().coerceIn(48, 120)

        // Центральная часть: светлая бумага с лёгким шумом и градиентом сверху вниз.
        for (x in 0 until w) {
            for (y in topTearCutBase..bottomTearCutBase) {
                // tBrightness goes from 1.0 on the strip's first row to just above 0.92 on its
                // last. Per-pixel noise of ±0.01 keeps the paper from looking flat.
                val tBrightness = 1f - ((y - topTearCutBase).toFloat() / denom) * 0.08f
                val noise = (MathUtils.random() - 0.5f) * 0.02f
                val r = (0.92f * tBrightness + noise).coerceIn(0f, 1f)
                val g = (0.92f * tBrightness + noise).coerceIn(0f, 1f)
                val b = (0.90f * tBrightness + noise).coerceIn(0f, 1f)
                pm.drawPixel(x, y, Color.rgba8888(r, g, b, 0.94f))
            }
        }

        // Cut depth for a column xEdge pixels in from an end is a base that shrinks from maxTear
        // to 0 across edgeWidth, plus a rising saw of 0..8 and ±2 jitter. With h = 32, maxTear is
        // 10, so column 0 gets 8..12 and column 47 gets 0 + 7 ± 2 = 5..9.
        fun tearCut(xEdge: Int): Int {
            val t = (xEdge.toFloat() / edgeWidth).coerceIn(0f, 1f)
            val maxTear = (h * 0.22f).toInt().coerceIn(10, 26)
            val base = (maxTear * (1f - t)).toInt()
            // Маленькая «пила».
            return base + (8f * t).toInt() + MathUtils.random(-2, 2)
        }

        // Лево/право: вертикальные вырезы как у бумаги.
        val maxEdge = minOf(edgeWidth, w)
        // maxEdge stops this loop at w when the ribbon is narrower than edgeWidth.
        for (x in 0 until maxEdge) {
            val cut = tearCut(x)
            // Clamping keeps top and bot inside the strip. On a 32-pixel-high ribbon a cut of 12
            // gives top 16 and bot 15, so the two ranges span the whole strip column and no speck
            // is placed.
            val top = (topTearCutBase + cut).coerceAtMost(bottomTearCutBase)
            val bot = (bottomTearCutBase - cut).coerceAtLeast(topTearCutBase)
            for (y in topTearCutBase until top) pm.drawPixel(x, y, 0)
            for (y in bot + 1..bottomTearCutBase) pm.drawPixel(x, y, 0)
            // Немного тёмных крапинок.
            val holes = MathUtils.random(0, 3)
            repeat(holes) {
                if (top <= bot) {
                    val y2 = MathUtils.random(top, bot)
                    pm.drawPixel(x, y2, Color.rgba8888(0f, 0f, 0f, 0.22f))
                }
            }
        }
        // Mirrors the left pass through xx = w - 1 - x with fresh random draws, so the two ends
        // differ. On a ribbon narrower than twice edgeWidth, the two passes overlap.
        for (x in 0 until maxEdge) {
            val xx = w - 1 - x
            val cut = tearCut(x)
            val top = (topTearCutBase + cut).coerceAtMost(bottomTearCutBase)
            val bot = (bottomTearCutBase - cut).coerceAtLeast(topTearCutBase)
            for (y in topTearCutBase until top) pm.drawPixel(xx, y, 0)
            for (y in bot + 1..bottomTearCutBase) pm.drawPixel(xx, y, 0)
            val holes = MathUtils.random(0, 3)
            repeat(holes) {
                if (top <= bot) {
                    val y2 = MathUtils.random(top, bot)
                    pm.drawPixel(xx, y2, Color.rgba8888(0f, 0f, 0f, 0.22f))
                }
            }
        }

        // Светлые крапинки поверх непрозрачной бумаги.
        val inkFlecks = h * w / 7
        // Makes about one attempt per seven pixels (219 for 48×32). Attempts on a pixel whose
        // alpha byte is zero are skipped; the rest get grey 0.55..0.85 at alpha 0.03..0.15.
        for (i in 0 until inkFlecks) {
            val x = MathUtils.random(0, w - 1)
            val y = MathUtils.random(topTearCutBase, bottomTearCutBase)
            if (pm.getPixel(x, y) and 0xFF == 0) continue
            val bright = 0.55f + MathUtils.random() * 0.30f
            pm.drawPixel(x, y, Color.rgba8888(bright, bright, bright, 0.03f + MathUtils.random() * 0.12f))
        }
        // Пятна туши у левого и правого краёв.
        ink(edgeWidth, w, topTearCutBase, bottomTearCutBase, pm, fromX = true)
        ink(edgeWidth, w, topTearCutBase, bottomTearCutBase, pm, fromX = false)

        // Затемнённая полоса высотой 6 px на 70% высоты бумаги.
        val bottomCut = (topTearCutBase + denom * 0.7f).toInt().coerceIn(topTearCutBase, bottomTearCutBase)
        for (x in 0 until w) {
            for (y in bottomCut..minOf(bottomTearCutBase, bottomCut + 5)) {
                if (pm.getPixel(x, y) and 0xFF == 0) continue
                val a = (1f - (y - bottomCut) / 6f) * 0.1f
                pm.drawPixel(x, y, Color.rgba8888(0f, 0f, 0f, a))
            }
        }

        val tex = Texture(pm)
        register(tex)
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        pm.dispose()
        return TextureRegionDrawable(TextureRegion(tex))
    }

    /** Пятна туши у одного из краёв ленты, только по непрозрачным пикселям. */
    private fun ink(edgeWidth: Int, width: Int, topTearCutBase: Int, bottomTearCutBase: Int, pm: Pixmap, fromX: Boolean) {
        // Centres 6..10 discs near a random column within edgeWidth of the chosen end. width -
        // edgeWidth is negative when the ribbon is narrower than edgeWidth, and the column bounds
        // check below then discards off-image pixels.
        val edge = if (fromX) MathUtils.random(0, edgeWidth - 1) else MathUtils.random(width - edgeWidth, width - 1)
        val yStart = MathUtils.random(topTearCutBase, bottomTearCutBase)
        val flecks = MathUtils.random(6, 10)
        repeat(flecks) {
            // Each disc is offset up to 18 px sideways and 14 px vertically, with radius 6..16 and
            // its own alpha of 0.10..0.30.
            val ex = edge + MathUtils.random(-18, 18)
            val ey = yStart + MathUtils.random(-14, 14)
            val r = MathUtils.random(6, 16)
            val a = 0.10f + MathUtils.random() * 0.20f
            for (dy in -r..r) {
                val py = ey + dy
                if (py !in topTearCutBase..bottomTearCutBase) continue
                for (dx in -r..r) {
                    val px = ex + dx
                    if (px !in 0 until width) continue
                    if (dx * dx + dy * dy > r * r) continue
                    if (pm.getPixel(px, py) and 0xFF != 0) {
                        pm.drawPixel(px, py, Color.rgba8888(0f, 0f, 0f, a))
                    }
                }
            }
        }
    }

    /** Тень под [buildSelectorDrawable]: та же рваная форма, полупрозрачный чёрный. */
    private fun buildSelectorShadowDrawable(w: Int, h: Int): Drawable {
        // Uses buildSelectorDrawable's strip geometry, with a black gradient in place of the paper
        // and no flecks or ink.
        val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
        pm.setColor(0f, 0f, 0f, 0f)
        pm.fill()

        val topTearCutBase = (h * 0.14f).toInt().coerceAtLeast(4)
        val bottomTearCutBase = h - 1 - topTearCutBase
        val denom = (bottomTearCutBase - topTearCutBase + 1).coerceAtLeast(1)
        val edgeWidth = (h * 1.05f).toInt().coerceIn(48, 120)

        for (x in 0 until w) {
            for (y in topTearCutBase..bottomTearCutBase) {
                // Shadow alpha falls from 0.22 on the first strip row to about 0.14 on the last.
                val gShadow = (0.22f - ((y - topTearCutBase).toFloat() / denom) * 0.08f).coerceIn(0f, 1f)
                pm.drawPixel(x, y, Color.rgba8888(0f, 0f, 0f, gShadow))
            }
        }

        // Cuts slightly shallower than the paper does (maxTear is 20% of h within 10..24, saw up
        // to 7). Its random draws are separate from the paper's, so the two edges share only their
        // overall profile.
        fun tearCut(xEdge: Int): Int {
            val t = (xEdge.toFloat() / edgeWidth).coerceIn(0f, 1f)
            val maxTear = (h * 0.20f).toInt().coerceIn(10, 24)
            val base = (maxTear * (1f - t)).toInt()
            return base + (7f * t).toInt() + MathUtils.random(-2, 2)
        }

        val maxEdge = minOf(edgeWidth, w)
        for (x in 0 until maxEdge) {
            val cut = tearCut(x)
            val top = (topTearCutBase + cut).coerceAtMost(bottomTearCutBase)
            val bot = (bottomTearCutBase - cut).coerceAtLeast(topTearCutBase)
            for (y in topTearCutBase until top) pm.drawPixel(x, y, 0)
            for (y in bot + 1..bottomTearCutBase) pm.drawPixel(x, y, 0)
        }
        for (x in 0 until maxEdge) {
            val xx = w - 1 - x
            val cut = tearCut(x)
            val top = (topTearCutBase + cut).coerceAtMost(bottomTearCutBase)
            val bot = (bottomTearCutBase - cut).coerceAtLeast(topTearCutBase)
            for (y in topTearCutBase until top) pm.drawPixel(xx, y, 0)
            for (y in bot + 1..bottomTearCutBase) pm.drawPixel(xx, y, 0)
        }

        val tex = Texture(pm)
        register(tex)
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        pm.dispose()
        return TextureRegionDrawable(TextureRegion(tex))
    }

    private fun register(tex: Texture) {
        createdTextures.add(tex)
    }

    /**
     * Below either bound, selectorDrawable and selectorShadowDrawable switch to the compact
     * strips.
     */
    const val MIN_RIBBON_W = 48
    const val MIN_RIBBON_H = 32
}
