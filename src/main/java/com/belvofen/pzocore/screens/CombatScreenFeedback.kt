/*
 * Gives on-screen feedback when the hero takes damage: shake, a red edge vignette, blood splats
 * and drips, and a pale wash at low HP. onHeroDamaged adds a random impulse to a spring-driven
 * shake, raises the vignette strength and appends splats and drips. update advances the spring,
 * decays the vignette, eases the pallor and removes expired particles. cameraOffset adds a low-HP
 * jitter to the shake offset for the world camera, and drawOverlay draws everything in screen
 * coordinates. The textures are created lazily, so the first hit or draw needs a live GL context.
 */
package com.belvofen.pzocore.screens

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Визуальный отклик игроку при получении урона: сильная тряска «шлема»,
 * красная виньетка по краям и брызги крови, которые прилипают к краям экрана.
 */
internal class CombatScreenFeedback {

    // ── Тряска экрана (смещение камеры) ──────────────────────────────────────
    private var shakeOffsetX = 0f
    private var shakeOffsetY = 0f
    /**
     * Shake velocities are changed only by hit impulses and by the spring integration in update.
     */
    private var shakeVelX = 0f
    private var shakeVelY = 0f

    // ── Кровавая виньетка — пульсирует красным при попадании ─────────────────
    private var damageVignette = 0f

    // ── Бледность экрана при малом HP (и «давление» камеры) ───────────────────
    private var lowHpPhase = 0f
    /**
     * Pallor eases toward a target of at most 0.42 and only tints the overlay.
     */
    private var pallor = 0f

    // ── Брызги крови, прилипшие к краям экрана ───────────────────────────────
    private val splats = ArrayList<BloodSplat>(16)
    /** Стекающие по краям капли — живой «дышащий» эффект. */
    private val drips = ArrayList<BloodDrip>(24)

    /**
     * A 1×1 opaque white region is stretched and tinted for every rectangle and streak. The pixmap
     * can be disposed once the Texture is built because the Texture has already uploaded it.
     */
    private val whitePixel: TextureRegion by lazy {
        val pm = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pm.setColor(1f, 1f, 1f, 1f)
        pm.fill()
        val tex = Texture(pm)
        pm.dispose()
        TextureRegion(tex)
    }

    /**
     * Four splat textures come from fixed seeds (9100, 9231, 9362, 9493), so their shapes are the
     * same on every run.
     */
    private val bloodTextures: Array<TextureRegion> by lazy {
        Array(4) { i ->
            TextureRegion(generateBloodSplatTexture(seed = 9100 + i * 131))
        }
    }

    private fun generateBloodSplatTexture(seed: Int): Texture {
        val size = 128
        val pm = Pixmap(size, size, Pixmap.Format.RGBA8888)
        pm.setColor(0f, 0f, 0f, 0f)
        pm.fill()
        val rnd = Random(seed)
        val cx = size * 0.5f
        val cy = size * 0.52f
        // Основная лужа — много мягких мазков вокруг центра.
        val blobCount = 14 + rnd.nextInt(6)
        // 14 to 19 blobs, because nextInt(6) yields 0..5. Each blob sits within about ±23 px of
        // the centre, with a radius of 10 to 44 px.
        repeat(blobCount) {
            val bx = cx + (rnd.nextFloat() - 0.5f) * 46f
            val by = cy + (rnd.nextFloat() - 0.5f) * 44f
            val r = 10f + rnd.nextFloat() * 34f
            val a = 0.28f + rnd.nextFloat() * 0.55f
            stampSoftBlob(pm, bx, by, r, a)
        }
        // Несколько мелких сателлитов-брызг рядом (как при крупном ударе).
        repeat(5 + rnd.nextInt(4)) {
            // Satellites lie at an angle of about 0..2π and a distance of 14 to 50 px from the
            // centre.
            val ang = rnd.nextFloat() * 6.283f
            val d = 14f + rnd.nextFloat() * 36f
            val bx = cx + cos(ang) * d
            val by = cy + sin(ang) * d
            val r = 5f + rnd.nextFloat() * 11f
            stampSoftBlob(pm, bx, by, r, 0.22f + rnd.nextFloat() * 0.35f)
            // A smaller trailing blob is placed 8 px further out along the same angle.
            stampSoftBlob(pm, bx + cos(ang) * 8f, by + sin(ang) * 8f, 3f + rnd.nextFloat() * 6f, 0.18f)
        }
        // Тёмное ядро (артериальный след).
        stampSoftBlob(pm, cx, cy, 22f + rnd.nextFloat() * 10f, 0.72f)

        val tex = Texture(pm)
        pm.dispose()
        // Linear filtering keeps the 128 px texture smooth when it is scaled to a fraction of the
        // screen.
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        return tex
    }

