// Stand-in game server for local runs and tests; not the real server. Combat: monsters, shots, death, revive, sit, bolt.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.RefreshBulletsResponseBin
import com.belvofen.pzoprotocol.moves.DropBoltBeginRequestBin
import com.belvofen.pzoprotocol.moves.ShootAtTargetRequestBin
import com.belvofen.pzoprotocol.moves.ShootResponseBin
import com.belvofen.pzoprotocol.moves.SitRequestBin
import com.belvofen.pzoprotocol.rewards.DeadDecisionRequestBin
import com.belvofen.pzoprotocol.rewards.DeadDecisionResponseBin
import com.belvofen.pzoprotocol.rewards.RevivePlayerRequestBin
import com.belvofen.pzoprotocol.rewards.RevivePlayerResponseBin
import com.belvofen.pzoprotocol.states.DoubleFieldBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.RemoveObjectFromMapResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin
import com.belvofen.pzoresources.items.MutantPartCatalog
import com.belvofen.pzoresources.items.WeaponRangeBalance
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/** Monsters near the spawn that chase and strike a hero close by; shots, deaths, the dead decision, revive, sit, bolt. */
object Combat {
    // Where World.Hero starts.
    private const val SPAWN_X = 1280f
    private const val SPAWN_Y = 1280f
    private const val RESPAWN_DELAY_MS = 10_000L
    private const val WAIT_HELP_MS = 30_000L
    private const val CORPSE_MS = 3_000L
    private const val MONSTER_BACK_MS = 20_000L
    private const val STRIKE_MS = 1_500L
    private const val NOTICE_RANGE = 150f
    private const val STRIKE_RANGE = 40f
    private const val MONSTER_SPEED = 60f
    private const val HIT_WIDTH = 30f
    private const val REVIVE_RANGE = 200f
    private const val BOLT_DISTANCE = 250f
    private const val BOLT_FLIGHT_MS = 800L
    private const val BOLT_LIE_MS = 3_000L
    private const val TICK_MS = 100L
    private const val STEP = MONSTER_SPEED * TICK_MS / 1000f
    private val ids = AtomicInteger(2_000_000)

    class Monster(val type: String, val part: String, val maxLife: Int, val damage: Int, val homeX: Float, val homeY: Float) {
        val id = ids.getAndIncrement()
        var x = homeX
        var y = homeY
        var direction = 0f
        var life = maxLife
        var state = "IDLE"
        var deadAtMs = 0L
        var removed = false
        var nextStrikeMs = 0L
    }

    class Bolt(val owner: World.Hero, val startMs: Long) {
        val id = ids.getAndIncrement()
        val x0 = owner.x
        val y0 = owner.y
        val direction = owner.direction
        var landed = false
    }

    val monsters = listOf(
        Monster("Zombi", MutantPartCatalog.ZOMBIE_HAND, 40, 8, 1500f, 1300f),
        Monster("Zombi", MutantPartCatalog.ZOMBIE_HAND, 40, 8, 1450f, 1120f),
        Monster("Dog", MutantPartCatalog.DOG_WEAR, 30, 6, 1080f, 1450f),
        Monster("Kaban", MutantPartCatalog.FANGS, 60, 12, 1020f, 1150f),
    )
    private val bolts = mutableListOf<Bolt>()
    // The map each session was last shown the monsters of.
    private val shown = HashMap<Session, String>()

    /** Runs on its own thread from the start: monsters, waits for help and bolts go on with time. */
    fun loop() {
        while (true) {
            Thread.sleep(TICK_MS)
            synchronized(this) { tick(System.currentTimeMillis()) }
        }
    }

    fun area(s: Session, msg: BincoInterface): Any? {
        val h = s.account?.hero ?: return null
        return synchronized(this) {
            when (msg) {
                is ShootAtTargetRequestBin -> shoot(s, h, msg.aimDirection)
                is DeadDecisionRequestBin -> deadDecision(s, h, msg.action)
                is RevivePlayerRequestBin -> revive(s, h, msg.targetPlayerId, msg.medkitChoice)
                is SitRequestBin -> if (h.state == "IDLE") setState(h, "Sitting") else Unit
                is DropBoltBeginRequestBin -> if (h.state == "IDLE" || h.state == "Sitting") {
                    setState(h, "ThrowingBolt")
                    launch(Bolt(h, System.currentTimeMillis()))
                } else Unit
                else -> null
            }
        }
    }

