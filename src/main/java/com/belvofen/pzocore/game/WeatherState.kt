/*
 * Keeps two smoothed weather values and draws rain. startRain and stopRain only set a target.
 * update, called each frame, eases rainIntensity toward that target and passes it to Sounds, and
 * it also eases nightAlpha toward the value given to setNightAlpha. renderRain draws nothing until
 * intensity exceeds 0.001. Above that it runs a fixed pool of 420 drops whose active count follows
 * intensity, moving and recycling them in camera space. The texture loads on first draw and is
 * reloaded after dispose.
 */
package com.belvofen.pzocore.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.belvofen.pzocore.utils.Sounds
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sign
import kotlin.random.Random

/**
 * Состояние погоды: дождь (интенсивность) и интенсивность «ночи» (затемнение экрана).
 */
class WeatherState {

    private class RainDrop {
        var x = 0f
        var y = 0f
        var speed = 400f
        var streak = 10f
        var drift = 0f
        var alpha = 0.5f
        var active = false
    }

    private val maxRainDrops = 420

    private val rainDrops = Array(maxRainDrops) { RainDrop() }
    private var rainTexture: Texture? = null
    private var rainDropsInitialized = false

    private var rainIntensityInternal = 0f
    private var targetRainIntensity = 0f

    var nightAlpha = 0f
        internal set
    private var currentNightAlpha = 0f
    private var targetNightAlpha = 0f
    private val nightAlphaTransitionSpeed = 0.2f
    /**
     * Until the first setNightAlpha call, updateNightAlpha does nothing, and that first call jumps
     * straight to the value instead of fading from 0.
     */
    private var isFirstNightAlphaSet = false

    private var texturesLoaded = false

    /** Идёт дождь (в т.ч. пока стихает интенсивность). */
    var isRaining: Boolean = false
        private set

    val rainIntensity: Float get() = rainIntensityInternal

    fun startRain() {
        isRaining = true
        targetRainIntensity = 1f
    }

    fun stopRain() {
        // isRaining stays true here; updateRainIntensity clears it once the fade reaches zero.
        targetRainIntensity = 0f
    }

    fun setNightAlpha(alpha: Float) {
        val clamped = alpha.coerceIn(0f, 1f)
        if (!isFirstNightAlphaSet) {
            currentNightAlpha = clamped
            targetNightAlpha = clamped
            nightAlpha = clamped
            isFirstNightAlphaSet = true
        } else {
            targetNightAlpha = clamped
        }
    }

    /** Обновление затухания/усиления дождя и плавной [nightAlpha]. Вызывать ~раз в кадр. */
    fun update(deltaTime: Float) {
        updateRainIntensity(deltaTime)
        updateNightAlpha(deltaTime)
        // Runs each update, so rain volume follows the eased intensity rather than the target.
        Sounds.updateRainVolume(rainIntensityInternal)
    }

    /**
     * Рисует капли дождя в координатах камеры.
     */
    fun renderRain(batch: Batch, camera: OrthographicCamera) {
        if (rainIntensityInternal <= 0.001f) return

        loadTexturesIfNeeded()
        val tex = rainTexture ?: return
        // Clamped to 8–50 ms so drops always move a little and a slow frame cannot teleport them.
        val deltaTime = Gdx.graphics.deltaTime.coerceIn(0.008f, 0.05f)
        updateRainDrops(deltaTime, camera)
        drawRainDrops(batch, tex)
    }

    fun dispose() {
        rainTexture?.dispose()
        rainTexture = null
        texturesLoaded = false
        rainDropsInitialized = false
    }

    private fun updateRainIntensity(deltaTime: Float) {
        val delta = targetRainIntensity - rainIntensityInternal
        if (abs(delta) < 0.002f) {
            rainIntensityInternal = targetRainIntensity
        } else {
            val baseRate = if (delta > 0f) {
                deltaTime / RAIN_RAMP_UP_SEC
            } else {
                deltaTime / RAIN_RAMP_DOWN_SEC
            }
            val t = if (delta > 0f) rainIntensityInternal else 1f - rainIntensityInternal
            // Each step is deltaTime/5 s when rising or deltaTime/8 s when falling, times a factor
            // of 0.45 at the start of the ramp and 2.2 at its midpoint. For example, rising from 0
            // at 60 fps gives 1/60/5 × 0.45 ≈ 0.0015 per frame, so the ramp starts slowly and then
            // speeds up.
            val dynamicFactor = 0.45f + 1.75f * (4f * t * (1f - t))
            val step = baseRate * dynamicFactor
            // minOf stops the step from overshooting the target.
            rainIntensityInternal = (rainIntensityInternal + sign(delta) * minOf(abs(delta), step))
                .coerceIn(0f, 1f)
        }
        if (rainIntensityInternal <= 0.001f && targetRainIntensity <= 0f) {
            isRaining = false
            rainIntensityInternal = 0f
            // Clears the pool so a later startRain begins from an empty sky.
            deactivateAllDrops()
        }
    }

    private fun updateNightAlpha(deltaTime: Float) {
        if (!isFirstNightAlphaSet) return
        val diff = targetNightAlpha - currentNightAlpha
        if (abs(diff) < 0.01f) {
            if (currentNightAlpha != targetNightAlpha) {
                currentNightAlpha = targetNightAlpha
                nightAlpha = targetNightAlpha
            }
        } else {
            val direction = if (diff > 0f) 1f else -1f
            // Linear fade at 0.2 per second, so going from 0 to 1 takes about 5 s.
            currentNightAlpha += direction * nightAlphaTransitionSpeed * deltaTime
            currentNightAlpha = currentNightAlpha.coerceIn(0f, 1f)
        }
        nightAlpha = currentNightAlpha
    }

