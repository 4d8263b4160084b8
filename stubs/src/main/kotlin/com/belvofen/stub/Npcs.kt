// Stand-in game server for local runs and tests; not the real server. NPCs, quests, terminal, podval, clan creation.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.clans.CreateNewClanRequestBin
import com.belvofen.pzoprotocol.clans.CreateNewClanResponseBin
import com.belvofen.pzoprotocol.events.QuestPointerResponseBin
import com.belvofen.pzoprotocol.items.TerminalCodeRequestBin
import com.belvofen.pzoprotocol.items.TerminalCodeResponseBin
import com.belvofen.pzoprotocol.quests.AbandonQuestRequestBin
import com.belvofen.pzoprotocol.quests.AbandonQuestResponseBin
import com.belvofen.pzoprotocol.quests.EndQuestRequestBin
import com.belvofen.pzoprotocol.quests.EndQuestResponseBin
import com.belvofen.pzoprotocol.quests.EnterPodvalRequestBin
import com.belvofen.pzoprotocol.quests.EnterPodvalResponseBin
import com.belvofen.pzoprotocol.quests.QuestRepeatability
import com.belvofen.pzoprotocol.quests.RangerInspectCorpseRequestBin
import com.belvofen.pzoprotocol.quests.RangerInspectCorpseResponseBin
import com.belvofen.pzoprotocol.quests.StartQuestRequestBin
import com.belvofen.pzoprotocol.quests.StartQuestResponseBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin
import com.belvofen.pzoresources.world.PodvalEntranceCatalog
import java.io.File
import kotlin.math.hypot

/** One NPC standing on a map: its object id, its type (the folder under assets/npc) and place. */
class NpcSpot(val id: Int, val type: String, val map: String, val x: Float, val y: Float)

// The map a place in an NPC's name stands for; NPCs whose name shows none stand on the start map.
private val placeMaps = listOf(
    "svalka" to "map-svalka", "tutorial" to "map-battle-3",
    "arena" to "arena", "angar" to "angar", "bar_exit" to "bar",
)
private const val NPC_SPACING = 100f
private const val NPC_COLUMNS = 8
// The start map's NPCs stand east of its spawn and radiation, leaving the spawn and the monsters' ground to bodies and players.
private const val START_NPCS_X = 2280f

/** Every NPC folder, placed on a grid around its map's spawn, 100 apart (the client's talk reach is 60). */
val npcs: List<NpcSpot> by lazy {
    val dir = listOfNotNull(System.getProperty("pzo.assets"), "assets", "../assets")
        .map { File(it, "npc") }.firstOrNull { it.isDirectory }
    val types = dir?.list()?.sorted().orEmpty()
    types.groupBy { t -> placeMaps.firstOrNull { it.first in t }?.second ?: World.START_MAP }
        .flatMap { (map, onMap) ->
            onMap.mapIndexed { i, type ->
                val col = i % NPC_COLUMNS - NPC_COLUMNS / 2
                val row = i / NPC_COLUMNS - onMap.size / NPC_COLUMNS / 2
                // A map's spawn is where its exits bring a hero; the start map's is the hero's.
                val spawn = exits.firstOrNull { it.toMap == map && map != World.START_MAP }
                NpcSpot(World.nextObjectId.getAndIncrement(), type, map,
                    (spawn?.toX ?: START_NPCS_X) + (col + 0.5f) * NPC_SPACING, (spawn?.toY ?: 1280f) + (row + 0.5f) * NPC_SPACING)
            }
        }
}

// The lab terminal and its door stand east of the NPCs on the start map; rihter's dialog tells the code.
private const val TERMINAL_CODE = "1945"
private val terminalId = World.nextObjectId.getAndIncrement()
private val doorId = World.nextObjectId.getAndIncrement()
@Volatile private var doorOpen = false
private val terminalX = START_NPCS_X + NPC_SPACING * (NPC_COLUMNS / 2 + 2)
private const val TERMINAL_REACH = 95f

/**
 * The NPCs of a map as "Npc" objects with the fields Npc reads (1 state, 2 x, 3 y, 4 direction,
 * 12 gun, 18 type), and on the start map the lab terminal and its door (1 state, 2 x, 3 y).
 */
fun Session.pushNpcs(map: String) {
    npcs.filter { it.map == map }.forEach {
        send(NewObjectResponseBin(it.id, "Npc", listOf(
            StringFieldBin(1, "IDLE"), FloatFieldBin(2, it.x), FloatFieldBin(3, it.y),
            FloatFieldBin(4, (Math.PI / 2).toFloat()), StringFieldBin(12, "pistol"), StringFieldBin(18, it.type),
        )))
    }
    if (map != World.START_MAP) return
    send(NewObjectResponseBin(terminalId, "Terminal", listOf(FloatFieldBin(2, terminalX), FloatFieldBin(3, 1280f))))
    send(NewObjectResponseBin(doorId, "Door", listOf(StringFieldBin(1, if (doorOpen) "Open" else "Closed"),
        FloatFieldBin(2, terminalX + NPC_SPACING), FloatFieldBin(3, 1280f))))
}

