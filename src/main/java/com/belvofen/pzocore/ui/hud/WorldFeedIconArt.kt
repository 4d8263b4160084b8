/*
 * Builds 64×64 event-feed icons in code and caches them. drawable looks up the cache by icon code.
 * On a miss, render clears a Pixmap and dispatches to one painter, which combines Pixmap fills
 * with thickLine and strokeCircle. The result is uploaded into a linearly filtered Texture, the
 * Pixmap is freed and the wrapped drawable is stored, so each code is painted once. Any code not
 * matched in render, including CODE_DEATH_GENERIC, gets the skull. Painter coordinates use
 * Pixmap's top-left origin, with y growing downward.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Процедурные иконки для журнала событий (без внешних спрайтов).
 */
internal object WorldFeedIconArt {
    /**
     * Codes must stay distinct, because render matches them in a when and the cache is keyed by
     * them.
     */
    const val CODE_WAR = 1
    const val CODE_PEACE = 2
    const val CODE_MAIL = 16
    const val CODE_STASH = 20
    const val CODE_DEATH_STALKER = 10
    const val CODE_DEATH_BANDIT = 11
    const val CODE_DEATH_MUTANT = 12
    const val CODE_DEATH_ANOMALY = 13
    const val CODE_DEATH_EMISSION = 14
    /** Прочие причины смерти. */
    const val CODE_DEATH_GENERIC = 15

    /**
     * Edge length of every icon in pixels; painters assume this size, with (32, 32) as the centre.
     */
    private const val S = 64
    /**
     * Nothing here removes entries, so each texture lives as long as this object; Texture creation
     * needs the GL context, so drawable must run on the thread that owns it.
     */
    private val cache = HashMap<Int, TextureRegionDrawable>()

    fun drawable(iconCode: Int): TextureRegionDrawable {
        // A hit returns the same instance, so all callers asking for one code share a single
        // texture.
        cache[iconCode]?.let { return it }
        val pm = render(iconCode)
        val tex = Texture(pm)
        pm.dispose()
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        val drawable = TextureRegionDrawable(TextureRegion(tex))
        cache[iconCode] = drawable
        return drawable
    }

    private fun render(code: Int): Pixmap {
        val pm = Pixmap(S, S, Pixmap.Format.RGBA8888)
        pm.setBlending(Pixmap.Blending.SourceOver)
        // Clearing to fully transparent keeps pixels outside the painted shapes see-through.
        pm.setColor(0f, 0f, 0f, 0f)
        pm.fill()
        when (code) {
            CODE_WAR -> drawWar(pm)
            CODE_PEACE -> drawPeace(pm)
            CODE_MAIL -> drawMail(pm)
            CODE_STASH -> drawStash(pm)
            CODE_DEATH_STALKER -> drawCrosshair(pm)
            CODE_DEATH_BANDIT -> drawBanditMask(pm)
            CODE_DEATH_MUTANT -> drawClaws(pm)
            CODE_DEATH_ANOMALY -> drawAnomaly(pm)
            CODE_DEATH_EMISSION -> drawEmission(pm)
            else -> drawSkull(pm)
        }
        return pm
    }

    /**
     * Walks the segment in samples and, at each one, stamps pixels along the unit normal (-dy,
     * dx). Sample count is twice the length, at least 10; e.g. (12,12)-(52,52) is about 56.6 long,
     * giving 113 steps. roundToInt rounds halves upward, so halfW 3.5 covers offsets -3..4 and 2.2
     * covers -2..2.
     */
    private fun thickLine(pm: Pixmap, x0: Float, y0: Float, x1: Float, y1: Float, halfW: Float, c: Color) {
        val dx = x1 - x0
        val dy = y1 - y0
        val steps = (hypot(dx.toDouble(), dy.toDouble()) * 2).roundToInt().coerceAtLeast(10)
        pm.setColor(c)
        for (i in 0..steps) {
            val t = i.toFloat() / steps
            val px = x0 + dx * t
            val py = y0 + dy * t
            val nx = -dy
            val ny = dx
            // The floor keeps a zero-length segment from dividing by zero; the normal is then zero
            // and every offset lands on the same pixel.
            val len = hypot(nx.toDouble(), ny.toDouble()).toFloat().coerceAtLeast(1e-3f)
            val ox = nx / len
            val oy = ny / len
            for (w in (-halfW).roundToInt()..halfW.roundToInt()) {
                pm.drawPixel((px + ox * w).roundToInt(), (py + oy * w).roundToInt())
            }
        }
    }

