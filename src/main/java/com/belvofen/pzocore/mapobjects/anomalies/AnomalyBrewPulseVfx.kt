package com.belvofen.pzocore.mapobjects.anomalies

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer

/**
 * Лаконичный визуальный пульс при варке.
 * На успехе: широкое синее кольцо.
 * На неудаче: красное кольцо.
 * Рисуется в мировых координатах. Без постоянного отпечатка — только короткая вспышка.
 */
internal class AnomalyBrewPulseVfx {
    /**
     * Zero means no active pulse; draw returns at once.
     */
    private var startMs = 0L
    private var success = false

    /**
     * Retriggering restarts the 900 ms pulse from the start, replacing any running one.
     */
    fun trigger(success: Boolean) {
        startMs = System.currentTimeMillis()
        this.success = success
    }

    fun draw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, x: Float, y: Float) {
        if (startMs == 0L) return
        val elapsed = System.currentTimeMillis() - startMs
        if (elapsed >= DURATION_MS) {
            startMs = 0L
            return
        }
        val t = (elapsed / DURATION_MS.toFloat()).coerceIn(0f, 1f)
        val cy = y + 6f // немного выше кастера: кольцо ложится на пол

        val color = if (success) COLOR_SUCCESS else COLOR_FAIL
        // С ходом времени пульс разрастается наружу и затухает по ease-out кривой.
        val eased = 1f - (1f - t) * (1f - t)
        // Kept at least 2 so the very first frame still shows a ring.
        val radius = (MAX_RADIUS * eased).coerceAtLeast(2f)
        val alpha = (1f - t) * 0.9f

        val spriteBatchActive = spriteBatch.isDrawing
        // ShapeRenderer cannot run inside an open SpriteBatch, so the batch is ended and later
        // reopened only if it was drawing.
        if (spriteBatchActive) spriteBatch.end()
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line)
        // A new Color is built so the shared constants are never altered by alpha.
        shapeRenderer.setColor(Color(color.r, color.g, color.b, alpha))
        // Плоский эллипс имитирует плоскость пола.
        val rx = radius
        val ry = radius * 0.5f
        shapeRenderer.ellipse(x - rx, cy - ry, rx * 2f, ry * 2f, 56)
        shapeRenderer.end()
        if (spriteBatchActive) spriteBatch.begin()
    }

    companion object {
        private const val DURATION_MS = 900L
        private const val MAX_RADIUS = 100f
        private val COLOR_SUCCESS = Color(0.32f, 0.56f, 0.95f, 1f) // синий
        private val COLOR_FAIL = Color(0.85f, 0.22f, 0.18f, 1f)    // красный
    }
}
