/*
 * Touch listener that clears the stage's keyboard focus whenever a touch begins on its actor.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener

internal class UnfocusOnScrollListener : InputListener() {
    override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
        event.stage.keyboardFocus = null
        // Returning false does not consume the touch, so other listeners still get it.
        return false
    }
}
