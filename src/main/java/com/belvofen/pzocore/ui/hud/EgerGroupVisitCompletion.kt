/*
 * Advances the hero from quest 510 to 511 when invoked. It swaps the quest ids, zeroes
 * egerInspectMask, records 510 as done when it is one-time, plays the quest-end sound and shows a
 * message.
 */
package com.belvofen.pzocore.ui.hud

import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoprotocol.quests.QuestRepeatability

internal class EgerGroupVisitCompletion(
    private val hero: Hero,
    private val hud: Hud,
) : () -> Unit {
    override fun invoke() {
        // Квест 510 завершён, следующий этап — 511
        hero.quests.remove(510)
        hero.quests.add(511)
        hero.egerInspectMask = 0
        if (QuestRepeatability.isOneTimeQuest(510)) {
            hero.oneTimeQuestsDone.add(510)
        }
        Sounds.playQuestEnd()
        hud.showMessage("Лагерь группы егерей найден. Осмотрите тела в округе.")
    }
}
