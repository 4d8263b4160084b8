// Stand-in game server for local runs and tests; not the real server. The world: maps and exits, emissions, anomalies, forts and the factory base, the arena, events.
package com.belvofen.stub

import com.belvofen.pzoprotocol.AdminPanelRequestBin
import com.belvofen.pzoprotocol.AdminPanelResponseBin
import com.belvofen.pzoprotocol.events.ArenaMatchStateResponseBin
import com.belvofen.pzoprotocol.events.EmissionStateResponseBin
import com.belvofen.pzoprotocol.events.HudToastNotificationResponseBin
import com.belvofen.pzoprotocol.events.SoonVibrosResponseBin
import com.belvofen.pzoprotocol.fort.FactoryBaseStateResponseBin
import com.belvofen.pzoprotocol.fort.SwampFortStateResponseBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.RemoveObjectFromMapResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoresources.world.MainMapCatalog
import com.belvofen.pzoresources.world.SvalkaMapCatalog
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.hypot

/** A hero who steps within [EXIT_RADIUS] of (x, y) on [map] is moved to (toX, toY) on [toMap]. */
class Exit(val map: String, val x: Float, val y: Float, val toMap: String, val toX: Float, val toY: Float)

/** An anomaly object; a hero inside its radius loses [ANOMALY_DAMAGE] life a second. */
class Anomaly(val id: Int, val map: String, val type: String, val x: Float, val y: Float, val radius: Int)

/** A fort site or the factory base: its owner, and the faction capturing it until [endMs]. */
class Capture(var owner: Int = 0, var faction: Int = 0, var startMs: Long = 0L, var endMs: Long = 0L, var nextMs: Long = 0L)

private const val TICK_MS = 250L
private const val EXIT_RADIUS = 60f
private const val SHELTER_RADIUS = 60f
private const val ANOMALY_DAMAGE = 5
private const val CAPTURE_MS = 30_000L
private const val CAPTURE_COOLDOWN_MS = 3_600_000L
private const val ARENA_MATCH_MS = 120_000L
// Emission phases as the client reads them: calm, warning, active, fading, last shakes (seconds each).
private val EMISSION_PHASE_SEC = intArrayOf(60, 60, 30, 10, 5)

// The *_exit NPCs stand at the exits of their maps; each entrance on "map" is one step from its spawn.
val exits = listOf(
    Exit("map", 1280f, 1700f, "arena", 690f, 300f),
    Exit("arena", 690f, 60f, "map", 1280f, 1620f),
    Exit("arena", 1190f, 480f, "map", 1280f, 1620f),
    Exit("map", 860f, 1280f, "bar", 350f, 200f),
    Exit("bar", 350f, 40f, "map", 940f, 1280f),
    Exit("map", 1280f, 860f, "angar", 300f, 180f),
    Exit("angar", 300f, 40f, "map", 1200f, 860f),
    Exit("map", MainMapCatalog.GUIDE_SVALKA_NPC_X, MainMapCatalog.GUIDE_SVALKA_NPC_Y, "map-svalka", SvalkaMapCatalog.SPAWN_X, SvalkaMapCatalog.SPAWN_Y),
    Exit("map-svalka", SvalkaMapCatalog.TRANSITION_SAFE_X, SvalkaMapCatalog.TRANSITION_SAFE_Y, "map", MainMapCatalog.ARRIVAL_FROM_SVALKA_X, MainMapCatalog.ARRIVAL_FROM_SVALKA_Y),
)
private val indoorMaps = setOf("bar", "angar", "tunnel", "pzo-podval")

val anomalies = listOf(
    Anomaly(900_001, "map", "Radiation", 1700f, 1280f, 90),
    Anomaly(900_002, "map-svalka", "Radiation", 4600f, 600f, 120),
)

val forts = (1..3).associateWith { Capture() }
val factoryBase = Capture()
@Volatile private var arenaEndMs = 0L
private val emissionStartMs = System.currentTimeMillis()
private val shownMap = ConcurrentHashMap<Session, String>()
// Where each hero arrived by a map switch, until the client's own position there comes in.
private val arrivals = ConcurrentHashMap<Session, Pair<Float, Float>>()
private var lastSecond = 0L

