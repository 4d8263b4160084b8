/*
 * Writes the pseudo-3D client setting from a checkbox, then saves and applies it for the dialog's
 * game state.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.belvofen.pzocore.utils.ClientSettings

class Pseudo3dToggleListener internal constructor(
    private val box: CheckBox,
    private val dialog: PdaDialog,
) : ChangeListener() {
    override fun changed(event: ChangeEvent?, actor: Actor?) {
        // The stored value is the inverse of isChecked, so a checked box sets pseudo3dEnabled to
        // false.
        ClientSettings.pseudo3dEnabled = !box.isChecked
        ClientSettings.saveAndApply(dialog.gameState)
    }
}
