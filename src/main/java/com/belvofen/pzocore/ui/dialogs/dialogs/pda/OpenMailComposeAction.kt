/*
 * Increments the chat page's uiTick and is handed to the mail compose dialog.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class OpenMailComposeAction(
    private val page: PdaDialog.ChatPage
) : () -> Unit {
    override fun invoke() {
        page.uiTick++
    }
}
