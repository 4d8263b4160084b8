package com.belvofen.pzocore.game

/**
 * Faction counts, levels and pairwise war states for up to five factions; factions 4 and 5 may be absent.
 */
data class FactionListSnapshot(
    val count1: Int,
    val level1: Int,
    val count2: Int,
    val level2: Int,
    val count3: Int,
    val level3: Int,
    val war12: Int,
    val war13: Int,
    val war23: Int,
    val count4: Int,
    val level4: Int,
    val war14: Int,
    val war24: Int,
    val war34: Int,
    val count5: Int = 0,
    val level5: Int = 0,
    val war15: Int = 0,
    val war25: Int = 0,
    val war35: Int = 0,
    val war45: Int = 0,
)
