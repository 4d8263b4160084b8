package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState

/**
 * Sector grid drawn over the PDA map image, with the handwritten notes of the current map.
 * PdaMapWidget moves it with the map through updateParams; the grid is square, with
 * gameState.mapSectorGridRows() sectors per side, numbered row by row from the top-left corner.
 */
class SectorGridOverlay(private val skin: Skin, private val gameState: GameState) : WidgetGroup() {

    /**
     * A single white pixel is tinted by the batch colour, so this one texture draws every grid
     * line. The Pixmap is disposed once the texture is built from it.
     */
    private val lineTex: Texture by lazy {
        Pixmap(1, 1, Pixmap.Format.RGBA8888).apply {
            setColor(1f, 1f, 1f, 1f)
            fill()
        }.let { Texture(it).also { _ -> it.dispose() } }
    }
    private val lineColor = Color(0.78f, 0.86f, 0.72f, 0.35f)

    private val noteActors = mutableListOf<Pair<SectorHandwrittenNote, Container<Label>>>()
    private var notesMapId: String? = null
    /**
     * Stays 0 until the first updateParams. While it is 0, notes are not placed and no lines are
     * drawn.
     */
    private var rows = 0

    init {
        isTransform = false
        // Disabled on the group, so neither the grid nor its notes take touches meant for the map
        // below.
        touchable = Touchable.disabled
    }

    /**
     * The overlay covers the map image exactly: its origin is the pan offset and its size the
     * region size times the zoom.
     */
    fun updateParams(panX: Float, panY: Float, zoom: Float, regionW: Int, regionH: Int) {
        // Example: pan (10, 20), zoom 1.5 and an 800×600 region give bounds (10, 20, 1200, 900).
        setBounds(panX, panY, regionW * zoom, regionH * zoom)
        rows = gameState.mapSectorGridRows()
        syncNotes()
        placeNotes()
    }

    private fun notesForMap(mapId: String): List<SectorHandwrittenNote> = when (mapId) {
        "map" -> MAIN_MAP_HANDWRITTEN_NOTES
        "map-battle-3" -> BATTLE3_HANDWRITTEN_NOTES
        "map-svalka" -> SVALKA_HANDWRITTEN_NOTES
        else -> emptyList()
    }

    /** Note actors are rebuilt only when the map changes. */
    private fun syncNotes() {
        val mapId = gameState.currentMapId
        // notesMapId starts as null, so the first call always builds the notes.
        if (mapId == notesMapId) return
        notesMapId = mapId
        noteActors.forEach { it.second.remove() }
        noteActors.clear()
        for (note in notesForMap(mapId)) {
            val label = Label(note.text, skin, note.labelStyleName).apply {
                setAlignment(Align.center)
                note.labelTint?.let { color = it }
            }
            // The label sits in a transform container so the rotation is applied when drawn.
            val holder = Container(label).apply {
                isTransform = true
                touchable = Touchable.disabled
            }
            // Packing first gives the holder its size, so the centre origin and the rotation pivot
            // on the middle of the label rather than its corner.
            holder.pack()
            holder.setOrigin(Align.center)
            holder.rotation = note.rotationDeg
            addActor(holder)
            noteActors.add(note to holder)
        }
    }

    private fun placeNotes() {
        // Guards the divisions below against a zero sector count.
        if (rows <= 0) return
        // Example: 900 px wide with 9 rows gives 100 px cells. Sector 12 is then column 3, row 1.
        val cellW = width / rows
        val cellH = height / rows
        val pad = 4f
        for ((note, holder) in noteActors) {
            val col = note.sectorIndex % rows
            val row = note.sectorIndex / rows
            val cellX = col * cellW
            // Scene2d y grows upward, so the top of row r is height − r × cellH.
            val cellTop = height - row * cellH
            val w = holder.width
            val h = holder.height
            // anchorV runs from the top edge of the sector down, like the sector numbering.
            val (cx, cy) = when (note.placement) {
                NotePlacement.BOTTOM_CENTER -> (cellX + cellW / 2f) to (cellTop - cellH + h / 2f + pad)
                NotePlacement.TOP_CENTER -> (cellX + cellW / 2f) to (cellTop - h / 2f - pad)
                NotePlacement.CELL_CENTER -> (cellX + cellW / 2f) to (cellTop - cellH / 2f)
                NotePlacement.BORDER_EAST -> (cellX + cellW) to (cellTop - cellH / 2f)
                NotePlacement.FRACTION -> (cellX + cellW * note.anchorU) to (cellTop - cellH * note.anchorV)
            }
            // cx and cy mark the note's centre, while setPosition takes the lower-left corner.
            holder.setPosition(cx - w / 2f, cy - h / 2f)
        }
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        if (rows > 0 && width > 0f && height > 0f) {
            // The previous batch colour is restored afterwards, so later actors are not drawn with
            // the line tint.
            val old = batch.packedColor
            batch.setColor(lineColor.r, lineColor.g, lineColor.b, lineColor.a * parentAlpha)
            val cellW = width / rows
            val cellH = height / rows
            // The group is not transformed, so lines are drawn at its position in parent space.
            for (i in 0..rows) {
                batch.draw(lineTex, x + i * cellW - 0.5f, y, 1f, height)
                batch.draw(lineTex, x, y + i * cellH - 0.5f, width, 1f)
            }
            batch.packedColor = old
        }
        super.draw(batch, parentAlpha)
    }
}
