/*
 * Turns object and map JSON into PzoObject and PzoMap values. Each public decode takes a path plus
 * a read callback that returns the parsed JSON, and the path's parent directory anchors every file
 * reference through resolve. Optional sections fall back to empty or default values. Missing
 * required keys make org.json throw, and unknown type names fail through error.
 */
package com.belvofen.pzoresources

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the JSON written for PzoObject and PzoMap. File paths inside a file are relative to that
 * file's directory and come back resolved against it, as PzoMap.encode writes them.
 */
object ResourceDecoder {

    /**
     * dir is null when path has no parent directory; resolve then keeps each referenced file path
     * only normalized, with no directory in front.
     */
    fun decodeObject(path: String, read: (String) -> JSONObject): PzoObject {
        val json = read(path)
        val dir = File(path).parentFile
        return PzoObject(
            file = path,
            name = json.getString("name"),
            width = json.getInt("width"),
            height = json.getInt("height"),
            aabb = json.optJSONArray("aabb").objects().mapTo(ArrayList()) {
                // A missing aabb or actionZones array becomes an empty list through objects(), but
                // every entry needs all of its keys.
                PzoObject.AABB(it.getInt("x"), it.getInt("y"), it.getInt("width"), it.getInt("height"))
            },
            actionZones = json.optJSONArray("actionZones").objects().mapTo(ArrayList()) {
                PzoObject.ActionZone(
                    it.getInt("x"), it.getInt("y"), it.getInt("width"), it.getInt("height"),
                    it.getString("inState"), it.getString("outState")
                )
            },
            media = HashMap<String, PzoObject.Media>().apply {
                val media = json.optJSONObject("media") ?: JSONObject()
                // Media ids come from the keys of the media object, and each media file is
                // resolved against dir; states keep their media references as plain ids.
                media.keySet().forEach { put(it, decodeMedia(it, media.getJSONObject(it), dir)) }
            },
            states = HashMap<String, List<PzoObject.State>>().apply {
                val states = json.optJSONObject("states") ?: JSONObject()
                states.keySet().forEach { put(it, states.getJSONArray(it).objects().map(::decodeState)) }
            },
            side = when (val side = json.getString("side")) {
                // The side string must exactly equal the string form of Side.Client or
                // Side.Server; any other value stops decoding with the path in the error.
                PzoObject.Side.Client.toString() -> PzoObject.Side.Client
                PzoObject.Side.Server.toString() -> PzoObject.Side.Server
                else -> error("Unknown side $side in $path")
            },
            data = json.optJSONObject("data") ?: JSONObject(),
        )
    }

    /**
     * Tiles fill a map keyed by Cell, so a repeated x, y keeps the last id read; only the texture
     * path is resolved against dir, and each object's obj string is kept as written.
     */
    fun decodeMap(path: String, read: (String) -> JSONObject): PzoMap {
        val json = read(path)
        val dir = File(path).parentFile
        val tileMap = json.getJSONObject("tileMap")
        val texture = tileMap.getJSONObject("texture")
        val tiles = HashMap<PzoMap.Cell, Int>()
        tileMap.getJSONArray("tileMap").objects().forEach {
            tiles[PzoMap.Cell(it.getInt("x"), it.getInt("y"))] = it.getInt("id")
        }
        // Ids are not stored; objects are numbered from 1 in file order.
        val objects = json.getJSONArray("objects").objects().mapIndexedTo(ArrayList()) { i, it ->
            PzoMap.MapObject(
                id = i + 1,
                obj = it.getString("obj"),
                customData = it.optJSONObject("data") ?: JSONObject(),
                x = it.getInt("x"),
                y = it.getInt("y"),
            )
        }
        // bounds stays null when the file has no bounds object; when that object is present, all
        // four limits are required.
        val bounds = json.optJSONObject("bounds")?.let {
            PzoMap.WorldBounds(it.getInt("minX"), it.getInt("minY"), it.getInt("maxX"), it.getInt("maxY"))
        }
        return PzoMap(
            file = path,
            tileMap = PzoMap.TileMap(
                tileTexture = resolve(dir, texture.getString("path")),
                columns = texture.getInt("columns"),
                rows = texture.getInt("rows"),
                tileMap = tiles,
            ),
            objects = objects,
            worldBounds = bounds,
        )
    }

