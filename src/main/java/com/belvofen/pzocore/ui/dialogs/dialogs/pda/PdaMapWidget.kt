/*
 * Shows the game minimap inside a clipped view that can be panned and zoomed, with a hero icon, a
 * coordinates label, faction-mate dots and other markers on top of it. Every overlay except the
 * label lives in mapLayer, which draw() renders only through a scissor rectangle matching the
 * view. layout() and updateFromGameState() refit the zoom whenever the view size or the minimap
 * size changes. Dragging, scrolling and the zoom buttons change panX, panY and zoom, and then
 * clampPan() and updateLayoutInternal() reposition the image and every marker. act() refreshes the
 * hero and faction-mate markers each frame from GameState.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.ui.views.MapObjectAnimationView
import com.belvofen.pzocore.ui.views.MapObjectTextureView
import com.belvofen.pzocore.ui.views.MapObjectView
import com.belvofen.pzocore.utils.FactionUi
import com.belvofen.pzoresources.world.FieldLootSpawnerCatalog
import kotlin.math.min

/**
 * Used as labelTint by some of the notes below.
 */
private val PDA_NOTE_GREEN = Color(0.35f, 0.9f, 0.47f, 1f)

private val PDA_NOTE_ORANGE = Color(1f, 0.65f, 0.27f, 1f)

/** Текст от руки на главной карте КПК. */
internal val MAIN_MAP_HANDWRITTEN_NOTES: List<SectorHandwrittenNote> =
    listOf(
        SectorHandwrittenNote(2, "Деревня\nновичков", -3f),
        SectorHandwrittenNote(12, "Бар", 2.5f, NotePlacement.TOP_CENTER),
        SectorHandwrittenNote(21, "Гурман", -2f, NotePlacement.CELL_CENTER),
        SectorHandwrittenNote(16, "Лагерь\nбандитов", -2.5f, NotePlacement.CELL_CENTER, labelStyleName = "pda_map_note_red"),
        SectorHandwrittenNote(24, "Лагерь\nУченых", 3f),
        SectorHandwrittenNote(29, "Боров", 2f, NotePlacement.CELL_CENTER, labelTint = PDA_NOTE_ORANGE),
    )

/** Лор-надписи на карте Battle3. */
internal val BATTLE3_HANDWRITTEN_NOTES: List<SectorHandwrittenNote> =
    listOf(
        SectorHandwrittenNote(15, "Деревня\nновичков", -2f, NotePlacement.BORDER_EAST, labelTint = PDA_NOTE_GREEN),
        SectorHandwrittenNote(13, "АТП\n(бандиты)", 2f, NotePlacement.CELL_CENTER, labelTint = PDA_NOTE_ORANGE),
        SectorHandwrittenNote(21, "База\nвоенных", -2.5f, NotePlacement.FRACTION, labelStyleName = "pda_map_note_red", anchorU = 0.72f, anchorV = 0.28f),
        SectorHandwrittenNote(7, "Жд\nнасыпь", -2f, NotePlacement.CELL_CENTER),
        SectorHandwrittenNote(3, "Укрепка\nЛагерь", 2f, NotePlacement.BOTTOM_CENTER, labelTint = PDA_NOTE_ORANGE),
        SectorHandwrittenNote(2, "Переход", -2f, NotePlacement.TOP_CENTER, labelTint = PDA_NOTE_GREEN),
    )

/** Лор-надписи на карте Свалки. */
internal val SVALKA_HANDWRITTEN_NOTES: List<SectorHandwrittenNote> =
    listOf(
        SectorHandwrittenNote(8, "Лагерь\nВымпела", -2f, NotePlacement.CELL_CENTER),
        SectorHandwrittenNote(15, "Лагерь\nученых", 2f, NotePlacement.CELL_CENTER),
        SectorHandwrittenNote(22, "Переход", -2f, NotePlacement.TOP_CENTER, labelTint = PDA_NOTE_GREEN),
    )

/**
 * Relies on gameState for the minimap region, its world origin and its downscale. The preferred
 * size is fixed at 641 by 523.
 */
class PdaMapWidget(private val gameState: GameState, skin: Skin) : WidgetGroup() {

