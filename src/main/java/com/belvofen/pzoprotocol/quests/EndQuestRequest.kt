/*
 * Declares the quest id carried by a request to end a quest.
 */
package com.belvofen.pzoprotocol.quests

interface EndQuestRequest {
    val questId: Int
}
