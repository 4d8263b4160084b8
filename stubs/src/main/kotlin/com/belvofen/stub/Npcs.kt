// Stand-in game server for local runs and tests; not the real server. NPCs, quests, terminal, podval, clan creation.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import java.io.File

/** One NPC standing on a map: its object id, its type (the folder under assets/npc) and place. */
class NpcSpot(val id: Int, val type: String, val map: String, val x: Float, val y: Float)

// The map a place in an NPC's name stands for; NPCs whose name shows none stand on the start map.
private val placeMaps = listOf(
    "svalka" to "map-svalka", "start" to "map-start", "tutorial" to "map-battle-3",
    "arena" to "arena", "angar" to "angar", "bar_exit" to "bar",
)
private const val NPC_SPACING = 100f
private const val NPC_COLUMNS = 8

/** Every NPC folder, placed on a grid around the map's spawn, 100 apart (the client's talk reach is 60). */
val npcs: List<NpcSpot> by lazy {
    val dir = listOfNotNull(System.getProperty("pzo.assets"), "assets", "../assets")
        .map { File(it, "npc") }.firstOrNull { it.isDirectory }
    val types = dir?.list()?.sorted().orEmpty()
    types.groupBy { t -> placeMaps.firstOrNull { it.first in t }?.second ?: World.START_MAP }
        .flatMap { (map, onMap) ->
            onMap.mapIndexed { i, type ->
                val col = i % NPC_COLUMNS - NPC_COLUMNS / 2
                val row = i / NPC_COLUMNS - onMap.size / NPC_COLUMNS / 2
                NpcSpot(World.nextObjectId.getAndIncrement(), type, map,
                    1280f + (col + 0.5f) * NPC_SPACING, 1280f + (row + 0.5f) * NPC_SPACING)
            }
        }
}

/** The NPCs of a map as "Npc" objects with the fields Npc reads: 1 state, 2 x, 3 y, 4 direction, 12 gun, 18 type. */
fun Session.pushNpcs(map: String) = npcs.filter { it.map == map }.forEach {
    send(NewObjectResponseBin(it.id, "Npc", listOf(
        StringFieldBin(1, "IDLE"), FloatFieldBin(2, it.x), FloatFieldBin(3, it.y),
        FloatFieldBin(4, (Math.PI / 2).toFloat()), StringFieldBin(12, "pistol"), StringFieldBin(18, it.type),
    )))
}

fun npcArea(s: Session, msg: BincoInterface): Any? = when (msg) {
    else -> null
}