/** Moves the hero to another map: the old map loses it, the client loads the new one and gets the players there. */
fun Session.moveTo(h: World.Hero, map: String, x: Float, y: Float) = synchronized(World) {
    World.sessionsOnMap(h.map).filter { it !== this }.forEach { it.send(RemoveObjectFromMapResponseBin(h.id)) }
    log("$peer: ${h.name} goes from ${h.map} at ${h.x},${h.y} to $map at $x,$y")
    h.map = map
    h.x = x
    h.y = y
    h.state = "IDLE"
    shownMap.remove(this)
    arrivals[this] = x to y
    joinMap(h)
    // The client may still hold syncs of the old map's position for this id: a newer one puts the hero at its arrival.
    syncToMap(h, listOf(StringFieldBin(1, h.state), FloatFieldBin(2, x), FloatFieldBin(3, y)))
}

/** A Move or Idle that the client sent before it handled the map switch carries the old map's position: not taken. */
fun Session.arrived(x: Float, y: Float): Boolean {
    val (ax, ay) = arrivals[this] ?: return true
    if (hypot(x - ax, y - ay) > EXIT_RADIUS) return false
    arrivals.remove(this)
    return true
}

/** The podval's SUCCESS (the NPC area's EnterPodval) takes the hero down to its map. */
fun Session.enterPodval(h: World.Hero) = moveTo(h, "pzo-podval", 640f, 640f)

/** Admin op 11: a capture of fort site int1 for the target's faction (empty target: the admin's). */
fun captureFort(s: Session, r: AdminPanelRequestBin) = startCapture(s, r, forts[r.intParam1])

/** Admin op 13: a capture of the factory base. */
fun captureFactory(s: Session, r: AdminPanelRequestBin) = startCapture(s, r, factoryBase)

private fun startCapture(s: Session, r: AdminPanelRequestBin, c: Capture?): AdminPanelResponseBin {
    val hero = (if (r.targetPlayerName.isBlank()) s else World.sessionOf(r.targetPlayerName))?.account?.hero
    val now = System.currentTimeMillis()
    val error = when {
        c == null -> "Нет такой точки"
        hero == null -> "Игрок не в сети"
        hero.factionId == 0 -> "Игрок не в группировке"
        c.endMs > now -> "Захват уже идёт"
        else -> null
    }
    if (c == null || hero == null || error != null) return AdminPanelResponseBin(false, error ?: "")
    synchronized(World) {
        c.faction = hero.factionId
        c.startMs = now
        c.endMs = now + CAPTURE_MS
        pushCaptures(World.sessions.filter { it.inWorld }, now)
    }
    log("capture of ${if (c === factoryBase) "the factory base" else "fort ${r.intParam1}"} for faction ${hero.factionId} started")
    return AdminPanelResponseBin(true, "")
}

/** The flag up: the capturing faction's as the capture runs, then the owner's, whole. */
private fun Capture.percent(now: Long) = when {
    faction != 0 -> ((now - startMs) * 100 / CAPTURE_MS).toInt().coerceIn(0, 100)
    owner != 0 -> 100
    else -> 0
}

private val Capture.flag get() = if (faction != 0) faction else owner

private fun pushCaptures(to: List<Session>, now: Long) {
    val p = factoryBase.percent(now)
    val f = factoryBase.flag
    val active = if (factoryBase.faction != 0) 1 else 0
    val msgs = forts.map { (site, c) ->
        SwampFortStateResponseBin(c.owner, if (c.faction != 0) 1 else 0, c.nextMs, c.endMs, c.percent(now), c.flag, 0, site)
    } + FactoryBaseStateResponseBin(factoryBase.owner, active, factoryBase.nextMs, factoryBase.endMs, 0, p, p, p, f, f, f, p, f, active)
    to.forEach { s -> msgs.forEach { s.send(it) } }
}

/** Emission phase now and the seconds left in it, on a fixed cycle from the server's start. */
private fun emissionAt(now: Long): Pair<Int, Int> {
    var t = ((now - emissionStartMs) / 1000 % EMISSION_PHASE_SEC.sum()).toInt()
    EMISSION_PHASE_SEC.forEachIndexed { phase, len ->
        if (t < len) return phase to len - t
        t -= len
    }
    return 0 to 0
}

