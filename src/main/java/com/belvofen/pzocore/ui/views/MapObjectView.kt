/*
 * Abstract base for a drawable map object whose position comes from caller-supplied lambdas plus a
 * position offset, all re-read on every access of x, y and scale. Subclasses implement draw and
 * act. The align flags turn width and height into the alignX/alignY sprite offsets, and sortDepthY
 * adds bottomPos and depthSortBias to y to give the depth ordering.
 */
package com.belvofen.pzocore.ui.views

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzoresources.PzoObject

abstract class MapObjectView(
    private val xFn: () -> Float,
    private val yFn: () -> Float,
    private val scaleFn: () -> Float = { 1f }
) {
    var width = 0f
    var height = 0f
    /** Локальное смещение низа спрайта. */
    var bottomPos = 0f
    val scale: Float get() = scaleFn()
    var drawType: PzoObject.DrawType = PzoObject.DrawType.Diffuse
    val padding = PzoObject.Padding(0, 0)
    val position = PzoObject.Position(0, 0)
    var isVisible = false

    /** Дополнительный сдвиг по Y при сортировке по глубине. */
    open var depthSortBias: Float = 0f

    open var skipGroundShadow = false

    open var skipDepthTint = false

    /** Владелец конуса обзора. */
    var visionConeOwner: MapObject? = null

    /** Y для сортировки по глубине: низ спрайта плюс depthSortBias. */
    open fun sortDepthY(): Float = y + bottomPos + depthSortBias

    var align: Int = Align.bottom

    // Смещение спрайта по выравниванию
    val alignX: Float
        get() = when {
            // Right wins when both horizontal bits are set. With neither bit set the sprite is
            // centred, e.g. width 40 gives -20.
            align and Align.right != 0 -> -width
            align and Align.left != 0  -> 0f
            else -> -width / 2f // center
        }

    val alignY: Float
        get() = when {
            align and Align.top != 0    -> -height
            align and Align.bottom != 0 -> 0f
            else -> -height / 2f // center
        }

    abstract fun draw(batch: Batch)

    // x and y are recomputed on each read, so a change in the lambdas or in position shows at
    // once.
    val x: Float get() = xFn() + position.x
    val y: Float get() = yFn() + position.y

    abstract fun act(delta: Float)
}
