/*
 * Tracks the map objects around the local player and picks the hero's interaction targets each
 * frame. `updateData` loads a map's static objects into one list. `updatePlayerPosition` then
 * keeps the ones near the player as the active set. Whenever that set changes, it rebuilds the
 * zone listeners, which switch view states and record which building interiors the player is
 * inside. `process` reads the remote objects, writes melee, item, dialog, bonfire and terminal
 * targets onto `Hero`, then ticks the zone listeners, so it relies on `updatePlayerPosition`
 * having built them. The interior counter and zone list are shared state: listener callbacks write
 * them and other code reads them.
 */
package com.belvofen.pzocore.processors

import com.badlogic.gdx.math.Rectangle
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.mapobjects.ArtifactSignal
import com.belvofen.pzocore.mapobjects.Bonfire
import com.belvofen.pzocore.mapobjects.SpawnerLootBox
import com.belvofen.pzocore.mapobjects.StaticMapObject
import com.belvofen.pzocore.mapobjects.units.Npc
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.mapobjects.units.Terminal
import com.belvofen.pzocore.repos.ResourcesRepo
import com.belvofen.pzocore.ui.views.MapObjectTextureView
import com.belvofen.pzocore.utils.Overlap
import com.belvofen.pzoresources.PzoMap
import com.belvofen.pzoresources.PzoObject
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.sqrt

class ObjectDistanceProcessor {

    companion object {
        /**
         * The radius is compared squared in `updatePlayerPosition`. For example, dx=1000 and
         * dy=800 give 1,640,000, which is within 1300² = 1,690,000, so the object becomes active.
         */
        const val OBJECT_RADIUS = 1300f

        /**
         * Returns 140 only for an `Npc` whose `npcData` entry has skin "none". Every other object,
         * and an `Npc` with no `npcData` entry, gets 60.
         */
        fun dialogMaxDistance(mapObject: MapObject): Float {
            if (mapObject is Npc) {
                val npcData = ResourcesRepo.npcData[mapObject.npcType]
                if (npcData?.skin == "none") return 140f
            }
            return 60f
        }

        /**
         * Skips the player itself, non-NPCs and NPCs without a `dialogId`. Each NPC is checked
         * against its own range, and the nearest one wins. Because the test is a strict `<`, a tie
         * keeps the first NPC in iteration order. Returns null for an empty collection or when
         * nothing is in range.
         */
        fun closestDialogNpc(
            player: Player,
            mapObjects: Collection<MapObject>
        ): Npc? {
            var best: Npc? = null
            var bestDist = Float.MAX_VALUE
            for (obj in mapObjects) {
                if (obj === player || obj !is Npc || obj.dialogId == null) continue
                val d = Overlap.dist(player, obj)
                if (d <= dialogMaxDistance(obj) && d < bestDist) {
                    bestDist = d
                    best = obj
                }
            }
            return best
        }

        fun hasDialogNpcInRange(
            player: Player,
            mapObjects: Collection<MapObject>
        ): Boolean = closestDialogNpc(player, mapObjects) != null
    }

    /**
     * Null before the first listener build and after `release`. `process` and
     * `updatePlayerPosition` treat null as "nothing to tick" or "needs a build".
     */
    private var localObjectDistanceProcessor: LocalObjectDistanceProcessor? = null
    private var nearby: MapObject? = null
    /**
     * Holds every static object of the current map, whatever its distance. It is filled by
     * `updateData` and emptied by `release`.
     */
    private val allLocalControllers = CopyOnWriteArrayList<MapObject>()
    /**
     * Keyed by object id. `updatePlayerPosition` replaces the whole map instead of mutating it, so
     * a map returned earlier by `getActiveLocalControllers` keeps the old contents.
     */
    var activeLocalControllers = HashMap<Int, MapObject>()

    /**
     * Ids that stay in the active set at any distance from the player.
     */
    private val alwaysActiveIds = HashSet<Int>()

    /**
     * Incremented on each interior `onInside` and decremented on `onOutside`, never below zero. It
     * is reset whenever listeners are rebuilt.
     */
    @Volatile
    var insideBuildingCount: Int = 0
        private set

