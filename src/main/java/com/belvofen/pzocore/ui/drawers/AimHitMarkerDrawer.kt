/*
 * Draws a fading diagonal cross at a point, whose size and opacity depend on age/maxAge. Call it
 * every frame with a growing age, inside a batch that has begun; it restores the batch colour.
 */
package com.belvofen.pzocore.ui.drawers

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion

/** Хит-маркер: косой крест — чёрная обводка, поверх неё красная линия. */
class AimHitMarkerDrawer {

    private val pixelRegion: TextureRegion by lazy {
        val pix = Pixmap(1, 1, Pixmap.Format.RGBA8888).apply { setColor(1f, 1f, 1f, 1f); fill() }
        TextureRegion(Texture(pix)).also { pix.dispose() }
    }

    fun draw(batch: Batch, x: Float, y: Float, age: Float, maxAge: Float) {
        if (!batch.isDrawing || maxAge <= 0f) return
        // The marker eases in over the first 22% of its life and fades linearly from 12% to the
        // end; at u = 0.5, fadeOut ≈ 0.57.
        val u = (age / maxAge).coerceIn(0f, 1f)
        val fadeIn = (u / 0.22f).coerceIn(0f, 1f)
        val easeIn = 1f - (1f - fadeIn) * (1f - fadeIn)
        val fadeOut = 1f - ((u - 0.12f) / 0.88f).coerceIn(0f, 1f)
        val lineAlpha = (easeIn * fadeOut).coerceIn(0f, 1f)
        // Nearly invisible frames are skipped, including u = 1, where fadeOut is 0.
        if (lineAlpha < 0.03f) return

        val prev = batch.color.cpy()
        // The size goes from 11.44px at u = 0 to about 18px at u = 0.22.
        var fan = (26f + 16f * easeIn) * (1f - 0.12f * u)
        fan *= 0.44f

        // Draws two strips centred on (x, y) at angle and angle + 90, which makes an X when the
        // angle is 45.
        fun stroke(len: Float, angle: Float, cr: Float, cg: Float, cb: Float, ca: Float, thick: Float) {
            batch.setColor(cr, cg, cb, ca * lineAlpha)
            batch.draw(pixelRegion, x - thick / 2f, y - len / 2f, thick / 2f, len / 2f, thick, len, 1f, 1f, angle)
            batch.draw(pixelRegion, x - thick / 2f, y - len / 2f, thick / 2f, len / 2f, thick, len, 1f, 1f, angle + 90f)
        }

        val blackW = 4.2f
        val redW = 2.4f
        stroke(fan, 45f, 0f, 0f, 0f, 0.88f, blackW)
        stroke(fan, 45f, 0.92f, 0.18f, 0.14f, 1f, redW)

        batch.setColor(prev)
    }
}
