/*
 * Fires enter and leave callbacks when other objects move into or out of rectangles attached to
 * watched map objects. Each rectangle is placed relative to its owner's position. addListener
 * registers rectangles per watched object, and each process call compares every watched object
 * against the non-static objects in the shared remoteMapObjects map. A callback fires only on a
 * change, because each listener's inside set remembers which objects are already counted. release
 * drops all registrations.
 */
package com.belvofen.pzocore.processors

import com.badlogic.gdx.math.Rectangle
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.mapobjects.StaticMapObject

class LocalObjectDistanceProcessor(private val remoteMapObjects: Map<Int, MapObject>) {
    /**
     * Maps each watched object to its listeners, which are checked in the order they were added.
     */
    private val rectRules = HashMap<MapObject, ArrayList<Listener>>()

    fun addListener(mapObject: MapObject, listener: Listener) {
        rectRules.getOrPut(mapObject) {
            arrayListOf()
        }.let {
            // Listener is a data class, so an equal copy with the same rectangle and the same two
            // lambda instances counts as a duplicate and is not added.
            if (!it.contains(listener)) it.add(listener)
        }
    }

    fun release() {
        rectRules.keys.forEach { rectRules[it]?.clear() }
        rectRules.clear()
    }

    fun process() {
        rectRules.keys.forEach { mapObject ->
            remoteMapObjects.values.forEach { anotherObject ->
                if (mapObject == anotherObject) return@forEach
                if (anotherObject is StaticMapObject) return@forEach
                rectRules[mapObject]?.forEach { rule ->
                    val rx = mapObject.x + rule.rectangle.x
                    val ry = mapObject.y + rule.rectangle.y
                    // Only the other object's x/y point is tested, and the comparisons are strict,
                    // so a point on an edge is outside. For example, with rx=10 and width=5, x=15
                    // is outside.
                    if (rx < anotherObject.x && rx + rule.rectangle.width > anotherObject.x &&
                        ry < anotherObject.y && ry + rule.rectangle.height > anotherObject.y
                    ) {
                        if (!rule.inside.contains(anotherObject)) {
                            rule.inside.add(anotherObject)
                            rule.onInside()
                        }
                    } else if (rule.inside.contains(anotherObject)) {
                        rule.inside.remove(anotherObject)
                        rule.onOutside()
                    }
                }
            }
        }
    }

    data class Listener(val rectangle: Rectangle, val onInside: () -> Unit, val onOutside: () -> Unit) {
        /**
         * Declared in the body, so it is left out of the data-class equals and hashCode, and each
         * listener instance keeps its own set.
         */
        val inside = HashSet<MapObject>()
    }

}
