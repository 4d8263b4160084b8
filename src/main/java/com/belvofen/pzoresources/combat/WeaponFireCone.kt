/*
 * Models weapon spread as a cone around the aim angle. halfAngleRad picks the cone width from
 * weapon class, accuracy and a 0..1 bloom value, and the two rate methods supply bloom's per-shot
 * growth and per-second decay. sampleOffsetRad then draws a direction inside the cone, and
 * circleIntersectsCone tests whether a round target lies within it.
 */
package com.belvofen.pzoresources.combat

import com.belvofen.pzoresources.items.ShotgunCombat
import com.belvofen.pzoresources.items.SmgCombat
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Конус выстрела: половинный угол разброса по типу оружия.
 * Автоматы: разброс растёт с bloom и зависит от точности.
 * Дробовик — фиксированные 12°.
 */
object WeaponFireCone {
    const val SHOTGUN_HALF_DEG = 12f

    /** Порог, не выше которого конус считается лучом без разброса, rad. */
    const val LINE_HALF_RAD: Float = 0.006f

    val SHOTGUN_HALF_RAD: Float = Math.toRadians(SHOTGUN_HALF_DEG.toDouble()).toFloat()

    /** Снайперки, СВТ, МК14, M700, Scout, Mosin — без накопления разброса. */
    fun isPrecisionRifle(typeItem: String): Boolean = when {
        MovingFireDebuff.isSniperTypeItem(typeItem) -> true
        typeItem.startsWith("weapon_svt") -> true
        typeItem.startsWith("weapon_mk14") -> true
        typeItem.startsWith("weapon_m700") -> true
        typeItem.startsWith("weapon_steyr_scout") -> true
        typeItem.startsWith("weapon_mosin") -> true
        else -> false
    }

    fun isMgTypeItem(typeItem: String): Boolean = when {
        typeItem.startsWith("weapon_rpk") -> true
        typeItem.startsWith("weapon_rpd") -> true
        typeItem.startsWith("weapon_m60") -> true
        typeItem.startsWith("weapon_mg36") -> true
        typeItem.startsWith("weapon_pkm") -> true
        else -> false
    }

    fun isSmgTypeItem(typeItem: String): Boolean = when {
        SmgCombat.isSmg(typeItem) -> true
        typeItem.startsWith("weapon_skorpion") -> true
        typeItem.startsWith("weapon_mp5") -> true
        typeItem.startsWith("weapon_mp7") -> true
        typeItem.startsWith("weapon_bizon") -> true
        typeItem.startsWith("weapon_mac10") -> true
        typeItem.startsWith("weapon_ump") -> true
        typeItem.startsWith("weapon_ppsh") -> true
        typeItem.startsWith("weapon_vityaz") -> true
        typeItem.startsWith("weapon_sr3") -> true
        else -> false
    }

    /** Половинный угол конуса, rad. [bloom01] — режим авто 0…1 (интерполяция MIN↔MAX). */
    fun halfAngleRad(
        gunType: String,
        typeItem: String,
        combinedAccuracy: Float,
        bloom01: Float,
    ): Float {
        if (ShotgunCombat.isShotgun(typeItem) || gunType == "shotgun") {
            return SHOTGUN_HALF_RAD
        }
        // Accuracy 1 gives accTerm 0.5 and accuracy 0 gives 1, so perfect accuracy halves the
        // maximum spread.
        val acc = combinedAccuracy.coerceIn(0f, 1f)
        val accTerm = 0.5f + 0.5f * (1f - acc)
        val isSmg = isSmgTypeItem(typeItem)
        // SMGs are excluded first, so they never get this bloom-free cap even with gunType
        // "pistol". Example: accuracy 0.5 gives accTerm 0.75 and 4.8·0.75 = 3.6°, which is above
        // the 2.6° floor, so the cap is 3.6°.
        if (!isSmg && (gunType == "pistol" || isPrecisionRifle(typeItem))) {
            val capDeg = 2.6f + (4.8f * accTerm - 2.6f).coerceAtLeast(0f)
            return Math.toRadians(capDeg.toDouble()).toFloat()
        }
        val b = bloom01.coerceIn(0f, 1f)
        // For automatic fire, bloom at or below 0.02 means a zero half-angle, which is a straight
        // shot.
        if (b <= 0.02f) return 0f
        val isMg = isMgTypeItem(typeItem)
        // Авто: разброс растёт с bloom, у пулемётов шире; выше 0.7 добавляется всплеск.
        val maxDeg = if (isMg) 11.0f else 8.0f
        val minDeg = if (isMg) 3.5f else 2.6f
        // The growth span never drops below 1.8°. Example: a non-MG weapon with accuracy 1 and
        // bloom 0.5 has 8·0.5 − 2.6 = 1.4, raised to 1.8, giving 2.6 + 0.9 = 3.5°.
        var capDeg = minDeg + (maxDeg * accTerm - minDeg).coerceAtLeast(1.8f) * b
        if (b > 0.7f) {
            // Above bloom 0.7 an extra spike grows linearly to full size at 1. At 0.85 a machine
            // gun adds 1.6·0.5 = 0.8°.
            val over = ((b - 0.7f) / 0.3f).coerceIn(0f, 1f)
            val spikeDeg = if (isMg) 1.6f else 1.2f
            capDeg += spikeDeg * over
        }
        return Math.toRadians(capDeg.toDouble()).toFloat()
    }

