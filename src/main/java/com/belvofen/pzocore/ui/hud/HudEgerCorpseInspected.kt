/*
 * Swaps active quest 511 for 512 in the hero's quest list, plays the quest-end sound, and tells
 * the player that every body is inspected and they should report back to the huntsman.
 */
package com.belvofen.pzocore.ui.hud

import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.utils.Sounds

class HudEgerCorpseInspected(private val hero: Hero, private val hud: Hud) : () -> Unit {
    override fun invoke() {
        hero.quests.remove(511)
        hero.quests.add(512)
        Sounds.playQuestEnd()
        hud.showMessage("Все тела осмотрены. Вернитесь к егерю и расскажите, что нашли.")
    }
}
