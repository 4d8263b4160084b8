/*
 * Shows a HUD message telling the player this body has already been inspected.
 */
package com.belvofen.pzocore.ui.hud

class HudEgerCorpseAlreadyInspected(private val hud: Hud) : () -> Unit {
    override fun invoke() {
        hud.showMessage("Это тело уже осмотрено.")
    }
}
