package com.belvofen.pzoresources.world

/**
 * Визуальная фильтрация зон (rect / circle).
 *
 * Гарантии:
 *  - Если круг лежит целиком внутри rect'а → круг поверх rect'а не рисуется (rect
 *    уже покрывает всё).
 *  - Зона целиком за пределами draw-margin от игрока → не рисуется.
 */
object SafeZoneVisuals {
    /**
     * World units; rects and circles whose nearest edge is farther than this from the player are
     * skipped.
     */
    const val DRAW_MARGIN = 1400f

    /** Прямоугольники, которые нужно нарисовать для текущей карты. */
    fun rectsToDraw(mapId: String): List<SafeZoneRects.Rect> {
        // All rects are returned unfiltered, unlike circles.
        return SafeZoneRects.rectsForMap(mapId)  // фильтрацию "внутри" не делаем
    }

    /** Круги, которые нужно нарисовать (после исключения перекрытых rect'ами и более крупными кругами). */
    fun circlesToDraw(mapId: String): List<RespawnSafeZones.Circle> {
        val rects = SafeZoneRects.rectsForMap(mapId)
        val raw = RespawnSafeZones.circlesForMap(mapId)
        // Сначала крупные круги, потом мелкие.
        val sorted = raw.sortedByDescending { it.radius }
        val out = ArrayList<RespawnSafeZones.Circle>(sorted.size)
        for (c in sorted) {
            // Скрываем круг, если он ПОЛНОСТЬЮ внутри любого rect (rect уже покрывает область).
            val coveredByRect = rects.any { it.fullyContainsCircle(c.cx, c.cy, c.radius) }
            if (coveredByRect) continue
            // Скрываем круг, если он ПОЛНОСТЬЮ внутри уже добавленного большого круга.
            val coveredByLarger = out.any { bigger -> circleContainsCircle(bigger, c) }
            if (coveredByLarger) continue
            out += c
        }
        return out
    }

    /** Рисовать ли rect: расстояние от игрока до него не больше [DRAW_MARGIN]. */
    fun shouldDrawRect(px: Float, py: Float, r: SafeZoneRects.Rect): Boolean =
        r.distanceTo(px, py) <= DRAW_MARGIN

    fun shouldDrawCircle(px: Float, py: Float, c: RespawnSafeZones.Circle): Boolean {
        // Distance to the circle edge is centre distance minus radius; e.g. player 2000 from a
        // centre with radius 700 gives 1300, which is drawn.
        val d = kotlin.math.hypot((px - c.cx).toDouble(), (py - c.cy).toDouble()).toFloat()
        return d - c.radius <= DRAW_MARGIN
    }

    private fun circleContainsCircle(outer: RespawnSafeZones.Circle, inner: RespawnSafeZones.Circle): Boolean {
        val d = kotlin.math.hypot(
            (outer.cx - inner.cx).toDouble(),
            (outer.cy - inner.cy).toDouble(),
        ).toFloat()
        // The 0.5 tolerance still counts near-equal circles as contained; two identical circles
        // keep only the first.
        return d + inner.radius <= outer.radius + 0.5f
    }
}
