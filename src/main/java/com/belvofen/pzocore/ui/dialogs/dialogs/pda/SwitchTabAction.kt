package com.belvofen.pzocore.ui.dialogs.dialogs.pda

/**
 * Switches the PDA to the given tab.
 * 
 * Переключает PDA на заданную вкладку.
 */
internal class SwitchTabAction(
    private val dialog: PdaDialog,
    private val tab: PdaDialog.Tab,
) : () -> Unit {
    /**
     * The tab is fixed when the action is built, one action per tab button.
     */
    override fun invoke() {
        dialog.switchTo(tab)
    }
}
