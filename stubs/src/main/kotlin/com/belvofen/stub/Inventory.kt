// Stand-in game server for local runs and tests; not the real server. Inventory: wear, use, drop, split, pick up, reload, weapon slots, artifact containers, detector scan.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.items.ArtifactScanPulseResponseBin
import com.belvofen.pzoprotocol.items.ContainerPourRequestBin
import com.belvofen.pzoprotocol.items.ContainerPourResponseBin
import com.belvofen.pzoprotocol.items.ContainerPutArtifactRequestBin
import com.belvofen.pzoprotocol.items.ContainerPutArtifactResponseBin
import com.belvofen.pzoprotocol.items.ContainerTakeArtifactRequestBin
import com.belvofen.pzoprotocol.items.ContainerTakeArtifactResponseBin
import com.belvofen.pzoprotocol.items.DestroyItemRequestBin
import com.belvofen.pzoprotocol.items.DropItemRequestBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.RefreshBulletsResponseBin
import com.belvofen.pzoprotocol.items.ScanDetectorRequestBin
import com.belvofen.pzoprotocol.items.ScanDetectorResponseBin
import com.belvofen.pzoprotocol.items.SplitItemRequestBin
import com.belvofen.pzoprotocol.items.SplitItemResponseBin
import com.belvofen.pzoprotocol.items.TakeOffItemRequestBin
import com.belvofen.pzoprotocol.items.UpItemRequestBin
import com.belvofen.pzoprotocol.items.UseItemToHimselfRequestBin
import com.belvofen.pzoprotocol.items.WearItemRequestBin
import com.belvofen.pzoprotocol.moves.ReloadRequestBin
import com.belvofen.pzoprotocol.moves.SwitchWeaponSlotRequestBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.RemoveObjectFromMapResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.ArtifactContainerCatalog
import com.belvofen.pzoresources.items.ConsumableCdRules
import com.belvofen.pzoresources.items.DetectorRange
import com.belvofen.pzoresources.items.InventoryCapacity
import com.belvofen.pzoresources.items.ItemsDecoder
import com.belvofen.pzoresources.items.Template
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.random.Random

const val REACH_PX = 100f

/** An item lying on a map: a dropped "Korob", or an "ArtifactSignal" a scan revealed to its owner. */
class Loot(val map: String, val x: Float, val y: Float, val item: ItemBin, val ownerId: Int? = null)

val ground = ConcurrentHashMap<Int, Loot>()

private val gearSlots = listOf(
    World.Hero::gun, World.Hero::gunSecondary, World.Hero::gloves, World.Hero::boots, World.Hero::armor, World.Hero::helmet,
)

fun templateOf(code: String): Template? = World.templates[code]?.let { runCatching { ItemsDecoder.load(it.toString()) }.getOrNull() }

fun ItemBin.with(count: Int = this.count, bullets: Int = this.bullets, dur: Int = this.dur, loaded: String = loadedAmmoType) =
    ItemBin(id, type, count, bullets, dur, durMax, loaded, weaponSkin)

fun World.Hero.activeGun() = if (activeGunSlot == 1) gunSecondary else gun

fun World.Hero.bagFull() = items.size >= InventoryCapacity.slotsForPremium(premiumUntilMs > System.currentTimeMillis())

fun World.Hero.bagItem(id: Int) = items.firstOrNull { it.id == id } ?: equip.firstOrNull { it.id == id }

/** Takes the item with that id out of wherever the hero keeps it. */
fun World.Hero.removeItem(id: Int): ItemBin? {
    bagItem(id)?.let { items.remove(it); equip.remove(it); return it }
    gearSlots.firstOrNull { it.get(this)?.id == id }?.let { slot -> return slot.get(this).also { slot.set(this, null) } }
    val i = artifacts.indexOfFirst { it?.id == id }
    return if (i < 0) null else artifacts[i].also { artifacts[i] = null }
}

/** Puts a changed copy in the place of the item with its id; a stack counted down to 0 goes. */
fun World.Hero.update(item: ItemBin) {
    if (item.count <= 0) { removeItem(item.id); return }
    items.replaceAll { if (it.id == item.id) item else it }
    equip.replaceAll { if (it.id == item.id) item else it }
    gearSlots.forEach { if (it.get(this)?.id == item.id) it.set(this, item) }
}