    // ── Мягкое пятно со спадом альфы к краям ──────────────────────────────────
    private fun stampSoftBlob(
        pm: Pixmap,
        cx: Float,
        cy: Float,
        radius: Float,
        peakAlpha: Float,
    ) {
        // The loop radius is at least 1 so a tiny radius still stamps a pixel, while the falloff
        // still divides by the real float radius.
        val r = radius.toInt().coerceAtLeast(1)
        val cxi = cx.toInt()
        val cyi = cy.toInt()
        for (oy in -r..r) {
            for (ox in -r..r) {
                // d is the distance normalised to the radius; pixels beyond 1 fall outside the
                // circle.
                val d = sqrt((ox * ox + oy * oy).toFloat()) / radius
                if (d > 1f) continue
                // Quadratic falloff: at d = 0.5, t = 0.75, so alpha is 75% of peakAlpha.
                val t = (1f - d * d).coerceAtLeast(0f)
                val aF = peakAlpha * t
                if (aF < 0.02f) continue
                val px = cxi + ox
                val py = cyi + oy
                if (px < 0 || px >= pm.width || py < 0 || py >= pm.height) continue
                // In RGBA8888 the low byte is alpha, so this reads the alpha already stored at the
                // pixel.
                val existingA = pm.getPixel(px, py) and 0xFF
                val newA = (aF * 255f).toInt().coerceIn(0, 255)
                // Keeping the maximum alpha, rather than adding, stops overlapping blobs from
                // saturating and keeps soft edges.
                if (newA > existingA) {
                    // The RGB part is a fixed constant and only alpha varies; the batch tint in
                    // drawOverlay sets the final colour.
                    pm.drawPixel(px, py, (0x28 shl 24) or (0x02 shl 16) or (0x04 shl 8) or newA)
                }
            }
        }
    }

    // ── Триггеры ──────────────────────────────────────────────────────────────

    /**
     * Вызвать при каждом попадании по герою. [damage] — фактический урон.
     */
    fun onHeroDamaged(damage: Float) {
        // Damage maps to a hit strength: 6 → 1.0, 1 → 0.17 clamped to 0.45, 30 → 5 clamped to 3.5.
        val hit = (damage / 6f).coerceIn(0.45f, 3.5f)

        // Тряска «шлема» — рандомная серия толчков + добавка к скорости.
        val mag = 9f * hit + 6f
        // With hit = 1, mag = 15, so each axis offset jumps by up to ±13.5 at once.
        shakeOffsetX += (Random.nextFloat() - 0.5f) * mag * 1.8f
        shakeOffsetY += (Random.nextFloat() - 0.5f) * mag * 1.8f
        // Each velocity kick is up to ±140·hit; the spring in update turns it into a decaying
        // wobble.
        shakeVelX += (Random.nextFloat() - 0.5f) * 280f * hit
        shakeVelY += (Random.nextFloat() - 0.5f) * 280f * hit

        // hit = 1 adds 0.64; repeated hits stack but are capped at 1.
        damageVignette = (damageVignette + 0.42f + 0.22f * hit).coerceAtMost(1f)

        spawnBlood(hit)
    }

