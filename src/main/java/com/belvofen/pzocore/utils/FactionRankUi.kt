/*
 * Decides which of the two rank-change arrows a member row shows, from the member's slot and the
 * faction's tier cap.
 */
package com.belvofen.pzocore.utils

/**
 * Отображение стрелок смены ранга в списке участников (детальный режим).
 */
object FactionRankUi {
    fun memberTierMax(factionId: Int): Int =
        if (factionId == 5) 5 else 4

    /**
     * @return пара флагов видимости стрелок смены ранга.
     */
    fun rankArrowFlags(
        factionId: Int,
        rankSlot: String?,
        memberName: String,
        leaderName: String,
    ): Pair<Boolean, Boolean> {
        if (memberName.equals(leaderName, ignoreCase = true)) {
            return false to false
        }
        when (rankSlot?.trim()) {
            "L" -> return false to false
            null -> return false to false
            else -> Unit
        }
        val maxT = memberTierMax(factionId)
        val s = rankSlot?.trim() ?: return false to false
        if (s == "D") {
            return false to true
        }
        val n = s.toIntOrNull() ?: return false to false
        // With cap 4, slot 4 gives (true, true), slot 1 gives (true, false) and slot 5 gives
        // (false, true). The leader, slot L, or a missing or non-numeric slot shows no arrows,
        // while D shows only the second.
        return (n <= maxT) to (n > 1)
    }
}
