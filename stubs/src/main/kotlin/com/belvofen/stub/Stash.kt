// Stand-in game server for local runs and tests; not the real server. Stashes: the personal stash by channel, the bar stash upgrade, world stashes and loot boxes.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.chat.GlobalChatMessageResponseBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.moves.PlayGestureRequestBin
import com.belvofen.pzoprotocol.stash.BarStashUpgradeRequestBin
import com.belvofen.pzoprotocol.stash.BarStashUpgradeResponseBin
import com.belvofen.pzoprotocol.stash.OpenStashRequestBin
import com.belvofen.pzoprotocol.stash.OpenWorldStashRequestBin
import com.belvofen.pzoprotocol.stash.PutToStashRequestBin
import com.belvofen.pzoprotocol.stash.SyncStashResponseBin
import com.belvofen.pzoprotocol.stash.SyncWorldStashResponseBin
import com.belvofen.pzoprotocol.stash.TakeFromStashRequestBin
import com.belvofen.pzoprotocol.stash.TakeFromWorldStashRequestBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.RemoveObjectFromMapResponseBin
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.random.Random

// The bar stash (channel 2) grows by 10 slots an upgrade: three for vodka, five for anomalites,
// at the costs BarStashUpgradeDialog shows.
private const val BASE_STASH_SLOTS = 100
private const val SLOTS_PER_UPGRADE = 10
private const val BAR_CHANNEL = 2
private val VODKA_PER_UPGRADE = listOf(10, 30, 50)
private const val MAX_DONAT_UPGRADES = 5
private const val ANOMALITES_PER_UPGRADE = 100
private const val BOX_TTL_SEC = 600
private const val BOX_ITEMS = 3
private const val BOX_DISTANCE_PX = 150f

/** A world "Stash" or a "SpawnerLootBox" and what lies in it. */
class Box(val map: String, val x: Float, val y: Float, val kind: String, val items: MutableList<ItemBin>)

val boxes = ConcurrentHashMap<Int, Box>()

fun World.Hero.stash(channel: Int) = stashes.getOrPut(channel) { mutableListOf() }

fun World.Hero.stashSlots(channel: Int) =
    BASE_STASH_SLOTS + if (channel == BAR_CHANNEL) SLOTS_PER_UPGRADE * (barStashUpgradeRes + barStashUpgradeDonat) else 0

fun stashArea(s: Session, msg: BincoInterface): Any? {
    val h = s.account?.hero ?: return null
    return when (msg) {
        is OpenStashRequestBin -> syncStash(s, h, msg.npcId)
        is PutToStashRequestBin -> {
            val stash = h.stash(msg.stashChannel)
            h.items.firstOrNull { it.id == msg.itemId }?.takeIf { stash.size < h.stashSlots(msg.stashChannel) }
                ?.let { h.items.remove(it); stash.add(it) }
            syncStash(s, h, msg.stashChannel)
        }
        is TakeFromStashRequestBin -> {
            val stash = h.stash(msg.stashChannel)
            stash.firstOrNull { it.id == msg.itemId }?.takeIf { !h.bagFull() }?.let { stash.remove(it); h.items.add(it) }
            syncStash(s, h, msg.stashChannel)
        }
        is BarStashUpgradeRequestBin -> upgrade(s, h, msg.paymentType)
        is PlayGestureRequestBin -> Unit
        is OpenWorldStashRequestBin -> boxNear(h, msg.stashId)?.let { SyncWorldStashResponseBin(msg.stashId, it.items.toList()) } ?: Unit
        is TakeFromWorldStashRequestBin -> takeFromBox(s, h, msg.stashId, msg.itemId)
        else -> null
    }
}

private fun syncStash(s: Session, h: World.Hero, channel: Int) {
    s.send(SyncStashResponseBin(h.stash(channel).map { it.charged() }, h.stashSlots(channel)))
    s.pushInventory()
}

