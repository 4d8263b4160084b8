/*
 * Holds a map made of a tile grid keyed by cell, a list of placed objects and optional world
 * bounds, tied to the path of its file. encode turns it into a JSON string. The texture path is
 * stored relative to the map file's folder, tiles become x/y/id entries, objects keep their
 * position, type and any custom data, and bounds are written only when set. newId gives a fresh
 * object id.
 */
package com.belvofen.pzoresources

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

data class PzoMap(
    val file: String,
    val tileMap: TileMap,
    val objects: ArrayList<MapObject>,
    val worldBounds: WorldBounds? = null,
) {

    // One above the highest id currently in use
    val newId: Int
        get() {
            // Starting at 0 means an empty list yields 1 and negative ids are ignored; for
            // example, ids 3, 7 and 5 give 8.
            var maxId = 0
            this.objects.forEach {
                if (maxId < it.id) {
                    maxId = it.id
                }
            }
            return ++maxId
        }

    fun encode(): String {
        val p = File(file).parentFile
        val mapElement = JSONObject()
        run {
            val tileMapElement = JSONObject()
            run {
                val textureElement = JSONObject()
                // Texture path is stored relative to the map file's directory
                textureElement.put("path", p.toURI().relativize(File(tileMap.tileTexture).toURI()).path)
                textureElement.put("columns", tileMap.columns)
                textureElement.put("rows", tileMap.rows)
                tileMapElement.put("texture", textureElement)
            }
            run {
                val tiles = JSONArray()
                // HashMap iteration order is unspecified, so tiles may be written in any order;
                // each cell appears once because cells are map keys.
                tileMap.tileMap.forEach {
                    val cell = it.key
                    val id = it.value
                    val cellElement = JSONObject().apply {
                        put("x", cell.x)
                        put("y", cell.y)
                        put("id", id)
                    }
                    tiles.put(cellElement)
                }
                tileMapElement.put("tileMap", tiles)
            }
            mapElement.put("tileMap", tileMapElement)
        }
        run {
            val objectsElement = JSONArray()
            this.objects.forEach {
                val mapObject = JSONObject().apply {
                    put("x", it.x)
                    put("y", it.y)
                    put("obj", it.obj)
                    // An object whose customData is empty gets no data key at all, rather than an
                    // empty object.
                    if (!it.customData.isEmpty) {
                        put("data", it.customData)
                    }
                }
                objectsElement.put(mapObject)
            }
            mapElement.put("objects", objectsElement)
        }
        if (worldBounds != null) {
            val wb = JSONObject()
                .put("minX", worldBounds.minX)
                .put("minY", worldBounds.minY)
                .put("maxX", worldBounds.maxX)
                .put("maxY", worldBounds.maxY)
            mapElement.put("bounds", wb)
        }
        return mapElement.toString()
    }

    /**
     * Position and customData are vars so an object can be moved or edited in place, while id and
     * obj stay fixed.
     */
    data class MapObject(
        val id: Int,
        val obj: String,
        var customData: JSONObject,
        var x: Int,
        var y: Int
    )

    data class TileMap(
        val tileTexture: String,
        val columns: Int,
        val rows: Int,
        val tileMap: HashMap<Cell, Int>,
    )

    data class WorldBounds(
        val minX: Int,
        val minY: Int,
        val maxX: Int,
        val maxY: Int,
    )

    /**
     * Data class equality and hashing let Cell serve as a tileMap key, so equal x and y mean the
     * same tile.
     */
    data class Cell(
        val x: Int,
        val y: Int,
    )

}
