/*
 * Callback that clears the PdaDialog's reference to its donate case dialog.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class ClearDonateCaseDialog(private val pdaDialog: PdaDialog) : () -> Unit {
    override fun invoke() {
        pdaDialog.donateCaseDialog = null
    }
}
