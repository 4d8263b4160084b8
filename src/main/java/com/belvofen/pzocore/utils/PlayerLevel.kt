package com.belvofen.pzocore.utils

/**
 * Уровень 1–MAX_LEVEL на основе суммы общего опыта (боевой + выживание + поддержка).
 *
 * Все уровни завязаны на реальную кривую опыта: чем выше уровень, тем больше опыта нужно на следующий.
 * · 1–15: legacy-таблица опыта (×[LEVEL_EXP_MULTIPLIER]).
 * · 16–100: шаг уровня каждый раз увеличивается на 90 + 7 × (уровень − 16).
 */
object PlayerLevel {
    const val MAX_LEVEL = 100

    /** Легаци-якоря уровней для интерполяции опыта. */
    private val legacyAnchorLevel = intArrayOf(1, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100)
    /**
     * Anchors are scaled by the multiplier and truncated to Int once, at startup.
     */
    private val legacyAnchorExp =
        intArrayOf(0, 1_500, 3_450, 6_200, 8_900, 10_700, 13_500, 15_340, 18_320, 22_710, 25_000).map { (it * LEVEL_EXP_MULTIPLIER).toInt() }
            .toIntArray()

    private const val LEVEL_EXP_MULTIPLIER = 6.75f

    /** Суммарный опыт на старте уровня (индекс = уровень). */
    private val levelTotalExp: IntArray = buildLevelTable()

    fun totalExpForLevel(level: Int): Int {
        if (level <= 1) return 0
        // Values below 1 return 0 and values above MAX_LEVEL are clamped to the last entry, so the
        // array index stays in range.
        return levelTotalExp[level.coerceIn(1, MAX_LEVEL)]
    }

    /** Прогресс внутри текущего уровня: 0 — начало уровня, 1 — перед следующим (или максимум). */
    fun levelProgress01(combatExp: Int, survivalExp: Int, supportExp: Int, syncedLevel: Int): Float {
        val totalExp = combatExp + survivalExp + supportExp
        val lvl = syncedLevel.coerceIn(1, MAX_LEVEL)
        if (lvl >= MAX_LEVEL) return 1f
        val curStart = totalExpForLevel(lvl)
        val next = totalExpForLevel(lvl + 1)
        // Clamped to at least 1 so the division below cannot divide by zero.
        val span = (next - curStart).coerceAtLeast(1).toFloat()
        // The progress is based on syncedLevel, not on totalExp, so a mismatch between the two is
        // held within 0..1.
        return ((totalExp - curStart) / span).coerceIn(0f, 1f)
    }

    /** Сколько опыта осталось до следующего уровня (0 на максимуме). */
    fun expRemainingToNext(totalExp: Int, syncedLevel: Int): Int {
        val lvl = syncedLevel.coerceIn(1, MAX_LEVEL)
        if (lvl >= MAX_LEVEL) return 0
        return (totalExpForLevel(lvl + 1) - totalExp).coerceAtLeast(0)
    }

    /**
     * Levels 2–15 come from the scaled legacy curve. From 16 on, each step adds 90 + 7×(level−16)
     * to the previous step. For example, with a legacy gap g between 15 and 16, level 16 adds g+90
     * and level 17 adds g+187.
     */
    private fun buildLevelTable(): IntArray {
        val table = IntArray(MAX_LEVEL + 1)
        table[1] = 0
        for (level in 2..15) {
            table[level] = legacyTotalExpForLevel(level)
        }
        val level15Total = legacyTotalExpForLevel(15)
        val level16Total = legacyTotalExpForLevel(16)
        // The first step is at least 1, so the table always rises even if the legacy gap were
        // zero.
        var stepBase = (level16Total - level15Total).coerceAtLeast(1)
        for (level in 16..MAX_LEVEL) {
            stepBase += (level - 16) * 7 + 90
            table[level] = table[level - 1] + stepBase
        }
        return table
    }

    private fun legacyTotalExpForLevel(level: Int): Int {
        if (level <= 1) return 0
        if (level >= MAX_LEVEL) return legacyAnchorExp.last()
        for (i in 0 until legacyAnchorLevel.size - 1) {
            val lvlLo = legacyAnchorLevel[i]
            val lvlHi = legacyAnchorLevel[i + 1]
            if (level <= lvlHi) {
                // Linear interpolation between neighbouring anchors. Level 15 is halfway from 10
                // to 20: 1500 + 0.5×1950 = 2475, times 6.75 ≈ 16706.
                val tRaw = (level - lvlLo).toDouble() / (lvlHi - lvlLo).toDouble()
                val expLo = legacyAnchorExp[i].toDouble()
                val expHi = legacyAnchorExp[i + 1].toDouble()
                return (expLo + tRaw * (expHi - expLo)).toInt()
            }
        }
        return legacyAnchorExp.last()
    }
}
