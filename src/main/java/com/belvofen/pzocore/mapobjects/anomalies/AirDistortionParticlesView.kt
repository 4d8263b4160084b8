package com.belvofen.pzocore.mapobjects.anomalies

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.belvofen.pzocore.ui.views.MapObjectView
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Реюзабельная "дымка нагретого воздуха", шлейфы вверх. Цвет, радиус, скорость и прочие
 * параметры задаются через конструктор. 16x16 текстура генерируется через Pixmap и общая
 * для всех экземпляров.
 */
internal class AirDistortionParticlesView(
    private val worldX: () -> Float,
    private val worldY: () -> Float,
    scale: () -> Float,
    private val radius: Float,
    private val tintR: Float = 1f,
    private val tintG: Float = 0.86f,
    private val tintB: Float = 0.60f,
    /** Базовая непрозрачность частицы. */
    private val baseAlpha: Float = 0.16f,
    /** Множитель горизонтального разлета. */
    private val widthMul: Float = 1f,
    /** Множитель скорости дрейфа вверх. */
    private val speedMul: Float = 1f,
    /** Множитель скорости горизонтального покачивания. */
    private val wobbleMul: Float = 1f,
    /** Множитель размера частицы. */
    private val sizeMul: Float = 1f,
    /** Множитель жизни частицы. */
    private val lifeMul: Float = 1f,
    private val particleCount: Int = PARTICLE_COUNT,
    /**
     * Вертикальное смещение центра конуса, умножается на масштаб. 0 = вокруг ног.
     * Положительное — поднять конус выше.
     */
    private val centerOffsetY: Float = 0f,
) : MapObjectView(worldX, worldY, scale) {

    private class Particle {
        var ox = 0f          // horizontal base offset
        var oy = 0f          // vertical base offset
        var height = 0f      // current rise above ground
        var life = 0f
        var maxLife = 1f
        var wobblePhase = 0f
        var wobbleSpeed = 1f  // wobble phase speed
        var driftSpeed = 8f   // vertical drift speed
        var size = 3f         // particle render size
    }

    /**
     * Each particle is respawned at construction, so offsets, lifetimes and speeds start staggered
     * instead of all at zero.
     */
    private val particles = Array(particleCount) { Particle().also { respawn(it) } }

    init {
        isVisible = true
        skipDepthTint = true
        skipGroundShadow = true
        // Рисовать под ногами игрока: конус расходится вверх.
        depthSortBias = -260f
    }

    private fun respawn(p: Particle) {
        // Случайная точка в эллипсе у ног: по горизонтали шире, чем по вертикали.
        val r = radius * widthMul * kotlin.math.sqrt(Random.nextFloat())
        val ang = Random.nextFloat() * (2 * PI).toFloat()
        p.ox = cos(ang) * r
        p.oy = sin(ang) * r * 0.5f  // spread smaller vertically than horizontally
        p.height = 0f
        p.life = 0f
        // Lifetime falls in 2.4 to 4.6 seconds before lifeMul, so particles die at different
        // moments and the plume never pulses in step.
        p.maxLife = (Random.nextFloat() * 2.2f + 2.4f) * lifeMul
        p.wobblePhase = Random.nextFloat() * (2 * PI).toFloat()
        p.wobbleSpeed = (Random.nextFloat() * 1.2f + 0.7f) * wobbleMul
        p.driftSpeed = (Random.nextFloat() * 4f + 3f) * speedMul
        p.size = (Random.nextFloat() * 6f + 7f) * sizeMul  // render px
    }

    override fun act(delta: Float) {
        for (p in particles) {
            p.life += delta
            // An expired particle is respawned and skips this frame's motion; height and wobble
            // only grow while it lives.
            if (p.life >= p.maxLife) {
                respawn(p)
            } else {
                p.height += p.driftSpeed * delta
                p.wobblePhase += p.wobbleSpeed * delta
            }
        }
    }

    override fun draw(batch: Batch) {
        if (!isVisible || batch == null) return
        val tex = sharedTexture() ?: return
        val s = scale
        val wx = worldX()
        val wy = worldY() + centerOffsetY * s
        val prevSrc = batch.blendSrcFunc
        val prevDst = batch.blendDstFunc
        // The batch's blend state is saved and restored after the loop, so other views drawn on
        // this batch keep their own blending.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE) // additive wisps glow in the fog
        for (p in particles) {
            // Fade curve: quick fade-in, full mid-life, slow fade-out.
            val t = (p.life / p.maxLife).coerceIn(0f, 1f)
            val alpha = when {
                t < 0.2f -> t / 0.2f
                // With t = 0.85 the fade-out gives (1 - 0.85) / 0.3 = 0.5, falling to 0 at the end
                // of life.
                t > 0.7f -> (1f - t) / 0.3f
                else -> 1f
            }.coerceIn(0f, 1f)
            // Horizontal wobble gives each particle its own drift.
            val wob = sin(p.wobblePhase) * 8f * widthMul
            // The size pulse runs at 0.6 of the wobble rate, so it drifts out of step with the
            // sideways sway; size stays within ±18%.
            val grow = 1f + sin(p.wobblePhase * 0.6f) * 0.18f
            val px = wx + (p.ox + wob) * s
            val py = wy + (p.oy + p.height) * s
            val size = p.size * s * grow
            // Per-particle alpha with the overall brightness boost.
            val a = (baseAlpha * alpha * MAREVO_ALPHA_BOOST).coerceIn(0f, 1f)
            batch.setColor(tintR, tintG, tintB, a)
            batch.draw(tex, px - size / 2f, py - size / 2f, size, size)
        }
        // The batch colour is reset to white so later draws are not tinted.
        batch.setColor(1f, 1f, 1f, 1f)
        batch.setBlendFunction(prevSrc, prevDst)
    }

    companion object {
        /**
         * Увеличиваем альфу частиц, чтобы дымка была заметнее.
         */
        private const val MAREVO_ALPHA_BOOST = 1.4f
        private const val PARTICLE_COUNT = 20
        /**
         * Created once and shared by every instance; it is never disposed here.
         */
        private var sharedTexture: Texture? = null
        private fun sharedTexture(): Texture? {
            return sharedTexture ?: run {
                val size = 16
                val pix = Pixmap(size, size, Pixmap.Format.RGBA8888)
                val c = size / 2f
                for (y in 0 until size) {
                    for (x in 0 until size) {
                        val dx = x + 0.5f - c
                        val dy = y + 0.5f - c
                        // Alpha is 1 at the centre and 0 at the half-width of 8 px, then squared
                        // for a softer edge; corners stay fully transparent.
                        val v = (1f - kotlin.math.sqrt(dx * dx + dy * dy) / c).coerceIn(0f, 1f)
                        pix.setColor(1f, 1f, 1f, v * v) // smooth radial falloff
                        pix.drawPixel(x, y)
                    }
                }
                // Pixel data is uploaded to the Texture, so the Pixmap can be disposed right away.
                Texture(pix).also { pix.dispose(); sharedTexture = it }
            }
        }
    }
}
