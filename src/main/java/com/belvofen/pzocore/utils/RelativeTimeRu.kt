/*
 * Turns a last-online timestamp into a localized "last online" phrase, choosing minutes, hours or
 * days by the time elapsed. English uses format keys, while other languages build a Russian phrase
 * whose word agrees with the number.
 */
package com.belvofen.pzocore.utils

import com.belvofen.pzocore.localization.ClientLocale
import com.belvofen.pzoresources.localization.GameLocale
import com.belvofen.pzoresources.localization.Language

/**
 * Относительное время с последнего входа для подписи «Был в сети …».
 */
object RelativeTimeRu {

    fun wasOnlineAgo(lastOnlineMs: Long, now: Long = System.currentTimeMillis()): String {
        if (lastOnlineMs <= 0L) {
            return ClientLocale.tr("Давно не заходил")
        }
        // A timestamp later than now is clamped to now, so the delta is zero and the minute-ago
        // text is shown.
        val deltaSec = ((now - minOf(lastOnlineMs, now)) / 1000L).coerceAtLeast(0L)
        if (deltaSec < 45L) {
            return ClientLocale.tr("Был в сети минуту назад")
        }
        if (deltaSec < 3600L) {
            // Integer division rounds down: 50 s gives 0, which is raised to 1, and 3599 s gives
            // 59.
            val m = (deltaSec / 60L).toInt().coerceAtLeast(1)
            if (GameLocale.language == Language.EN) {
                return ClientLocale.format("Last online %s min ago", m)
            }
            val s = pluralRu(m, "минуту", "минуты", "минут")
            return "Был в сети " + m + " " + s + " назад"
        }
        if (deltaSec < 86400L) {
            val h = (deltaSec / 3600L).toInt().coerceAtLeast(1)
            if (GameLocale.language == Language.EN) {
                return ClientLocale.format("Last online %s h ago", h)
            }
            val s = pluralRu(h, "час", "часа", "часов")
            return "Был в сети " + h + " " + s + " назад"
        }
        // From 86400 s up, days are also rounded down, so 172799 s still shows 1 day.
        val d = (deltaSec / 86400L).toInt().coerceAtLeast(1)
        if (GameLocale.language == Language.EN) {
            return ClientLocale.format("Last online %s d ago", d)
        }
        val s = pluralRu(d, "день", "дня", "дней")
        return "Был в сети " + d + " " + s + " назад"
    }

    /** [one]=1, [few]=2–4, [many]=5+ в русском падеже после числа. */
    private fun pluralRu(n: Int, one: String, few: String, many: String): String {
        val mod10 = n % 10
        val mod100 = n % 100
        // Numbers ending in 11–14 always take the many form, whatever their last digit. So 11
        // gives минут, while 21 gives минуту and 22 gives минуты.
        if (mod100 in 11..14) {
            return many
        }
        return when (mod10) {
            1 -> one
            2, 3, 4 -> few
            else -> many
        }
    }
}
