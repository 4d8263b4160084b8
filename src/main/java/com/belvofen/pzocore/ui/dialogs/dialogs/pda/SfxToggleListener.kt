package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.belvofen.pzocore.utils.ClientSettings

/**
 * SFX-switch. Зеркалит [MusicToggleListener] для звуковых эффектов.
 * 
 * SFX toggle. Mirrors [MusicToggleListener] for sound effects.
 */
class SfxToggleListener(private val box: CheckBox, private val dialog: PdaDialog) :
    ChangeListener() {
    /**
     * A checked box means muted, as in MusicToggleListener. This toggle starts or stops no sound
     * itself, and saveAndApply applies the new value.
     */
    override fun changed(event: ChangeEvent?, actor: Actor?) {
        ClientSettings.sfxEnabled = !box.isChecked
        ClientSettings.saveAndApply(dialog.gameState)
    }
}