    @Volatile
    var insideBuildingZones: List<FloatArray> = emptyList()
        private set
    /**
     * Keyed by map object id, so two interior zones on the same object share one entry and the
     * later `onInside` overwrites the earlier one.
     */
    private val insideBuildingMap = LinkedHashMap<Int, FloatArray>()

    /**
     * The object and out-state of every interior zone in the current listener set. These states
     * are reapplied before the next rebuild.
     */
    private val buildingStateResets = ArrayList<Pair<MapObject, String>>()

    fun getActiveLocalControllers(): Map<Int, MapObject> = activeLocalControllers

    fun forEachLocalStatic(consumer: (StaticMapObject) -> Unit) {
        allLocalControllers.forEach { c ->
            if (c is StaticMapObject) consumer(c)
        }
    }

    /**
     * Returns the first static object named "obj_win_fire_idle" that lies within 48 of (11483,
     * 7405) on each axis separately. This is a square test, not a circle.
     */
    fun findMay9EternalFireDecor(): StaticMapObject? {
        allLocalControllers.forEach { c ->
            if (c is StaticMapObject && c.obj?.name == "obj_win_fire_idle") {
                if (kotlin.math.abs(c.x - 11483f) <= 48f && kotlin.math.abs(c.y - 7405f) <= 48f) {
                    return c
                }
            }
        }
        return null
    }

    /**
     * Matches any static object whose name starts with "obj_flag" and that lies within `tolerance`
     * on each axis. Objects whose `obj` is null are skipped, and the first match in list order is
     * returned.
     */
    fun findSwampFortFlagStaticObject(
        flagX: Float,
        flagY: Float,
        tolerance: Float = 24f
    ): StaticMapObject? {
        allLocalControllers.forEach { c ->
            if (c is StaticMapObject) {
                val o = c.obj ?: return@forEach
                if (o.name?.startsWith("obj_flag") == true &&
                    abs(c.x - flagX) <= tolerance &&
                    abs(c.y - flagY) <= tolerance
                ) {
                    return c
                }
            }
        }
        return null
    }

    /**
     * Uses Euclidean distance with an inclusive bound over all loaded objects, not just the active
     * ones. The result is a new list.
     */
    fun getLocalObjectsInRadius(x: Float, y: Float, radius: Float): Collection<MapObject> =
        allLocalControllers.filter {
            val dx = it.x - x
            val dy = it.y - y
            sqrt(dx * dx + dy * dy) <= radius
        }

    /**
     * Calls `release` first so the previous map's objects, listeners and interior state are gone.
     * A null map or a map with no objects leaves the list empty.
     */
    fun updateData(map: PzoMap?, staticObjects: Map<String, PzoObject>) {
        release()
        alwaysActiveIds.clear()
        map?.objects?.forEach { prop ->
            val objData = staticObjects[prop.obj] ?: return@forEach
            if (objData.side is PzoObject.Side.Server) return@forEach
            if (objData.name == "obj_laba_door_h" || objData.name == "obj_laba_door_v") return@forEach
            val obj = StaticMapObject(prop.id, prop.x, prop.y, objData)
            // Flags and the back wall get fixed `depthSortBias` offsets on their texture views,
            // which changes where they sort among other drawn objects.
            if (objData.name.startsWith("obj_flag")) {
                obj.views.values.forEach { v ->
                    if (v is MapObjectTextureView) {
                        v.depthSortBias = -180f
                    }
                }
            }
            if (objData.name == "obj_podval_wall_back") {
                obj.views.values.forEach { v ->
                    if (v is MapObjectTextureView) {
                        v.depthSortBias = 520f
                    }
                }
            }
            if (objData.name == "obj_laba_pol" || objData.name == "obj_laba_osnova") {
                alwaysActiveIds.add(obj.id)
            }
            allLocalControllers.add(obj)
        }
    }

