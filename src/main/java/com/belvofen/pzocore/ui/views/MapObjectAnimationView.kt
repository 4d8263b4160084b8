/*
 * Draws a map object as an animation cut from a fixed array of frames. setState builds the
 * animation from a state's frame indices and speed, and also copies its padding, position,
 * visibility and depth bias. act advances stateTime, and draw picks the key frame for that time.
 * Draw can also trim rows off the bottom of the frame according to bottomPos.
 */
package com.belvofen.pzocore.ui.views

import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.belvofen.pzoresources.PzoObject
import com.badlogic.gdx.utils.Array as GdxArray

class MapObjectAnimationView(
    val animationFrames: Array<TextureRegion>,
    drawType: PzoObject.DrawType,
    x: () -> Float,
    y: () -> Float,
    scale: () -> Float = { 1f },
) : MapObjectView(x, y, scale) {
    var currentState: PzoObject.State.Animation? = null
    var beforeState: PzoObject.State.Animation? = null
    var stateTime: Float = 0f

    init {
        // The actor is sized from the first frame, so an empty frame array throws here.
        height = animationFrames[0].regionHeight.toFloat()
        width = animationFrames[0].regionWidth.toFloat()
        this.drawType = drawType
    }

    // This single-frame animation with zero duration is used until setState supplies a real one.
    private var animation: Animation<TextureRegion> = Animation(0f, animationFrames[0])

    fun setState(state: PzoObject.State.Animation, resetState: Boolean) {
        beforeState = currentState
        currentState = state
        state?.padding?.let { padding.x = it.x; padding.y = it.y }
        currentState?.position?.let { position.x = it.x; position.y = it.y }
        // For example, zIndex 2 gives a depthSortBias of -0.7.
        depthSortBias = -state.zIndex * 0.35f

        // Keep only frame indices that exist in the texture set
        val truframes = GdxArray<TextureRegion>()
        // Out-of-range indices are dropped. With 3 frames, indices [0, 5, 1] keep frames 0 and 1.
        // If no index is valid, frame 0 is used.
        state.frames.forEach {
            val isValidFrame = it in animationFrames.indices
            if (isValidFrame) truframes.add(animationFrames[it])
        }
        if (truframes.size == 0 && animationFrames.isNotEmpty()) truframes.add(animationFrames[0])

        // The state's speed becomes the animation's frame duration in seconds.
        animation = Animation(currentState?.speed ?: 0f, truframes)
        isVisible = currentState?.isVisible ?: true
        // Without a reset, the new animation starts at the time already elapsed.
        if (resetState) stateTime = 0f
    }

    override fun act(delta: Float) {
        stateTime += delta
    }

    override fun draw(batch: Batch) {
        if (!isVisible) return
        
        val loop = currentState?.loop ?: true
        val texture = animation.getKeyFrame(stateTime, loop)
        // visibleBottom is clamped so at least one row stays visible. For a 64-row frame with
        // bottomPos 10, the region is cut to 54 rows and the sprite is raised by 5 × scale.
        val visibleBottom = bottomPos.toInt().coerceIn(0, texture.regionHeight - 1)
        val drawWidth = texture.regionWidth.toFloat()
        val drawHeight = (texture.regionHeight - visibleBottom).toFloat().coerceAtLeast(1f)

        val sprite = if (visibleBottom > 0) {
            TextureRegion(texture).apply {
                setRegion(
                    texture.regionX,
                    texture.regionY,
                    texture.regionWidth,
                    texture.regionHeight - visibleBottom
                )
            }.let(::Sprite)
        } else {
            Sprite(texture)
        }

        val drawScale = scale
        sprite.setSize(drawWidth * drawScale, drawHeight * drawScale)
        // The origin is at the bottom centre, and the sprite is centred horizontally on x +
        // padding.x.
        sprite.setOrigin(sprite.width / 2f, 0f)
        sprite.setPosition(
            x + padding.x - sprite.width / 2f,
            y + padding.y + alignY + visibleBottom / 2f * drawScale
        )
        sprite.draw(batch)
    }
}
