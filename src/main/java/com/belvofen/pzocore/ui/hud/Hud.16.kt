package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Hud {

    private inner class PlayerHudLeftTop(
        private val circleR: Float,
        private val ringThick: Float,
        private val arcSegs: Int,
        private val arcGapRad: Float,
    ) : Actor() {

        /** Скруглённый конец кольца: 8 штрихов, толщина спадает по косинусу. */
        private fun drawRoundCap(
            batch: Batch,
            arcSpan: Float,
            cx: Float,
            radiusX: Float,
            cy: Float,
            region: TextureRegion,
            degPerRad: Float,
            startAngle: Float,
            color: Color,
            direction: Float,
        ) {
            batch.color = color
            // The batch colour tints every following draw and stays set after this method returns.
            val capAngle = ringThick / circleR
            for (i in 0 until 8) {
                // Each of the 8 strokes sits at the centre of its slice. For example, i = 0 gives
                // t = 0.0625.
                val t = (i + 0.5f) / 8
                val angle = startAngle + direction * t * capAngle
                // Thickness falls with t scaled by arcSpan, not by capAngle. While t*arcSpan/2
                // stays below pi, cos only decreases, so once a stroke drops under 0.4 px every
                // later one would too, and the loop stops.
                val thick = ringThick * cos(t * arcSpan / 2f)
                if (thick < 0.4f) {
                    break
                }
                // The origin (0, thick/2) makes the stroke rotate about its left middle point. Its
                // width of 1.85 × thick lets neighbouring strokes overlap.
                batch.draw(
                    region,
                    cx + cos(angle) * radiusX,
                    cy + sin(angle) * circleR,
                    0f,
                    thick * 0.5f,
                    thick * 1.85f,
                    thick,
                    1f,
                    1f,
                    angle * degPerRad,
                )
            }
        }

        /**
         * Половина дуги кольца от вершины вниз. При [partial] рисуются только последние
         * сегменты, число которых пропорционально [fraction].
         */
        private fun drawArcHalf(
            batch: Batch,
            arcSpan: Float,
            cx: Float,
            radiusX: Float,
            cy: Float,
            region: TextureRegion,
            degPerRad: Float,
            partial: Boolean,
            fraction: Float,
            color: Color,
            leftSide: Boolean,
        ) {
            batch.color = color
            val direction = if (leftSide) 1f else -1f
            // The product is floored, so fraction 0.5 with 10 segments shows 5. Values outside
            // 0..1 are clamped.
            val visibleSegs = if (partial) (arcSegs * fraction.coerceIn(0f, 1f)).toInt() else arcSegs
            // Partial mode keeps the tail segments. With 10 segments and 5 visible, it draws 5..9.
            val firstSeg = if (partial) arcSegs - visibleSegs else 0
            for (seg in firstSeg until arcSegs) {
                val t = seg.toFloat() / arcSegs
                // arcGapRad is trimmed from both ends of the span, and direction mirrors the half
                // to the other side.
                val angle = arcSpan / 2f + (arcGapRad + t * (arcSpan - 2f * arcGapRad)) * direction
                val x = cx + cos(angle) * radiusX
                val y = cy + sin(angle) * circleR
                batch.draw(region, x, y, 0f, ringThick * 0.5f, ringThick * 1.85f, ringThick, 1f, 1f, angle * degPerRad)
            }
        }

        /** Заливка эллипса горизонтальными полосками высотой 1 px. */
        private fun drawInnerEllipse(
            batch: Batch,
            region: TextureRegion,
            cx: Float,
            cy: Float,
            radiusX: Float,
            radiusY: Float,
            color: Color,
        ) {
            batch.color = color
            // radiusY is truncated, so 10.6 gives rows -10..10.
            val rows = radiusY.toInt()
            for (row in -rows..rows) {
                val dy = row.toFloat()
                val v = dy / radiusY
                // The clamp keeps sqrt from getting a slightly negative value.
                val halfWidth = sqrt((1f - v * v).coerceAtLeast(0f)) * radiusX
                // Strips narrower than 0.35 px are skipped.
                if (halfWidth > 0.35f) {
                    batch.draw(region, cx - halfWidth, cy + dy, halfWidth * 2f, 1f)
                }
            }
        }

        /** Кольцо-индикатор из [segments] штрихов, заполненное на долю [fraction]. */
        private fun drawRadRing(
            batch: Batch,
            segments: Int,
            arcSpan: Float,
            cx: Float,
            radiusX: Float,
            cy: Float,
            radiusY: Float,
            region: TextureRegion,
            thick: Float,
            degPerRad: Float,
            fraction: Float,
            color: Color,
        ) {
            batch.color = color
            val segCount = segments.toFloat()
            // The count is floored, so a full ring needs fraction 1.
            val visibleSegs = (fraction.coerceIn(0f, 1f) * segCount).toInt()
            for (seg in 0 until visibleSegs) {
                // Each segment steps 2*arcSpan/segments from arcSpan/2.
                val angle = arcSpan / 2f - seg / segCount * (2f * arcSpan)
                batch.draw(
                    region,
                    cx + cos(angle) * radiusX,
                    cy + sin(angle) * radiusY,
                    0f,
                    thick * 0.5f,
                    thick * 1.85f,
                    thick,
                    1f,
                    1f,
                    angle * degPerRad,
                )
            }
        }

        private fun queueBuff(buffs: ArrayList<Texture>, texture: Texture?) {
            // Null textures are dropped, so the list holds only real textures.
            if (texture != null) {
                buffs.add(texture)
            }
        }
    }

    internal data class SceneRect(
        val x: Float,
        val y: Float,
        val w: Float,
        val h: Float,
    )

    private data class SlotRect(
        val x0: Float,
        val y0: Float,
        val x1: Float,
        val y1: Float,
    )
}
