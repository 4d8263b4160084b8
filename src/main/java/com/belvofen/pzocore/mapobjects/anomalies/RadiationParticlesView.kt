/*
 * Simulates a fixed pool of glow particles around a map position and draws them with additive
 * blending. Each particle starts at a random spot in a flattened circle, rises at its own speed
 * and sways sideways. act respawns a particle once its lifetime ends. draw fades each particle by
 * its life fraction and stamps a small radial texture that all instances share, created on the
 * first draw.
 */
package com.belvofen.pzocore.mapobjects.anomalies

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.belvofen.pzocore.ui.views.MapObjectView
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random
import kotlin.ranges.coerceIn

/**
 * Green glowing particles that spawn inside a circle and float upward while fading.
 */
class RadiationParticlesView(
    private val worldX: () -> Float,
    private val worldY: () -> Float,
    scale: () -> Float,
    private val radius: Float
) : MapObjectView(worldX, worldY, scale) {

    /**
     * Offsets are relative to the view's world position and are in world units before scale.
     * height is the rise added to oy since spawn.
     */
    private class Particle {
        var ox = 0f
        var oy = 0f
        var height = 0f

        var life = 0f
        var maxLife = 1f

        var wobblePhase = 0f
        var wobbleSpeed = 1f
        var driftSpeed = 8f

        var size = 3f
    }

    private val particles = Array(PARTICLE_COUNT) { Particle() }

    init {
        // For anomaly areas we keep it always visible.
        isVisible = true
        // Environment effects should not care about terrain elevation / depth tricks.
        skipDepthTint = true
        skipGroundShadow = true
        depthSortBias = -260f

        for (p in particles) respawn(p)
    }

    private fun respawn(p: Particle) {
        // Taking the square root of a uniform value spreads points evenly over the disk's area.
        // With radius 150, a draw of 0.25 gives r = 75.
        val r = radius * sqrt(Random.nextFloat())
        val ang = Random.nextFloat() * 6.2831855f

        p.ox = cos(ang) * r
        // Halving the vertical offset squashes the circle into an ellipse half as tall as it is
        // wide.
        p.oy = sin(ang) * r * 0.5f

        p.height = 0f

        p.life = 0f
        p.maxLife = 3.5f + Random.nextFloat() * 3.5f

        p.wobblePhase = Random.nextFloat() * 6.2831855f
        p.wobbleSpeed = 0.5f + Random.nextFloat() * 1.0f
        p.driftSpeed = 4f + Random.nextFloat() * 6f

        p.size = 5f + Random.nextFloat() * 5f
    }

    override fun act(delta: Float) {
        for (p in particles) {
            p.life += delta

            // A finished particle restarts at a new spot with height and life at zero, and skips
            // movement for this frame.
            if (p.life >= p.maxLife) {
                respawn(p)
                continue
            }

            p.height += p.driftSpeed * delta
            p.wobblePhase += p.wobbleSpeed * delta
        }
    }

    override fun draw(batch: Batch) {
        if (!isVisible || batch == null) return
        val tex = sharedTexture() ?: return
        val s = scale
        val cx = worldX()
        val cy = worldY()

        val oldSrc = batch.blendSrcFunc
        val oldDst = batch.blendDstFunc
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE) // additive

        for (p in particles) {
            val t = (p.life / p.maxLife).coerceIn(0f, 1f)
            val fadeIn = 0.15f
            val fadeOut = 0.25f
            // Alpha ramps up over the first 15% of life and down over the last 25%. For example, t
            // = 0.075 gives 0.5 and t = 0.9 gives 0.4.
            val f = when {
                t < fadeIn -> t / fadeIn
                t > 1f - fadeOut -> (1f - t) / fadeOut
                else -> 1f
            }.coerceIn(0f, 1f)

            val wobbleX = sin(p.wobblePhase) * 6f
            val dx = (p.ox + wobbleX) * s
            val dy = (p.oy + p.height) * s
            val size = p.size * s

            // green glow
            val a = (0.88f * f).coerceIn(0f, 1f)
            batch.setColor(0.45f, 1f, 0.42f, a)
            batch.draw(tex, cx + dx - size / 2f, cy + dy - size / 2f, size, size)
        }

        batch.setColor(1f, 1f, 1f, 1f)
        // Restoring the saved blend functions keeps additive mode from carrying over into whatever
        // the batch draws next.
        batch.setBlendFunction(oldSrc, oldDst)
    }

    companion object {
        private const val PARTICLE_COUNT = 56

        private var sharedTexture: Texture? = null
        private fun sharedTexture(): Texture {
            sharedTexture?.let { return it }
            val px = Pixmap(8, 8, Pixmap.Format.RGBA8888)
            val center = 4f
            for (y in 0 until 8) {
                for (x in 0 until 8) {
                    val dx = x + 0.5f - center
                    val dy = y + 0.5f - center
                    // d is the pixel centre's distance from the middle, relative to a 4-pixel
                    // radius. Squaring 1 - d gives a soft falloff: a central pixel gets about 0.68
                    // alpha and the corners get 0.
                    val d = sqrt(dx * dx + dy * dy) / center
                    val a = (1f - d).coerceIn(0f, 1f)
                    px.setColor(1f, 1f, 1f, a * a)
                    px.drawPixel(x, y)
                }
            }
            val tex = Texture(px)
            px.dispose()
            sharedTexture = tex
            return tex
        }
    }
}