/**
 * The quests the dialogs give: what the hero brings (QuestProgressLines' lines), or the place it
 * reaches (the spots Hud ends 504 and 510 at), the giver and the money paid.
 */
class QuestRule(val giver: String, val money: Int, val needs: Map<String, Int> = emptyMap(),
                val place: Triple<Float, Float, Float>? = null)

val questRules = mapOf(
    1 to QuestRule("hunter", 1000, mapOf("item_fangs" to 10)),
    3 to QuestRule("hunter", 1000, mapOf("item_zombie_hand" to 10)),
    35 to QuestRule("hunter_svalka", 1000, mapOf("item_dog_wear" to 10)),
    2 to QuestRule("lis", 500, mapOf("item_binoculars" to 1)),
    513 to QuestRule("bolotnik", 700, mapOf("item_air_bolotnyy" to HERB_NEED)),
    517 to QuestRule("volk", 1500, mapOf("item_doc" to 1)),
    504 to QuestRule("kuzmich", 1000, place = Triple(11483f, 7405f, 88f)),
    510 to QuestRule("eger", 500, place = Triple(8751f, -4785f, 300f)),
    511 to QuestRule("eger", 0),
    512 to QuestRule("eger", 1500),
)
private const val HERB_NEED = 10
private const val QUEST_REPA = 100
private const val LOST_ITEM_OFFSET = 900f
// RangerQuestsClient's corpse spots of quest 511, within 95 of each.
private val egerCorpses = listOf(8860f to -4855f, 8920f to -4957f, 8708f to -4995f)

fun npcArea(s: Session, msg: BincoInterface): Any? {
    val h = s.account?.hero ?: return null
    return when (msg) {
        is StartQuestRequestBin -> questRules[msg.questId]?.let { startQuest(s, h, msg.questId) }
        is EndQuestRequestBin -> questRules[msg.questId]?.let { endQuest(s, h, msg.questId, it) }
        is AbandonQuestRequestBin -> questRules[msg.questId]?.let { abandonQuest(s, h, msg.questId) }
        is RangerInspectCorpseRequestBin -> inspectCorpse(s, h)
        is TerminalCodeRequestBin -> terminalCode(s, h, msg)
        is EnterPodvalRequestBin -> podvalEntry(s, h)
        is CreateNewClanRequestBin -> createClan(h, msg.clanName.trim())
        else -> null
    }
}

private fun startQuest(s: Session, h: World.Hero, id: Int): StartQuestResponseBin {
    val result = when {
        id in h.quests -> StartQuestResponseBin.QUEST_ALREADY_EXIST
        id in h.oneTimeQuestsDone -> StartQuestResponseBin.CANT_TAKE
        else -> StartQuestResponseBin.SUCCESS
    }
    if (result == StartQuestResponseBin.SUCCESS) {
        h.quests.add(id)
        if (id == 513) h.bolotnikHerbNeed = HERB_NEED
        // Lis's lost binoculars lie on the ground a little east of him.
        if (id == 2) npcs.first { it.type == "lis" }.let { lis ->
            World.newItem("item_binoculars")?.let { showLoot(World.nextObjectId.getAndIncrement(), Loot(lis.map, lis.x + LOST_ITEM_OFFSET, lis.y, it)) }
        }
        questChanged(s, h)
    }
    log("${h.name}: start quest $id -> $result")
    return result
}

private fun endQuest(s: Session, h: World.Hero, id: Int, rule: QuestRule): EndQuestResponseBin {
    val reached = rule.place?.let { (x, y, r) -> h.map == World.START_MAP && hypot(h.x - x, h.y - y) <= r } ?: true
    val result = if (id in h.quests && reached && rule.needs.all { (code, n) -> h.count(code) >= n })
        EndQuestResponseBin.SUCCESS else EndQuestResponseBin.NO_NEEDED_ITEMS
    if (result == EndQuestResponseBin.SUCCESS) {
        rule.needs.forEach { (code, n) -> h.take(code, n) }
        h.quests.remove(id)
        if (QuestRepeatability.isOneTimeQuest(id)) h.oneTimeQuestsDone.add(id)
        // Reaching the rangers' camp opens the corpse search.
        if (id == 510) h.quests.add(511)
        h.money += rule.money
        // Each quest done earns bar reputation, which the barman's reputation shop takes.
        h.repaBar += QUEST_REPA
        s.send(BesideChatMessageResponseBin(h.id, "@@REPA|bar|$QUEST_REPA"))
        s.pushInventory()
        s.pushMoney()
        questChanged(s, h)
    }
    log("${h.name}: end quest $id -> $result")
    return result
}

private fun abandonQuest(s: Session, h: World.Hero, id: Int): AbandonQuestResponseBin {
    if (!h.quests.remove(id)) return AbandonQuestResponseBin.NOT_ACTIVE
    questChanged(s, h)
    log("${h.name}: abandoned quest $id")
    return AbandonQuestResponseBin.SUCCESS
}

