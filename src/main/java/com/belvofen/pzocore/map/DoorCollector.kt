/*
 * Collects door points from static map objects into a shared list. Each action zone whose inState
 * is root.inside adds one point: the entrance marker offset when both marker keys exist, otherwise
 * the zone's horizontal centre at its y edge.
 */
package com.belvofen.pzocore.map

import com.belvofen.pzocore.mapobjects.StaticMapObject

internal class DoorCollector(private val doors: MutableList<FloatArray>) : (StaticMapObject) -> Unit {
    override fun invoke(mo: StaticMapObject) {
        val obj = mo.obj ?: return
        for (z in obj.actionZones) {
            if (z.inState == "root.inside") {
                if (obj.data.has("entrance_marker_x") && obj.data.has("entrance_marker_y")) {
                    doors += floatArrayOf(
                        mo.x + obj.data.optDouble("entrance_marker_x").toFloat(),
                        mo.y + obj.data.optDouble("entrance_marker_y").toFloat(),
                    )
                } else
                    doors += floatArrayOf(mo.x + z.x + z.width / 2f, mo.y + z.y)
            }
        }
    }
}
