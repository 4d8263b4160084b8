/*
 * Defines the cellar hatch zone, a safe zone, the level requirement and entry cooldowns, and
 * formats the remaining cooldown as Russian text. Both zone checks are circle tests by Euclidean
 * distance, with the border included. formatEntryLockRemaining yields null once the lock time has
 * passed; otherwise it delegates to formatRemainingDurationRu. That function rounds up to whole
 * minutes and picks a minutes, whole-hours, half-hour or hours-and-minutes form.
 */
package com.belvofen.pzoresources.world

import kotlin.math.hypot

/**
 * Вход в подвал: зона вокруг люка, ограничение по уровню и кулдауны входа.
 */
object PodvalEntranceCatalog {
    const val ENTRANCE_X = 2548f
    const val ENTRANCE_Y = 4710f
    const val ENTRANCE_RADIUS = 55f
    const val KEY_TYPE = "item_podval_key"
    const val MIN_LEVEL = 25

    /** Зона безопасности Юсуфа. */
    const val YUSUF_SAFE_X = 2376f
    const val YUSUF_SAFE_Y = 4700f
    const val YUSUF_SAFE_RADIUS = 200f

    /** Кулдаун входа в подвал после смерти. */
    const val ENTRY_LOCK_AFTER_DEATH_MS = 60L * 60_000L

    /** Кулдаун после выхода из подвала. */
    const val ENTRY_LOCK_AFTER_EXIT_MS = 60L * 60_000L

    const val ENTRY_LOCK_MESSAGE = "Вход в подвал временно закрыт"

    fun formatEntryLockRemaining(lockedUntilMs: Long, nowMs: Long = System.currentTimeMillis()): String? {
        val rem = lockedUntilMs - nowMs
        if (rem <= 0L) return null
        return "Вход в подвал через ${formatRemainingDurationRu(rem)} (КД идёт и в офлайне)"
    }

    fun formatRemainingDurationRu(remMs: Long): String {
        // Rounds up to the next minute with a floor of one: 61000 ms gives 2, and 0 or less gives
        // 1. 90 min then yields "1,5 часа", and 120 yields "2 часа".
        val totalMin = ((remMs + 59_999L) / 60_000L).toInt().coerceAtLeast(1)
        val h = totalMin / 60
        val m = totalMin % 60
        return when {
            h == 0 -> "$totalMin мин"
            m == 0 -> formatWholeHoursRu(h)
            m == 30 -> "$h,5 ${hoursWordForHalf(h)}"
            else -> "$h ч $m мин"
        }
    }

    private fun formatWholeHoursRu(h: Int): String {
        val word = when {
            // Russian plural rule: 1 and 21 give час, 2–4 and 22 give часа, and 11–14 and all
            // other counts give часов.
            h % 10 == 1 && h % 100 != 11 -> "час"
            h % 10 in 2..4 && (h % 100 !in 12..14) -> "часа"
            else -> "часов"
        }
        return "$h $word"
    }

    private fun hoursWordForHalf(wholeBeforeHalf: Int): String {
        // После дробного числа «N,5» всегда одна форма слова.
        return "часа"
    }
    const val LOW_LEVEL_MESSAGE = "В подвал можно войти с 25 уровня"

    fun isNearEntrance(px: Float, py: Float): Boolean =
        hypot(px - ENTRANCE_X, py - ENTRANCE_Y) <= ENTRANCE_RADIUS

    fun isInYusufSafeZone(px: Float, py: Float): Boolean =
        hypot(px - YUSUF_SAFE_X, py - YUSUF_SAFE_Y) <= YUSUF_SAFE_RADIUS
}