    private fun sync(map: String, id: Int, vararg fields: BincoInterface) {
        val msg = SyncFieldsResponseBin(id, World.nextNonce.getAndIncrement(), fields.toList())
        World.sessionsOnMap(map).forEach { it.send(msg) }
    }

    private fun setState(h: World.Hero, state: String) {
        h.state = state
        sync(h.map, h.id, StringFieldBin(1, state))
    }

    private fun alive(h: World.Hero) = h.state != "Dead"

    /** A shot along the aim to the gun's range; the first living monster or player near the line is hit. */
    private fun shoot(s: Session, h: World.Hero, aim: Float) {
        val gun = h.activeGun() ?: return
        if (gun.bullets <= 0 || !alive(h)) return
        val t = World.templates[gun.type] ?: return
        // Each shot wears the gun by one point, which the tech's repair gives back.
        val dur = (gun.dur - 1).coerceAtLeast(0)
        h.update(gun.with(bullets = gun.bullets - 1, dur = dur))
        s.send(RefreshBulletsResponseBin(gun.bullets - 1, dur, gun.durMax, gun.loadedAmmoType))
        val range = WeaponRangeBalance.effectiveDalnostrel(gun.type, t.optInt("dalnostrel")).toFloat()
        val dx = cos(aim)
        val dy = sin(aim)
        fun along(x: Float, y: Float) = (x - h.x) * dx + (y - h.y) * dy
        // A target standing at the shooter's own point is not in its line of fire.
        fun onLine(x: Float, y: Float) = (x != h.x || y != h.y) && along(x, y) in 0f..range && abs((x - h.x) * dy - (y - h.y) * dx) <= HIT_WIDTH
        val monster = monsters.filter { h.map == World.START_MAP && it.life > 0 && onLine(it.x, it.y) }.minByOrNull { along(it.x, it.y) }
        val player = World.sessionsOnMap(h.map).mapNotNull { it.account?.hero }
            .filter { it !== h && alive(it) && onLine(it.x, it.y) }.minByOrNull { along(it.x, it.y) }
        val monsterFirst = monster != null && (player == null || along(monster.x, monster.y) <= along(player.x, player.y))
        val dist = when {
            monsterFirst -> along(monster!!.x, monster.y)
            player != null -> along(player.x, player.y)
            else -> range
        }
        val hitId = if (monsterFirst) monster!!.id else player?.id ?: 0
        val shot = ShootResponseBin(h.id, h.x, h.y, h.x + dx * dist, h.y + dy * dist, t.optString("gunType", h.gunType), hitId, gun.type)
        World.sessionsOnMap(h.map).forEach { it.send(shot) }
        val damage = t.optInt("damage")
        if (monsterFirst) hurt(monster!!, h, damage) else if (player != null) hurt(player, h, damage)
    }

    private fun hurt(m: Monster, by: World.Hero, damage: Int) {
        m.life = (m.life - damage).coerceAtLeast(0)
        if (m.life > 0) return sync(World.START_MAP, m.id, IntFieldBin(9, m.life))
        m.state = "Dead"
        m.deadAtMs = System.currentTimeMillis()
        sync(World.START_MAP, m.id, IntFieldBin(9, 0), StringFieldBin(1, "Dead"))
        when (m.type) {
            "Zombi" -> by.killsZombie++
            "Dog" -> by.killsDog++
            else -> by.killsKaban++
        }
        give(by, m.part, 1)
        World.sessionOf(by.name)?.let { it.pushInventory(); it.killExp(by) }
        log("${by.name} killed ${m.type} ${m.id}")
    }

    fun hurt(h: World.Hero, by: World.Hero?, damage: Int) {
        if (h.god) return
        h.life = (h.life - damage).coerceAtLeast(0)
        if (h.life > 0) return sync(h.map, h.id, IntFieldBin(9, h.life))
        h.state = "Dead"
        h.respawnAtMs = System.currentTimeMillis() + RESPAWN_DELAY_MS
        by?.let { it.killsPlayer++ }
        sync(h.map, h.id, IntFieldBin(9, 0), StringFieldBin(1, "Dead"), DoubleFieldBin(42, h.respawnAtMs.toDouble()))
        log("${h.name} died")
    }

