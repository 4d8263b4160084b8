/*
 * Sends op 13 carrying only the trimmed nick from the dialog.
 */
package com.belvofen.pzocore.ui.dialogs

private class CheatsCardAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        dialog.sendOp(13, dialog.nickField.text.trim(), "", 0, 0)
    }
}
