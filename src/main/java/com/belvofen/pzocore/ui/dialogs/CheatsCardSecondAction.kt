/*
 * Built like the op 13 action, but sends op 14 for the trimmed nick.
 */
package com.belvofen.pzocore.ui.dialogs

private class CheatsCardSecondAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        dialog.sendOp(14, dialog.nickField.text.trim(), "", 0, 0)
    }
}
