/*
 * Draws an aiming guide from a point in a given direction, with small time-driven movements: a
 * breathing wobble, a slow drift that grows the longer aiming continues, and a brightness flicker.
 * These phases live in the instance and advance by the real time between draw calls, so each
 * instance should serve a single aim line drawn every frame. When halfAngleRad exceeds a small
 * threshold, it draws a cone made of two edge rays and an arc. Otherwise it draws a dashed
 * tapering line with a square tip. It needs a batch that has already begun, and it restores the
 * batch colour before returning.
 */
package com.belvofen.pzocore.ui.drawers

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.utils.TimeUtils
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

class AimDrawer {

    /**
     * A 1x1 white texture is stretched and tinted to draw every shape. It is created lazily on
     * first use, and the pixmap is disposed once the texture has been made from it.
     */
    private val pixelRegion: TextureRegion by lazy {
        val pix = Pixmap(1, 1, Pixmap.Format.RGBA8888).apply { setColor(1f, 1f, 1f, 1f); fill() }
        TextureRegion(Texture(pix)).also { pix.dispose() }
    }

    // Независимые от кадра параметры луча
    private var lastDrawNs: Long = 0L
    private var breathPhase: Float = 0f          // дыхание прицела
    private var holdTimeSec: Float = 0f          // усталость/поплывший прицел
    private var driftPhase: Float = 0f           // медленный дрейф (низкочастотный шум)
    private var alphaPhase: Float = 0f           // микро-дрожание яркости

