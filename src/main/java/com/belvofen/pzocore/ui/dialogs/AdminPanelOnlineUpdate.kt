/*
 * Callable that shows the online count from a successful AdminPanelResponseBin in the admin
 * dialog's header, or a localized dash placeholder for any other reply.
 */
package com.belvofen.pzocore.ui.dialogs

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.AdminPanelResponseBin

internal class AdminPanelOnlineUpdate(
    private val resp: BincoInterface,
    private val dialog: AdminPanelDialog,
) : () -> Unit {
    override fun invoke() {
        if (resp is AdminPanelResponseBin && resp.ok) {
            // A message that is not a number, such as "12a", shows as 0 rather than the dash.
            val n = resp.message.toIntOrNull() ?: 0
            dialog.onlineHeadLabel.setText("Онлайн: " + n)
        } else {
            dialog.onlineHeadLabel.setText(tr("Онлайн: —"))
        }
    }
}
