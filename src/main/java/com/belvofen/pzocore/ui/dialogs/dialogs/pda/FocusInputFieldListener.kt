/*
 * Click handler that moves keyboard focus to the faction chat's input field.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

internal class FocusInputFieldListener(
    private val ui: PdaDialog.FactionChatUi
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // When ui.stage is null, nothing happens.
        ui.stage?.keyboardFocus = ui.inputField
    }
}
