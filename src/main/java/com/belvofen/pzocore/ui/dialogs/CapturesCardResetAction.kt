/*
 * Sends op 12 with no nick, no text and no numbers.
 */
package com.belvofen.pzocore.ui.dialogs

private class CapturesCardResetAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        dialog.sendOp(12, "", "", 0, 0)
    }
}
