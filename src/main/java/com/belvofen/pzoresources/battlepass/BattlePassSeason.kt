/*
 * Holds fixed season constants. millisUntilSeasonEnd measures to Moscow midnight DAYS_LEFT days
 * after today's Moscow date and recomputes this on every call, so the result stays between nine
 * and ten days.
 */
package com.belvofen.pzoresources.battlepass

import java.time.ZonedDateTime

object BattlePassSeason {
    const val CURRENT_SEASON_ID: String = "nachalo"
    const val DAYS_LEFT: Int = 10
    const val PREMIUM_PASS_PRICE: Int = 499

    /** Окончание сезона (начало дня МСК «сегодня+10 дней»). */
    fun millisUntilSeasonEnd(): Long {
        val now = ZonedDateTime.now(MskTime.ZONE)
        val end = now.toLocalDate().plusDays(DAYS_LEFT.toLong())
            .atStartOfDay(MskTime.ZONE)
            .toInstant()
            .toEpochMilli()
        return (end - now.toInstant().toEpochMilli()).coerceAtLeast(0L)
    }
}
