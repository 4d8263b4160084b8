package com.belvofen.pzoprotocol

/**
 * Уровень стола синтеза от **успешных синтезов**.
 * Пороги кумулятивны.
 */
object SynthesisTableLevels {
    /**
     * MIN_TOTAL is sized MAX_LEVEL + 1 so that it can be indexed directly by level 1..MAX_LEVEL.
     */
    const val MAX_LEVEL = 100

    /** Базовый шанс успеха по tier входа: 0.5 → T1; 0.3 → T2; 0.15 → T3; иначе 0. */
    const val BASE_T1_TO_T2 = 0.5f
    const val BASE_T2_TO_T3 = 0.3f
    const val BASE_T3_TO_T4 = 0.15f

    const val UNLOCK_T2_TO_T3_LEVEL = 10
    const val UNLOCK_T3_TO_T4_LEVEL = 20

    const val PERK_MASTER_SYNTH_BONUS = 0.05f

    /**
     * Бонус к шансу (доля) начисляется при уровне стола **≥** указанному.
     */
    private data class Band(
        val toLevel: Int,
        val stepCost: Int,
        val bonus: Float,
    )

    /**
     * Band order matters: stepCostForLevel takes the first band whose toLevel is at least the
     * level. Each band's bonus is granted once the table reaches its toLevel, so the full sum at
     * level 100 is 0.50.
     */
    private val BANDS =
        listOf(
            Band(10, 2, 0.01f),
            Band(20, 4, 0.01f),
            Band(30, 8, 0.03f),
            Band(40, 10, 0.03f),
            Band(50, 15, 0.05f),
            Band(60, 20, 0.05f),
            Band(70, 25, 0.07f),
            Band(80, 30, 0.07f),
            Band(90, 40, 0.09f),
            Band(100, 50, 0.09f),
        )

    /**
     * Throws if level is above 100, because no band matches; callers only pass 2..MAX_LEVEL.
     */
    private fun stepCostForLevel(level: Int): Int = BANDS.first { level <= it.toLevel }.stepCost

    /**
     * The cumulative threshold per level. Levels 2..10 cost 2 each, so MIN_TOTAL[10] = 18; levels
     * 11..20 cost 4 each, so MIN_TOTAL[20] = 58. Index 0 is unused.
     */
    private val MIN_TOTAL: IntArray =
        IntArray(MAX_LEVEL + 1).apply {
            this[1] = 0
            for (l in 2..MAX_LEVEL) {
                this[l] = this[l - 1] + stepCostForLevel(l)
            }
        }

    /** Минимум суммарных успешных синтезов для перехода на [level]. */
    fun minTotalForLevel(level: Int): Int = MIN_TOTAL[level.coerceIn(1, MAX_LEVEL)]

    /**
     * Searches from the top, so the highest level whose threshold is reached wins. A negative
     * total counts as 0 and gives level 1.
     */
    fun levelFromTotalSuccessfulSyntheses(total: Int): Int {
        val t = total.coerceAtLeast(0)
        var lvl = 1
        for (l in MAX_LEVEL downTo 1) {
            if (t >= MIN_TOTAL[l]) {
                lvl = l
                break
            }
        }
        return lvl
    }

    /**
     * Прогресс к следующему уровню стола: (сколько успехов набрано сверх минимума текущего уровня,
     * сколько всего успехов отделяет текущий уровень от следующего). На 100 уровне возвращается 0, 0.
     */
    fun progressTowardNextLevel(total: Int): Pair<Int, Int> {
        // Example: total 20 gives level 10, start 18, next MIN_TOTAL[11] = 22, and the result is
        // (2, 4).
        val lvl = levelFromTotalSuccessfulSyntheses(total)
        if (lvl >= MAX_LEVEL) return 0 to 0
        val start = minTotalForLevel(lvl)
        val next = minTotalForLevel(lvl + 1)
        val need = next - start
        // The clamp keeps cur within 0..need, even for a negative total.
        val cur = (total - start).coerceIn(0, need)
        return cur to need
    }

    /**
     * Only bands whose toLevel has been reached count. At level 20 the bonus is 0.01 + 0.01 =
     * 0.02; at level 19 it is 0.01.
     */
    private fun tableBonusFraction(tableLevel: Int): Float =
        BANDS.filter { tableLevel >= it.toLevel }.sumOf { it.bonus.toDouble() }.toFloat()

    /**
     * Итоговый шанс успеха (0..1).
     * [inputTier] — 1, 2 или 3; для прочих значений база равна 0.
     */
    fun successChanceFraction(
        tableLevel: Int,
        inputTier: Int,
        hasMasterSynthesisPerk: Boolean,
    ): Float {
        val base =
            when (inputTier) {
                1 -> BASE_T1_TO_T2
                2 -> BASE_T2_TO_T3
                3 -> BASE_T3_TO_T4
                else -> 0f
            }
        // Example: tier 1 at level 20 without the perk gives 0.5 + 0.02 = 0.52.
        var p = base + tableBonusFraction(tableLevel)
        if (hasMasterSynthesisPerk) p += PERK_MASTER_SYNTH_BONUS
        // The clamp keeps the chance within 0..1 however the bonuses add up.
        return p.coerceIn(0f, 1f)
    }

    /**
     * toInt() truncates toward zero instead of rounding.
     */
    fun successChancePercent(
        tableLevel: Int,
        inputTier: Int,
        hasMasterSynthesisPerk: Boolean,
    ): Int = (100f * successChanceFraction(tableLevel, inputTier, hasMasterSynthesisPerk)).toInt()

    /**
     * The returned tier is the highest input tier that successChanceFraction accepts at this table
     * level.
     */
    fun maxInputTierForTableLevel(tableLevel: Int): Int =
        when {
            tableLevel >= UNLOCK_T3_TO_T4_LEVEL -> 3
            tableLevel >= UNLOCK_T2_TO_T3_LEVEL -> 2
            else -> 1
        }
}