    /**
     * Returns early when no objects are loaded. In that case `nearby`, the active set and the
     * listeners are left untouched.
     */
    fun updatePlayerPosition(player: Player) {
        if (allLocalControllers.isEmpty()) return
        val active = HashMap<Int, MapObject>()
        for (it in allLocalControllers) {
            val dx = it.x - player.x
            val dy = it.y - player.y
            // Comparing squared distances avoids a square root for each object. Always-active ids
            // pass even when they are far away.
            if (dx * dx + dy * dy <= OBJECT_RADIUS * OBJECT_RADIUS || alwaysActiveIds.contains(it.id)) {
                active[it.id] = it
            }
        }
        // The closest active object, which can be a distant always-active one when nothing else is
        // in range. It is null when the active set is empty.
        nearby = active.values.minByOrNull { obj ->
            val dx = obj.x - player.x
            val dy = obj.y - player.y
            dx * dx + dy * dy
        }
        // Only the key sets are compared. Moving within the same set keeps the existing listeners
        // and their inside or outside state.
        val activeChanged = activeLocalControllers.keys != active.keys
        activeLocalControllers = active

        // Listeners are rebuilt only when the set of nearby objects changes
        if (activeChanged || localObjectDistanceProcessor == null) {
            setupActionZoneListeners(player)
        }
    }

    /**
     * Runs in this order: reapply saved out-states, drop the old listeners, clear the interior
     * state, create a processor watching only the player, add one listener per action zone, then
     * run it once.
     */
    private fun setupActionZoneListeners(player: Player) {
        // Without this step, an object left active while the player was inside would stay in its
        // inside state after its listener is discarded.
        buildingStateResets.forEach { (mapObject, stateId) ->
            mapObject.setViewsState(stateId, true)
        }
        buildingStateResets.clear()

        localObjectDistanceProcessor?.release()
        // Counter and zone map are reset because the released listeners can no longer fire their
        // onOutside callbacks.
        insideBuildingCount = 0
        insideBuildingMap.clear()
        insideBuildingZones = emptyList()

        localObjectDistanceProcessor = LocalObjectDistanceProcessor(mapOf(player.id to player))

        activeLocalControllers.values.forEach { mapObject ->
            val obj = mapObject.obj ?: return@forEach
            obj.actionZones.forEach { az ->
                val rect = Rectangle(az.x.toFloat(), az.y.toFloat(), az.width.toFloat(), az.height.toFloat())
                // Only zones whose `inState` is "root.inside" count as interiors and touch the
                // counter, the zone map and the saved resets.
                val isBuildingInterior = az.inState == "root.inside"
                if (isBuildingInterior) {
                    buildingStateResets.add(mapObject to az.outState)
                }

                val listener = LocalObjectDistanceProcessor.Listener(
                    rectangle = rect,
                    onInside = {
                        mapObject.setViewsState(az.inState, true)
                        if (isBuildingInterior) {
                            insideBuildingCount++
                            // Zone height follows the tallest visible texture, falling back to the object height
                            val activeHeight = mapObject.views.values
                                .filterIsInstance<MapObjectTextureView>()
                                .filter { it.isVisible }
                                .maxOfOrNull { it.texture.height }
                                ?.toFloat()
                                ?: obj.height.toFloat()
                            // For example, an object at (100, 200) with a zone at (10, 20) of
                            // width 50, whose tallest visible texture is 300, yields [110, 220,
                            // 50, 300].
                            insideBuildingMap[mapObject.id] = floatArrayOf(
                                mapObject.x + az.x,
                                mapObject.y + az.y,
                                az.width.toFloat(),
                                activeHeight
                            )
                            insideBuildingZones = insideBuildingMap.values.toList()
                        }
                    },
                    onOutside = {
                        mapObject.setViewsState(az.outState, true)
                        if (isBuildingInterior) {
                            // Clamped at zero so an extra onOutside cannot drive the count negative.
                            insideBuildingCount = (insideBuildingCount - 1).coerceAtLeast(0)
                            insideBuildingMap.remove(mapObject.id)
                            insideBuildingZones = insideBuildingMap.values.toList()
                        }
                    }
                )

                localObjectDistanceProcessor?.addListener(mapObject, listener)
            }
        }

        // Runs once immediately so zones the player already stands in fire onInside without waiting
        // for the next frame.
        localObjectDistanceProcessor?.process()
    }

