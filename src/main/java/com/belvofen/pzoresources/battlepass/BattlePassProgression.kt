/*
 * Maps cumulative XP to a Battle Pass level from 1 to MAX_LEVEL using a table of per-step costs,
 * and answers the related questions: total XP needed to reach a level, XP left until the next one,
 * and how full the whole track is. levelFromExp walks the table subtracting costs,
 * totalExpForLevel sums a prefix of it, and expToNextLevel combines the two.
 */
package com.belvofen.pzoresources.battlepass

/**
 * Прогрессия Battle Pass: уровень определяется суммарным XP, максимум — [MAX_LEVEL].
 */
object BattlePassProgression {

    const val MAX_LEVEL = 50

    /** XP для перехода с уровня (i+1) на уровень (i+2); индекс 0 = 1→2, … */
    private val XP_TO_NEXT = intArrayOf(
        40, 40, 40, 40, 40, 50, 50, 50, 50, 50,
        60, 60, 60, 60, 60, 70, 70, 70, 70, 70,
        75, 75, 75, 75, 75, 80, 80, 80, 80, 80,
        85, 85, 85, 85, 85, 90, 90, 90, 90, 90,
        95, 95, 95, 95, 95, 100, 100, 100, 100, 100
    )

    /**
     * Sums the first 49 table entries, giving 3625.
     */
    fun maxTotalExp(): Int = totalExpForLevel(MAX_LEVEL)

    fun totalExpForLevel(level: Int): Int {
        val L = level.coerceIn(1, MAX_LEVEL)
        if (L <= 1) return 0
        return (0 until L - 1).sumOf { XP_TO_NEXT[it] }
    }

    fun levelFromExp(exp: Int): Int {
        var remaining = exp.coerceAtLeast(0)
        for ((i, need) in XP_TO_NEXT.withIndex()) {
            val atLevel = i + 1
            if (remaining < need) return atLevel
            remaining -= need
            if (atLevel + 1 >= MAX_LEVEL) return MAX_LEVEL
        }
        return MAX_LEVEL
    }

    /**
     * Example: 85 XP spends 40 and then 40, and the remaining 5 is below the third cost of 40, so
     * the level is 3. The result is then 40 - (85 - 80) = 35.
     */
    fun expToNextLevel(exp: Int): Int {
        val level = levelFromExp(exp)
        if (level >= MAX_LEVEL) return 0
        val req = XP_TO_NEXT[level - 1]
        val start = totalExpForLevel(level)
        return (req - (exp - start)).coerceAtLeast(0)
    }

    /** Заполнение «ленты» прогресса по суммарному XP (0…1). */
    fun trackFillRatio(exp: Int): Float {
        val max = maxTotalExp().toFloat()
        if (max <= 0f) return 0f
        return (exp.coerceAtLeast(0) / max).coerceIn(0f, 1f)
    }

    fun xpRequiredForLevelTransition(fromLevel: Int): Int {
        val idx = (fromLevel - 1).coerceAtLeast(0)
        return if (idx in XP_TO_NEXT.indices) XP_TO_NEXT[idx] else 0
    }
}