    private fun updateRainDrops(deltaTime: Float, camera: OrthographicCamera) {
        ensureRainDrops()
        val bounds = viewportBounds(camera)
        val targetCount = targetDropCount(rainIntensityInternal)
        val activeCount = countActiveDrops()

        if (activeCount < targetCount) {
            // Spawns about a third of the shortfall per frame, at least two, so rain builds up
            // over several frames: with 100 missing, (100+2)/3 = 34 spawn.
            val toSpawn = minOf(targetCount - activeCount, maxOf(2, (targetCount - activeCount + 2) / 3))
            repeat(toSpawn) {
                val drop = rainDrops.find { !it.active }
                if (drop != null) {
                    spawnDrop(drop, bounds, rainIntensityInternal)
                }
            }
        } else if (activeCount > targetCount) {
            // Deactivates active drops in array order until the count matches.
            var toRemove = activeCount - targetCount
            for (drop in rainDrops) {
                if (!drop.active) continue
                drop.active = false
                toRemove--
                if (toRemove <= 0) break
            }
        }

        val curve = easeSmooth(rainIntensityInternal)
        // Scales fall speed from 0.9 at zero intensity to 2.15 at full.
        val fastBurst = 0.9f + 1.25f * curve
        for (drop in rainDrops) {
            if (!drop.active) continue
            drop.y -= drop.speed * fastBurst * deltaTime
            drop.x += drop.drift * deltaTime

            // A drop that has fallen its own length below the view is respawned above the top
            // while rain is still wanted, or returned to the pool otherwise.
            if (drop.y < bounds.bottom - drop.streak) {
                if (targetCount > 0) {
                    spawnDrop(drop, bounds, rainIntensityInternal)
                } else {
                    drop.active = false
                }
            }
        }
    }

    private fun drawRainDrops(batch: Batch, tex: Texture) {
        val intensityCurve = easeSmooth(rainIntensityInternal)
        // Grows from 0.38 at zero intensity to 1.1 at full, which the clamp limits to 1.0.
        val alphaMul = (0.38f + 0.72f * intensityCurve).coerceIn(0f, 1f)
        val oldColor = batch.getColor().cpy()

        for (drop in rainDrops) {
            if (!drop.active) continue
            val a = (drop.alpha * alphaMul).coerceIn(0.08f, 0.95f)
            batch.setColor(0.78f, 0.86f, 0.98f, a)
            val w = DROP_WIDTH
            val h = drop.streak
            batch.draw(tex, drop.x, drop.y, w, h)
        }
        batch.setColor(oldColor)
    }

    private fun targetDropCount(intensity: Float): Int {
        if (intensity <= 0.001f) return 0
        val range = when {
            intensity < 0.05f -> 4
            intensity < 0.12f -> 12
            intensity < 0.25f -> 28
            else -> 20
        }
        // Pool fraction grows as intensity^0.75, with the range value as a floor: 0.5 gives ≈0.595
        // × 420 = 249 drops, and 1.0 gives all 420.
        val base = intensity.pow(0.75f) * maxRainDrops
        return maxOf(range, base.toInt())
    }

    private fun spawnDrop(drop: RainDrop, bounds: ViewportBounds, intensity: Float) {
        val margin = bounds.width * 0.14f
        val topMargin = bounds.height * 0.1f
        // Spawns across the view plus 14% of its width on each side, since drift carries drops
        // sideways, and 10–50% of the view height above the top so drops fall in from off-screen.
        drop.x = bounds.left - margin + Random.nextFloat() * (bounds.width + margin * 2f)
        drop.y = bounds.top + topMargin + Random.nextFloat() * bounds.height * 0.4f
        drop.speed = 520f + Random.nextFloat() * 380f
        // Streak length is 10–22 at zero intensity and up to 10–44 at full intensity.
        drop.streak = Random.nextFloat() * (intensity * 22f + 12f) + 10f
        drop.drift = -28f + Random.nextFloat() * 56f
        drop.alpha = 0.45f + Random.nextFloat() * 0.5f
        drop.active = true
    }

    private fun ensureRainDrops() {
        if (rainDropsInitialized) return
        rainDropsInitialized = true
    }

    private fun deactivateAllDrops() {
        for (drop in rainDrops) {
            drop.active = false
        }
    }

    private fun countActiveDrops(): Int = rainDrops.count { it.active }

    private fun viewportBounds(camera: OrthographicCamera): ViewportBounds {
        val vw = camera.viewportWidth
        val vh = camera.viewportHeight
        val left = camera.position.x - vw * 0.5f
        val bottom = camera.position.y - vh * 0.5f
        return ViewportBounds(left, bottom, vw, vh)
    }

    private fun easeSmooth(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        // Smoothstep curve: 0.25 maps to 0.15625 and 0.5 to 0.5.
        return x * x * (3f - 2f * x)
    }

    private fun loadTexturesIfNeeded() {
        if (texturesLoaded) return
        rainTexture = Texture(Gdx.files.internal("rain.png"))
        texturesLoaded = true
    }

    private data class ViewportBounds(
        val left: Float,
        val bottom: Float,
        val width: Float,
        val height: Float
    ) {
        val top: Float get() = bottom + height
    }

    companion object {
        private const val RAIN_RAMP_UP_SEC = 5f
        private const val RAIN_RAMP_DOWN_SEC = 8f
        private const val DROP_WIDTH = 2f
    }
}