fun inventoryArea(s: Session, msg: BincoInterface): Any? {
    val h = s.account?.hero ?: return null
    return when (msg) {
        is WearItemRequestBin -> wear(h, msg.itemId)
        is TakeOffItemRequestBin -> h.removeItem(msg.itemId)?.let { takeOff(h, it) }
        is UseItemToHimselfRequestBin -> use(s, h, msg.itemId)
        is DropItemRequestBin -> drop(s, h, msg.itemId)
        is DestroyItemRequestBin -> { h.removeItem(msg.itemId); Unit }
        is SplitItemRequestBin -> split(h, msg.itemId, msg.splitCount)
        is UpItemRequestBin -> pickUp(s, h, msg.targetMapObject)
        is ReloadRequestBin -> { reload(s, h, msg.ammoStackId); return Unit }
        is SwitchWeaponSlotRequestBin -> { switchSlot(s, h); return Unit }
        is ContainerPutArtifactRequestBin -> containerPut(h, msg.containerId, msg.artifactId)
        is ContainerTakeArtifactRequestBin -> containerTake(h, msg.containerId)
        is ContainerPourRequestBin -> containerPour(h, msg.containerId, msg.solutionId)
        is ScanDetectorRequestBin -> scan(s, h)
        else -> return null
    }.also { s.pushInventory() } as? BincoInterface ?: Unit
}

/** The slots Hero.wearItem fills: helmet or body armor, boots, pistol secondary, other guns primary, artifacts, gloves, the belt. */
private fun wear(h: World.Hero, id: Int) {
    val item = h.items.firstOrNull { it.id == id } ?: return
    val t = templateOf(item.type) ?: return
    fun into(slot: kotlin.reflect.KMutableProperty1<World.Hero, ItemBin?>) {
        h.items.remove(item)
        slot.get(h)?.let { h.items.add(it) }
        slot.set(h, item)
    }
    when {
        t is Template.Armor -> into(if (t.equipLayer == "helmet") World.Hero::helmet else World.Hero::armor)
        t is Template.Boots -> into(World.Hero::boots)
        t is Template.Weapon -> {
            into(if (t.gunType == "pistol") World.Hero::gunSecondary else World.Hero::gun)
            if (h.activeGun() == null) h.activeGunSlot = if (t.gunType == "pistol") 1 else 0
        }
        t is Template.Artifact -> listOf(0, 1, 2, 3).firstOrNull { i ->
            h.artifacts[i] == null && (i < 2 || 29 + i in h.skills)
        }?.let { h.items.remove(item); h.artifacts[it] = item; startCharge(item, afresh = false) }
        t is Template.Item && t.equipSlot == "gloves" -> into(World.Hero::gloves)
        t is Template.Container && ArtifactContainerCatalog.isManaged(t.typeItem) -> Unit
        h.equip.size < 4 + h.skills.count { it == 96 || it == 97 } -> { h.items.remove(item); h.equip.add(item) }
    }
}

private fun takeOff(h: World.Hero, item: ItemBin) {
    h.items.add(item)
    if (h.activeGun() == null) h.activeGunSlot = if (h.gun == null && h.gunSecondary != null) 1 else 0
}

/** One of the stack is used; healing items restore life, which reaches everyone on the map as field 9. */
private fun use(s: Session, h: World.Hero, id: Int) {
    val item = h.bagItem(id) ?: return
    if (templateOf(item.type)?.usable != true) return
    h.update(item.with(count = item.count - 1))
    val group = ConsumableCdRules.groupOf(item.type)
    if (group == ConsumableCdRules.Group.MEDKIT || group == ConsumableCdRules.Group.INJECTOR) {
        h.life = h.maxLife
        s.syncToMap(h, listOf(IntFieldBin(9, h.life)))
    }
}

private fun lootObject(objectId: Int, loot: Loot): NewObjectResponseBin {
    val signal = loot.ownerId != null
    return NewObjectResponseBin(objectId, if (signal) "ArtifactSignal" else "Korob", listOf(
        FloatFieldBin(2, loot.x), FloatFieldBin(3, loot.y),
        if (signal) StringFieldBin(4, loot.item.type) else IntFieldBin(4, loot.item.id),
        if (signal) IntFieldBin(5, 1) else StringFieldBin(5, loot.item.type),
        IntFieldBin(6, loot.ownerId ?: -1),
    ))
}