    private fun deadDecision(s: Session, h: World.Hero, action: Int): DeadDecisionResponseBin = when {
        h.state != "Dead" || h.waitHelpUntilMs > 0L || action !in 1..2 -> DeadDecisionResponseBin.INVALID_STATE
        System.currentTimeMillis() < h.respawnAtMs -> DeadDecisionResponseBin.TOO_EARLY
        action == 1 -> {
            comeBack(h, SPAWN_X, SPAWN_Y)
            // The client snaps its hero only on a far jump: the map is joined again at the spawn.
            s.moveTo(h, h.map, SPAWN_X, SPAWN_Y)
            shown.remove(s)
            DeadDecisionResponseBin.SUCCESS
        }
        else -> {
            h.waitHelpUntilMs = System.currentTimeMillis() + WAIT_HELP_MS
            sync(h.map, h.id, IntFieldBin(25, 1))
            DeadDecisionResponseBin.SUCCESS
        }
    }

    private fun comeBack(h: World.Hero, x: Float, y: Float) {
        h.state = "IDLE"
        h.life = h.maxLife
        h.x = x
        h.y = y
        h.waitHelpUntilMs = 0L
        sync(h.map, h.id, StringFieldBin(1, "IDLE"), FloatFieldBin(2, x), FloatFieldBin(3, y), IntFieldBin(9, h.life), IntFieldBin(25, 0))
        log("${h.name} is back at $x,$y")
    }

    /** Choice 0 takes three medicine chests, choice 1 one army chest, from the reviver's bag. */
    private fun revive(s: Session, h: World.Hero, targetId: Int, choice: Int): RevivePlayerResponseBin {
        val target = World.sessionsOnMap(h.map).mapNotNull { it.account?.hero }.firstOrNull { it.id == targetId }
        val (code, need) = if (choice == 1) "item_medicine_chest_2" to 1 else "item_medicine_chest" to 3
        return when {
            target == null || target === h -> RevivePlayerResponseBin.INVALID_TARGET
            !alive(h) -> RevivePlayerResponseBin.INVALID_STATE
            target.state != "Dead" || target.waitHelpUntilMs == 0L -> RevivePlayerResponseBin.TARGET_NOT_WAITING
            hypot(target.x - h.x, target.y - h.y) > REVIVE_RANGE -> RevivePlayerResponseBin.TOO_FAR
            !takeItems(h, code, need) -> RevivePlayerResponseBin.NO_MEDKITS
            else -> {
                s.pushInventory()
                comeBack(target, target.x, target.y)
                RevivePlayerResponseBin.SUCCESS
            }
        }
    }

    /** Takes [count] of [code] from the bag's stacks, or nothing when there are fewer. */
    fun takeItems(h: World.Hero, code: String, count: Int): Boolean {
        if (h.items.filter { it.type == code }.sumOf { it.count } < count) return false
        var left = count
        h.items.replaceAll { item ->
            val take = if (item.type == code) minOf(left, item.count) else 0
            left -= take
            if (take == 0) item
            else ItemBin(item.id, item.type, item.count - take, item.bullets, item.dur, item.durMax, item.loadedAmmoType, item.weaponSkin)
        }
        h.items.removeAll { it.count <= 0 }
        return true
    }

    private fun newMonster(m: Monster) = NewObjectResponseBin(m.id, m.type, listOf(
        FloatFieldBin(2, m.x), FloatFieldBin(3, m.y), FloatFieldBin(4, m.direction), FloatFieldBin(5, MONSTER_SPEED),
        IntFieldBin(9, m.life), IntFieldBin(10, m.maxLife), IntFieldBin(11, 1), IntFieldBin(18, 1),
    ))

    private fun show(s: Session, m: Monster) {
        s.send(newMonster(m))
        // Dog and Kaban stay hidden until a sync carries their state.
        s.send(SyncFieldsResponseBin(m.id, World.nextNonce.getAndIncrement(), listOf(StringFieldBin(1, m.state))))
    }

