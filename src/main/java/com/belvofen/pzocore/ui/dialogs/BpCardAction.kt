/*
 * Parses the amount field, using 0 when it is not an integer, and sends it as op 17 for the
 * trimmed nick.
 */
package com.belvofen.pzocore.ui.dialogs

private class BpCardAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        val amt = dialog.expBpField.text.toIntOrNull() ?: 0
        dialog.sendOp(17, dialog.nickField.text.trim(), "", amt, 0)
    }
}
