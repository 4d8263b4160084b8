/*
 * Exposes twenty read-only Ints: count and level for indices 1 to 5, plus war values.
 */
package com.belvofen.pzoprotocol.faction

interface FactionListResponse {
    val count1: Int
    val count2: Int
    val count3: Int
    val count4: Int
    val count5: Int
    val level1: Int
    val level2: Int
    val level3: Int
    val level4: Int
    val level5: Int
    /**
     * One warXY per unordered index pair, ten in all.
     */
    val war12: Int
    val war13: Int
    val war14: Int
    val war15: Int
    val war23: Int
    val war24: Int
    val war25: Int
    val war34: Int
    val war35: Int
    val war45: Int
}