    private fun tick(now: Long) {
        val inWorld = World.sessions.filter { it.inWorld && it.account != null }
        shown.keys.retainAll(inWorld.toSet())
        for (s in inWorld) {
            val map = s.account!!.hero.map
            if (shown.put(s, map) == map) continue
            if (map == World.START_MAP) monsters.filter { !it.removed }.forEach { show(s, it) }
            bolts.filter { it.owner.map == map }.forEach { s.send(NewObjectResponseBin(it.id, "Bolt", boltAt(it, 1f))) }
        }
        val heroes = World.sessionsOnMap(World.START_MAP).mapNotNull { it.account?.hero }.filter { alive(it) }
        monsters.forEach { act(it, heroes, now) }
        inWorld.map { it.account!!.hero }.filter { it.waitHelpUntilMs in 1..now }.forEach { comeBack(it, SPAWN_X, SPAWN_Y) }
        bolts.toList().forEach { flyBolt(it, now) }
    }

    private fun act(m: Monster, heroes: List<World.Hero>, now: Long) {
        if (m.deadAtMs > 0L) {
            if (now - m.deadAtMs >= CORPSE_MS && !m.removed) {
                m.removed = true
                World.sessionsOnMap(World.START_MAP).forEach { it.send(RemoveObjectFromMapResponseBin(m.id)) }
            }
            if (now - m.deadAtMs < MONSTER_BACK_MS) return
            m.x = m.homeX; m.y = m.homeY; m.life = m.maxLife; m.state = "IDLE"; m.deadAtMs = 0L; m.removed = false
            World.sessionsOnMap(World.START_MAP).forEach { show(it, m) }
            return
        }
        val prey = heroes.minByOrNull { hypot(it.x - m.x, it.y - m.y) }?.takeIf { hypot(it.x - m.x, it.y - m.y) <= NOTICE_RANGE }
        // With no hero near, the monster walks back home.
        val (tx, ty) = if (prey != null) prey.x to prey.y else m.homeX to m.homeY
        val dist = hypot(tx - m.x, ty - m.y)
        if (prey == null && dist < STEP) {
            if (m.state != "IDLE") { m.state = "IDLE"; sync(World.START_MAP, m.id, StringFieldBin(1, "IDLE")) }
            return
        }
        m.direction = atan2(ty - m.y, tx - m.x)
        if (prey == null || dist > STRIKE_RANGE) {
            m.x += cos(m.direction) * STEP
            m.y += sin(m.direction) * STEP
            m.state = "Move"
            sync(World.START_MAP, m.id, StringFieldBin(1, "Move"), FloatFieldBin(2, m.x), FloatFieldBin(3, m.y),
                FloatFieldBin(4, m.direction), FloatFieldBin(5, MONSTER_SPEED))
            return
        }
        if (m.state != "Attack") {
            m.state = "Attack"
            sync(World.START_MAP, m.id, StringFieldBin(1, "Attack"), FloatFieldBin(4, m.direction))
        }
        if (now >= m.nextStrikeMs) {
            m.nextStrikeMs = now + STRIKE_MS
            hurt(prey!!, null, m.damage)
        }
    }

    private fun boltAt(b: Bolt, t: Float) = listOf(
        FloatFieldBin(2, b.x0 + cos(b.direction) * BOLT_DISTANCE * t),
        FloatFieldBin(3, b.y0 + sin(b.direction) * BOLT_DISTANCE * t),
        FloatFieldBin(6, if (t < 1f) t else 0f),
    )

    private fun launch(b: Bolt) {
        bolts += b
        World.sessionsOnMap(b.owner.map).forEach { it.send(NewObjectResponseBin(b.id, "Bolt", boltAt(b, 0f))) }
        sync(b.owner.map, b.id, StringFieldBin(1, "Fly"), FloatFieldBin(4, BOLT_DISTANCE * 1000f / BOLT_FLIGHT_MS), FloatFieldBin(5, b.direction))
    }

    /** The bolt flies along the thrower's direction, lands, lies a while and is removed. */
    private fun flyBolt(b: Bolt, now: Long) {
        val t = (now - b.startMs).toFloat() / BOLT_FLIGHT_MS
        val map = b.owner.map
        when {
            t < 1f -> sync(map, b.id, *boltAt(b, t).toTypedArray())
            !b.landed -> {
                b.landed = true
                sync(map, b.id, StringFieldBin(1, "IDLE"), *boltAt(b, 1f).toTypedArray())
                if (b.owner.state == "ThrowingBolt") setState(b.owner, "IDLE")
            }
            now - b.startMs > BOLT_FLIGHT_MS + BOLT_LIE_MS -> {
                bolts.remove(b)
                World.sessionsOnMap(map).forEach { it.send(RemoveObjectFromMapResponseBin(b.id)) }
            }
        }
    }
}
