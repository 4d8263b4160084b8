/*
 * Completes quest 504: it drops the quest from the hero's active list, records it in
 * oneTimeQuestsDone only when QuestRepeatability marks it one-time, asks the game state to refresh
 * the eternal fire visual, and plays the quest-end sound. No HUD message is shown.
 */
package com.belvofen.pzocore.ui.hud

import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoprotocol.quests.QuestRepeatability

class HudEternalFireQuestComplete(private val hero: Hero, private val hud: Hud) : () -> Unit {
    override fun invoke() {
        val questId = 504
        hero.quests.remove(questId)
        if (QuestRepeatability.isOneTimeQuest(questId)) {
            hero.oneTimeQuestsDone.add(questId)
        }
        hud.gameState.refreshMay9EternalFireVisual()
        Sounds.playQuestEnd()
    }
}
