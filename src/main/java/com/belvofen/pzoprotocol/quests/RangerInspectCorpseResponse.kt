/*
 * Lists the outcomes that a corpse inspection request can report.
 */
package com.belvofen.pzoprotocol.quests

enum class RangerInspectCorpseResponse {
    SUCCESS,
    NO_QUEST,
    TOO_FAR,
    ALREADY,
    ALL_DONE,
}