    fun draw(batch: SpriteBatch, x: Float, y: Float, dir: Float, lenPx: Float = 110f, halfAngleRad: Float = 0f) {
        // Прицел: чёрная обводка + яркая нить
        if (!batch.isDrawing) return

        val now = TimeUtils.nanoTime()
        val dt = if (lastDrawNs == 0L) 0f else ((now - lastDrawNs).toDouble() / 1_000_000_000.0).toFloat()
        lastDrawNs = now

        // Подстраховка: если долго не рисовали (пауза/фон) — сбросим "усталость"
        if (dt > 0.25f) {
            holdTimeSec = 0f
            breathPhase = 0f
            driftPhase = 0f
            alphaPhase = 0f
        } else {
            holdTimeSec += dt
        }

        // The aim origin is lifted 4px above the given point.
        val yLift = y + 4f
        val c = cos(dir)
        val s = sin(dir)

        // ------------------------------------------------------------
        // 1) Дыхание прицела: мягкий псевдо-noise (малые колебания)
        // ------------------------------------------------------------
        val breathSpeed = 2f * PI.toFloat() * 0.55f      // частота ~0.55 Гц
        // At 0.55 Hz, one breath cycle takes about 1.82 s.
        breathPhase += breathSpeed * dt
        val breath = sin(breathPhase)

        val shakeAmp = 0.35f * breath
        // sideJit and forJit are added to x and y, so together they form (-s, c)·shakeAmp, a shift
        // perpendicular to the ray of at most 0.35px.
        val sideJit = -s * shakeAmp
        val forJit = c * shakeAmp
        // Up to ±0.07 degrees; it only enters dirDeg, which is used by the dashed mode alone.
        val angleJitDeg = 0.07f * breath

        // ------------------------------------------------------------
        // 2) Усталость: при долгом удержании — прицел "плывёт"
        // ------------------------------------------------------------
        // Базовый порог ~15 сек, затем плавно нарастает.
        val t = ((holdTimeSec - 15f).coerceAtLeast(0f) / 12f).coerceIn(0f, 1f)

        driftPhase += dt
        val swayA = 2f * PI.toFloat()
        // Медленный дрейф: две частоты, чтобы не было "монотонно"
        val swaySlow = sin(driftPhase * swayA * 0.08f)
        val swayFast = sin(driftPhase * swayA * 0.05f + 1.7f)
        val driftX = swaySlow * 0.65f + swayFast * 0.35f
        val driftY = swayFast * 0.65f + swaySlow * 0.35f

        val maxDrift = 1.6f
        // The drift reaches its 1.6px amplitude only at full fatigue (t = 1).
        val drift = maxDrift * t

        // Смещение начала прицела (перпендикулярно оси луча)
        val perpX = -s
        val perpY = c
        var aimOriginX = x + sideJit + perpX * drift * driftX
        var aimOriginY = yLift + forJit + perpY * drift * driftY

        // Небольшое вращение тоже от "усталости"
        var dirDeg = dir * (180f / PI.toFloat()) + angleJitDeg
        // Fatigue adds up to ±0.35 degrees of rotation on top of the breathing jitter.
        dirDeg += (t * 0.35f) * swaySlow

        // ------------------------------------------------------------
        // 3) Микро-дрожание яркости (почти невидимо)
        // ------------------------------------------------------------
        alphaPhase += 2f * PI.toFloat() * 2.8f * dt
        // alphaJit runs from 0 to 1 at 2.8 Hz, so brightness moves between 0.52 and 0.66 and never
        // reaches the clamp limits.
        val alphaJit = sin(alphaPhase) * 0.5f + 0.5f
        val baseA = 0.66f
        val brightness = (baseA - alphaJit * 0.14f).coerceIn(0.25f, 0.95f)

        // A length of at least 1px keeps the tt division in the dash loop away from zero.
        val widthPx = lenPx.coerceAtLeast(1f)

        // A copy is taken because SpriteBatch.getColor returns the batch's own mutable Color,
        // which the setColor calls below would change.
        val prevCol = batch.color.cpy()
        // Конус: два граничных луча и веер на конце
        val hA = halfAngleRad.coerceAtLeast(0f)
        // Cone mode starts above 0.018 rad. It uses dir directly, so only the origin offsets apply
        // here and the rotation jitter in dirDeg does not.
        if (hA > 0.018f) {
            val ang0 = dir
            val core = brightness * 0.86f
            val line = 1.25f
            val edge = 2.15f
            // Внешние кромки чуть темнее
            val os = core * 0.78f
            // Левый и правый внешние лучи конуса
            drawSolidRay(batch, aimOriginX, aimOriginY, ang0 - hA, widthPx, edge, 0f, 0f, 0f, os)
            drawSolidRay(batch, aimOriginX, aimOriginY, ang0 - hA, widthPx, line, 0.82f, 0.86f, 0.62f, core)
            drawSolidRay(batch, aimOriginX, aimOriginY, ang0 + hA, widthPx, edge, 0f, 0f, 0f, os)
            drawSolidRay(batch, aimOriginX, aimOriginY, ang0 + hA, widthPx, line, 0.82f, 0.86f, 0.62f, core)
            // Дуга на конце конуса — мягкий «веер» из отрезков
            val fanSteps = 10
            for (i in 0 until fanSteps) {
                val ta = ang0 - hA + (2f * hA) * (i.toFloat() / fanSteps)
                val tx = aimOriginX + cos(ta) * widthPx
                val ty = aimOriginY + sin(ta) * widthPx
                val fa2 = ang0 - hA + (2f * hA) * ((i + 1).toFloat() / fanSteps)
                val tx2 = aimOriginX + cos(fa2) * widthPx
                val ty2 = aimOriginY + sin(fa2) * widthPx
                val dx = tx2 - tx
                val dy = ty2 - ty
                val L = sqrt(dx * dx + dy * dy).coerceAtLeast(0.5f)
                val ang = (atan2(dy, dx) * (180f / PI.toFloat()))
                batch.setColor(0f, 0f, 0f, brightness * 0.70f)
                batch.draw(pixelRegion, tx, ty, 0f, 1.1f, L, 2.2f, 1f, 1f, ang)
                batch.setColor(0.85f, 0.88f, 0.65f, brightness * 0.92f)
                batch.draw(pixelRegion, tx, ty, 0f, 0.55f, L, 1.1f, 1f, 1f, ang)
            }
            // Cone mode restores the colour and returns here, so no tip square is drawn.
            batch.setColor(prevCol)
            return
        }

        // Пунктир вдоль луча
        val dashLen = 8f
        val gap = 5f
        val step = dashLen + gap
        var acc = 0f
        while (acc < widthPx) {
            val segLen = min(dashLen, widthPx - acc)
            val tt = (acc / widthPx).coerceIn(0f, 1f)
            // Both strokes taper along the line: the inner one from 2px to about 0.9px, the outer
            // one from 4px to about 1.6px.
            val lineW = 2f - 1.1f * tt
            val outerW = 4f - 2.4f * tt
            val py = aimOriginY + s * acc
            val px = aimOriginX + c * acc
            batch.setColor(0f, 0f, 0f, brightness * 0.72f)
            batch.draw(pixelRegion, px, py, 0f, outerW / 2f, segLen, outerW, 1f, 1f, dirDeg)
            batch.setColor(0.78f, 0.82f, 0.62f, brightness)
            // Shifting the inner strip by half the width difference centres it inside the outer
            // strip. Both strips then share the rotation point (px, py + outerW/2).
            val yIn = py + (outerW - lineW) * 0.5f
            batch.draw(pixelRegion, px, yIn, 0f, lineW / 2f, segLen, lineW, 1f, 1f, dirDeg)
            acc += step
        }

        // Кончик: квадрат в два слоя
        val ex = aimOriginX + c * widthPx
        val ey = aimOriginY + s * widthPx
        batch.setColor(0f, 0f, 0f, brightness * 0.78f)
        batch.draw(pixelRegion, ex - 2.3f, ey - 2.3f, 4.6f, 4.6f)
        batch.setColor(0.85f, 0.88f, 0.65f, (0.85f - alphaJit * 0.14f).coerceIn(0.55f, 0.90f))
        batch.draw(pixelRegion, ex - 1.7f, ey - 1.7f, 3.4f, 3.4f)

        batch.setColor(prevCol)
    }

    private fun drawSolidRay(
        batch: SpriteBatch, sx: Float, sy: Float, ang: Float, length: Float, width: Float,
        r: Float, g: Float, b: Float, a: Float
    ) {
        // The strip rotates around the middle of its starting edge, so the ray is centred on the
        // origin point.
        val deg = ang * (180f / PI.toFloat())
        batch.setColor(r, g, b, a)
        batch.draw(pixelRegion, sx, sy, 0f, width / 2f, length, width, 1f, 1f, deg)
    }
}
