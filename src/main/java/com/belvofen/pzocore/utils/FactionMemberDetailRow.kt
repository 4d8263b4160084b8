package com.belvofen.pzocore.utils

/**
 * Blank text fields are stored as "—".
 */
data class FactionMemberDetailRow(
    val name: String,
    val level: String,
    val rank: String,
    val online: Boolean,
    val lastOnlineMs: Long,
    /** null — слота нет; иначе `L`, `D` или номер ранга. */
    val rankSlot: String? = null,
)
