/*
 * Plays the quest-end sound. It is a single stateless shared instance.
 */
package com.belvofen.pzocore.ui.hud

import com.belvofen.pzocore.utils.Sounds

object HudShustriyCorpseLootSound : () -> Unit {
    override fun invoke() {
        Sounds.playQuestEnd()
    }
}