/** The shelter of a map is the entrance of an indoor map on it; indoor maps are shelters themselves. */
private fun emissionFor(h: World.Hero, phase: Int, left: Int): EmissionStateResponseBin {
    val shelter = exits.firstOrNull { it.map == h.map && it.toMap in indoorMaps }
    val inShelter = h.map in indoorMaps || (shelter != null && hypot(h.x - shelter.x, h.y - shelter.y) <= SHELTER_RADIUS)
    return EmissionStateResponseBin(phase, left.toFloat(), inShelter, if (phase == 0) left.toFloat() else 0f,
        shelter != null, shelter?.x ?: 0f, shelter?.y ?: 0f)
}

private fun arenaState(now: Long) = ArenaMatchStateResponseBin(arenaEndMs > now, ((arenaEndMs - now) / 1000f).coerceAtLeast(0f))

/** What a hero sees on arriving at a map: its anomalies, the forts, the emission and the arena match. */
private fun showWorld(s: Session, h: World.Hero, now: Long) {
    anomalies.filter { it.map == h.map }.forEach {
        s.send(NewObjectResponseBin(it.id, it.type, listOf(StringFieldBin(1, "IDLE"), FloatFieldBin(2, it.x), FloatFieldBin(3, it.y), IntFieldBin(4, it.radius))))
    }
    pushCaptures(listOf(s), now)
    val (phase, left) = emissionAt(now)
    s.send(emissionFor(h, phase, left))
    if (h.map != "arena") return
    if (arenaEndMs <= now) arenaEndMs = now + ARENA_MATCH_MS
    World.sessionsOnMap("arena").forEach { it.send(arenaState(now)) }
}

/** Exits every tick; each second the emission, anomaly damage, captures and the arena match. */
fun worldLoop() {
    while (true) {
        Thread.sleep(TICK_MS)
        runCatching { tick(System.currentTimeMillis()) }.onFailure { log("world tick: ${it.message}") }
    }
}

private fun tick(now: Long) = synchronized(World) {
    val inWorld = World.sessions.filter { it.inWorld && it.account != null }
    shownMap.keys.retainAll(inWorld.toSet())
    arrivals.keys.retainAll(inWorld.toSet())
    for (s in inWorld) {
        val h = s.account!!.hero
        exits.firstOrNull { it.map == h.map && hypot(h.x - it.x, h.y - it.y) <= EXIT_RADIUS }
            ?.let { s.moveTo(h, it.toMap, it.toX, it.toY) }
        if (shownMap.put(s, h.map) != h.map) showWorld(s, h, now)
    }
    if (now / 1000 == lastSecond) return
    lastSecond = now / 1000
    val (phase, left) = emissionAt(now)
    if (phase == 1 && left == EMISSION_PHASE_SEC[1]) inWorld.forEach { it.send(SoonVibrosResponseBin()) }
    for (s in inWorld) {
        val h = s.account!!.hero
        s.send(emissionFor(h, phase, left))
        // An anomaly hurts as a monster does, so it kills (field 1 "Dead") and god mode shields.
        if (anomalies.any { it.map == h.map && hypot(h.x - it.x, h.y - it.y) <= it.radius } && h.life > 0)
            Combat.hurt(h, null, ANOMALY_DAMAGE)
    }
    if (arenaEndMs in 1..now) {
        arenaEndMs = 0L
        World.sessionsOnMap("arena").forEach { it.send(arenaState(now)) }
    }
    val captures = forts.values + factoryBase
    if (captures.none { it.faction != 0 }) return@synchronized
    captures.filter { it.faction != 0 && it.endMs <= now }.forEach { c ->
        val toast = HudToastNotificationResponseBin(3, if (c === factoryBase) "База «Завод» захвачена" else "Укрепточка захвачена",
            "Группировка ${c.faction}", 0)
        c.owner = c.faction
        c.faction = 0
        c.nextMs = now + CAPTURE_COOLDOWN_MS
        inWorld.forEach { it.send(toast) }
    }
    pushCaptures(inWorld, now)
}
