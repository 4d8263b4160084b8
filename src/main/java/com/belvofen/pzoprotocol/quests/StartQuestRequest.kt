/*
 * Exposes the id of the quest that a start request asks for.
 */
package com.belvofen.pzoprotocol.quests

interface StartQuestRequest {

    val questId: Int
}
