/*
 * Click handler for a chat peer row. It plays a click sound, stores that peer as the page's
 * selection and increments the page's uiTick counter before normal click handling.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.utils.Sounds

internal class ChatPeerSelectListener(
    private val page: PdaDialog.ChatPage,
    private val peer: String
) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        Sounds.playClick()
        page.selectedPeer = peer
        page.uiTick++
        super.clicked(event, x, y)
    }
}