    private fun spawnBlood(hit: Float) {
        // hit 0.45 → 1 splat, hit 1 → 2, hit 3.5 → 7.3 capped to 5.
        val splatCount = (1 + hit * 1.8f).toInt().coerceIn(1, 5)
        repeat(splatCount) {
            // Picks one of four edges. u and v are screen fractions, with inset pushing the splat
            // at most 4% inward, and each edge has its own base rotation.
            val edge = Random.nextInt(4)
            val along = Random.nextFloat()
            val inset = Random.nextFloat() * 0.04f
            val (u, v, rot) = when (edge) {
                0 -> Triple(along, inset, 180f)
                1 -> Triple(1f - inset, along, 270f)
                2 -> Triple(along, 1f - inset, 0f)
                else -> Triple(inset, along, 90f)
            }
            // Reading bloodTextures.size here can trigger the lazy texture creation from inside
            // onHeroDamaged.
            splats += BloodSplat(
                u = u,
                v = v,
                scale = (0.18f + Random.nextFloat() * 0.28f) * hit.coerceIn(0.7f, 2.2f),
                textureIdx = Random.nextInt(bloodTextures.size),
                rotationDeg = rot + (Random.nextFloat() - 0.5f) * 55f,
                flipX = Random.nextBoolean(),
                maxAge = 2.4f + Random.nextFloat() * 2.2f,
                age = 0f,
                baseAlpha = (0.55f + Random.nextFloat() * 0.35f).coerceAtMost(0.92f),
            )
        }

        // Капли, что стекают от краёв экрана внутрь.
        val dripCount = (2 + 3f * hit).toInt().coerceIn(2, 10)
        // hit 0.45 → 3 drips, hit 1 → 5, hit 3.5 → 12.5 capped to 10.
        repeat(dripCount) {
            val edge = Random.nextInt(4)
            val along = Random.nextFloat()
            // Drips start within a 0.12 band of the chosen edge, with ±14° of jitter around that
            // edge's base rotation.
            val (u, v, rot) = when (edge) {
                0 -> Triple(along, Random.nextFloat() * 0.12f, -8f + (Random.nextFloat() - 0.5f) * 28f)
                1 -> Triple(0.88f + Random.nextFloat() * 0.12f, along, 82f + (Random.nextFloat() - 0.5f) * 28f)
                2 -> Triple(along, 0.88f + Random.nextFloat() * 0.12f, 172f + (Random.nextFloat() - 0.5f) * 28f)
                else -> Triple(Random.nextFloat() * 0.12f, along, -82f + (Random.nextFloat() - 0.5f) * 28f)
            }
            // Length and width are fractions of the smaller screen side, scaled at draw time.
            drips += BloodDrip(
                u = u,
                v = v,
                // Длина в долях меньшей стороны экрана.
                length = (0.06f + Random.nextFloat() * 0.16f) * hit.coerceIn(0.8f, 2f),
                width = 0.008f + Random.nextFloat() * 0.014f,
                rotationDeg = rot,
                maxAge = 1.8f + Random.nextFloat() * 2.5f,
                age = 0f,
                baseAlpha = 0.45f + Random.nextFloat() * 0.4f,
            )
        }

        // New particles are appended, so removing index 0 drops the oldest first, capping splats
        // at 14 and drips at 28.
        while (splats.size > 14) splats.removeAt(0)
        while (drips.size > 28) drips.removeAt(0)
    }

    /**
     * Вызвать каждый кадр. [hpRatio] — текущая доля HP героя (1 = полное, 0 = мёртв),
     * [alive] — жив ли герой.
     */
    fun update(delta: Float, hpRatio: Float, alive: Boolean) {
        // Clamping the step to 0.05 s keeps the stiff spring (260) from overshooting and blowing
        // up after a long frame.
        val dt = delta.coerceIn(0f, 0.05f)

        // Физика тряски — пружина вокруг нуля + экспоненциальное затухание.
        if (shakeOffsetX != 0f || shakeOffsetY != 0f || shakeVelX != 0f || shakeVelY != 0f) {
            // Semi-implicit Euler: velocity is updated first, then position uses the new velocity.
            // Stiffness 260 gives about 16 rad/s.
            shakeVelX += (-shakeOffsetX) * 260f * dt
            shakeVelY += (-shakeOffsetY) * 260f * dt
            // Frame-rate independent damping: at dt = 1/60 the factor is e^(−0.3) ≈ 0.74.
            val damp = exp((-18f * dt).toDouble()).toFloat()
            shakeVelX *= damp
            shakeVelY *= damp
            shakeOffsetX += shakeVelX * dt
            shakeOffsetY += shakeVelY * dt
            // Each axis snaps to zero once it is small, so the guard above eventually becomes
            // false.
            if (abs(shakeOffsetX) < 0.03f && abs(shakeVelX) < 0.6f) {
                shakeOffsetX = 0f
                shakeVelX = 0f
            }
            if (abs(shakeOffsetY) < 0.03f && abs(shakeVelY) < 0.6f) {
                shakeOffsetY = 0f
                shakeVelY = 0f
            }
        }

        // The vignette half-life is ln2 / 5.2 ≈ 0.13 s; below 0.01 it snaps to zero.
        val decay = exp((-dt * 5.2f).toDouble()).toFloat()
        damageVignette *= decay
        if (damageVignette < 0.01f) damageVignette = 0f

        // Низкое HP (до 10%) → всё дёрганее и бледнее. Ниже 0.1% эффект отключается.
        if (alive && hpRatio in 0.001f..0.1f) {
            // The phase advances at 0.85 per second only while alive with HP between 0.1% and 10%.
            lowHpPhase += dt * 0.85f
        } else {
            // Outside that band the phase resets, so the jitter restarts from the same phase next
            // time.
            if (lowHpPhase != 0f) lowHpPhase = 0f
        }
        // hpRatio 0.05 gives 0.5 × 0.42 = 0.21; at 0.1 the target is 0.
        val pallorTarget = if (alive && hpRatio in 0.001f..0.1f) {
            ((0.1f - hpRatio) / 0.1f).coerceIn(0f, 1f) * 0.42f
        } else {
            0f
        }
        // Exponential approach that rises faster (3.5/s) than it falls (2.2/s). The factor is
        // clamped to at most 1 so it never overshoots; at dt = 0.05 it is at most 0.175.
        pallor += (pallorTarget - pallor) * ((if (pallorTarget > pallor) 3.5f else 2.2f) * dt)
            .coerceIn(0f, 1f)

        // Removal happens in place, and the index advances only when the element is kept, so no
        // entry is skipped.
        var i = 0
        while (i < splats.size) {
            val s = splats[i]
            s.age += dt
            if (s.age >= s.maxAge) splats.removeAt(i) else i++
        }
        i = 0
        while (i < drips.size) {
            val d = drips[i]
            d.age += dt
            if (d.age >= d.maxAge) drips.removeAt(i) else i++
        }
    }

