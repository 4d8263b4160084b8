/*
 * Sends op 1 with only the trimmed nick, a blank reason and zero amounts.
 */
package com.belvofen.pzocore.ui.dialogs

private class BanCardLiftAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        dialog.sendOp(1, dialog.nickField.text.trim(), "", 0, 0)
    }
}
