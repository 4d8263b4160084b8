package com.belvofen.pzocore.ui.dialogs.dialogs.pda

/**
 * It closes the PDA window.
 * 
 * Закрыть окно PDA.
 */
internal class HideDialogAction(private val dialog: PdaDialog) : () -> Unit {
    /**
     * It only hides the dialog, so it can be shown again later.
     */
    override fun invoke() {
        dialog.hide()
    }
}