    /**
     * Нарастание bloom01 за один выстрел авто-огня.
     * Пистолеты/снайпера не копят разброс режима.
     */
    fun bloomPerShot(gunType: String, typeItem: String): Float = when {
        // Shotguns and then SMGs are matched before the pistol and precision-rifle checks, so an
        // SMG always accrues 0.20 per shot.
        ShotgunCombat.isShotgun(typeItem) || gunType == "shotgun" -> 0f
        isSmgTypeItem(typeItem) -> 0.20f
        gunType == "pistol" -> 0f
        isPrecisionRifle(typeItem) -> 0f
        isMgTypeItem(typeItem) -> 0.24f
        else -> 0.20f
    }

    /** Спад bloom01 в простое (unit/сек). */
    fun bloomDecayPerSec(gunType: String, typeItem: String): Float = when {
        ShotgunCombat.isShotgun(typeItem) || gunType == "shotgun" -> 2.5f
        MovingFireDebuff.isSniperTypeItem(typeItem) -> 1.8f
        isSmgTypeItem(typeItem) -> 1.4f
        gunType == "pistol" -> 1.6f
        gunType == "machine_gun" -> 1.15f
        else -> 1.4f
    }

    /** Случайное смещение относительно оси: [-half, +half]. */
    fun sampleOffsetRad(halfAngleRad: Float): Float {
        // Half-angles up to LINE_HALF_RAD yield no offset. Larger ones give an offset spread
        // uniformly across the cone.
        if (halfAngleRad <= LINE_HALF_RAD) return 0f
        val u = Random.nextFloat() * 2f - 1f
        return u * halfAngleRad
    }

    fun angleAbsDelta(a: Float, b: Float): Float {
        // Wraps the difference into [-π, π] so angles near ±π compare correctly. For example, 3.0
        // and -3.0 rad differ by about 0.28, not 6.0.
        var d = a - b
        val twoPi = (Math.PI * 2.0).toFloat()
        while (d > Math.PI) d -= twoPi
        while (d < -Math.PI) d += twoPi
        return abs(d)
    }

    /** Круг: центр (cx,cy), радиус radius; стрелок (ox,oy). */
    fun circleIntersectsCone(
        ox: Float,
        oy: Float,
        aimRad: Float,
        halfAngleRad: Float,
        range: Float,
        cx: Float,
        cy: Float,
        radius: Float,
    ): Boolean {
        val dx = cx - ox
        val dy = cy - oy
        val dist = sqrt(dx * dx + dy * dy)
        // A shooter inside the circle always counts as a hit, and a circle whose near edge lies
        // beyond range never does.
        if (dist <= radius) return true
        if (dist - radius > range) return false
        val angToCircle = atan2(dy, dx)
        // The circle's angular half-width is atan2(radius, dist), with both values floored at 1.
        // Example: radius 10 at distance 100 widens the allowed angle by about 0.0997 rad.
        val halfAngSpan = atan2(radius.coerceAtLeast(1f), dist.coerceAtLeast(1f))
        val delta = angleAbsDelta(angToCircle, aimRad)
        return delta <= halfAngleRad + halfAngSpan
    }
}
