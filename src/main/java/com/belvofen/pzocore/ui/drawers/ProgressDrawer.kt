/*
 * Draws a 60×4 progress bar with its own Filled begin/end, so the ShapeRenderer must not already
 * be inside a batch when this is called. The bar has a black border, a dark-gray track and a white
 * fill.
 */
package com.belvofen.pzocore.ui.drawers

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer

class ProgressDrawer() {
    /**
     * Рисует полосу прогресса шириной 60px по центру [x]; [value01] ограничивается диапазоном 0..1.
     */
    fun draw(shapeRenderer: ShapeRenderer, x: Float, y: Float, value01: Float) {
        val p = value01.coerceIn(0f, 1f)
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        // Фон
        shapeRenderer.color = Color.BLACK
        shapeRenderer.rect(x - 30f, y, 60f, 4f)
        shapeRenderer.color = Color.DARK_GRAY
        shapeRenderer.rect(x - 29f, y + 1f, 58f, 2f)
        shapeRenderer.color = Color.WHITE
        // The fill grows from the track's left edge; for example, 0.5 fills 29 of the 58px.
        shapeRenderer.rect(x - 29f, y + 1f, 58f * p, 2f)
        shapeRenderer.end()
    }
}
