/*
 * Round-trips map and object resources through ResourceDecoder, supplying the JSON from a loader
 * lambda instead of a file. The map test encodes a PzoMap, decodes it and encodes it again, then
 * checks that absent world bounds decode to null. The object test decodes one hand-written object
 * and checks each kind of media and state, with file paths resolved against the object's folder.
 */
package com.belvofen.pzoresources

import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ResourceDecoderTest {

    @Test
    fun mapReadsBackWhatEncodeWrote() {
        val path = "maps/island/tilemap-cropped/map.pzomap"
        // The map covers a negative cell row, a non-empty customData, and negative object and
        // bound coordinates.
        val map = PzoMap(
            file = path,
            tileMap = PzoMap.TileMap(
                tileTexture = "maps/island/tilemap-cropped/tiles/tiles.png",
                columns = 4,
                rows = 2,
                tileMap = hashMapOf(PzoMap.Cell(0, 0) to 1, PzoMap.Cell(3, -2) to 8),
            ),
            objects = arrayListOf(
                PzoMap.MapObject(1, "obj_tree", JSONObject(), 100, 200),
                PzoMap.MapObject(2, "obj_box", JSONObject().put("spawner_tag", "a"), -5, 7),
            ),
            worldBounds = PzoMap.WorldBounds(-64, -128, 640, 512),
        )
        val encoded = map.encode()
        // The loader lambda also asserts that decodeMap asks for exactly the path it was given.
        val decoded = ResourceDecoder.decodeMap(path) { assertEquals(path, it); JSONObject(encoded) }

        // customData is a JSONObject, which has no equals: compare it by content, the rest as is.
        val empty = JSONObject()
        assertEquals(map.copy(objects = ArrayList(map.objects.map { it.copy(customData = empty) })),
            decoded.copy(objects = ArrayList(decoded.objects.map { it.copy(customData = empty) })))
        map.objects.zip(decoded.objects).forEach { (a, b) -> assertTrue(a.customData.similar(b.customData)) }
        // Re-encoding the decoded map must give the identical string, so the encoded output is
        // stable for this map.
        assertEquals(encoded, decoded.encode())

        val noBounds = ResourceDecoder.decodeMap(path) { JSONObject(map.copy(worldBounds = null).encode()) }
        assertNull(noBounds.worldBounds)
    }

    @Test
    fun objectWithMediaAndStates() {
        val json = """
            {"name":"obj_npc","width":64,"height":96,"side":"server",
             "aabb":[{"x":-10,"y":0,"width":20,"height":12}],
             "actionZones":[{"x":-40,"y":-40,"width":80,"height":80,"inState":"root.open","outState":"root"}],
             "media":{
               "@body":{"type":"texture","file":"npc/body.png"},
               "@glow":{"type":"texture","file":"../fx/glow.png","drawType":"light"},
               "@walk":{"type":"animation","file":"npc_walk.png","columns":4,"rows":2,"frameWidths":[16,24]},
               "@step":{"type":"sound","file":"step.ogg"}},
             "states":{
               "root":[{"type":"texture","media":"@body","position":{"x":1,"y":2},"padding":{"x":3,"y":4},"zIndex":2,"isVisible":false}],
               "root.walk.down":[{"type":"animation","media":"@walk","frames":[0,1,2],"speed":0.1,"loop":false},
                                 {"type":"sound","id":"s1","sound":"@step","loop":true}]},
             "data":{"entrance_marker_x":5}}
        """
        // The object's file comes from the path passed here, not from the JSON.
        val obj = ResourceDecoder.decodeObject("maps/island/objects_serv/obj_npc.json") { JSONObject(json) }

        assertEquals("maps/island/objects_serv/obj_npc.json", obj.file)
        assertEquals(listOf("obj_npc", 64, 96), listOf(obj.name, obj.width, obj.height))
        assertTrue(obj.side is PzoObject.Side.Server)
        assertEquals("-10-0-20-12", obj.aabb.single().toString())
        // toString joins the fields with '-', so the negative x and y show as "-40--40".
        assertEquals("-40--40-80-80-root.open-root", obj.actionZones.single().toString())
        assertEquals(5, obj.data.getInt("entrance_marker_x"))

        val body = obj.media["@body"] as PzoObject.Media.Texture
        // Media files resolve against the object's folder maps/island/objects_serv/, so
        // "../fx/glow.png" becomes maps/island/fx/glow.png.
        assertEquals("maps/island/objects_serv/npc/body.png", body.file)
        // An absent drawType gives Diffuse, and "light" gives Light.
        assertEquals(PzoObject.DrawType.Diffuse, body.drawType)
        val glow = obj.media["@glow"] as PzoObject.Media.Texture
        assertEquals("maps/island/fx/glow.png", glow.file)
        assertEquals(PzoObject.DrawType.Light, glow.drawType)
        val walk = obj.media["@walk"] as PzoObject.Media.Animation
        // An animation's id is its media key.
        assertEquals(listOf("@walk", "maps/island/objects_serv/npc_walk.png", 4, 2), listOf(walk.id, walk.file, walk.columns, walk.rows))
        assertEquals(listOf(16, 24), walk.frameWidths!!.toList())
        // frameHeights stays null when only frameWidths is given.
        assertNull(walk.frameHeights)
        assertEquals("maps/island/objects_serv/step.ogg", (obj.media["@step"] as PzoObject.Media.Sound).file)

        val root = obj.states["root"]!!.single() as PzoObject.State.Texture
        assertEquals(listOf<Any>("@body", PzoObject.Position(1, 2), PzoObject.Padding(3, 4), 2, false),
            listOf(root.media, root.position, root.padding, root.zIndex, root.isVisible))
        // The destructuring relies on the two states keeping their JSON order.
        val (anim, sound) = obj.states["root.walk.down"]!!
        anim as PzoObject.State.Animation
        // Fields left out of the JSON take defaults: position (0, 0), zIndex 0 and isVisible true.
        // The speed is read as a Float.
        assertEquals(listOf<Any>("@walk", listOf(0, 1, 2), 0.1f, PzoObject.Position(0, 0), 0, true, false),
            listOf(anim.media, anim.frames, anim.speed, anim.position, anim.zIndex, anim.isVisible, anim.loop))
        sound as PzoObject.State.Sound
        assertEquals(listOf<Any>("s1", "@step", true), listOf(sound.id, sound.sound, sound.loop))
    }
}
