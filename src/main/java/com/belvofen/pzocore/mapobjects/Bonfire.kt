/*
 * Represents a bonfire map object whose position, remaining time, owner, cook count and state all
 * live in one field map that sync overwrites key by key. Derived properties read that map with
 * defaults, and overlayDraw turns the remaining seconds into a progress bar above the scaled
 * sprite.
 */
package com.belvofen.pzocore.mapobjects

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzoresources.PzoObject

class Bonfire(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject,
) : MapObject(obj) {
    init {
        setViewsState("root", true)
    }

    override val scale: Float
        get() = BONFIRE_SCALE


    override fun sync(incoming: Map<Int, Any>) {
        // Incoming keys replace stored ones, and keys absent from the update keep their old
        // values.
        fields += incoming
    }

    override var x: Float
        get() = (fields[FIELD_X] as Number).toFloat()
        set(value) { fields[FIELD_X] = value }

    override var y: Float
        get() = (fields[FIELD_Y] as Number).toFloat()
        set(value) { fields[FIELD_Y] = value }

    override fun overlayDraw(
        spriteBatch: SpriteBatch,
        shapeRenderer: ShapeRenderer,
        drawers: Drawers
    ) {
        val remaining = (fields[FIELD_REMAINING] as? Number)?.toFloat() ?: 0f
        // Missing or non-positive remaining time draws no bar.
        if (remaining > 0f) {
            // 120 s left gives 0.5, and anything above 240 clamps to a full bar.
            val p = (remaining / BONFIRE_DURATION_SEC).coerceIn(0f, 1f)
            // The bar sits 8 units above the top of the scaled height.
            val barY = y + height * scale + 8f
            drawers.progressDrawer.draw(shapeRenderer, x, barY, p)
        }
    }

    /** -1, если владелец не задан. */
    val ownerPlayerId: Int
        get() = (fields[FIELD_OWNER] as? Number)?.toInt() ?: -1

    /**
     * Defaults to 0 when the count is missing or not numeric.
     */
    val successfulCookCount: Int
        get() = (fields[FIELD_COOK_SUCCESS] as? Number)?.toInt() ?: 0

    /** true → можно готовить; false → состояние "Rotten". */
    val isCookable: Boolean
        get() = (fields[FIELD_STATE] as? String)?.let { it != "Rotten" } ?: true

    companion object {
        const val TYPE = "Bonfire"

        // Индексы полей объекта
        private const val FIELD_STATE = 1   // напр. "Rotten" (опционально)
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val FIELD_REMAINING = 4 // оставшееся время, сек
        private const val FIELD_OWNER = 5
        private const val FIELD_COOK_SUCCESS = 6

        // масштаб
        private const val BONFIRE_SCALE = 1.8f

        // длительность костра, сек (для полоски прогресса)
        const val BONFIRE_DURATION_SEC = 240f
    }
}
