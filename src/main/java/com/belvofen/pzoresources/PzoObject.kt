/*
 * A mutable model of a PZO resource holds collision boxes, action zones, named media, lists of
 * states grouped by key, a client or server side and an extra JSON object. encode() turns only the
 * boxes into JSON text. copy() builds a deep copy: every box, zone, media item, state, position,
 * padding and frame array is rebuilt, and the JSON data is re-parsed, so changing the copy's var
 * fields leaves the original alone. The Side and DrawType singletons stay shared between copies.
 */
package com.belvofen.pzoresources

import org.json.JSONArray
import org.json.JSONObject

/**
 * Represents the PZO file
 */
class PzoObject(
    val file: String,
    val name: String,
    val width: Int,
    val height: Int,
    val aabb: ArrayList<AABB>,
    val actionZones: ArrayList<ActionZone>,
    val media: HashMap<String, Media>,
    val states: HashMap<String, List<State>>,
    val side: Side,
    val data: JSONObject = JSONObject(),
) {

    // Only the AABB list is written out.
    fun encode(): String {
        val json = JSONObject()

        // Each box becomes an object with keys x, y, height and width, so AABB(1, 2, 3, 4) gives
        // {"x":1,"y":2,"height":4,"width":3}; an empty list still writes "aabb" as [].
        val aabb = JSONArray()
        for (area in this.aabb) {
            val item = JSONObject()
            item.put("x", area.x)
            item.put("y", area.y)
            item.put("height", area.height)
            item.put("width", area.width)
            aabb.put(item)
        }
        json.put("aabb", aabb)

        return json.toString()
    }

    /**
     * Strings are immutable and side is a singleton, so those are passed through as they are,
     * while every mutable or nested value below is rebuilt.
     */
    fun copy() = PzoObject(
        file = file,
        name = name,
        width = width,
        height = height,
        aabb = ArrayList(aabb.map { it.copy() }),
        actionZones = ArrayList(actionZones.map { it.copy() }),
        media = media.entries.associateTo(HashMap<String, Media>()) { (key, value) ->
            key to when (value) {
                is Media.Animation -> value.copy()
                is Media.Sound -> value.copy()
                is Media.Texture -> value.copy()
            }
        },
        states = states.entries.associateTo(HashMap<String, List<State>>()) { (key, states) ->
            key to states.map {
                // This when is an expression over a sealed class, so it must cover every subclass,
                // and adding a State subtype forces this branch list to be updated.
                when (it) {
                    is State.Animation -> it.copy()
                    is State.Sound -> it.copy()
                    is State.Texture -> it.copy()
                }
            }
        },
        side = side,
        data = JSONObject(data.toString())
    )

    class AABB(
        var x: Int,
        var y: Int,
        var width: Int,
        var height: Int
    ) {

        // Turns a negative extent into a positive one over the same span, changing the box in
        // place: x=10, width=-4 becomes x=6, width=4, which still covers 6 to 10.
        fun normalize() {
            if (width < 0) {
                x += width
                width = -width
            }
            if (height < 0) {
                y += height
                height = -height
            }
        }

        fun copy() = AABB(x, y, width, height)

        // Joins the fields with hyphens, so AABB(1, 2, 3, 4) prints as "1-2-3-4".
        override fun toString(): String {
            return "$x-$y-$width-$height"
        }

    }

    class ActionZone(
        var x: Int,
        var y: Int,
        var width: Int,
        var height: Int,
        var inState: String,
        var outState: String
    ) {

        /**
         * Works like AABB.normalize; inState and outState are left unchanged.
         */
        fun normalize() {
            if (width < 0) {
                x += width
                width = -width
            }
            if (height < 0) {
                y += height
                height = -height
            }
        }

        fun copy() = ActionZone(x, y, width, height, inState, outState)

        override fun toString(): String {
            return "$x-$y-$width-$height-$inState-$outState"
        }

    }

    sealed class DrawType {
        object Diffuse : DrawType()
        object Light : DrawType()
    }

    /**
     * The id is also what toString returns, so a media item prints as its key alone.
     */
    sealed class Media(val id: String) {
        class Texture(id: String, val file: String, val drawType: DrawType) : Media(id) {
            fun copy() = Texture(id, file, drawType)
        }
        class Animation(
            id: String,
            val file: String,
            val columns: Int,
            val rows: Int,
            val drawType: DrawType,
            val frameWidths: IntArray? = null,
            val frameHeights: IntArray? = null,
            val frameOffsets: IntArray? = null,
        ) : Media(id) {
            /**
             * The frame arrays are copied with copyOf, so the copy gets its own arrays; a null
             * array stays null.
             */
            fun copy() = Animation(
                id,
                file,
                columns,
                rows,
                drawType,
                frameWidths?.copyOf(),
                frameHeights?.copyOf(),
                frameOffsets?.copyOf(),
            )
        }

        class Sound(id: String, val file: String) : Media(id) {

            fun copy() = Sound(id, file)

        }

        override fun toString(): String {
            return id
        }
    }

    sealed class State {

        class Texture(
            val media: String,
            val position: Position,
            val padding: Padding,
            val isVisible: Boolean,
            val zIndex: Int
        ) : State() {
            /**
             * Position and Padding hold var fields, so they are copied rather than shared between
             * the two states.
             */
            fun copy() = Texture(media, position.copy(), padding.copy(), isVisible, zIndex)
        }

        class Animation(val media: String, val frames: List<Int>, val speed: Float, val position: Position, val padding: Padding, val zIndex: Int, val isVisible: Boolean, val loop: Boolean) : State() {
            /**
             * frames.map builds a new list, so the copy does not share the original frame list.
             */
            fun copy() = Animation(media, frames.map { it }, speed, position.copy(), padding.copy(), zIndex, isVisible, loop)
        }

        class Sound(val id: String, val sound: String, val loop: Boolean) : State() {
            fun copy() = Sound(id, sound, loop)
        }
    }

    /**
     * A data class with var fields, which lets the state copy methods call its generated copy();
     * it prints as "x:3 y:4".
     */
    data class Position(var x: Int, var y: Int) {
        override fun toString(): String {
            return "x:$x y:$y"
        }
    }

    data class Padding(var x: Int, var y: Int) {
        override fun toString(): String {
            return "x:$x y:$y"
        }
    }

    /**
     * Each side prints in lowercase, as "client" or "server".
     */
    sealed class Side {
        object Client : Side() {
            override fun toString(): String {
                return "client"
            }
        }

        object Server : Side() {
            override fun toString(): String {
                return "server"
            }
        }
    }
}
