/*
 * Looks up how much radiation each belt artifact adds per 2-second tick and how much extra decay
 * some artifacts give, clamps the summed belt accumulation, and builds the UI text lines from
 * those values. Accumulation and decay values come from two tables keyed by full type id. The UI
 * methods and the damage estimate both read those tables through the lookup functions. For
 * example, at the capped 0.142 per tick, net gain is 0.042 after base decay, so the 15 threshold
 * is reached in about 714 seconds.
 */
package com.belvofen.pzoresources.items

/** Накопление/вывод радиации от артефактов. */
object ArtifactRadiation {

    const val TICK_INTERVAL_SEC = 2f
    const val SUM_CAP_PER_TICK = 0.142f
    const val DAMAGE_THRESHOLD = 15f

    /** Базовый вывод радиации за тик. */
    const val BASE_DECAY_PER_TICK = 0.1f

    /**
     * The art_tyaga prefix has no RAD_PER_TICK entries, so its accumulation is 0 and its values
     * come only from DECAY_BONUS_PER_TICK.
     */
    private val NEW_ARTIFACT_PREFIXES = setOf(
        "art_potok", "art_rubin", "art_inoi", "art_shield",
        "art_zaryad", "art_koleso", "art_igla", "art_tyaga",
    )

    /** Накопление радиации за тик по тирам артефакта (первый тир — 0). */
    private val RAD_PER_TICK = buildMap {
        // Writes the four tier keys for one prefix: the first tier is fixed at 0, and the three
        // arguments go to the second, third and fourth tiers in order.
        fun putLine(prefix: String, t1: Float, t2: Float, t3: Float) {
            put("${prefix}_t1_2", 0f)
            put("${prefix}_t2_1", t1)
            put("${prefix}_t3", t2)
            put("${prefix}_t4_4", t3)
        }
        putLine("art_potok", 0.070f, 0.092f, 0.112f)
        putLine("art_rubin", 0.068f, 0.088f, 0.108f)
        putLine("art_inoi", 0.062f, 0.082f, 0.090f)
        putLine("art_shield", 0.062f, 0.082f, 0.090f)
        putLine("art_igla", 0.062f, 0.082f, 0.090f)
        putLine("art_zaryad", 0.058f, 0.075f, 0.082f)
        putLine("art_koleso", 0.058f, 0.075f, 0.082f)
    }

    /**
     * Read without the prefix check, so only these exact keys get a bonus.
     */
    private val DECAY_BONUS_PER_TICK = mapOf(
        "art_tyaga_t1_2" to 0.10f,
        "art_tyaga_t2_1" to 0.50f,
        "art_tyaga_t3" to 1.00f,
        "art_tyaga_t4_4" to 2.00f,
    )

    fun isNewArtifactLine(typeItem: String): Boolean =
        NEW_ARTIFACT_PREFIXES.any { typeItem.startsWith("${it}_t") }

    /**
     * Returns 0 both for ids outside the listed prefixes and for matching ids with no table entry,
     * such as an unlisted tier suffix.
     */
    fun radPerTickForTypeItem(typeItem: String): Float =
        if (isNewArtifactLine(typeItem)) RAD_PER_TICK[typeItem] ?: 0f else 0f

    fun decayBonusPerTickForTypeItem(typeItem: String): Float =
        DECAY_BONUS_PER_TICK[typeItem] ?: 0f

    /**
     * Clamps below at 0 and above at 0.142, so two art_potok_t4_4 at 0.112 each (sum 0.224) count
     * as 0.142.
     */
    fun capSummedRadiationPerTick(rawSum: Float): Float =
        rawSum.coerceIn(0f, SUM_CAP_PER_TICK)

    /**
     * Whole values print without a fraction (2.0 gives "2"); others use the float text with a
     * comma decimal separator (0.112 gives "0,112").
     */
    fun formatRadPerTick(value: Float): String =
        if (value == value.toInt().toFloat()) value.toInt().toString()
        else value.toString().replace('.', ',')

    fun uiAccumulationLine(typeItem: String): String? {
        if (!isNewArtifactLine(typeItem)) return null
        val rad = radPerTickForTypeItem(typeItem)
        // First-tier items and art_tyaga items have a rate of 0, so they get no accumulation line.
        return if (rad > 0f) {
            "Накопление +${formatRadPerTick(rad)} рад / ${TICK_INTERVAL_SEC.toInt()} с (на поясе, пока действует заряд)"
        } else {
            null
        }
    }

    fun uiDecayBonusLine(typeItem: String): String? {
        val bonus = decayBonusPerTickForTypeItem(typeItem)
        return if (bonus > 0f) {
            "Вывод радиации +${formatRadPerTick(bonus)} рад / ${TICK_INTERVAL_SEC.toInt()} с (после бонусов костюма)"
        } else {
            null
        }
    }

    fun uiSumCapLine(): String =
        "Сумма накопления с пояса — до ${formatRadPerTick(SUM_CAP_PER_TICK)} рад / ${TICK_INTERVAL_SEC.toInt()} с"

    /** Оценка секунд до порога урона; бесконечность, если базовый вывод не меньше накопления. */
    fun estimateSecToDamageThreshold(effectiveRadPerTick: Float): Float {
        // Only the base decay is subtracted here; the per-artifact decay bonus is not part of this
        // estimate.
        val net = effectiveRadPerTick - BASE_DECAY_PER_TICK
        if (net <= 0f) return Float.POSITIVE_INFINITY
        return (DAMAGE_THRESHOLD / net) * TICK_INTERVAL_SEC
    }
}
