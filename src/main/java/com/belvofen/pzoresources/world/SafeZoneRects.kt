/*
 * Returns the fixed, axis-aligned safe-zone rectangles for a map id and tests points against them.
 * Only the map ids listed in rectsForMap have zones; any other id gets an empty list, so every
 * point on such a map counts as outside. The map-level contains builds the list again on every
 * call and reports a hit if any rectangle holds the point.
 */
package com.belvofen.pzoresources.world

import kotlin.math.sqrt

object SafeZoneRects {

    /**
     * x and y are the rectangle's minimum corner, and w and h extend it in the positive direction.
     * contains uses closed ranges, so a point lying exactly on x + w or y + h still counts as
     * inside.
     */
    data class Rect(val x: Float, val y: Float, val w: Float, val h: Float) {
        fun contains(px: Float, py: Float): Boolean =
            px in x..(x + w) && py in y..(y + h)

        /**
         * Расстояние от точки до ближайшей точки прямоугольника. Используется в
         * рендере, чтобы решить — рисовать ли этот прямоугольник в текущей
         * видимой области. Если точка внутри зоны, расстояние = 0.
         */
        fun distanceTo(px: Float, py: Float): Float {
            // Clamping the point into the rectangle gives the rectangle's nearest point. For
            // example, with Rect(0, 0, 10, 10) and point (13, 14), the point clamps to (10, 10),
            // so dx = 3, dy = 4, and the distance is 5.
            val cx = px.coerceIn(x, x + w)
            val cy = py.coerceIn(y, y + h)
            val dx = px - cx
            val dy = py - cy
            return sqrt(dx * dx + dy * dy)
        }

        /**
         * Полностью ли круг внутри прямоугольника.
         */
        fun fullyContainsCircle(cx: Float, cy: Float, r: Float): Boolean =
            cx - r >= x && cx + r <= x + w && cy - r >= y && cy + r <= y + h
    }

    fun rectsForMap(mapId: String): List<Rect> = when (mapId) {
        "map-battle-3" -> listOf(
            Rect(881f, 2638f, 2100f, 849f),
        )

        "map" -> listOf(
            Rect(7400f, 6700f, 1200f, 1300f),
            Rect(4300f, 1300f, 600f, 400f),
            Rect(14500f, 11000f, 600f, 600f),
        )

        "map-start" -> listOf(
            Rect(457f, 465f, 3193f, 1965f),
        )

        "arena" -> listOf(
            Rect(40f, 380f, 280f, 200f),
            Rect(1050f, 380f, 280f, 200f),
            Rect(40f, 0f, 1300f, 125f),
        )

        "map-svalka" -> listOf(
            Rect(4615f, 0f, 466f, 390f),
            Rect(2150f, 4500f, 550f, 400f),
        )

        "predbar" -> listOf(Rect(0f, 0f, 3840f, 3840f))

        "bar" -> listOf(Rect(0f, 0f, 701f, 802f))

        "angar" -> listOf(Rect(0f, 0f, 610f, 283f))

        "tunnel" -> listOf(Rect(0f, 0f, 450f, 620f))

        else -> emptyList()
    }

    fun contains(mapId: String, px: Float, py: Float): Boolean =
        rectsForMap(mapId).any { it.contains(px, py) }
}
