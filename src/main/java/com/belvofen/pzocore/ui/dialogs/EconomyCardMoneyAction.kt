/*
 * Sends op 3 for the trimmed nick with the money field's value, or 0 if it does not parse.
 */
package com.belvofen.pzocore.ui.dialogs

private class EconomyCardMoneyAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        val v = dialog.moneyField.text.toIntOrNull() ?: 0
        dialog.sendOp(3, dialog.nickField.text.trim(), "", v, 0)
    }
}
