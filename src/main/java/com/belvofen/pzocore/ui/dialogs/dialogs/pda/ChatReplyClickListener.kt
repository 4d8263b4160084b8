/*
 * Click handler that asks the chat page to send its reply, then lets ClickListener finish its own
 * click handling.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

internal class ChatReplyClickListener(
    private val page: PdaDialog.ChatPage
) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        page.sendReply()
        super.clicked(event, x, y)
    }
}
