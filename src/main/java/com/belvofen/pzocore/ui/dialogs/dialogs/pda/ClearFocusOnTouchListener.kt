/*
 * Touch listener that clears the stage's keyboard focus on any touch down over its actor.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener

internal class ClearFocusOnTouchListener : InputListener() {
    override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
        event.stage.keyboardFocus = null
        // Returning false leaves the touch unhandled, so other listeners still receive it.
        return false
    }
}
