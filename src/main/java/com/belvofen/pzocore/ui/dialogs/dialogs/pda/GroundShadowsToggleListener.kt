package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.belvofen.pzocore.utils.ClientSettings

/**
 * Toggle of the ground shadows. The inverted logic: a checked checkbox writes
 * `false` ("shadows off"), unchecked writes `true` ("shadows on") — same pattern as
 * [MusicToggleListener] and [SfxToggleListener].
 * 
 * Переключатель теней на земле. Логика инвертирована: отмеченный флажок записывает `false`
 * («тени выключены»), снятый — `true` («тени включены»), как в [MusicToggleListener] и
 * [SfxToggleListener].
 */
class GroundShadowsToggleListener(private val box: CheckBox, private val dialog: PdaDialog) :
    ChangeListener() {
    /**
     * A checked box stores false, meaning shadows are off. The new value is saved and applied in
     * one call.
     */
    override fun changed(event: ChangeEvent?, actor: Actor?) {
        ClientSettings.groundShadowsEnabled = !box.isChecked
        ClientSettings.saveAndApply(dialog.gameState)
    }
}
