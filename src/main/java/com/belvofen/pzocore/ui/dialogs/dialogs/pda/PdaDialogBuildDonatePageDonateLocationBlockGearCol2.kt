/*
 * Callback that copies each Boolean it receives into the dialog's donatePurchaseInFlight field,
 * replacing the previous value.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class PdaDialogBuildDonatePageDonateLocationBlockGearCol2(
    private val dialog: PdaDialog,
) : (Boolean) -> Unit {
    override fun invoke(purchaseInFlight: Boolean) {
        dialog.donatePurchaseInFlight = purchaseInFlight
    }
}
