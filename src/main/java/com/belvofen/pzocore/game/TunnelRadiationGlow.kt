/*
 * Draws drifting green glow particles over the camera view, and only while the current map id is
 * "tunnel". The world is split into columns CELL_W wide. Each column that is in view gets PER_CELL
 * particles whose base position, speed, phase and size come from rnd, seeded by column and
 * particle index, so a column looks the same each time it scrolls back in. Only the accumulated
 * time changes between frames, and it moves each particle along a sine/cosine path. One radial
 * texture is built lazily and reused for halo and core; dispose frees it and the next render
 * rebuilds it.
 */
package com.belvofen.pzocore.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Радиоактивное свечение в туннеле: мягкие пятна и «песчинки», детерминированный рандом по ячейкам.
 */
class TunnelRadiationGlow {

    private var glow: Texture? = null
    /**
     * Advances only inside render on the tunnel map, so the motion pauses while another map is
     * shown.
     */
    private var time = 0f

    companion object {
        private const val MAP_ID = "tunnel"
        private const val CELL_W = 240f
        private const val MARGIN = 80f
        private const val PER_CELL = 6

        // Полоса по Y, в которой размещаются частицы.
        private const val Y_MIN = 50f
        private const val Y_MAX = 600f
    }

    private fun ensureTexture(): Texture {
        glow?.let { return it }
        val size = 64
        val pm = Pixmap(size, size, Pixmap.Format.RGBA8888)
        val cx = (size - 1) / 2f
        val cy = (size - 1) / 2f
        for (py in 0 until size) {
            for (px in 0 until size) {
                val dx = px - cx
                val dy = py - cy
                val d = hypot(dx, dy) / cx
                // d is distance from the centre divided by the radius (31.5 for size 64), so alpha
                // falls off quadratically: d = 0.5 gives 0.25, and pixels outside the inscribed
                // circle get 0.
                val a = if (d >= 1f) 0f else (1f - d) * (1f - d)
                val core = if (d < 0.25f) 0.8f else 0.2f
                val r = core
                val g = 1f
                val b = core * 0.9f
                pm.setColor(r, g, b, a)
                pm.drawPixel(px, py)
            }
        }
        val t = Texture(pm)
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        pm.dispose()
        glow = t
        return t
    }

    fun render(batch: Batch, camera: OrthographicCamera, currentMapId: String) {
        if (currentMapId != MAP_ID) return
        val tex = ensureTexture()
        // Clamped to 0.1 s so a long frame stall cannot jump particles far along their paths.
        time += Gdx.graphics.deltaTime.coerceIn(0f, 0.1f)

        val left = camera.position.x - camera.viewportWidth * 0.5f - MARGIN
        val right = camera.position.x + camera.viewportWidth * 0.5f + MARGIN
        val bottom = camera.position.y - camera.viewportHeight * 0.5f - MARGIN
        val top = camera.position.y + camera.viewportHeight * 0.5f + MARGIN
        if (bottom > Y_MAX + MARGIN || top < Y_MIN - 80f) return

        // floor keeps negative coordinates in the correct column: x = -10 gives column -1, not 0.
        val fromCell = floor(left / CELL_W).toInt()
        val toCell = floor(right / CELL_W).toInt()
        // Copied because the setColor calls below change the batch color, and this copy is
        // restored at the end.
        val oldColor = batch.color.cpy()
        batch.setBlendFunction(770, 1) // аддитивное смешивание

        for (cx in fromCell..toCell) {
            for (i in 0 until PER_CELL) {
                val hash = cx * 31 + i
                val bx = cx * CELL_W + rnd(hash, 1) * CELL_W
                // Index 0 and 3 sit near the bottom (Y_MIN to Y_MIN+90), 1 and 4 near the top
                // (Y_MAX-90 to Y_MAX), and 2 and 5 spread over the whole band.
                val yBand = i % 3
                val by = when (yBand) {
                    0 -> (Y_MIN + rnd(hash, 2) * 90f)
                    1 -> (Y_MAX - rnd(hash, 2) * 90f)
                    else -> (Y_MIN + rnd(hash, 2) * (Y_MAX - Y_MIN))
                }

                val sp = 0.35f + rnd(hash, 3) * 0.6f
                val ph = rnd(hash, 4) * 6.2832f
                val moveX = sin(time * sp + ph) * (14f + rnd(hash, 5) * 22f)
                val moveY = cos(time * sp * 0.8f + ph * 1.7f) * (10f + rnd(hash, 6) * 18f)

                val x = bx + moveX
                val y = by + moveY
                if (x < left || x > right || y < bottom || y > top) continue

                // Oscillates between 0.1 and 1.0.
                val twinkle = 0.55f + sin(time * (0.9f + rnd(hash, 7) * 1.4f) + ph * 3f) * 0.45f
                val rNear = 4f + rnd(hash, 8) * 4f

                // мягкий ореол свечения
                batch.setColor(0.25f, 1f, 0.3f, 0.34f * twinkle)
                batch.draw(tex, x - rNear * 2.4f, y - rNear * 2.4f, rNear * 4.8f, rNear * 4.8f)

                // яркая мелкая вспышка
                batch.setColor(0.65f, 1f, 0.6f, (0.95f * twinkle).coerceAtLeast(0.25f))
                // The floor keeps the core visible when the halo dims: twinkle 0.1 gives 0.095,
                // raised to 0.25.
                batch.draw(tex, x - rNear * 0.6f, y - rNear * 0.6f, rNear * 1.2f, rNear * 1.2f)
            }
        }

        batch.setBlendFunction(770, 771)
        batch.color = oldColor
    }

    fun dispose() {
        glow?.dispose()
        glow = null
    }

    private fun rnd(a: Int, b: Int): Float {
        var h = a * 374761393 + b * 668265263
        h = h xor (h ushr 13)
        h *= 1274126177
        h = h xor (h ushr 16)
        // The low 24 bits are divided by their maximum, giving a value from 0 to 1 inclusive;
        // different b values give independent numbers for the same seed.
        return ((h and 0x00FFFFFF).toFloat() / 16777215f)
    }
}