    /**
     * Plots one pixel every 2 degrees, 180 samples around the ring.
     */
    private fun strokeCircle(pm: Pixmap, cx: Int, cy: Int, radius: Int, c: Color) {
        pm.setColor(c)
        var angle = 0
        while (angle < 360) {
            val rad = Math.toRadians(angle.toDouble()).toFloat()
            val x = cx + (cos(rad) * radius).roundToInt()
            val y = cy + (sin(rad) * radius).roundToInt()
            pm.drawPixel(x, y)
            angle += 2
        }
    }

    private fun drawWar(pm: Pixmap) {
        val c = Color(0.95f, 0.38f, 0.18f, 1f)
        thickLine(pm, 12f, 12f, 52f, 52f, 3.5f, c)
        thickLine(pm, 52f, 12f, 12f, 52f, 3.5f, c)
        pm.setColor(0.55f, 0.10f, 0.06f, 1f)
        // Filled after the lines so the dark dot covers their crossing.
        pm.fillCircle(32, 32, 5)
    }

    private fun drawMail(pm: Pixmap) {
        val paper = Color(0.70f, 0.66f, 0.56f, 1f)
        val edge = Color(0.48f, 0.55f, 0.40f, 1f)
        pm.setColor(paper)
        pm.fillRectangle(14, 18, 36, 38)
        pm.setColor(edge)
        // The two diagonals meet at (32, 34) as the flap; the third line traces the rectangle's
        // top edge at y 18.
        thickLine(pm, 14f, 18f, 32f, 34f, 2.2f, edge)
        thickLine(pm, 50f, 18f, 32f, 34f, 2.2f, edge)
        thickLine(pm, 14f, 18f, 50f, 18f, 2f, edge)
        pm.setColor(0.42f, 0.48f, 0.36f, 1f)
        pm.fillRectangle(20, 26, 24, 3)
    }

    private fun drawPeace(pm: Pixmap) {
        val bg = Color(0.28f, 0.72f, 0.52f, 1f)
        val lines = Color(0.06f, 0.14f, 0.12f, 0.92f)
        val knob = Color(0.88f, 0.94f, 0.9f, 1f)
        pm.setColor(bg)
        pm.fillCircle(32, 32, 22)
        pm.setColor(lines)
        // A dark disc of radius 14 over the radius-22 disc leaves a bright ring 8 pixels wide.
        pm.fillCircle(32, 32, 14)
        pm.setColor(knob)
        thickLine(pm, 32f, 22f, 24f, 40f, 2.2f, knob)
        thickLine(pm, 32f, 22f, 40f, 40f, 2.2f, knob)
        pm.setColor(0.45f, 0.85f, 0.6f, 1f)
        // Painted last so this dot covers the shared start (32, 22) of both strokes.
        pm.fillCircle(32, 18, 5)
    }

    private fun drawCrosshair(pm: Pixmap) {
        val c = Color(0.92f, 0.22f, 0.20f, 1f)
        strokeCircle(pm, 32, 32, 17, c)
        // A second ring one pixel inside makes the outline about two pixels thick.
        strokeCircle(pm, 32, 32, 16, c)
        thickLine(pm, 32f, 16f, 32f, 48f, 2f, c)
        thickLine(pm, 16f, 32f, 48f, 32f, 2f, c)
        pm.setColor(0.95f, 0.88f, 0.78f, 0.4f)
        // With SourceOver blending, alpha 0.4 tints the crossing instead of hiding it.
        pm.fillCircle(32, 32, 3)
    }

    private fun drawBanditMask(pm: Pixmap) {
        val leather = Color(0.45f, 0.30f, 0.20f, 1f)
        pm.setColor(leather)
        pm.fillRectangle(14, 22, 36, 22)
        pm.setColor(0.05f, 0.04f, 0.04f, 1f)
        pm.fillRectangle(18, 28, 8, 6)
        pm.fillRectangle(38, 28, 8, 6)
        pm.setColor(0.50f, 0.32f, 0.20f, 1f)
        // The strip runs along y 44, just below the mask's last row at y 43.
        thickLine(pm, 20f, 44f, 44f, 44f, 1.5f, leather)
    }