    fun getNearby() = nearby

    /**
     * Clears every piece of state, so `updateData` must run again before objects exist. `around`
     * is cleared on each object before the list is dropped.
     */
    fun release() {
        buildingStateResets.clear()
        localObjectDistanceProcessor?.release()
        localObjectDistanceProcessor = null
        allLocalControllers.forEach { it.around.clear() }
        allLocalControllers.clear()
        activeLocalControllers.clear()
        nearby = null
        insideBuildingCount = 0
        insideBuildingMap.clear()
        insideBuildingZones = emptyList()
    }


    /**
     * Each finder looks up the player by `hero.playerId` in `remoteMapObjects` and returns without
     * changes if there is none. The local zone listeners are ticked last.
     */
    fun process(
        hero: Hero,
        remoteMapObjects: HashMap<Int, MapObject>,
        excludeFromAttack: Set<Int>? = null,
    ) {
        findMeleeAttackTarget(hero, remoteMapObjects, excludeFromAttack)
        findShootTarget(hero, remoteMapObjects, excludeFromAttack)
        findItemTarget(hero, remoteMapObjects)
        findDialogTarget(hero, remoteMapObjects)
        findBonfireCookTarget(hero, remoteMapObjects)
        findTerminalTarget(hero, remoteMapObjects)
        localObjectDistanceProcessor?.process()
    }

    private fun findMeleeAttackTarget(
        hero: Hero,
        mapObjects: HashMap<Int, MapObject>,
        excludeIds: Set<Int>?,
    ) {
        val player = mapObjects[hero.playerId] as Player? ?: return
        val dialogNpc = closestDialogNpc(player, mapObjects.values)
        // A stored target id whose object is gone is cleared before the search.
        hero.targetMeleeAttackId?.let { id ->
            if (mapObjects[id] == null) {
                hero.targetMeleeAttackId = null
            }
        }
        var bestTarget: MapObject? = null
        for (it in mapObjects.values) {
            if (it === player) continue
            // Players are not attacked while a dialog NPC is in range
            if (dialogNpc != null && it is Player) continue
            if (excludeIds != null && it is Player && it.id in excludeIds) continue
            if (!it.isAttackTarget()) continue
            // Melee reach is 60, inclusive. The distance is recomputed for each comparison against
            // the current best.
            if (Overlap.dist(player, it) > 60f) continue
            val current = bestTarget
            if (current == null || Overlap.dist(player, it) < Overlap.dist(player, current)) {
                bestTarget = it
            }
        }
        // Set to null when no object qualifies.
        hero.targetMeleeAttackId = bestTarget?.id
    }

    private fun findShootTarget(
        hero: Hero,
        mapObjects: HashMap<Int, MapObject>,
        excludeIds: Set<Int>?,
    ) {
    }

    /**
     * With this margin, a candidate must be more than 20 closer in effective distance to take over
     * from the current best.
     */
    private val TARGET_SWITCH_HYSTERESIS_PX = 20f
    private val ARTIFACT_SIGNAL_DISTANCE_BONUS_PX = 24f

    /**
     * Artifact signals are treated as 24 closer, floored at zero. A raw distance of 30 gives 6,
     * and 10 gives 0.
     */
    private fun effectiveDist(mapObject: MapObject, rawDist: Float): Float = if (mapObject is ArtifactSignal) {
        (rawDist - ARTIFACT_SIGNAL_DISTANCE_BONUS_PX).coerceAtLeast(0f)
    } else {
        rawDist
    }

    /**
     * Furniture loot boxes can be taken from 95 away. Every other object, including other loot
     * boxes, uses 65.
     */
    private fun takeRadius(mapObject: MapObject): Float {
        val lootBox = mapObject as? SpawnerLootBox ?: return 65f
        return if (lootBox.isFurniture) 95f else 65f
    }

