/*
 * Hides the blessing overlay table when it is clicked and resets the Hud's blessing reveal state.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class BlessingOverlayClickListener(
    private val overlay: Table,
    private val hud: Hud
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        overlay.isVisible = false
        // Clearing both the reveal flag and the active round id to zero returns the Hud to a
        // no-blessing state.
        hud.blessingRevealDone = false
        hud.blessingRoundIdActive = 0
    }
}