    private fun drawClaws(pm: Pixmap) {
        val c = Color(0.78f, 0.92f, 0.42f, 1f)
        val dark = Color(0.52f, 0.72f, 0.28f, 1f)
        thickLine(pm, 48f, 10f, 16f, 54f, 3f, c)
        thickLine(pm, 52f, 20f, 20f, 56f, 2.5f, dark)
        thickLine(pm, 44f, 8f, 12f, 48f, 2.5f, Color(0.88f, 0.96f, 0.55f, 1f))
    }

    private fun drawAnomaly(pm: Pixmap) {
        pm.setColor(Color(0.28f, 0.88f, 0.98f, 0.95f))
        for (y in 14..52) {
            // Integer spread grows from 0 at y 14 to 20 at y 52, giving a triangle that widens
            // downward; e.g. y 33 gives 19*20/38 = 10, so x runs 22..42.
            val spread = (y - 14) * 20 / 38
            val xa = 32 - spread
            val xb = 32 + spread
            for (x in xa..xb) {
                pm.drawPixel(x, y)
            }
        }
        pm.setColor(0.98f, 0.92f, 0.25f, 1f)
        pm.fillCircle(32, 36, 5)
    }

    private fun drawEmission(pm: Pixmap) {
        val warm = Color(1f, 0.62f, 0.12f, 1f)
        val hot = Color(1f, 0.90f, 0.40f, 0.85f)
        var angle = 0
        while (angle < 360) {
            val rad = Math.toRadians(angle.toDouble()).toFloat()
            val len = 27f
            val x1 = 32f + cos(rad) * len
            val y1 = 32f + sin(rad) * len
            // Spokes every 24 degrees give 15 rays; the 8 at multiples of 48 are warm, the other 7
            // hot.
            val c = if (angle % 48 == 0) warm else hot
            thickLine(pm, 32f, 32f, x1, y1, 2f, c)
            angle += 24
        }
        pm.setColor(1f, 0.95f, 0.72f, 0.45f)
        pm.fillCircle(32, 32, 6)
    }

    private fun drawStash(pm: Pixmap) {
        val topFront = Color(0.88f, 0.58f, 0.10f, 1f)
        val topHi = Color(1f, 0.80f, 0.32f, 1f)
        val dark = Color(0.42f, 0.22f, 0.04f, 1f)
        val metal = Color(0.75f, 0.70f, 0.55f, 1f)
        // Corpus
        pm.setColor(topFront)
        // Border strips below are 2 pixels wide and painted over these fills, so they must come
        // after them.
        pm.fillRectangle(10, 12, 44, 26)
        pm.setColor(topHi)
        pm.fillRectangle(8, 36, 48, 12)
        pm.setColor(dark)
        pm.fillRectangle(8, 47, 48, 2)
        pm.fillRectangle(8, 36, 2, 12)
        pm.fillRectangle(54, 36, 2, 12)
        pm.fillRectangle(10, 12, 44, 2)
        pm.fillRectangle(10, 12, 2, 26)
        pm.fillRectangle(52, 12, 2, 26)
        // Steel band
        pm.setColor(metal)
        // Drawn after the border, so the band covers the side strips across y 24..27.
        pm.fillRectangle(10, 24, 44, 4)
        // Padlock
        pm.setColor(metal)
        // The lock body (y 32..38) straddles the seam at y 36, where the lighter band starts.
        pm.fillRectangle(28, 32, 8, 7)
        pm.setColor(dark)
        pm.fillRectangle(30, 34, 4, 4)
        pm.setColor(metal)
        // Fill order matters: each shape overwrites the last, leaving a metal ring around a dark
        // centre.
        pm.fillCircle(32, 34, 3)
        pm.setColor(dark)
        pm.fillCircle(32, 34, 1)
    }

    private fun drawSkull(pm: Pixmap) {
        val bone = Color(0.82f, 0.80f, 0.76f, 1f)
        pm.setColor(bone)
        pm.fillCircle(32, 30, 16)
        pm.setColor(0.07f, 0.06f, 0.06f, 1f)
        pm.fillCircle(26, 28, 4)
        pm.fillCircle(38, 28, 4)
        pm.setColor(0.10f, 0.09f, 0.09f, 1f)
        pm.fillRectangle(24, 36, 16, 8)
        // Teeth use 65% of the bone colour; five pixels at x 27..35, step 2, sit in the dark mouth
        // rectangle (x 24..39, y 36..43).
        pm.setColor(bone.r * 0.65f, bone.g * 0.65f, bone.b * 0.65f, 1f)
        for (i in 0..4) {
            pm.drawPixel(27 + i * 2, 40)
        }
    }
}
