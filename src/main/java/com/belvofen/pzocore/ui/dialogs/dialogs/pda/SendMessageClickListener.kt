/*
 * Click handler that plays a click sound, then asks the faction chat UI to send its message.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.utils.Sounds

internal class SendMessageClickListener(
    private val ui: PdaDialog.FactionChatUi
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        Sounds.playClick()
        ui.sendMessage()
    }
}