    private fun findItemTarget(hero: Hero, mapObjects: HashMap<Int, MapObject>) {
        val player = mapObjects[hero.playerId] as Player? ?: return
        val oldTarget = hero.targetItemId?.let { mapObjects[it] }
        var bestTarget: MapObject? = null
        var bestDist = Float.MAX_VALUE

        // The previous target is evaluated first, so it holds the spot as long as it is still
        // takeable and within its radius.
        oldTarget?.let { t ->
            if (t.isTakeTarget()) {
                val d = Overlap.dist(player, t)
                val r = takeRadius(t)
                if (d <= r) {
                    bestTarget = t
                    bestDist = effectiveDist(t, d)
                }
            }
        }

        // A new target replaces the current one only if it is closer by more than the hysteresis margin
        mapObjects.values.forEach {
            if (it === player || it === oldTarget || !it.isTakeTarget()) return@forEach
            val d = Overlap.dist(player, it)
            val r = takeRadius(it)
            if (d > r) return@forEach
            val eff = effectiveDist(it, d)
            // For example, with a best of 40, a candidate at 25 is skipped because 25 >= 20, while
            // one at 15 replaces it. When the old target is lost, the first candidate wins
            // outright, and every later one must beat that first candidate by the margin.
            if (bestTarget != null && eff >= bestDist - TARGET_SWITCH_HYSTERESIS_PX) return@forEach
            bestTarget = it
            bestDist = eff
        }

        hero.targetItemId = bestTarget?.id
    }

    /**
     * A dialog NPC in range always wins. Otherwise the nearest other `Player` within 60 becomes
     * the target, or null if there is none.
     */
    private fun findDialogTarget(hero: Hero, mapObjects: HashMap<Int, MapObject>) {
        val player = mapObjects[hero.playerId] as Player? ?: return

        hero.targetDialogMapObject?.let {
            // Checked by object identity over the values, which is a linear scan.
            if (mapObjects.containsValue(it).not()) {
                hero.targetDialogMapObject = null
            }
        }

        closestDialogNpc(player, mapObjects.values)?.let {
            hero.targetDialogMapObject = it
            return
        }

        var bestObject: MapObject? = null
        var bestDist = Float.MAX_VALUE
        mapObjects.values.forEach {
            if (it === player || it !is Player) return@forEach
            val maxDist = dialogMaxDistance(it)
            val dist = Overlap.dist(player, it)
            if (dist > maxDist) return@forEach
            if (dist < bestDist) {
                bestDist = dist
                bestObject = it
            }
        }
        hero.targetDialogMapObject = bestObject
    }

    /**
     * Picks the nearest `Terminal` within 95, inclusive, or null. Ties keep the first found.
     */
    private fun findTerminalTarget(hero: Hero, mapObjects: HashMap<Int, MapObject>) {
        val player = mapObjects[hero.playerId] as? Player ?: return
        var nearest: Terminal? = null
        var nearestDist = Float.MAX_VALUE
        mapObjects.values.forEach { mapObject ->
            if (mapObject !is Terminal) return@forEach
            val distance = Overlap.dist(player, mapObject)
            if (distance <= 95f && distance < nearestDist) {
                nearest = mapObject
                nearestDist = distance
            }
        }
        hero.targetTerminal = nearest
    }

    /**
     * Only bonfires owned by this hero's player and currently cookable are considered. The nearest
     * one within 95 wins, or null if there is none.
     */
    private fun findBonfireCookTarget(hero: Hero, mapObjects: HashMap<Int, MapObject>) {
        val player = mapObjects[hero.playerId] as? Player ?: return
        var nearest: Bonfire? = null
        var nearestDist = Float.MAX_VALUE
        mapObjects.values.forEach { mapObject ->
            if (mapObject !is Bonfire) return@forEach
            if (mapObject.ownerPlayerId != hero.playerId) return@forEach
            if (!mapObject.isCookable) return@forEach
            val distance = Overlap.dist(player, mapObject)
            if (distance <= 95f && distance < nearestDist) {
                nearest = mapObject
                nearestDist = distance
            }
        }
        hero.targetBonfireCook = nearest
    }
}
