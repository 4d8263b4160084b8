package com.belvofen.pzocore.map

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.ui.views.MapObjectView
import com.belvofen.pzoresources.PzoMap
import com.belvofen.pzoresources.PzoObject
import com.belvofen.pzoresources.terrain.WaterTerrain
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The world of the current map while the game screen is open: applies the server's object
 * updates, places the static objects of the map file, keeps the object distance processor fed
 * with the local player, and draws tiles, objects and combat effects.
 */
class Map(
    private val gameState: GameState,
    skin: Skin,
    private val camera: OrthographicCamera,
) {
    val drawers = Drawers(skin)

    /** Objects in view this frame (local statics and remote objects), in drawing order. */
    val objects = ArrayList<MapObject>()

    private val visionFog = PlayerVisionFog(gameState)

    private var placedMap: PzoMap? = null
    private var placedStatics: HashMap<String, PzoObject>? = null

    private val syncBatch = ArrayList<GameState.Sync>()
    private val syncHeld = ArrayList<GameState.Sync>()
    private val syncOrder = SyncNonceOrderA<GameState.Sync>()
    private val heldOrder = SyncNonceOrderB<GameState.Sync>()

    private val remoteObjects = HashMap<Int, MapObject>()
    private val diffuseViews = ArrayList<MapObjectView>()
    private val lightViews = ArrayList<MapObjectView>()

    private class Tracer(val sx: Float, val sy: Float, val ex: Float, val ey: Float, val color: Color) {
        var age = 0f
        val length = sqrt((ex - sx) * (ex - sx) + (ey - sy) * (ey - sy))
        val angle = atan2(ey - sy, ex - sx) * 57.29578f
    }

    /** A falling piece: casing or blood drop; sparks use it without speed. */
    private class Piece(
        var x: Float,
        var y: Float,
        var vx: Float,
        var vy: Float,
        var rot: Float,
        val rotSpeed: Float,
        val w: Float,
        val h: Float,
        val ttl: Float,
        val color: Color,
        val gravity: Float,
    ) {
        var age = 0f
    }

    private class Talk(val mapObjId: Int, val text: String, val untilMs: Long)

    private val tracers = ArrayList<Tracer>()
    private val pieces = ArrayList<Piece>()
    private val talks = ArrayList<Talk>()

    init {
        gameState.clientMap = this
        gameState.clientVisionFog = visionFog
    }

    fun isWaterAt(x: Float, y: Float): Boolean {
        val type = gameState.getCellTypeByCoords(x, y) ?: return false
        return WaterTerrain.isWaterTileId(type)
    }

    fun act(delta: Float) {
        val remote = gameState.remoteObjectProcessor
        remote.pollQueues()
        placeStaticObjects()
        applySyncs()

        remoteObjects.clear()
        remoteObjects.putAll(remote.activeRemoteControllers)

        val hero = gameState.hero
        val player = hero?.let { remoteObjects[it.playerId] as? Player }
        hero?.tick(delta)
        visionFog.update(player)
        if (hero != null && player != null) {
            gameState.objectDistanceProcessor.updatePlayerPosition(player)
            val exclude = if (gameState.currentMapId == "arena") null else gameState.squadMemberIds
            gameState.objectDistanceProcessor.process(hero, remoteObjects, exclude)
        }

        actObjects(remoteObjects.values, delta)
        actObjects(gameState.activeLocalControllers.values, delta)

        takeMessages()
        takeEffects()
        actEffects(delta)
        gameState.updateFloatingNumbers(delta)
        val markers = gameState.aimHitMarkers.iterator()
        while (markers.hasNext()) {
            val m = markers.next()
            m.age += delta
            if (m.age >= m.maxAge) markers.remove()
        }
    }

    private fun actObjects(source: Collection<MapObject>, delta: Float) {
        for (o in source) {
            o.act(delta)
            for (v in o.views.values) v.act(delta)
        }
    }

    /**
     * Rebuilds the local statics when a map switch asks for it, or when the loaded map or the
     * static object set has been replaced since the last placement.
     */
    private fun placeStaticObjects() {
        val m = gameState.map ?: return
        val statics = gameState.staticObjects
        if (!gameState.forceMapStaticRebuild && m === placedMap && statics === placedStatics) return
        gameState.forceMapStaticRebuild = false
        placedMap = m
        placedStatics = statics
        val odp = gameState.objectDistanceProcessor
        odp.updateData(m, statics)
        val doors = ArrayList<FloatArray>()
        odp.forEachLocalStatic(DoorCollector(doors))
        gameState.buildingEntranceDoors = doors
        // The rebuilt flags show their file textures again, so the ownership colours are reapplied.
        gameState.resetSwampFortFlagVisualCache()
        gameState.refreshSwampFortFlagVisual()
        gameState.refreshFactoryBaseFlagVisual()
    }

    /**
     * Applies queued field updates in nonce order. An update older than the object's last one is
     * dropped; one for an object not added yet is kept for a few frames.
     */
    private fun applySyncs() {
        val queue = gameState.syncMapObjectsQueue
        while (true) syncBatch.add(queue.poll() ?: break)
        if (syncBatch.isEmpty()) return
        syncBatch.sortWith(syncOrder)
        val remote = gameState.remoteObjectProcessor
        for (sync in syncBatch) {
            val obj = remote.getObject(sync.id)
            if (obj == null) {
                if (sync.retries < MAX_SYNC_RETRIES) {
                    sync.retries++
                    syncHeld.add(sync)
                }
                continue
            }
            if (sync.nonce < obj.nonce) continue
            obj.nonce = sync.nonce
            obj.sync(sync.fields)
            showLifeChange(obj, sync.fields[FIELD_LIFE])
        }
        syncBatch.clear()
        if (syncHeld.isNotEmpty()) {
            syncHeld.sortWith(heldOrder)
            queue.addAll(syncHeld)
            syncHeld.clear()
        }
    }

    /** A life change of a seen object pops up as a floating number over it. */
    private fun showLifeChange(obj: MapObject, value: Any?) {
        val life = (value as? Number)?.toFloat() ?: return
        val cache = gameState.getLastLifeCache()
        val prev = cache.put(obj.id, life) ?: return
        val diff = (life - prev).roundToInt()
        if (diff == 0) return
        if (!gameState.isWorldPointVisibleForCombatEffects(obj.x, obj.y)) return
        gameState.addFloatingNumber(obj.x, obj.y + obj.height, abs(diff), diff > 0)
    }

    private fun takeMessages() {
        val now = System.currentTimeMillis()
        while (true) {
            val msg = gameState.messagesPool.poll() ?: break
            val ttl = msg.ttlMs ?: TALK_TTL_MS
            val obj = gameState.remoteObjectProcessor.getObject(msg.mapObjId)
            if (obj is Player) obj.playerTalk(msg.text, ttl)
            else if (obj != null) talks.add(Talk(msg.mapObjId, msg.text, now + ttl))
        }
        talks.removeAll { it.untilMs < now }
    }

    private fun takeEffects() {
        while (true) {
            val b = gameState.bulletsPool.poll() ?: break
            if (!gameState.isWorldPointVisibleForCombatEffects(b.sx, b.sy) &&
                !gameState.isWorldPointVisibleForCombatEffects(b.ex, b.ey)
            ) continue
            val color = if (b.gunType == "shotgun") SHOTGUN_TRACER else TRACER
            tracers.add(Tracer(b.sx, b.sy, b.ex, b.ey, color))
        }
        while (true) {
            val c = gameState.casingsPool.poll() ?: break
            pieces.add(Piece(c.x, c.y, c.vx, c.vy, 0f, c.rotSpeed, c.size, c.size * 0.45f, c.ttl, c.color, CASING_GRAVITY))
        }
        while (true) {
            val s = gameState.hitSparksPool.poll() ?: break
            if (!gameState.isWorldPointVisibleForCombatEffects(s.x, s.y)) continue
            pieces.add(Piece(s.x, s.y, 0f, 0f, 45f, 0f, s.size, s.size, s.ttl, s.color, 0f))
        }
        while (true) {
            val d = gameState.bloodDropsPool.poll() ?: break
            if (!gameState.isWorldPointVisibleForCombatEffects(d.x, d.y)) continue
            pieces.add(Piece(d.x, d.y, d.vx, d.vy, d.rot, d.rotSpeed, d.w, d.h, d.ttl, d.color, BLOOD_GRAVITY))
        }
    }

    private fun actEffects(delta: Float) {
        val ti = tracers.iterator()
        while (ti.hasNext()) {
            val t = ti.next()
            t.age += delta
            if (t.age * TRACER_SPEED > t.length + TRACER_LENGTH) ti.remove()
        }
        val pi = pieces.iterator()
        while (pi.hasNext()) {
            val p = pi.next()
            p.age += delta
            if (p.age >= p.ttl) {
                pi.remove()
                continue
            }
            p.vy -= p.gravity * delta
            p.x += p.vx * delta
            p.y += p.vy * delta
            p.rot += p.rotSpeed * delta
        }
    }

    fun draw(batch: SpriteBatch, shapeRenderer: ShapeRenderer) {
        val halfW = camera.viewportWidth * camera.zoom / 2f
        val halfH = camera.viewportHeight * camera.zoom / 2f
        val left = camera.position.x - halfW
        val right = camera.position.x + halfW
        val bottom = camera.position.y - halfH
        val top = camera.position.y + halfH
        drawTiles(batch, left, right, bottom, top)

        objects.clear()
        diffuseViews.clear()
        lightViews.clear()
        collect(gameState.activeLocalControllers.values, left, right, bottom, top)
        collect(remoteObjects.values, left, right, bottom, top)
        diffuseViews.sortWith(SortDepthOrder)
        lightViews.sortWith(SortDepthOrder)
        // Objects follow the order of their lowest view, so overlays stack like the sprites.
        val order = HashMap<MapObject, Int>()
        diffuseViews.forEachIndexed { i, v -> v.visionConeOwner?.let { order.putIfAbsent(it, i) } }
        objects.sortBy { order[it] ?: Int.MAX_VALUE }

        for (v in diffuseViews) v.draw(batch)
        if (lightViews.isNotEmpty()) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE)
            for (v in lightViews) v.draw(batch)
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        }
        drawEffects(batch)
    }

    private fun drawTiles(batch: SpriteBatch, left: Float, right: Float, bottom: Float, top: Float) {
        val m = gameState.map ?: return
        val media = gameState.tileMap ?: return
        val cw = media.cellWidth
        val ch = media.cellHeight
        if (cw <= 0 || ch <= 0) return
        val cells = m.tileMap.tileMap
        val minX = floor(left / cw).toInt()
        val maxX = floor(right / cw).toInt()
        val minY = floor(bottom / ch).toInt()
        val maxY = floor(top / ch).toInt()
        for (cy in minY..maxY) {
            for (cx in minX..maxX) {
                val id = cells[PzoMap.Cell(cx, cy)] ?: continue
                val region = media.textures[id] ?: continue
                batch.draw(region, (cx * cw).toFloat(), (cy * ch).toFloat(), cw.toFloat(), ch.toFloat())
            }
        }
    }

    private fun collect(source: Collection<MapObject>, left: Float, right: Float, bottom: Float, top: Float) {
        for (o in source) {
            if (!gameState.shouldDrawMapObjectSprite(o)) continue
            var seen = false
            for (v in o.views.values) {
                if (!v.isVisible) continue
                val w = v.width * v.scale
                val h = v.height * v.scale
                if (v.x + w < left - VIEW_MARGIN || v.x - w > right + VIEW_MARGIN) continue
                if (v.y + h < bottom - VIEW_MARGIN || v.y - h > top + VIEW_MARGIN) continue
                v.visionConeOwner = o
                if (v.drawType is PzoObject.DrawType.Light) lightViews.add(v) else diffuseViews.add(v)
                seen = true
            }
            if (seen || (o.views.isEmpty() && o.x in left..right && o.y in bottom..top)) objects.add(o)
        }
    }

    private fun drawEffects(batch: SpriteBatch) {
        val prev = batch.color.cpy()
        for (t in tracers) {
            val head = min(t.age * TRACER_SPEED, t.length)
            val tail = (t.age * TRACER_SPEED - TRACER_LENGTH).coerceIn(0f, t.length)
            val len = head - tail
            if (len <= 0f) continue
            val k = tail / t.length.coerceAtLeast(1f)
            val x = t.sx + (t.ex - t.sx) * k
            val y = t.sy + (t.ey - t.sy) * k
            batch.color = t.color
            batch.draw(minimapPixel, x, y - TRACER_WIDTH / 2f, 0f, TRACER_WIDTH / 2f, len, TRACER_WIDTH, 1f, 1f, t.angle)
        }
        for (p in pieces) {
            val fade = (1f - p.age / p.ttl).coerceIn(0f, 1f)
            batch.setColor(p.color.r, p.color.g, p.color.b, p.color.a * fade)
            batch.draw(minimapPixel, p.x - p.w / 2f, p.y - p.h / 2f, p.w / 2f, p.h / 2f, p.w, p.h, 1f, 1f, p.rot)
        }
        batch.color = prev
    }

    fun overlayDraw(batch: SpriteBatch, shapeRenderer: ShapeRenderer) {
        if (gameState.playerVisionOverlayEnabled) visionFog.drawOverlay(shapeRenderer, camera)
        for (o in objects) {
            if (!gameState.isMapObjectOverlayVisibleInVisionCone(o)) continue
            o.overlayDraw(batch, shapeRenderer, drawers)
        }

        batch.projectionMatrix = camera.combined
        batch.begin()
        val prev = batch.color.cpy()
        for (n in gameState.floatingNumbers) {
            val c = n.color
            drawers.labelDrawer.drawCentered(batch, n.text, Color(c.r, c.g, c.b, c.a * (n.ttl / FLOAT_FADE_SEC).coerceIn(0f, 1f)), n.x, n.y)
        }
        for (t in talks) {
            val o = remoteObjects[t.mapObjId] ?: continue
            drawers.talkDrawer.draw(batch, Color.WHITE, o.x, o.y + o.height + TALK_OFFSET_Y, listOf(t.text))
        }
        batch.color = prev
        batch.end()
    }

    private companion object {
        const val MAX_SYNC_RETRIES = 5
        const val FIELD_LIFE = 9
        const val TALK_TTL_MS = 10_000L
        const val TALK_OFFSET_Y = 22f
        const val VIEW_MARGIN = 64f
        const val FLOAT_FADE_SEC = 0.3f
        const val TRACER_SPEED = 2600f
        const val TRACER_LENGTH = 34f
        const val TRACER_WIDTH = 1.6f
        const val CASING_GRAVITY = 300f
        const val BLOOD_GRAVITY = 420f
        val TRACER = Color(1f, 0.93f, 0.62f, 0.85f)
        val SHOTGUN_TRACER = Color(1f, 0.82f, 0.5f, 0.7f)
    }
}