    /** Смещение камеры (мировые единицы) для текущей тряски + дрожь при низком HP. */
    fun cameraOffset(hpRatio: Float, alive: Boolean): Pair<Float, Float> {
        var ox = shakeOffsetX
        var oy = shakeOffsetY
        // This band check matches the one in update, so lowHpPhase only advances while this branch
        // applies.
        if (alive && hpRatio in 0.001f..0.1f) {
            val t = lowHpPhase
            // Рваный дребезг: чем ниже HP — тем сильнее рывки.
            val intensity = ((0.1f - hpRatio) / 0.1f).coerceIn(0f, 1f)
            val amp = 10f + 16f * intensity
            // The X and Y triangle waves use different rates (0.52 vs 0.44) and a phase offset so
            // the axes never move in lockstep; an X period is about 1.92 / 0.85 ≈ 2.3 s.
            ox += triWave(t * 0.52f) * amp
            oy += triWave(t * 0.44f + 0.41f) * amp * 0.92f
            // Плавные толчки «волной» поверх рывков.
            ox += sin(t * 2.1f + 0.8f) * amp * 0.14f
            oy += cos(t * 1.8f + 1.3f) * amp * 0.12f
        }
        return Pair(ox, oy)
    }

    /**
     * Triangle wave over −1..1: phase 0 → −1, 0.25 → 0, 0.5 → 1, repeating every 1.
     */
    private fun triWave(phase: Float): Float {
        val f = phase - floor(phase)
        return 1f - abs(f - 0.5f) * 4f
    }

