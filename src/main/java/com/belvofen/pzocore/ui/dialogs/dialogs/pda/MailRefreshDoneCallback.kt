/*
 * Callback that clears the dialog's mailRefreshInFlight flag on any response and ignores its
 * contents.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.belvofen.binco.BincoInterface

internal class MailRefreshDoneCallback(private val dialog: PdaDialog) : (BincoInterface) -> Unit {
    override fun invoke(response: BincoInterface) {
        dialog.mailRefreshInFlight = false
    }
}
