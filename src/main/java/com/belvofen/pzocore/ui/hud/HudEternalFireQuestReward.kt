/*
 * Shows a HUD message asking the player to free backpack space for the reward.
 */
package com.belvofen.pzocore.ui.hud

class HudEternalFireQuestReward(private val hud: Hud) : () -> Unit {
    override fun invoke() {
        hud.showMessage("Освободи место в рюкзаке — награду положить некуда.")
    }
}
