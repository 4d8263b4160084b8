/*
 * Declares clan quest state as one Long followed by seven Int properties, in this order.
 */
package com.belvofen.pzoprotocol.faction

interface FactionClanQuestStateResponse {
    val nextRotateAtMs: Long
    val offeredQuestKind: Int
    val offeredTarget: Int
    val activeQuestKind: Int
    val activeTarget: Int
    val progress: Int
    val fortsOwned: Int
    val clanQuestPatchLocked: Int
}
