/*
 * Callable that fills the admin dialog's commission header with the message from a successful
 * AdminPanelResponseBin, or with a localized dash placeholder for any other reply.
 */
package com.belvofen.pzocore.ui.dialogs

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.AdminPanelResponseBin

internal class AdminPanelCommissionUpdate(
    private val resp: BincoInterface,
    private val dialog: AdminPanelDialog,
) : () -> Unit {
    override fun invoke() {
        if (resp is AdminPanelResponseBin && resp.ok) {
            dialog.commissionHeadLabel.setText(resp.message)
        } else {
            dialog.commissionHeadLabel.setText(tr("Комиссия обменов: —"))
        }
    }
}
