/*
 * Animates one shot as a tracer sprite that moves from the bullet's start point toward its end
 * point. setBullet resets the timer and precomputes the unit direction, the inverse length and a
 * distance-based fade factor. act advances the timer by the frame delta. draw places the sprite at
 * state*2500 units along the path and stops drawing once the sprite passes the end point or the
 * timer exceeds 1.
 */
package com.belvofen.pzocore.ui.effects

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.importers.ResourceLoader
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlin.ranges.coerceIn

class BulletView {
    private val texture = ResourceLoader.loadTexture("bullet.png")
    private val sprite = Sprite(texture)
    /**
     * Starts at 1, which is not yet released because that needs a value above 1; draw still exits
     * early because the position fields stay null until setBullet.
     */
    var state = 1f
    private var sx: Float? = null
    private var sy: Float? = null
    private var dx: Float? = null
    private var dy: Float? = null
    private var scale: Float? = null
    /** Нормированная дальность цели; влияет на прозрачность трассера. */
    private var distNorm: Float = 1f

    fun act(delta: Float) {
        state += delta
    }

    val isReleased get() = state > 1f

    fun setBullet(bullet: GameState.Bullet) {
        state = 0f
        sx = bullet.sx
        sy = bullet.sy
        val bx = bullet.ex - bullet.sx
        val by = bullet.ey - bullet.sy
        val len = sqrt(bx * bx + by * by)
        // The inverse length turns the delta into a unit direction below and lets draw recover the
        // path length as 1/scale. For distNorm, a 1040-unit path gives 2, clamped to 1.25, and a
        // 260-unit path gives 0.5.
        scale = 1f / sqrt(bx * bx + by * by)
        dx = scale!! * bx
        dy = scale!! * by
        distNorm = (len / 520f).coerceIn(0.45f, 1.25f)
        // atan2 takes (x, y) here, so the angle is measured from +Y. A shot along +X gives 90°,
        // and the negated −90° turns the sprite's +Y axis onto the flight direction.
        val angle = atan2(bx, by)
        sprite.rotation = -Math.toDegrees(angle.toDouble()).toFloat()
    }

    fun draw(batch: Batch?) {
        if (state > 1f)
            return
        // Distance grows 2500 units per unit of state, so a 500-unit shot is visible only until
        // state 0.2.
        val s = state * 2500f
        val scale = scale ?: return
        if (s > 1f / scale)
            return
        val sx = sx ?: return
        val sy = sy ?: return
        val dx = dx ?: return
        val dy = dy ?: return
        sprite.setPosition(sx + dx * s, sy + dy * s)
        // Fades over time and more for long shots. At state 0, distNorm 1 gives 0.9 and distNorm
        // 1.25 gives about 0.79; the clamp keeps it at 0.35 or more.
        val pulse = (1f - state) * (1.35f - distNorm * 0.45f)
        val alpha = pulse.coerceIn(0.35f, 1f)
        val b = batch ?: return
        // The batch tint is saved and restored so the alpha change does not leak into later draws.
        val r = b.color.r
        val g = b.color.g
        val blue = b.color.b
        val a = b.color.a
        b.setColor(1f, 1f, 1f, alpha)
        sprite.draw(b)
        b.setColor(r, g, blue, a)
    }
}
