/*
 * Sends op 4 for the trimmed nick with the donat field's value, or 0 if it does not parse.
 */
package com.belvofen.pzocore.ui.dialogs

private class EconomyCardDonatAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        val v = dialog.donatField.text.toIntOrNull() ?: 0
        dialog.sendOp(4, dialog.nickField.text.trim(), "", v, 0)
    }
}
