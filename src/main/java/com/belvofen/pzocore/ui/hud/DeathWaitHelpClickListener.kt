/*
 * When clicked, sends the hero's wait-for-help death decision and passes a handler for the
 * server's reply.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class DeathWaitHelpClickListener(
    private val hud: Hud
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // Without a hero there is nothing to send, so the click is ignored.
        val hero = hud.gameState.hero ?: return
        hero.deadWaitHelp(DeathWaitHelpResponseHandler(this, hud))
    }
}
