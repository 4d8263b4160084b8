/*
 * Serves as a yes/no callback: a true answer asks the PDA dialog to apply the faction tag color in
 * code, and a false answer does nothing.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class FactionTagColorConfirmAction(
    private val dialog: PdaDialog,
    private val code: String,
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) dialog.requestFactionTagColor(code)
    }
}
