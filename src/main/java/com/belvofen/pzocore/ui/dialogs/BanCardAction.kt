/*
 * Sends op 0 with the trimmed nick, the ban reason text and the ban hours, where hours that do not
 * parse as an integer become 0.
 */
package com.belvofen.pzocore.ui.dialogs

private class BanCardAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        dialog.sendOp(
            0,
            dialog.nickField.text.trim(),
            dialog.banReasonField.text,
            dialog.banHoursField.text.toIntOrNull() ?: 0,
            0,
        )
    }
}
