package com.belvofen.pzocore.utils

import kotlin.math.ceil
import kotlin.math.pow

/**
 * Прогрессия веток:
 * кумулятивная сумма шагов «из уровня L — шаг» = ceil(150 × L^1.5), по уровням L = 1 … 49999.
 * L=50000 только как таргет для totalXpForLevel(50000).
 */
object BranchProgression {

    /** Максимальный уровень ветки. */
    const val MAX_BRANCH_LEVEL = 50000

    /** Сколько опыта до следующего уровня, если сейчас level (уровень 49999 — последнее с шагом до 50000). */
    fun xpToNextFromLevel(level: Int): Int {
        if (level < 1) return 0
        if (level >= MAX_BRANCH_LEVEL) return 0
        // Example: level 4 needs ceil(150 × 8) = 1200. Near the top the step is about 1.68e9,
        // still inside Int.
        return ceil(150.0 * level.toDouble().pow(1.5)).toInt()
    }

    /** Суммарный опыт от уровня 1 до достижения targetLevel (0 если targetLevel <= 1). */
    fun totalXpForLevel(targetLevel: Int): Int {
        if (targetLevel <= 1) return 0
        // The sum is taken in Long and capped at Int.MAX_VALUE, since the full 1…49999 total
        // overflows Int.
        val end = minOf(targetLevel, MAX_BRANCH_LEVEL)
        var sum = 0L
        for (L in 1 until end) {
            val step = xpToNextFromLevel(L)
            if (step <= 0) break
            sum += step
        }
        // Once capped, higher levels all report the same total, so levelFromTotalXp is not its
        // exact inverse there.
        return if (sum > Int.MAX_VALUE) Int.MAX_VALUE else sum.toInt()
    }

    fun levelFromTotalXp(totalXp: Int): Int {
        if (totalXp <= 0) return 1
        var remaining = totalXp.toLong().coerceAtMost(Int.MAX_VALUE.toLong())
        var level = 1
        while (level < MAX_BRANCH_LEVEL) {
            val need = xpToNextFromLevel(level).toLong()
            if (need <= 0L) break
            // The level is returned as soon as the remaining XP cannot pay the next step, so
            // exactly paying a step moves up a level.
            if (remaining < need) return level
            remaining -= need
            level++
        }
        return level
    }

    /** Опыт внутри текущего уровня (от 0 до xpToNextFromLevel). */
    fun xpIntoCurrentLevel(totalXp: Int): Int {
        val lvl = levelFromTotalXp(totalXp)
        val used = totalXpForLevel(lvl)
        // Can be nonzero at the cap: leftover XP above the last reachable level stays counted
        // here.
        return (totalXp.toLong() - used.toLong()).toInt().coerceAtLeast(0)
    }

    fun progress01(totalXp: Int): Float {
        val lvl = levelFromTotalXp(totalXp)
        // At the max level the step is 0; raising it to 1 avoids division by zero and the result
        // is clamped to 1.
        val need = xpToNextFromLevel(lvl).coerceAtLeast(1)
        return (xpIntoCurrentLevel(totalXp).toFloat() / need).coerceIn(0f, 1f)
    }
}
