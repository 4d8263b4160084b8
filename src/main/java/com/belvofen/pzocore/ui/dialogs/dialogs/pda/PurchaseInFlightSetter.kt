/*
 * Callback that writes its Boolean argument into the dialog's donatePurchaseInFlight flag.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class PurchaseInFlightSetter(private val pdaDialog: PdaDialog) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) { pdaDialog.donatePurchaseInFlight = v }
}
