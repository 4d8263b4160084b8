/*
 * Calendar helpers on Moscow time. They give day and week keys as epoch-day numbers for comparing
 * periods, and milliseconds until the next day or Monday-based week boundary. formatCountdown
 * turns those durations into a compact label.
 */
package com.belvofen.pzoresources.battlepass

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters

object MskTime {
    val ZONE: ZoneId = ZoneId.of("Europe/Moscow")

    fun dayKey(): Long = LocalDate.now(ZONE).toEpochDay()

    fun weekKey(): Long {
        // previousOrSame leaves a Monday unchanged, so every day from Monday to Sunday of one week
        // yields the same key.
        val monday = LocalDate.now(ZONE).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        return monday.toEpochDay()
    }

    fun millisUntilNextDay(): Long {
        val now = ZonedDateTime.now(ZONE)
        val midnight = now.toLocalDate().plusDays(1)
            .atStartOfDay(ZONE)
            .toInstant()
            .toEpochMilli()
        return (midnight - now.toInstant().toEpochMilli()).coerceAtLeast(0L)
    }

    fun millisUntilNextWeek(): Long {
        val now = ZonedDateTime.now(ZONE)
        val nextMonday = now.toLocalDate()
            .with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            .atStartOfDay(ZONE)
            .plusWeeks(1)
            .toInstant()
            .toEpochMilli()
        return (nextMonday - now.toInstant().toEpochMilli()).coerceAtLeast(0L)
    }

    fun formatCountdown(ms: Long): String {
        if (ms <= 0L) return "0ч"
        // Example: 90,061,000 ms is 1501 minutes, which is 1 day and 61 minutes, giving "1д 1ч".
        // Anything under an hour shows whole minutes, with a minimum of 1.
        val totalMinutes = ms / 60_000L
        val days = totalMinutes / (24 * 60)
        val hours = (totalMinutes % (24 * 60)) / 60
        return when {
            days > 0 -> "${days}д ${hours}ч"
            hours > 0 -> "${hours}ч"
            else -> "${totalMinutes.coerceAtLeast(1)}м"
        }
    }
}