    // Sized to the region size times zoom, and placed at (panX, panY) inside mapLayer by
    // updateLayoutInternal().
    private val mapImage = Image()
    // A 25 by 25 green icon that updateHeroMarker() centres on the hero's minimap position.
    private val heroIcon = Image(Texture(Gdx.files.internal("pda/pxy.png"))).apply {
        setSize(25f, 25f)
        color = Color.GREEN
    }
    // Normally hidden; it is shown only when the hero has skill 95 and a field loot spawner is
    // found.
    private val coordsLabel = Label("x: 0 y: 0", skin)

    // ✅ скроллим только этим (карта+маркеры+обрезка по рамке)
    private val mapLayer = WidgetGroup().apply { isTransform = false }

    // Receives pan, zoom and region size from updateLayoutInternal(), and is shown only on three
    // map ids.
    private val sectorGridOverlay = SectorGridOverlay(skin, gameState)

    // 🔥 dynamic markers
    private val objectMarkers = mutableListOf<Image>()
    // A 2 by 2 white texture that every marker tints through its Image colour. The Pixmap is
    // disposed once the Texture has been built from it, and nothing is created until first use.
    private val markerTex: Texture by lazy {
        Pixmap(2, 2, Pixmap.Format.RGBA8888).apply {
            setColor(1f, 1f, 1f, 1f)
            fill()
        }.let { Texture(it).also { _ -> it.dispose() } }
    }
    // Combines the object count with the map id so that object markers are rebuilt only when one
    // of those changes.
    private var lastObjectsHash: Int = 0

    // One dot per same-faction player, and each dot carries its Player in userObject.
    private val factionMateDots = mutableListOf<Image>()
    private val factionDotColor = Color(0.12f, 0.78f, 0.32f, 1f)

    // Each marker carries a FloatArray of world x and y in userObject, captured when the markers
    // are rebuilt.
    private val npcMarkers = mutableListOf<Image>()
    // Time of the last NPC marker rebuild, used to allow at most one rebuild per 250 ms.
    private var lastNpcRebuildMs: Long = 0

    // View rectangle in widget-local coordinates, recomputed in layout(), which keeps both sizes
    // at least 1.
    private var viewX = 0f
    private var viewY = 0f
    private var viewW = 1f
    private var viewH = 1f
    private var labelH = 0f

    private val viewPad = 0f

    // Display pixels per minimap pixel, always clamped to the range 0.01 to 20.
    private var zoom = 1f
    private val zoomMin = 0.01f

    private val zoomMax = 20f

    // Offset of the minimap's lower-left corner inside mapLayer, kept in range by clampPan().
    private var panX = 0f
    private var panY = 0f

    // Remembered so that zoom is refit only when the view or region dimensions change. The region
    // sizes start at -1 and viewW is at least 1, so the first layout with a region always refits.
    private var lastViewW = 0f
    private var lastViewH = 0f
    private var lastRegionW = -1
    private var lastRegionH = -1

    // множитель к зуму, при котором карта вписывается в рамку
    private val initialZoomScale = 1.3886248f

    // Adds itself to mapLayer on first access, so it exists only after
    // updateFieldLootSpawnerMarker() first reaches it. It is a yellow 14 by 14 square centred on
    // the nearest spawner.
    private val fieldLootMarker: Image by lazy {
        Image(markerTex).apply {
            color = Color(1f, 0.82f, 0.18f, 0.95f)
            setSize(14f, 14f)
            touchable = Touchable.disabled
            isVisible = false
            mapLayer.addActor(this)
        }
    }

