/*
 * Used as a per-object callback: for one static object, each AABB is shifted into world
 * coordinates by the object's position, and boxes overlapping the query area are appended to the
 * shared list as [x, y, width, height].
 */
package com.belvofen.pzocore.mapobjects.units

import com.belvofen.pzocore.mapobjects.StaticMapObject

/** Собирает AABB-прямоугольники статических объектов, попадающие в заданную область. */
internal class ShelterPathRectCollector(
    private val minX: Float,
    private val maxX: Float,
    private val minY: Float,
    private val maxY: Float,
    private val rects: ArrayList<FloatArray>,
) : (StaticMapObject) -> Unit {
    override fun invoke(mo: StaticMapObject) {
        val aabbs = mo.getAABB()
        for (r in aabbs) {
            val rx = mo.x + r.x
            val ry = mo.y + r.y
            // The test is inclusive, so touching edges count: rx = 10 with width 5 against minX =
            // 15 is kept.
            if (rx + r.width >= minX && rx <= maxX && ry + r.height >= minY && ry <= maxY) {
                rects.add(floatArrayOf(rx, ry, r.width, r.height))
            }
        }
    }
}
