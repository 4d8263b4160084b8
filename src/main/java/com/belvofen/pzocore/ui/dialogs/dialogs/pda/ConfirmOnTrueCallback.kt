/*
 * Boolean result callback that runs onConfirmed for true and ignores false.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class ConfirmOnTrueCallback(private val onConfirmed: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(accepted: Boolean) {
        if (accepted) onConfirmed()
    }
}
