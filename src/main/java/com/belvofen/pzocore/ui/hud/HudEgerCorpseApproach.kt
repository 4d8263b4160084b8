/*
 * Shows a HUD message asking the player to come closer.
 */
package com.belvofen.pzocore.ui.hud

class HudEgerCorpseApproach(private val hud: Hud) : () -> Unit {
    override fun invoke() {
        hud.showMessage("Подойдите ближе.")
    }
}