    /** Рисует виньетку и брызги поверх камеры — в экранных координатах. */
    fun drawOverlay(batch: Batch, screenW: Float, screenH: Float) {
        // Degenerate screen sizes draw nothing.
        if (screenW <= 1f || screenH <= 1f) return
        // Particle sizes scale with the smaller side, e.g. 1080 on a 1920×1080 screen.
        val scaleRef = screenW.coerceAtMost(screenH)

        if (damageVignette > 0.01f) {
            drawDamageVignette(batch, screenW, screenH, strength = damageVignette)
        }

        // Брызги.
        for (s in splats) {
            // Alpha fades linearly to zero over maxAge after a 0.05 s fade-in. baseAlpha 0.8 at
            // half of maxAge gives 0.4.
            val ageFade = 1f - (s.age / s.maxAge).coerceIn(0f, 1f)
            // Быстрое появление, долгое медленное «подсыхание».
            val appear = (s.age / 0.05f).coerceIn(0f, 1f)
            val a = s.baseAlpha * ageFade * appear
            if (a < 0.015f) continue
            // The index is clamped to the texture array bounds.
            val tr = bloodTextures[s.textureIdx.coerceIn(0, bloodTextures.size - 1)]
            val sz = s.scale * scaleRef
            val x = s.u * screenW
            val y = s.v * screenH
            val half = sz * 0.5f
            batch.setColor(0.55f, 0.04f, 0.05f, a)
            // The origin is the centre so rotation pivots in place; flipX mirrors through a
            // negative X scale.
            batch.draw(
                tr,
                x - half,
                y - half,
                half,
                half,
                sz,
                sz,
                if (s.flipX) -1f else 1f,
                1f,
                s.rotationDeg,
            )
            // Тёмная сердцевина в центре — ближе к чёрному.
            batch.setColor(0.22f, 0.01f, 0.02f, a * 0.55f)
            // The second pass is 72% of the size, rotated 8° further and darker at 55% alpha,
            // forming a core.
            val half2 = half * 0.72f
            val sz2 = sz * 0.72f
            batch.draw(
                tr,
                x - half2,
                y - half2,
                half2,
                half2,
                sz2,
                sz2,
                if (s.flipX) -1f else 1f,
                1f,
                s.rotationDeg + 8f,
            )
        }

        // Стекающие капли.
        for (d in drips) {
            val ageFade = 1f - (d.age / d.maxAge).coerceIn(0f, 1f)
            val appear = (d.age / 0.04f).coerceIn(0f, 1f)
            val a = d.baseAlpha * ageFade * appear
            if (a < 0.02f) continue
            // The drip's origin is (w/2, 0), so it rotates about its root and extends along local
            // y.
            val x = d.u * screenW
            val y = d.v * screenH
            val len = d.length * scaleRef
            val w = d.width * scaleRef
            batch.setColor(0.38f, 0.02f, 0.03f, a)
            // Корень у источника, хвост вдоль локальной оси y, поворот — направление стока.
            batch.draw(whitePixel, x, y, w * 0.5f, 0f, w, len, 1f, 1f, d.rotationDeg)
            batch.setColor(0.18f, 0.01f, 0.02f, a * 0.7f)
            // A narrower, darker inner streak is offset slightly along the drip.
            batch.draw(whitePixel, x + w * 0.15f, y + len * 0.08f, w * 0.35f, 0f, w * 0.55f, len * 0.85f, 1f, 1f, d.rotationDeg)
        }

        // Бледность при низком HP.
        if (pallor > 0.01f) {
            // A pale full-screen wash, then a faint red one; at pallor 0.42 their alphas are about
            // 0.16 and 0.04.
            batch.setColor(0.88f, 0.91f, 0.95f, pallor * 0.38f)
            batch.draw(whitePixel, 0f, 0f, screenW, screenH)
            batch.setColor(0.75f, 0.08f, 0.1f, pallor * 0.10f)
            batch.draw(whitePixel, 0f, 0f, screenW, screenH)
        }
        // Restores the batch colour so later draws on the same batch are not tinted.
        batch.setColor(Color.WHITE)
    }

    /** Красная рамка от краёв экрана к центру (классическая «ранен» виньетка). */
    private fun drawDamageVignette(
        batch: Batch,
        screenW: Float,
        screenH: Float,
        strength: Float,
    ) {
        // Band thickness is 22% of the smaller side, clamped to 48..220. 1080 → 237.6 → 220; 480 →
        // 105.6.
        val t = (screenW.coerceAtMost(screenH) * 0.22f).coerceIn(48f, 220f)
        val a = strength * 0.62f
        batch.setColor(0.12f, 0f, 0.01f, a)
        // The four bands overlap at the corners, so corners get a double layer of alpha.
        batch.draw(whitePixel, 0f, screenH - t, screenW, t)
        batch.draw(whitePixel, 0f, 0f, screenW, t)
        batch.draw(whitePixel, 0f, 0f, t, screenH)
        batch.draw(whitePixel, screenW - t, 0f, t, screenH)
        // Дополнительный красный слой сверху и снизу.
        batch.setColor(0.45f, 0.02f, 0.03f, a * 0.45f)
        // The inner red layer covers only top and bottom, inset by t2 on every side.
        val t2 = t * 0.55f
        batch.draw(whitePixel, t2, screenH - t2, screenW - 2f * t2, t2)
        batch.draw(whitePixel, t2, t2, screenW - 2f * t2, t2)
    }

    /**
     * u and v are screen fractions, scale is a fraction of the smaller side, and age is the only
     * mutable field, advanced by update.
     */
    private data class BloodSplat(
        val u: Float,
        val v: Float,
        val scale: Float,
        val textureIdx: Int,
        val rotationDeg: Float,
        val flipX: Boolean,
        val maxAge: Float,
        var age: Float,
        val baseAlpha: Float,
    )

    /**
     * Same layout as a splat, except length and width are fractions of the smaller side and it is
     * drawn with the white pixel.
     */
    private data class BloodDrip(
        val u: Float,
        val v: Float,
        val length: Float,
        val width: Float,
        val rotationDeg: Float,
        val maxAge: Float,
        var age: Float,
        val baseAlpha: Float,
    )
}
