/*
 * Runs onClick only when there is no tab or it is enabled.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class NavButtonAction(private val tab: PdaDialog.Tab?, private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        if (tab == null || tab.enabled) onClick()
    }
}
