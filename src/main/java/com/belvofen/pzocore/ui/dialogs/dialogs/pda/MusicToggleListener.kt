package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.belvofen.pzocore.utils.ClientSettings
import com.belvofen.pzocore.utils.Sounds

/**
 * Переключатель музыки. Инвертирует значение флажка, сохраняет и применяет настройки и, если музыка
 * включена и герой есть, запускает фоновую музыку.
 * 
 * The music toggle. It inverts the checkbox value, saves and applies the settings, and starts the
 * ambient music when music is enabled and a hero exists.
 */
class MusicToggleListener(private val box: CheckBox, private val dialog: PdaDialog) :
    ChangeListener() {
    /**
     * This reads the new checked state, since ChangeListener fires after the checkbox has already
     * toggled. Ambient music starts only with a hero, so toggling on before a hero exists plays
     * nothing.
     */
    override fun changed(event: ChangeEvent?, actor: Actor?) {
        // The toggle is "muted", so play = !isChecked.
        ClientSettings.musicEnabled = !box.isChecked
        // Settings are saved before the music starts, so the player already sees the new enabled
        // state.
        ClientSettings.saveAndApply(dialog.gameState)
        if (ClientSettings.musicEnabled && dialog.gameState.hero != null) {
            Sounds.startGameAmbient(true)
        }
    }
}
