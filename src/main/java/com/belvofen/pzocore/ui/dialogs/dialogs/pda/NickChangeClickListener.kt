/*
 * Opens the PDA's nickname change dialog on click, handing over the stored skin so the new dialog
 * is drawn with the same style resources.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class NickChangeClickListener internal constructor(
    private val dialog: PdaDialog,
    private val skin: Skin,
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        dialog.showNickChangeDialog(skin)
    }
}
