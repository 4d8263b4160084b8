/*
 * Turns one pipe-separated member line into a FactionMemberDetailRow. Blank text fields default to
 * a dash, a bad or missing timestamp to 0, and the slot to null.
 */
package com.belvofen.pzocore.utils

/**
 * Парсинг строки участника клана (детальный режим): `имя|уровень|ранг|онлайн`,
 * `имя|уровень|ранг…|онлайн|мс` или `имя|уровень|ранг…|онлайн|мс|слот`.
 */
fun parseFactionMemberDetailLine(raw: String): FactionMemberDetailRow? {
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return null
    val parts = trimmed.split('|')
    // Four parts is the form without a timestamp; three or fewer parts are rejected.
    if (parts.size < 5) {
        if (parts.size == 4) {
            val name = parts[0].trim().ifBlank { "—" }
            val level = parts[1].trim().ifBlank { "—" }
            val rank = parts[2].trim().ifBlank { "—" }
            val online = parts[3].trim() == "1"
            return FactionMemberDetailRow(name, level, rank, online, 0L, null)
        }
        return null
    }
    val onlineFlag = parts[parts.size - 3].trim()
    // The slot form is recognised only when the third part from the end is a 0/1 flag.
    // "Ann|12|Officer|1|1700|3" yields slot 3. "Ann|12|A|B|1|1700" has B in that position, so it
    // is read without a slot and the rank becomes "A|B".
    val hasRankSlot = parts.size >= 6 && (onlineFlag == "0" || onlineFlag == "1")
    return if (hasRankSlot) {
        val rankSlot = parts.last().trim()
        val lastMs = parts[parts.size - 2].trim().toLongOrNull() ?: 0L
        val online = onlineFlag == "1"
        val name = parts[0].trim().ifBlank { "—" }
        val level = parts[1].trim().ifBlank { "—" }
        val rank = parts.subList(2, parts.size - 3).joinToString("|").trim().ifBlank { "—" }
        FactionMemberDetailRow(name, level, rank, online, lastMs, rankSlot)
    } else {
        val lastMs = parts.last().trim().toLongOrNull() ?: 0L
        val online = parts[parts.size - 2].trim() == "1"
        val name = parts[0].trim().ifBlank { "—" }
        val level = parts[1].trim().ifBlank { "—" }
        val rank = parts.subList(2, parts.size - 2).joinToString("|").trim().ifBlank { "—" }
        FactionMemberDetailRow(name, level, rank, online, lastMs, null)
    }
}
