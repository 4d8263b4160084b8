/*
 * Ends the game through the PDA dialog when the exit button is clicked, running
 * exitGameAndClearCache before handing the click to the base ClickListener.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class ExitGameClickListener internal constructor(
    private val dialog: PdaDialog,
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        dialog.exitGameAndClearCache()
        super.clicked(event, x, y)
    }
}
