/*
 * Clears the HUD's egerGroupVisitTriggered flag and asks the player to come closer to the group's
 * camp.
 */
package com.belvofen.pzocore.ui.hud

class HudEgerGroupVisitReset(private val hud: Hud) : () -> Unit {
    override fun invoke() {
        hud.egerGroupVisitTriggered = false
        hud.showMessage("Подойдите ближе к лагерю группы.")
    }
}
