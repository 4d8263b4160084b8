/*
 * Reports an artifact's charge state by comparing chargeEndMs with the wall clock. Non-artifacts
 * and the type "art_mgla" never count as depleted and get an empty line.
 */
package com.belvofen.pzocore.utils

import com.belvofen.pzoresources.items.Impl

import kotlin.jvm.JvmStatic

object ArtifactUtils {

    @JvmStatic
    fun isDepleted(item: Impl): Boolean {
        if (item !is Impl.Artifact) return false
        if (item.template.typeItem == "art_mgla") return false
        // A chargeEndMs of 0 means charging has not started, which does not count as depleted.
        val end = item.chargeEndMs
        return end > 0L && System.currentTimeMillis() >= end
    }

    @JvmStatic
    fun formatChargeLine(item: Impl): String {
        if (item !is Impl.Artifact) return ""
        if (item.template.typeItem == "art_mgla") return ""

        val now = System.currentTimeMillis()
        val end = item.chargeEndMs

        if (end == 0L) return "Заряд не начат"
        if (now >= end) return "Заряд истёк"

        // For example, 3,725,000 ms left becomes 3725 s, which is 1 h 2 min. Leftover seconds
        // under a minute are dropped.
        val totalSec = ((end - now) / 1000).coerceAtLeast(0L)
        val hours = totalSec / 3600
        val minutes = (totalSec % 3600) / 60

        return when {
            hours > 0L     -> "Заряда осталось $hours ч. $minutes мин"
            minutes > 0L   -> "Заряда осталось $minutes мин"
            else           -> "Заряда осталось менее минуты"
        }
    }
}