    /**
     * columns and rows are required only for animations, and a frame array that is absent stays
     * null rather than becoming empty.
     */
    private fun decodeMedia(id: String, json: JSONObject, dir: File?): PzoObject.Media {
        val file = resolve(dir, json.getString("file"))
        return when (val type = json.getString("type")) {
            "texture" -> PzoObject.Media.Texture(id, file, decodeDrawType(json))
            "animation" -> PzoObject.Media.Animation(
                id,
                file,
                json.getInt("columns"),
                json.getInt("rows"),
                decodeDrawType(json),
                json.optJSONArray("frameWidths")?.ints(),
                json.optJSONArray("frameHeights")?.ints(),
                json.optJSONArray("frameOffsets")?.ints(),
            )
            "sound" -> PzoObject.Media.Sound(id, file)
            else -> error("Unknown media type $type of $id")
        }
    }

    /**
     * Texture and animation states are visible at z 0 unless set otherwise, and animations loop
     * unless told not to; sound states loop only when loop is true.
     */
    private fun decodeState(json: JSONObject): PzoObject.State =
        when (val type = json.getString("type")) {
            "texture" -> PzoObject.State.Texture(
                media = json.getString("media"),
                position = decodePosition(json),
                padding = decodePadding(json),
                isVisible = json.optBoolean("isVisible", true),
                zIndex = json.optInt("zIndex", 0),
            )
            "animation" -> PzoObject.State.Animation(
                media = json.getString("media"),
                frames = json.getJSONArray("frames").ints().toList(),
                speed = json.getDouble("speed").toFloat(),
                position = decodePosition(json),
                padding = decodePadding(json),
                zIndex = json.optInt("zIndex", 0),
                isVisible = json.optBoolean("isVisible", true),
                loop = json.optBoolean("loop", true),
            )
            "sound" -> PzoObject.State.Sound(json.getString("id"), json.getString("sound"), json.optBoolean("loop", false))
            else -> error("Unknown state type $type")
        }

    /**
     * A missing drawType counts as diffuse; only diffuse and light are accepted.
     */
    private fun decodeDrawType(json: JSONObject): PzoObject.DrawType =
        when (val drawType = json.optString("drawType", "diffuse")) {
            "diffuse" -> PzoObject.DrawType.Diffuse
            "light" -> PzoObject.DrawType.Light
            else -> error("Unknown drawType $drawType")
        }

    /**
     * A missing position becomes 0, 0, and padding below follows the same rule; a present object
     * needs both x and y.
     */
    private fun decodePosition(json: JSONObject): PzoObject.Position =
        json.optJSONObject("position")?.let { PzoObject.Position(it.getInt("x"), it.getInt("y")) } ?: PzoObject.Position(0, 0)

    private fun decodePadding(json: JSONObject): PzoObject.Padding =
        json.optJSONObject("padding")?.let { PzoObject.Padding(it.getInt("x"), it.getInt("y")) } ?: PzoObject.Padding(0, 0)

    /**
     * Joins relative to dir, drops . and .. segments and uses / separators; e.g. dir objects/tree
     * with ../shared/leaf.png gives objects/shared/leaf.png.
     */
    private fun resolve(dir: File?, relative: String): String = File(dir, relative).normalize().invariantSeparatorsPath

    /**
     * Treats a null array as empty, so optional arrays need no null checks; each element must be
     * an object.
     */
    private fun JSONArray?.objects(): List<JSONObject> =
        if (this == null) emptyList() else List(length()) { getJSONObject(it) }

    /**
     * getInt throws on any entry that cannot be read as an int.
     */
    private fun JSONArray.ints(): IntArray = IntArray(length()) { getInt(it) }
}
