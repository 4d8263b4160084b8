/*
 * Shows a HUD hint to come closer to the fire and carry a lighter.
 */
package com.belvofen.pzocore.ui.hud

class HudEternalFireQuestHint(private val hud: Hud) : () -> Unit {
    override fun invoke() {
        hud.showMessage("Подойди ближе к огню и проверь, что зажигалка у тебя с собой.")
    }
}
