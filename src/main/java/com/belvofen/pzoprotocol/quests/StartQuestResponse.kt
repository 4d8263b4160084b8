/*
 * Lists the outcomes that a quest start request can report.
 */
package com.belvofen.pzoprotocol.quests

enum class StartQuestResponse {
    SUCCESS,
    QUEST_ALREADY_EXIST,
    CANT_TAKE,
    ON_COOLDOWN
}
