/*
 * Declares the quest id carried by an abandon-quest request.
 */
package com.belvofen.pzoprotocol.quests

interface AbandonQuestRequest {
    val questId: Int
}