/** The corpse within reach is marked; the last one ends 511 and gives 512, as the client swaps them. */
private fun inspectCorpse(s: Session, h: World.Hero): RangerInspectCorpseResponseBin {
    if (511 !in h.quests) return RangerInspectCorpseResponseBin.NO_QUEST
    val i = egerCorpses.indexOfFirst { (x, y) -> hypot(h.x - x, h.y - y) <= 95f }
    val result = when {
        i < 0 || h.map != World.START_MAP -> RangerInspectCorpseResponseBin.TOO_FAR
        h.egerInspectMask and (1 shl i) != 0 -> RangerInspectCorpseResponseBin.ALREADY
        else -> {
            h.egerInspectMask = h.egerInspectMask or (1 shl i)
            if (h.egerInspectMask == 7) {
                h.quests.remove(511)
                h.oneTimeQuestsDone.add(511)
                h.quests.add(512)
                RangerInspectCorpseResponseBin.ALL_DONE
            } else RangerInspectCorpseResponseBin.SUCCESS
        }
    }
    if (result == RangerInspectCorpseResponseBin.SUCCESS || result == RangerInspectCorpseResponseBin.ALL_DONE) questChanged(s, h)
    log("${h.name}: inspect corpse -> $result")
    return result
}

private fun terminalCode(s: Session, h: World.Hero, msg: TerminalCodeRequestBin): TerminalCodeResponseBin {
    val near = msg.terminalId == terminalId && h.map == World.START_MAP && hypot(h.x - terminalX, h.y - 1280f) <= TERMINAL_REACH
    val result = if (near && msg.code == TERMINAL_CODE) TerminalCodeResponseBin.SUCCESS else TerminalCodeResponseBin.FAIL
    if (result == TerminalCodeResponseBin.SUCCESS && !doorOpen) {
        doorOpen = true
        val open = SyncFieldsResponseBin(doorId, World.nextNonce.getAndIncrement(), listOf(StringFieldBin(1, "Open")))
        World.sessionsOnMap(h.map).forEach { it.send(open) }
    }
    log("${h.name}: terminal code ${msg.code} -> $result")
    return result
}

/** The podval takes the key at its entrance; the world area moves the hero down to its map. */
private fun podvalEntry(s: Session, h: World.Hero): EnterPodvalResponseBin {
    val c = PodvalEntranceCatalog
    val result = when {
        h.map != "map-svalka" || !c.isNearEntrance(h.x, h.y) -> EnterPodvalResponseBin.TOO_FAR
        h.count(c.KEY_TYPE) < 1 -> EnterPodvalResponseBin.NO_KEY
        h.level < c.MIN_LEVEL -> EnterPodvalResponseBin.LOW_LEVEL
        else -> EnterPodvalResponseBin.SUCCESS
    }
    if (result == EnterPodvalResponseBin.SUCCESS) {
        h.take(c.KEY_TYPE, 1)
        s.pushInventory()
        s.enterPodval(h)
    }
    log("${h.name}: enter podval -> $result")
    return result
}

private val clans = HashSet<String>()
// A clan name is held to the length of a login (3 to 13 symbols).
private const val CLAN_NAME_MIN = 3
private const val CLAN_NAME_MAX = 13

private fun createClan(h: World.Hero, name: String): CreateNewClanResponseBin = synchronized(clans) {
    val result = when {
        // The protocol has one answer for a name of the wrong length.
        name.length !in CLAN_NAME_MIN..CLAN_NAME_MAX -> CreateNewClanResponseBin.SO_LONG_CLAN_NAME
        h.clan != null -> CreateNewClanResponseBin.PLAYER_HAS_CLAN
        !clans.add(name.lowercase()) -> CreateNewClanResponseBin.CLAN_ALREADY_EXIST
        else -> CreateNewClanResponseBin.SUCCESS.also { h.clan = name }
    }
    log("${h.name}: create clan '$name' -> $result")
    result
}

/**
 * Quests reach the client only in the hero data; the pointer leads to the newest quest's goal:
 * its place, else the NPC that takes its items.
 */
private fun questChanged(s: Session, h: World.Hero) {
    s.pushHeroData()
    val id = h.quests.lastOrNull { it in questRules }
    val rule = id?.let { questRules[it] }
    val target = rule?.place?.let { it.first to it.second }
        ?: npcs.firstOrNull { it.type == rule?.giver && it.map == h.map }?.let { it.x to it.y }
    s.send(QuestPointerResponseBin(target != null, target?.first ?: 0f, target?.second ?: 0f,
        if (target != null) "Задание #$id" else ""))
}

fun World.Hero.count(code: String) = items.filter { it.type == code }.sumOf { it.count }

/** Takes n of a code from the bag's stacks, emptied stacks leaving it. */
fun World.Hero.take(code: String, n: Int) {
    var left = n
    items.filter { it.type == code }.forEach { item ->
        val used = minOf(left, item.count)
        left -= used
        update(item.with(count = item.count - used))
    }
}