/** Payment 1 takes the tier's vodka from the bag, 2 the anomalites; error 1 max, 2 resources, 3 anomalites. */
private fun upgrade(s: Session, h: World.Hero, payment: Int): BarStashUpgradeResponseBin {
    val vodka = h.items.filter { it.type == "item_vodka" }
    val cost = VODKA_PER_UPGRADE.getOrNull(h.barStashUpgradeRes)
    val code = when (payment) {
        1 -> if (cost == null) 1 else if (vodka.sumOf { it.count } < cost) 2 else 0
        2 -> if (h.barStashUpgradeDonat >= MAX_DONAT_UPGRADES) 1 else if (h.donatMoney < ANOMALITES_PER_UPGRADE) 3 else 0
        else -> 4
    }
    if (code == 0 && payment == 1) {
        var left = cost!!
        vodka.forEach { val n = minOf(left, it.count); h.update(it.with(count = it.count - n)); left -= n }
        h.barStashUpgradeRes++
        s.pushInventory()
    }
    if (code == 0 && payment == 2) {
        h.donatMoney -= ANOMALITES_PER_UPGRADE
        h.barStashUpgradeDonat++
    }
    s.pushHeroData()
    return BarStashUpgradeResponseBin(code == 0, code, h.barStashUpgradeRes, h.barStashUpgradeDonat, h.stashSlots(BAR_CHANNEL), h.donatMoney)
}

private fun boxNear(h: World.Hero, id: Int) = boxes[id]?.takeIf { it.map == h.map && hypot(it.x - h.x, it.y - h.y) <= REACH_PX }

private fun serverLine(text: String) =
    World.sessions.filter { it.account != null }.forEach { it.send(GlobalChatMessageResponseBin("SERVER", text)) }

private fun removeBox(id: Int, line: String) {
    val b = boxes.remove(id) ?: return
    World.sessionsOnMap(b.map).forEach { it.send(RemoveObjectFromMapResponseBin(id)) }
    if (b.kind == "Stash") serverLine(line)
}

private fun takeFromBox(s: Session, h: World.Hero, id: Int, itemId: Int): Any {
    val b = boxNear(h, id) ?: return Unit
    b.items.firstOrNull { it.id == itemId }?.takeIf { !h.bagFull() }?.let { b.items.remove(it); h.items.add(it) }
    s.pushInventory()
    if (b.items.isEmpty()) removeBox(id, "@@STASH_FOUND|${h.name}")
    return SyncWorldStashResponseBin(id, b.items.toList())
}

private fun boxObject(id: Int, b: Box) = NewObjectResponseBin(id, b.kind, listOf(FloatFieldBin(2, b.x), FloatFieldBin(3, b.y), IntFieldBin(4, 0)))

/**
 * A newcomer sees the boxes on its map; a kind the map lacks is placed near the newcomer with random items,
 * and a world stash is announced to all and expires after its time.
 */
fun showBoxes(s: Session, map: String) {
    boxes.filterValues { it.map == map }.forEach { (id, b) -> s.send(boxObject(id, b)) }
    val h = s.account?.hero ?: return
    listOf("Stash", "SpawnerLootBox").filter { kind -> boxes.values.none { it.map == map && it.kind == kind } }.forEach { kind ->
        val id = World.nextObjectId.getAndIncrement()
        val angle = Random.nextFloat() * 6.28f
        val items = World.templates.values.filter { it.getString("type") == "item" }.shuffled().take(BOX_ITEMS).map { World.itemFrom(it) }
        val b = Box(map, h.x + cos(angle) * BOX_DISTANCE_PX, h.y + sin(angle) * BOX_DISTANCE_PX, kind, items.toMutableList())
        boxes[id] = b
        World.sessionsOnMap(map).forEach { it.send(boxObject(id, b)) }
        val hint = "${b.x.toInt()}, ${b.y.toInt()}"
        if (kind == "Stash") serverLine("@@STASH_SPAWN|$hint|$BOX_TTL_SEC|${System.currentTimeMillis() + BOX_TTL_SEC * 1000L}")
        thread(isDaemon = true) { Thread.sleep(BOX_TTL_SEC * 1000L); removeBox(id, "@@STASH_EXPIRED|$hint") }
    }
}
