/*
 * Lists the outcomes that a stash loot request can report.
 */
package com.belvofen.pzoprotocol.quests

enum class ShustriyLootResponse {
    SUCCESS,
    NO_QUEST,
    TOO_FAR,
    ALREADY,
    NO_STASH,
}
