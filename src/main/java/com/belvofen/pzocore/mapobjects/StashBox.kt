/*
 * StashBox is a capturable stash whose position and capture status live in the mutable `fields`
 * map. A server `sync` merges new values into that map. `overlayDraw` draws the stash texture
 * itself, then an optional capture label tinted by its leading symbol, then a progress bar while a
 * capture is partly done. The texture is shared by every instance and is loaded the first time any
 * StashBox is built. The draw scale is derived from that texture's width.
 */
package com.belvofen.pzocore.mapobjects

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzoresources.PzoObject

class StashBox(override val id: Int, val fields: HashMap<Int, Any>, obj: PzoObject) : MapObject(obj), HasState<StashBox.State> {
    override val subjectToPlayerVisionCone = true
    /**
     * The texture is loaded once, shared by all instances, and also sets the scale.
     */
    private val fallbackTexture = sharedFallbackTexture

    /**
     * Keys 2 and 3 must already be present, because the state initializers read them during
     * construction.
     */
    override var x: Float
        get() = (fields[FIELD_X] as Number).toFloat()
        set(value) { fields[FIELD_X] = value }
    override var y: Float
        get() = (fields[FIELD_Y] as Number).toFloat()
        set(value) { fields[FIELD_Y] = value }

    override var beforeState: State = State.IDLE(x, y)
    override var currentState: State = State.IDLE(x, y)

    /**
     * This only merges values and does not redo the view-state choice, so the sprite variant stays
     * as picked in `init`.
     */
    override fun sync(incoming: Map<Int, Any>) {
        this.fields.putAll(incoming)
    }

    // Прогресс захвата 0–100
    val captureProgress: Float get() = (fields[FIELD_CAPTURE_PROGRESS] as? Number)?.toFloat() ?: 0f

    // Строка для отображения над сундуком ("" = не показывать)
    val captureLabel: String get() = (fields[FIELD_CAPTURE_LABEL] as? String) ?: ""

    init {
        val pzoObj = this.obj
        // The alternate sprite is used only for objects named "obj_korob" with an even id. For
        // example, id 4 gives "root.alt" and id 5 gives "root".
        val variant = if (pzoObj?.name == "obj_korob" && (id and 1) == 0) "root.alt" else "root"
        setViewsState(variant, true)
    }

    /**
     * Maps the texture to a fixed 55-unit size. For example, a 110-pixel-wide texture gives a
     * scale of 0.5.
     */
    override val scale get() = DRAW_SIZE / fallbackTexture.width

    sealed class State {
        class IDLE(val x: Float, val y: Float) : State()
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        if (newState is State.IDLE) {
            x = newState.x
            y = newState.y
        }
    }

    /**
     * Рисует спрайт тайника, над ним подпись захвата и полоску прогресса.
     */
    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
        // The sprite is centred horizontally on x, and its bottom edge sits at y.
        val halfW = DRAW_SIZE / 2
        val drawX = x - halfW
        val drawY = y
        // The batch is begun and ended here only if the caller has not already begun it. libGDX
        // throws if `begin` is called on a batch that is already drawing.
        val batchWasDrawing = spriteBatch.isDrawing
        if (!batchWasDrawing) spriteBatch.begin()
        spriteBatch.draw(fallbackTexture, drawX, drawY, DRAW_SIZE, DRAW_SIZE)
        if (!batchWasDrawing) spriteBatch.end()

        val label = captureLabel
        if (label.isNotEmpty()) {
            // The label sits 22 units above the top of the sprite. With y = 100, the label is
            // placed at 177.
            val labelY = y + DRAW_SIZE + 22f
            val batchWasDrawingLabel = spriteBatch.isDrawing
            if (!batchWasDrawingLabel) spriteBatch.begin()
            // The first symbol of the server's label picks the colour, and any other prefix is
            // drawn in orange.
            val color = when {
                label.startsWith("✅") -> Color.GREEN
                label.startsWith("⚔") -> Color.RED
                label.startsWith("🔒") -> Color.GRAY
                else -> Color.ORANGE
            }
            drawers.labelDrawer.drawCentered(spriteBatch, label, color, x, labelY, LABEL_SCALE)
            if (!batchWasDrawingLabel) spriteBatch.end()
        }

        // Полоска видна, только пока захват не начат и не завершён (0 < prog < 100).
        val prog = captureProgress
        if (prog > 0f && prog < 100f)
            // Progress is passed as a fraction, so 50 draws as 0.5. The bar sits 8 units above the
            // top of the sprite.
            drawers.progressDrawer.draw(shapeRenderer, x, y + DRAW_SIZE + 8f, prog / 100f)
    }

    override fun isTakeTarget() = true

    companion object {
        const val TYPE = "Stash"
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val FIELD_STATE = 1
        const val FIELD_CAPTURE_PROGRESS = 4
        const val FIELD_CAPTURE_LABEL    = 5
        const val CAPTURE_ORANGE_RADIUS  = 150f
        private const val DRAW_SIZE    = 55f
        private const val LABEL_SCALE  = 1.35f
        /**
         * `lazy` creates the texture once, on the first StashBox construction, and every later
         * instance reuses it.
         */
        private val sharedFallbackTexture by lazy { Texture(Gdx.files.internal("maps/island/objects_serv/obj_stash.png")) }
    }
}