private fun sees(s: Session, loot: Loot) = loot.ownerId == null || s.account?.hero?.id == loot.ownerId

fun showLoot(objectId: Int, loot: Loot) {
    ground[objectId] = loot
    World.sessionsOnMap(loot.map).filter { sees(it, loot) }.forEach { it.send(lootObject(objectId, loot)) }
}

/** A newcomer sees the items lying on its map, and the signals its own scans revealed. */
fun showGround(s: Session, map: String) =
    ground.filterValues { it.map == map && sees(s, it) }.forEach { (id, loot) -> s.send(lootObject(id, loot)) }

private fun drop(s: Session, h: World.Hero, id: Int) {
    val item = h.bagItem(id) ?: return
    if (templateOf(item.type)?.dropable != true) return
    h.removeItem(id)
    showLoot(World.nextObjectId.getAndIncrement(), Loot(h.map, h.x, h.y, item))
}

private fun split(h: World.Hero, id: Int, count: Int): SplitItemResponseBin {
    val item = h.items.firstOrNull { it.id == id } ?: return SplitItemResponseBin.NO_ITEM
    if (count < 1 || count >= item.count) return SplitItemResponseBin.INVALID_COUNT
    val part = World.newItem(item.type, count)
    if (h.bagFull() || part == null) return SplitItemResponseBin.NO_SPACE
    h.update(item.with(count = item.count - count))
    h.items.add(part)
    return SplitItemResponseBin.SUCCESS
}

private fun pickUp(s: Session, h: World.Hero, objectId: Int) {
    val loot = ground[objectId] ?: return
    if (loot.map != h.map || hypot(loot.x - h.x, loot.y - h.y) > REACH_PX || loot.ownerId?.let { it != h.id } == true) return
    ground.remove(objectId)
    World.sessionsOnMap(h.map).forEach { it.send(RemoveObjectFromMapResponseBin(objectId)) }
    h.items.add(loot.item)
}

/** After a timed state ("Reloading", "SwitchingWeapon") the hero is IDLE again and the change pushed. */
private fun timed(s: Session, h: World.Hero, state: String, ms: Long, done: () -> Unit) {
    h.state = state
    s.syncToMap(h, listOf(StringFieldBin(1, state)))
    thread(isDaemon = true) {
        Thread.sleep(ms)
        synchronized(s) {
            // A hero that died meanwhile stays dead.
            if (h.state != state) return@thread
            done()
            h.state = "IDLE"
            s.syncToMap(h, listOf(StringFieldBin(1, h.state)))
            s.pushInventory()
        }
    }
}

/** The magazine is filled from the chosen stack, or the first stack of the gun's calibre. */
private fun reload(s: Session, h: World.Hero, stackId: Int) {
    val gun = h.activeGun() ?: return
    val t = templateOf(gun.type) as? Template.Weapon ?: return
    val stack = (h.items + h.equip).firstOrNull {
        (stackId == 0 || it.id == stackId) && AmmoCatalog.matchesWeapon(t, it.type)
    } ?: return
    if (h.state != "IDLE" || gun.bullets >= t.oboima && gun.loadedAmmoType == stack.type) return
    timed(s, h, "Reloading", (t.perezaradka * 1000).toLong()) {
        val now = h.activeGun()?.takeIf { it.id == gun.id } ?: return@timed
        val left = h.bagItem(stack.id) ?: return@timed
        val kept = if (now.loadedAmmoType == stack.type || now.loadedAmmoType.isEmpty()) now.bullets else 0
        val n = minOf(t.oboima - kept, left.count)
        val loaded = now.with(bullets = kept + n, loaded = stack.type)
        h.update(loaded)
        h.update(left.with(count = left.count - n))
        s.send(RefreshBulletsResponseBin(loaded.bullets, loaded.dur, loaded.durMax, loaded.loadedAmmoType))
    }
}