    init {
        touchable = Touchable.enabled

        // Starts at the preferred 641 by 523 until a parent resizes the widget.
        setSize(prefWidth, prefHeight)

        // Children draw in the order they are added: map image, then grid, then hero icon. Markers
        // created later are therefore drawn above the hero.
        mapImage.setPosition(0f, 0f)
        mapLayer.addActor(mapImage)
        mapLayer.addActor(sectorGridOverlay)
        mapLayer.addActor(heroIcon)

        addActor(mapLayer)
        addActor(coordsLabel)

        addListener(object : InputListener() {
            // Only a left press inside the view starts a drag. Returning true makes this listener
            // receive the dragged and up events that follow.
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                if (!isInsideView(x, y)) return false
                if (button != Input.Buttons.LEFT) return false
                dragging = true
                lastDragX = x
                lastDragY = y
                return true
            }

            override fun touchDragged(event: InputEvent, x: Float, y: Float, pointer: Int) {
                if (!dragging) return
                // Drag deltas move the map one-to-one in widget units before the clamp.
                val dx = x - lastDragX
                val dy = y - lastDragY
                lastDragX = x
                lastDragY = y
                panX += dx
                panY += dy
                clampPan()
                updateLayoutInternal()
            }

            override fun touchUp(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int) {
                // Any release ends the drag, whatever the button.
                dragging = false
            }

            override fun scrolled(event: InputEvent, x: Float, y: Float, amountX: Float, amountY: Float): Boolean {
                if (!isInsideView(x, y)) return false

                // A positive amountY zooms out by a factor of 0.85; any other value zooms in by
                // 1.15.
                val oldZoom = zoom
                // Worked example: if x - viewX is 100 and panX is -50, the local point is 150,
                // which is 75 minimap pixels at oldZoom 2. At zoom 2.3 the new panX is 100 - 172.5
                // = -72.5.
                val beforeLocal = screenToMapLocal(x, y)
                zoom = if (amountY > 0) (zoom * 0.85f) else (zoom * 1.15f)
                zoom = MathUtils.clamp(zoom, zoomMin, zoomMax)

                val region = gameState.minimapRegion
                // The image is left unchanged when clamping keeps the zoom at the same value.
                if (region != null && zoom != oldZoom) {
                    mapImage.setSize(region.regionWidth * zoom, region.regionHeight * zoom)
                }

                // The point under the cursor is kept in place: it is turned into unzoomed minimap
                // pixels and placed back under the cursor at the new zoom.
                panX = (x - viewX) - (beforeLocal.first / oldZoom) * zoom
                panY = (y - viewY) - (beforeLocal.second / oldZoom) * zoom

                clampPan()
                updateLayoutInternal()
                return true
            }
        })
    }

    private var dragging = false
    private var lastDragX = 0f
    private var lastDragY = 0f

    override fun layout() {
        super.layout()

        // viewPad is 0, so the view fills the widget apart from labelH.
        viewX = viewPad
        viewY = viewPad
        viewW = (width - viewPad * 2f).coerceAtLeast(1f)
        viewH = (height - viewPad * 2f - labelH).coerceAtLeast(1f)

        mapLayer.setPosition(viewX, viewY)
        mapLayer.setSize(viewW, viewH)

        // Placed near the top-left corner, inside the view, and drawn outside the scissor.
        coordsLabel.setPosition(6f, height - 22f)

        // Without a region, pan and zoom are left as they were.
        val region = gameState.minimapRegion ?: return
        val mapW = region.regionWidth
        val mapH = region.regionHeight

        val viewChanged = (viewW != lastViewW || viewH != lastViewH)
        val mapChanged = (mapW != lastRegionW || mapH != lastRegionH)

        // A refit resets pan to 0, so a resize or a region of a different size discards the user's
        // zoom and drag.
        if (viewChanged || mapChanged) {
            lastViewW = viewW
            lastViewH = viewH
            lastRegionW = mapW
            lastRegionH = mapH

            zoom = calcFitZoom(mapW.toFloat(), mapH.toFloat())
            panX = 0f
            panY = 0f
            mapImage.setSize(mapW * zoom, mapH * zoom)

            clampPan()
            updateLayoutInternal()
        } else {
            clampPan()
            updateLayoutInternal()
        }
    }

    // ✅ ВАЖНО: маркеры мы рисуем ТОЛЬКО внутри mapLayer с ScissorStack (в draw),
    // поэтому блокируем отрисовку mapLayer super-draw (иначе одни "течуть" в раме, другие — поверх уезжают).
    override fun draw(batch: Batch, parentAlpha: Float) {
        // validate() runs first so that layout() has set the view rectangle before it is used for
        // clipping.
        validate()
        val wasVisible = mapLayer.isVisible
        // mapLayer is hidden during super.draw so that the group draws only coordsLabel; its
        // visibility is restored afterwards.
        mapLayer.isVisible = false
        super.draw(batch, parentAlpha)
        mapLayer.isVisible = wasVisible

        val st = stage ?: return
        // Flushing here keeps sprites that are already batched out of the new transform and
        // scissor.
        batch.flush()

        // рисуем свой слой в трансформе и с обрезкой по рамке (viewX/viewY/viewW/viewH)
        applyTransform(batch, computeTransform())

        // The clip rectangle is in local coordinates; calculateScissors converts it to screen
        // pixels using the camera and the batch transform.
        clipBoundsLocal.set(viewX, viewY, viewW, viewH)
        ScissorStack.calculateScissors(st.camera, batch.transformMatrix, clipBoundsLocal, scissors)

        // pushScissors returns false for a zero-area rectangle, and the layer is then skipped. The
        // flush before the pop makes the layer's sprites get clipped.
        if (ScissorStack.pushScissors(scissors)) {
            mapLayer.draw(batch, parentAlpha)
            batch.flush()
            ScissorStack.popScissors()
        }

        // Undoes the applyTransform above; the two calls must stay paired.
        resetTransform(batch)
    }

    private val clipBoundsLocal = Rectangle()
    private val scissors = Rectangle()

    override fun hit(x: Float, y: Float, touchable: Boolean): Actor? {
        // Points outside the view return null, so touches there pass through to actors underneath.
        return if (isInsideView(x, y)) super.hit(x, y, touchable) else null
    }

    private fun isInsideView(x: Float, y: Float): Boolean {
        return x >= viewX && x <= viewX + viewW && y >= viewY && y <= viewY + viewH
    }

    // The result is in zoomed minimap pixels relative to the image's lower-left corner; divide it
    // by zoom to get raw minimap pixels.
    private fun screenToMapLocal(x: Float, y: Float): Pair<Float, Float> {
        val lx = x - viewX
        val ly = y - viewY
        return (lx - panX) to (ly - panY)
    }

    fun updateFromGameState() {
        // When there is no region, GameState is asked to rebuild the minimap once, and the method
        // returns if the region is still null.
        val region = gameState.minimapRegion
            ?: run {
                gameState.rebuildMinimap()
                gameState.minimapRegion ?: return
            }
        mapImage.drawable = TextureRegionDrawable(region)

        val mapW = region.regionWidth
        val mapH = region.regionHeight

        // Only a change in region size refits here; view size changes are handled by layout().
        if (mapW != lastRegionW || mapH != lastRegionH) {
            lastRegionW = mapW
            lastRegionH = mapH

            zoom = calcFitZoom(mapW.toFloat(), mapH.toFloat())
            panX = 0f
            panY = 0f
            mapImage.setSize(mapW * zoom, mapH * zoom)

            clampPan()
            updateLayoutInternal()
        }

        updateHeroMarker()
        syncFactionMateDotsIfNeeded()
        updateFactionMateDotsPosition()
    }

    private fun updateFieldLootSpawnerMarker(hero: Player) {
        // The skill is read from gameState.hero, while the search is centred on the hero that is
        // passed in.
        val pl = gameState.hero
        if (pl == null || !pl.skills.contains(95)) {
            fieldLootMarker.isVisible = false
            return
        }
        val spawn = FieldLootSpawnerCatalog.findNearestFieldLootSpawner(gameState.map?.objects, hero.x, hero.y)
        if (spawn == null) {
            fieldLootMarker.isVisible = false
            return
        }
        fieldLootMarker.isVisible = true
        val (lx, ly) = worldToMapLayerPos(spawn.x.toFloat(), spawn.y.toFloat())
        fieldLootMarker.setPosition(lx - fieldLootMarker.width / 2f, ly - fieldLootMarker.height / 2f)
    }

    private fun updateHeroMarker() {
        // Both the local hero and its Player in remoteObjectProcessor are needed; otherwise the
        // icon stays where it was.
        val player = gameState.hero ?: return
        val hero = gameState.remoteObjectProcessor.getObject(player.playerId) as? Player ?: return

        val baseTxt = "x: ${hero.x.toInt()} y: ${hero.y.toInt()}"
        if (player.skills.contains(95)) {
            val spawn = FieldLootSpawnerCatalog.findNearestFieldLootSpawner(gameState.map?.objects, hero.x, hero.y)
            if (spawn != null) {
                // toInt() truncates, so a distance of 12.9 is shown as 12.
                val d = FieldLootSpawnerCatalog.distanceTo(hero.x, hero.y, spawn).toInt()
                coordsLabel.setText("$baseTxt · лут $d")
                coordsLabel.isVisible = true
            } else {
                coordsLabel.setText(baseTxt)
                coordsLabel.isVisible = false
            }
        } else {
            coordsLabel.setText(baseTxt)
            coordsLabel.isVisible = false
        }

        val (lx, ly) = worldToMapLayerPos(hero.x, hero.y)
        heroIcon.setPosition(lx - heroIcon.width / 2f, ly - heroIcon.height / 2f)
        updateFieldLootSpawnerMarker(hero)
    }

    /** Зелёные точки — участники того же клана, что и герой. */
    private fun syncFactionMateDotsIfNeeded() {
        // With no hero, existing dots are kept as they are. A factionId of 0 or less removes them
        // all.
        val h = gameState.hero ?: return
        val fid = h.factionId
        val selfId = h.playerId
        if (fid <= 0) {
            if (factionMateDots.isNotEmpty()) {
                factionMateDots.forEach { it.remove() }
                factionMateDots.clear()
            }
            return
        }
        // Collects players other than the hero whose clan name maps, through FactionUi, to the
        // hero's faction id.
        val targets = gameState.remoteObjectProcessor.activeRemoteControllers.values
            .filterIsInstance<Player>()
            .filter { it.id != selfId && FactionUi.idByDisplay(it.clanName) == fid }
        // The pool grows or shrinks to match the number of targets. Dots are reused and retargeted
        // by index, so the iteration order decides which dot follows which player.
        while (factionMateDots.size < targets.size) {
            val dot = Image(markerTex).apply {
                color = factionDotColor
                setSize(8f, 8f)
                touchable = Touchable.disabled
            }
            mapLayer.addActor(dot)
            factionMateDots.add(dot)
        }
        while (factionMateDots.size > targets.size) {
            factionMateDots.removeAt(factionMateDots.lastIndex).remove()
        }
        for (i in targets.indices) {
            factionMateDots[i].userObject = targets[i]
        }
    }

    private fun updateFactionMateDotsPosition() {
        for (dot in factionMateDots) {
            // Dots without a Player in userObject are skipped.
            val p = dot.userObject as? Player ?: continue
            val (mx, my) = worldToMapLayerPos(p.x, p.y)
            dot.setPosition(mx - dot.width / 2f, my - dot.height / 2f)
        }
    }

    // ✅ считаем координаты уже В СИСТЕМЕ mapLayer (0..viewW/viewH), с учётом pan+zoom
    private fun worldToMapLayerPos(x: Float, y: Float): Pair<Float, Float> {
        // The downscale is raised to at least 1, which avoids division by zero. Example: origin
        // 1000, x 1480, downscale 4 gives px 120, and with zoom 2 and panX -50 this gives lx 190.
        val downscale = gameState.minimapDownscale.coerceAtLeast(1).toFloat()
        val originX = gameState.minimapOriginWorldX
        val originY = gameState.minimapOriginWorldY

        val px = (x - originX) / downscale
        val py = (y - originY) / downscale

        val lx = panX + (px * zoom)
        val ly = panY + (py * zoom)
        return lx to ly
    }

    private fun updateLayoutInternal() {
        mapImage.setPosition(panX, panY)
        // The grid is shown only for these three map ids. Its parameters are sent only once a
        // region size is known.
        sectorGridOverlay.isVisible = gameState.currentMapId == "map"
            || gameState.currentMapId == "map-battle-3"
            || gameState.currentMapId == "map-svalka"
        if (lastRegionW > 0 && lastRegionH > 0) {
            sectorGridOverlay.updateParams(panX, panY, zoom, lastRegionW, lastRegionH)
        }
        updateNpcMarkersPosition()
        updateObjectMarkersPosition()
        updateFactionMateDotsPosition()
    }

    // 🔥 ВАЖНО: обновляем маркеры постоянно
    override fun act(delta: Float) {
        // Runs every frame while a region exists. Object and NPC markers are not rebuilt here;
        // updateLayoutInternal() only moves them.
        super.act(delta)
        if (gameState.minimapRegion != null) {
            updateHeroMarker()
            syncFactionMateDotsIfNeeded()
            updateFactionMateDotsPosition()
        }
    }

    private fun calcFitZoom(mapW: Float, mapH: Float): Float {
        // Example: a 641 by 523 view and a 400 by 300 map give fit = min(1.6025, 1.7433) = 1.6025,
        // which is boosted to about 2.2253.
        if (mapW <= 0f || mapH <= 0f) return 1f
        val fit = min(viewW / mapW, viewH / mapH)
        val boosted = fit * initialZoomScale
        return boosted.coerceIn(zoomMin, zoomMax)
    }

    private fun clampPan() {
        val w = mapImage.width
        val h = mapImage.height

        // A map narrower than the view is pinned to the left edge. A wider one is kept in [viewW -
        // w, 0]; for a view of 641 and a width of 1000 that range is -359 to 0.
        if (w <= viewW) panX = 0f else panX = panX.coerceIn(viewW - w, 0f)
        // A map shorter than the view is centred vertically; a view of 523 and a height of 400
        // give panY 61.5.
        if (h <= viewH) panY = (viewH - h) / 2f else panY = panY.coerceIn(viewH - h, 0f)
    }

    // ===================== NPC / DYNAMIC MARKERS =====================

    private fun rebuildNpcMarkersThrottled() {
        val now = System.currentTimeMillis()
        // Within 250 ms of the last rebuild, markers are only repositioned.
        if (now - lastNpcRebuildMs < 250) {
            updateNpcMarkersPosition()
            return
        }
        lastNpcRebuildMs = now

        // Every NPC marker is discarded and recreated on each rebuild.
        npcMarkers.forEach { it.remove() }
        npcMarkers.clear()

        for (rc in gameState.remoteControllers.values) {
            // The hero's own id is skipped; -1 is used when there is no hero.
            if (rc.id == (gameState.hero?.playerId ?: -1)) continue

            // Controllers without a readable numeric x or y field are skipped.
            val x = readFloatField(rc, "x") ?: continue
            val y = readFloatField(rc, "y") ?: continue

            // Prefers the first visible view and falls back to the first view of any kind.
            val view: MapObjectView =
                rc.views.values.firstOrNull { it.isVisible }
                    ?: rc.views.values.firstOrNull()
                    ?: continue

            // A texture view contributes its whole texture and an animation contributes frame 0;
            // other view types get no marker.
            val tex: TextureRegion = when (view) {
                is MapObjectTextureView -> TextureRegion(view.texture)
                is MapObjectAnimationView -> view.animationFrames[0]
                else -> continue
            }

            val img = Image(TextureRegionDrawable(tex)).apply { setSize(14f, 14f) }
            mapLayer.addActor(img)
            npcMarkers.add(img)
            // The position is a snapshot taken at rebuild time and is not refreshed between
            // rebuilds.
            img.userObject = floatArrayOf(x, y)
        }

        updateNpcMarkersPosition()
    }

    private fun updateNpcMarkersPosition() {
        for (m in npcMarkers) {
            val xy = (m.userObject as? FloatArray) ?: continue
            val x = xy[0]
            val y = xy[1]

            val (lx, ly) = worldToMapLayerPos(x, y)
            m.setPosition(lx - m.width / 2f, ly - m.height / 2f)
            // The scale is reset to 1, so NPC markers keep 14 by 14 whatever the zoom.
            m.setScale(1f)
        }
    }

    private fun rebuildObjectMarkersIfNeeded() {
        val map = gameState.map ?: return
        val objects = map.objects ?: return

        val hash = objects.size * 31 + gameState.currentMapId.hashCode()
        // Rebuilds only when the object count or map id changes, or when no markers exist yet.
        if (hash == lastObjectsHash && objectMarkers.isNotEmpty()) return
        lastObjectsHash = hash

        objectMarkers.forEach { it.remove() }
        objectMarkers.clear()

        for (o in objects) {
            val x = readFloatField(o, "x") ?: continue
            val y = readFloatField(o, "y") ?: continue

            // Falls back from width and height to w and h, and then to 16 world units.
            val w = readFloatField(o, "width") ?: readFloatField(o, "w") ?: 16f
            val h = readFloatField(o, "height") ?: readFloatField(o, "h") ?: 16f

            val img = Image(markerTex).apply {
                color = Color(0.7f, 0.7f, 0.7f, 0.9f)

                // ✅ это базовый размер в "пикселях миникарты" (НЕ в дисплее)
                // дальше scale в updateObjectMarkersPosition() его больше не переписывает
                val downscale = gameState.minimapDownscale.coerceAtLeast(1).toFloat()
                // The base size is in minimap pixels, with at least 2 on each side.
                setSize((w / downscale).coerceAtLeast(2f), (h / downscale).coerceAtLeast(2f))
            }
            mapLayer.addActor(img)
            objectMarkers.add(img)
            img.userObject = floatArrayOf(x, y)
        }

        updateObjectMarkersPosition()
    }

    private fun updateObjectMarkersPosition() {
        // An Actor's origin defaults to (0, 0), so setScale(zoom) grows each marker from its
        // lower-left corner, which keeps that anchor in place.
        for (m in objectMarkers) {
            val xy = (m.userObject as? FloatArray) ?: continue
            val (lx, ly) = worldToMapLayerPos(xy[0], xy[1])

            // ✅ ЯКОРЬ ПО ЛЕВО-НИЗ (как minimap)
            m.setPosition(lx, ly)

            // ✅ ВАЖНО: масштаб только через zoom (иначе будет двойное увеличение при зуме)
            m.setScale(zoom)
        }
    }

    private fun readFloatField(obj: Any, fieldName: String): Float? {
        // getDeclaredField searches only the object's own class and not its superclasses. A
        // missing field, a failed access or a non-numeric value all give null.
        return runCatching {
            val f = obj.javaClass.getDeclaredField(fieldName)
            f.isAccessible = true
            when (val v = f.get(obj)) {
                null -> null
                is Float -> v
                is Int -> v.toFloat()
                is Double -> v.toFloat()
                is Long -> v.toFloat()
                else -> null
            }
        }.getOrNull()
    }

    // ===================== ZOOM BUTTONS =====================

    private fun zoomTo(newZoomRaw: Float) {
        // Does nothing without a region or when clamping leaves the zoom unchanged. Otherwise it
        // keeps the point at the view centre fixed, using the same formula as the scroll handler.
        val region = gameState.minimapRegion ?: return

        val newZoom = MathUtils.clamp(newZoomRaw, zoomMin, zoomMax)
        val oldZoom = zoom
        if (newZoom == oldZoom) return

        // центр вью
        val centerX = viewX + viewW / 2f
        val centerY = viewY + viewH / 2f

        // точка в "мировых пикселях" под центром ДО зума
        val before = screenToMapLocal(centerX, centerY)
        val bxMap = before.first / oldZoom
        val byMap = before.second / oldZoom

        // применяем новый zoom
        zoom = newZoom

        // панОфсет считаем так, чтобы тот же bxMap/byMap остался в том же центре
        panX = (centerX - viewX) - bxMap * newZoom
        panY = (centerY - viewY) - byMap * newZoom

        // размер картинку обновляем
        mapImage.setSize(region.regionWidth * zoom, region.regionHeight * zoom)

        clampPan()
        updateLayoutInternal()
    }

    // Uses the same zoom steps as the scroll wheel.
    fun zoomIn() = zoomTo(zoom * 1.15f)
    fun zoomOut() = zoomTo(zoom * 0.85f)

    override fun getPrefHeight(): Float = 523f
    override fun getPrefWidth(): Float = 641f
}
