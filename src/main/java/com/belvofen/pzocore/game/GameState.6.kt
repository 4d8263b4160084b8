package com.belvofen.pzocore.game

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.BufferUtils
import com.belvofen.pzocore.AppListener
import com.belvofen.pzocore.connection.Connection
import com.belvofen.pzocore.importers.ResourceLoader
import com.belvofen.pzocore.importers.TileMediaData
import com.belvofen.pzocore.mapobjects.StaticMapObject
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.repos.ResourcesRepo
import com.belvofen.pzocore.repos.SkillsRepo
import com.belvofen.pzocore.screens.ScreenManager
import com.belvofen.pzocore.security.AssetIntegrityVerifier
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.FontSerializer
import com.belvofen.pzocore.utils.PendingCrashReport
import com.belvofen.pzoprotocol.CrashReportRequestBin
import com.belvofen.pzoresources.PzoMap
import com.belvofen.pzoresources.PzoObject
import com.belvofen.pzoresources.items.Impl
import kotlin.math.min

class GameState(
    private val connection: Connection,
    private val screenManager: ScreenManager
) : AppListener {

    private var hud: Hud? = null

    private val currentWorldStashItems = Array<Impl>()
    private var currentWorldStashId = 0
    private var activeWorldStashText: String? = null
    private var activeWorldStashExpireAtMs: Long = 0L

    /** Активный турнир. */
    @Volatile
    var tournamentActive: Boolean = false
    @Volatile
    var tournamentKind: Int = 0
    @Volatile
    var tournamentStartedAtMs: Long = 0L
    @Volatile
    var tournamentTargetCount: Int = 0
    @Volatile
    var tournamentMyScore: Int = 0
    @Volatile
    var tournamentTargetCode: String = ""
    @Volatile
    var tournamentTargetTitle: String = ""
    @Volatile
    var tournamentLeaderboard: List<Pair<String, Int>> = emptyList()

    fun showWorldStashTracker(text: String, ttlSec: Int, expireAtMs: Long? = null) {
        activeWorldStashText = text
        // An explicit absolute expiry wins; only a missing or non-positive one falls back to now +
        // ttl. A negative ttl is clamped to 0, which makes the tracker expire immediately.
        activeWorldStashExpireAtMs = if (expireAtMs != null && expireAtMs > 0L) {
            expireAtMs
        } else {
            val safeTtl = ttlSec.coerceAtLeast(0)
            // The multiply is done in Long (1000L), so a large ttlSec cannot overflow Int.
            System.currentTimeMillis() + safeTtl * 1000L
        }
    }

    fun clearWorldStashTracker() {
        activeWorldStashText = null
        activeWorldStashExpireAtMs = 0L
    }

    fun getWorldStashRemainingSec(): Int {
        val text = activeWorldStashText
        if (text.isNullOrBlank()) return 0
        val remainingMs = activeWorldStashExpireAtMs - System.currentTimeMillis()
        // An expired tracker is cleared here as a side effect, so later calls return 0 at once
        // without doing the time arithmetic again.
        if (remainingMs <= 0L) {
            clearWorldStashTracker()
            return 0
        }
        // Rounds up, so any partial second still shows as 1; e.g. 1001 ms left gives (1001 + 999)
        // / 1000 = 2, and 1 ms gives 1, never 0 while the tracker is live.
        return ((remainingMs + 999L) / 1000L).toInt()
    }

    fun closeCurrentWorldStash() {
        currentWorldStashId = 0
        currentWorldStashItems.clear()
        hud?.worldStashDialog?.hide()
    }

    override fun onCreate() {
        connection.setOnResponseListener { it ->
            responseHandler.route(it)
        }
        connection.create()

        // Если в прошлый раз приложение упало — отправим отчёт на сервер и сбросим его.
        PendingCrashReport.text?.let { text ->
            connection.send(CrashReportRequestBin(text))
            // Cleared only after send is called, so a report is queued at most once per start.
            PendingCrashReport.text = null
        }

        // Проверка целостности ассетов; при расхождении выбрасывается исключение.
        AssetIntegrityVerifier.verifyOrThrow()

        skin = FontSerializer.getSkin("styles/pzostyle.json")

        // Выполняем "базовые" запросы
        ItemsRepo.init()
        ResourcesRepo.init()
        SkillsRepo.init()
        screenManager.init()
    }

    override fun onDispose() {
        try {
            // Errors during dispose are swallowed so that shutdown always completes.
            connection.dispose()
        } catch (_: Throwable) {
        }
    }

    fun preloadResources(onLoaded: () -> Unit) {
        // Dynamic objects load first and static objects after them; onLoaded runs once both
        // callbacks have fired.
        loadDynamicObjects("maps/island/objects_serv") {
            loadStaticObjects("maps/island/objects") {
                onLoaded()
            }
        }
    }

    // --- Миникарта (preview) ---
    private var minimapFbo: FrameBuffer? = null
    private var minimapRegionRaw: TextureRegion? = null // без flip
    private var minimapRegion: TextureRegion? = null    // с flip
    private var minimapOriginWorldX: Int = 0
    private var minimapOriginWorldY: Int = 0
    private var minimapWorldWidth: Int = 0
    private var minimapWorldHeight: Int = 0
    private var minimapDownscale: Int = 4

    var staticObjectsLoaded: Boolean = false
    /** После загрузки со стороны с сервера (serv) */
    private var dynamicObjectsLoaded = false

    fun rebuildMinimap() {
        val m = map ?: return
        val tm = tileMap ?: return
        val tileMap = m.tileMap.tileMap
        if (tileMap.isEmpty()) return

        var minCellX = Int.MAX_VALUE
        var minCellY = Int.MAX_VALUE
        var maxCellX = Int.MIN_VALUE
        var maxCellY = Int.MIN_VALUE
        for (k in tileMap.keys) {
            if (k.x < minCellX) minCellX = k.x
            if (k.y < minCellY) minCellY = k.y
            if (k.x > maxCellX) maxCellX = k.x
            if (k.y > maxCellY) maxCellY = k.y
        }

        // Cell indices are inclusive, hence the +1; e.g. cells -2..3 give 6 cells.
        val cellsX = (maxCellX - minCellX + 1).coerceAtLeast(1)
        val cellsY = (maxCellY - minCellY + 1).coerceAtLeast(1)
        val tilesOnlyWorldW = cellsX * tm.cellWidth
        val tilesOnlyWorldH = cellsY * tm.cellHeight
        val tilesOnlyOriginX = minCellX * tm.cellWidth
        val tilesOnlyOriginY = minCellY * tm.cellHeight

        // Если заданы worldBounds, привязываем preview к ним, а не к min cell.
        val worldBounds = m.worldBounds
        val originX = worldBounds?.minX ?: tilesOnlyOriginX
        val originY = worldBounds?.minY ?: tilesOnlyOriginY
        // Extent is max - min, at least 1; with bounds set, tiles outside them are drawn off the
        // texture and clipped.
        val worldW = worldBounds?.let { (it.maxX - it.minX).coerceAtLeast(1) } ?: tilesOnlyWorldW
        val worldH = worldBounds?.let { (it.maxY - it.minY).coerceAtLeast(1) } ?: tilesOnlyWorldH

        // downscale подбираем так, чтобы итоговый размер текстуры не превышал лимит.
        val maxWH = minimapSafeMaxTextureSide()
        var down = pickMinimapDownscale(
            worldW,
            worldH,
            tm.cellWidth,
            tm.cellHeight,
            maxWH,
            minimapDownscale.coerceAtLeast(1)
        )

        var fb: FrameBuffer? = null
        var fbW = 0
        var fbH = 0
        var includeObjectsOnTry = true
        // Outer loop allows a retry after a failed draw; at most one retry happens in practice,
        // because the second failure (tiles-only) returns.
        for (attempt in 0 until 8) {
            // Grows the downscale until the target fits the size cap and an FBO can be created; it
            // stops when the downscale can no longer grow (the 64 ceiling).
            while (true) {
                fbW = (worldW / down).coerceAtLeast(1)
                fbH = (worldH / down).coerceAtLeast(1)
                if (fbW > maxWH || fbH > maxWH) {
                    val nextDown = nextMinimapDownscale(down, tm.cellWidth, tm.cellHeight)
                    // Больше уменьшать некуда
                    if (nextDown == down) break
                    down = nextDown
                    continue
                }
                fb = tryCreateMinimapFrameBuffer(fbW, fbH)
                if (fb != null) {
                    break
                }
                val nextDown = nextMinimapDownscale(down, tm.cellWidth, tm.cellHeight)
                if (nextDown == down) break
                down = nextDown
            }

            // Reached when even the largest downscale gives no FBO; the previous minimap is left
            // untouched.
            if (fb == null) {
                Gdx.app.error(
                    "GameState",
                    "rebuildMinimap: FBO failed (map " + worldW + "x" + worldH + ", maxSide=" + maxWH + ")"
                )
                return
            }

            val rendered = renderMinimapIntoFbo(
                fbo = fb!!,
                texW = fbW,
                texH = fbH,
                down = down,
                originX = originX,
                originY = originY,
                tileMap = tileMap,
                tm = tm,
                m = m,
                includeObjects = includeObjectsOnTry
            )
            if (!rendered) {
                try {
                    // The FBO belongs to this method until it is published below, so a failed one
                    // must be disposed here.
                    fb!!.dispose()
                } catch (_: Throwable) {
                }
                fb = null
                if (includeObjectsOnTry) {
                    Gdx.app.error(
                        "GameState",
                        "rebuildMinimap: draw failed, retry tiles-only down=" + down
                    )
                    // The retry uses a smaller texture as well as dropping objects, so both memory
                    // and draw load are lower on the second try.
                    down = nextMinimapDownscale(down, tm.cellWidth, tm.cellHeight)
                    includeObjectsOnTry = false
                    continue
                }
                Gdx.app.error("GameState", "rebuildMinimap: draw failed even tiles-only")
                return
            }
            break
        }

        val fboUnwrap = fb ?: return

        // The old FBO is kept until the new one and its regions are published, so the minimap is
        // never left pointing at a disposed texture.
        val prevFbo = minimapFbo
        minimapOriginWorldX = originX
        minimapOriginWorldY = originY
        minimapWorldWidth = worldW
        minimapWorldHeight = worldH
        minimapDownscale = down
        minimapFbo = fboUnwrap

        val rawTex = TextureRegion(fboUnwrap.getColorBufferTexture())
        rawTex.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest)
        minimapRegionRaw = rawTex

        val flippedTex = TextureRegion(rawTex)
        // FBO color textures are stored bottom-up, so a vertically flipped region is needed to
        // draw the image upright; the unflipped one stays available as minimapRegionRaw.
        flippedTex.flip(false, true)
        flippedTex.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest)
        minimapRegion = flippedTex

        // The identity check guards against disposing the FBO that was just installed.
        if (prevFbo != null && prevFbo !== fboUnwrap) {
            try {
                prevFbo.dispose()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Отрисовка в уже созданный FBO. При исключении FBO **не** вызывает [FrameBuffer.dispose]
     * (caller-owned), но вызывает [FrameBuffer.end], если [FrameBuffer.begin] отработал.
     *
     * @param includeObjects если false — только тайлы (без static objects).
     */
    private fun renderMinimapIntoFbo(
        fbo: FrameBuffer,
        texW: Int,
        texH: Int,
        down: Int,
        originX: Int,
        originY: Int,
        tileMap: Map<PzoMap.Cell, Int>,
        tm: TileMediaData,
        m: PzoMap,
        includeObjects: Boolean
    ): Boolean {
        // The batch is created per call and always disposed in finally, even when drawing fails.
        val batch = SpriteBatch()
        try {
            fbo.begin()
            try {
                Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

                batch.projectionMatrix = Matrix4().setToOrtho2D(0f, 0f, texW.toFloat(), texH.toFloat())
                // Draws in world units and scales down by 1/down, so a world of 4096 px at down =
                // 4 fills a 1024 px texture set up by the ortho projection.
                batch.transformMatrix = Matrix4().idt().scale(1f / down.toFloat(), 1f / down.toFloat(), 1f)
                batch.begin()

                val tileDrawW = tm.cellWidth.toFloat()
                val tileDrawH = tm.cellHeight.toFloat()
                for ((cell, texKey) in tileMap) {
                    val region = tm.textures[texKey] ?: continue
                    val px = (cell.x * tm.cellWidth - originX).toFloat()
                    val py = (cell.y * tm.cellHeight - originY).toFloat()
                    batch.draw(region, px, py, tileDrawW, tileDrawH)
                }

                if (includeObjects) {
                    m.objects?.forEach { mo ->
                        val pzoName = resolveSwampFortFlagObjectNameForMapObject(mo)
                        val pzo = staticObjects[pzoName] ?: return@forEach
                        // Server-only объекты на миникарте не рисуем
                        if (pzo.side is PzoObject.Side.Server) return@forEach
                        val x = mo.x.toFloat() - originX.toFloat()
                        val y = mo.y.toFloat() - originY.toFloat()
                        StaticMapObject(mo.id, x, y, pzo).views.values.forEach { view ->
                            view.draw(batch)
                        }
                    }
                }

                batch.end()
            } catch (e: Throwable) {
                try {
                    fbo.end()
                } catch (_: Throwable) {
                }
                throw e
            }
            try {
                fbo.end()
            } catch (_: Throwable) {
            }
        } catch (e: Throwable) {
            Gdx.app.error("GameState", "rebuildMinimap render: " + e.message)
            return false
        } finally {
            try {
                batch.dispose()
            } catch (_: Throwable) {
            }
        }
        return true
    }

    private fun minimapSafeMaxTextureSide(): Int {
        val driverCap = glMaxTextureSize()
        val appCap =
            when (Gdx.app.type) {
                Application.ApplicationType.Android -> 2048
                else -> 4096
            }
        // Smallest of the driver limit and an app cap (2048 on Android, 4096 elsewhere), with 512
        // as the floor.
        return min(driverCap, appCap).coerceAtLeast(512)
    }

    /**
     * Наименьший [down] >= [preferred], при котором вмещается, и желательно кратен cell.
     */
    private fun pickMinimapDownscale(
        worldW: Int,
        worldH: Int,
        cellW: Int,
        cellH: Int,
        maxSide: Int,
        preferred: Int
    ): Int {
        var d = preferred.coerceAtLeast(1)
        // First the smallest d from preferred up to 64 that fits; if nothing fits, d ends at 64.
        while (d < 64) {
            val fw = worldW / d
            val fh = worldH / d
            if (fw <= maxSide && fh <= maxSide) break
            d++
        }
        // A divisor of both cell sizes keeps tile edges on whole texels; if no such divisor up to
        // 64 fits, the fitting d is used as is.
        if (cellW % d == 0 && cellH % d == 0) return d
        var b = d
        while (b <= 64) {
            if (cellW % b == 0 && cellH % b == 0) {
                val fw = worldW / b
                val fh = worldH / b
                if (fw <= maxSide && fh <= maxSide) return b
            }
            b++
        }
        return d
    }

    /** Следующий downscale, согласованный с [cell] (или +1, но не больше 64, если подходящего нет). */
    private fun nextMinimapDownscale(current: Int, cellW: Int, cellH: Int): Int {
        // Returns the next divisor of both cell sizes above current, otherwise current + 1 capped
        // at 64; at 64 it returns 64, which stops the callers' loops.
        var d = current + 1
        while (d <= 64) {
            if (cellW % d == 0 && cellH % d == 0) return d
            d++
        }
        return (current + 1).coerceAtMost(64)
    }

    private fun glMaxTextureSize(): Int {
        var out = 2048
        try {
            val buf = BufferUtils.newIntBuffer(1)
            Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buf)
            // Clamped to 512..8192 so a bad driver value cannot give a zero or huge cap; 2048 is
            // used if the query throws.
            out = buf.get(0).coerceIn(512, 8192)
        } catch (_: Throwable) {
        }
        return out
    }

    private fun tryCreateMinimapFrameBuffer(width: Int, height: Int): FrameBuffer? {
        if (width < 1 || height < 1) return null
        // Tries without a depth buffer first, which needs less memory; the depth variant is only a
        // fallback.
        for (withDepth in booleanArrayOf(false, true)) {
            try {
                return FrameBuffer(Pixmap.Format.RGBA8888, width, height, withDepth)
            } catch (e: Exception) {
                // Не удалось создать FBO — пробуем следующий вариант depth
            }
        }
        return null
    }


    fun loadDynamicObjects(mapObjectsPath: String, onLoad: () -> Unit) {
        // Skips the load only when the objects were loaded and are non-empty; an empty result is
        // loaded again on the next call.
        if (dynamicObjectsLoaded && dynamicObjects.isNotEmpty()) {
            onLoad()
        } else {
            contextCall {
                val rawObjects = ResourceLoader.loadPath<PzoObject>(mapObjectsPath)
                dynamicObjects = HashMap(rawObjects.associateBy { it.name })
                dynamicObjectsLoaded = true
                onLoad()
            }
        }
    }

    fun loadStaticObjects(mapObjectsPath: String, onLoad: () -> Unit) {
        if (staticObjectsLoaded && staticObjects.isNotEmpty()) {
            onLoad()
            return
        }
        contextCall {
            val rawObjects = ResourceLoader.loadPath<PzoObject>(mapObjectsPath)
            // Only Client-side objects are kept, so every later lookup in staticObjects misses
            // server-side names.
            val clientObjects = rawObjects.filter { it.side is PzoObject.Side.Client }
            staticObjects = HashMap(clientObjects.associateBy { it.name })
            staticObjectsLoaded = true
            println(
                "CLIENT: loadStaticObjects path=${mapObjectsPath} loaded=${staticObjects.size} " +
                    "has_obj_laba_pol=${staticObjects.containsKey("obj_laba_pol")} " +
                    "has_obj_laba_osnova=${staticObjects.containsKey("obj_laba_osnova")}"
            )
            onLoad()
        }
    }

}
