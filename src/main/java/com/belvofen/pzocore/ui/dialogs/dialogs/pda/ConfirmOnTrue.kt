/*
 * Adapts a dialog result so that onConfirmed runs only on acceptance.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class ConfirmOnTrue(private val onConfirmed: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(accepted: Boolean) {
        if (accepted) onConfirmed()
    }
}
