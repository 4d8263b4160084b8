/*
 * Draws a map object as one static texture through a single reused sprite. setState copies
 * padding, position, visibility and depth bias from a texture state. act accumulates stateTime,
 * but draw does not read it.
 */
package com.belvofen.pzocore.ui.views

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.belvofen.pzoresources.PzoObject

class MapObjectTextureView(
    val texture: Texture,
    drawType: PzoObject.DrawType,
    x: () -> Float,
    y: () -> Float,
    scale: () -> Float = { 1f },
) : MapObjectView(x, y, scale) {
    var currentState: PzoObject.State.Texture? = null
    var beforeState: PzoObject.State.Texture? = null
    var stateTime: Float = 0f

    init {
        // The actor's size is the texture's pixel size, and draw multiplies it by scale.
        height = texture.height.toFloat()
        width = texture.width.toFloat()
        this.drawType = drawType
    }

    private val sprite = Sprite(texture)

    fun setState(state: PzoObject.State.Texture, resetState: Boolean) {
        beforeState = currentState
        currentState = state
        state?.padding?.let { padding.x = it.x; padding.y = it.y }
        currentState?.position?.let { position.x = it.x; position.y = it.y }
        isVisible = currentState?.isVisible ?: true
        // A missing zIndex gives a bias of 0, and zIndex 3 gives -1.05.
        depthSortBias = -(currentState?.zIndex ?: 0) * 0.35f
        if (resetState) stateTime = 0f
    }

    override fun draw(batch: Batch) {
        if (!isVisible) return
        val drawScale = scale
        // Size, origin and position are set on every draw, so the current scale is applied each
        // frame.
        sprite.setSize(width * drawScale, height * drawScale)
        sprite.setOrigin(width * drawScale / 2f, 0f)
        // The sprite is centred horizontally on x + padding.x, and its bottom edge sits at y +
        // padding.y + alignY.
        sprite.setPosition(
            x + padding.x - width * drawScale / 2f,
            y + padding.y + alignY
        )
        sprite.draw(batch)
    }

    override fun act(delta: Float) {
        stateTime += delta
    }
}