/** The pistol (secondary) comes in 0.5 s, the primary in 1 s, as the client's swap bar shows. */
private fun switchSlot(s: Session, h: World.Hero) {
    val to = 1 - h.activeGunSlot
    val gun = (if (to == 1) h.gunSecondary else h.gun) ?: return
    if (h.state != "IDLE") return
    timed(s, h, "SwitchingWeapon", if (to == 1) 500L else 1000L) {
        h.activeGunSlot = to
        s.syncToMap(h, listOf(
            StringFieldBin(12, (templateOf(gun.type) as? Template.Weapon)?.gunType ?: h.gunType),
            StringFieldBin(43, gun.type), StringFieldBin(44, gun.weaponSkin),
        ))
    }
}

private fun containerOf(h: World.Hero, id: Int) = h.items.firstOrNull { it.id == id && templateOf(it.type) is Template.Container }

/** A container holds one artifact (its type in loadedAmmoType); each put uses one of its uses (dur). */
private fun containerPut(h: World.Hero, containerId: Int, artifactId: Int): ContainerPutArtifactResponseBin {
    val c = containerOf(h, containerId)
    val art = h.items.firstOrNull { it.id == artifactId && templateOf(it.type) is Template.Artifact }
    if (c == null || art == null || c.loadedAmmoType.isNotEmpty() || c.dur <= 0) return ContainerPutArtifactResponseBin.FAIL
    h.removeItem(art.id)
    h.update(c.with(dur = c.dur - 1, loaded = art.type))
    return ContainerPutArtifactResponseBin.SUCCESS
}

private fun containerTake(h: World.Hero, containerId: Int): ContainerTakeArtifactResponseBin {
    val c = containerOf(h, containerId)?.takeIf { it.loadedAmmoType.isNotEmpty() } ?: return ContainerTakeArtifactResponseBin.FAIL
    val art = World.newItem(c.loadedAmmoType) ?: return ContainerTakeArtifactResponseBin.FAIL
    h.update(c.with(loaded = ""))
    h.items.add(art)
    return ContainerTakeArtifactResponseBin.SUCCESS
}

/**
 * A solution is poured only into a managed container and is used up. The solution's state travels in
 * the item's sync string, whose keys the client leaves unnamed, so none is sent.
 */
private fun containerPour(h: World.Hero, containerId: Int, solutionId: Int): ContainerPourResponseBin {
    val c = containerOf(h, containerId)
    val sol = h.bagItem(solutionId)?.takeIf { it.type == ArtifactContainerCatalog.STABLE || it.type == ArtifactContainerCatalog.UNSTABLE }
    if (c == null || sol == null || !ArtifactContainerCatalog.isManaged(c.type)) return ContainerPourResponseBin.FAIL
    h.update(sol.with(count = sol.count - 1))
    return ContainerPourResponseBin.SUCCESS
}

/** The detector (the HUD slot's: bag or belt) pays its charge (count), pulses, and shows its owner an artifact within its radius. */
private fun scan(s: Session, h: World.Hero): ScanDetectorResponseBin {
    if (!s.inWorld) return ScanDetectorResponseBin.INVALID
    // The HUD's detector slot: the highest rank in the bag or on the belt.
    val mza = (h.items + h.equip).filter { DetectorRange.rankOf(it.type) != null }.maxByOrNull { DetectorRange.rankOf(it.type)!! }
        ?: return ScanDetectorResponseBin.NO_DETECTOR
    val now = System.currentTimeMillis()
    if (mza.count < DetectorRange.scanChargeCostFor(mza.type)) return ScanDetectorResponseBin.NO_CHARGE
    if (now < h.scanCooldownUntilMs) return ScanDetectorResponseBin.ON_COOLDOWN
    h.update(mza.with(count = mza.count - DetectorRange.scanChargeCostFor(mza.type)))
    h.scanCooldownUntilMs = now + DetectorRange.cooldownFor(mza.type)
    val radius = DetectorRange.scanRadiusFor(mza.type)
    s.send(ArtifactScanPulseResponseBin(radius))
    val art = World.templates.values.filter { it.getString("type") == "artifact" }.randomOrNull()?.let { World.itemFrom(it) }
    val angle = Random.nextFloat() * 6.28f
    if (art != null) showLoot(World.nextObjectId.getAndIncrement(),
        Loot(h.map, h.x + cos(angle) * radius / 2, h.y + sin(angle) * radius / 2, art, h.id))
    s.pushHeroData()
    return ScanDetectorResponseBin.SUCCESS
}
