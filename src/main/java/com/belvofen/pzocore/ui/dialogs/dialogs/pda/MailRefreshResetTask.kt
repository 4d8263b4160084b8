/*
 * Timer task that clears the dialog's mailRefreshInFlight flag when it fires.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.utils.Timer

class MailRefreshResetTask(private val dialog: PdaDialog) : Timer.Task() {
    override fun run() {
        dialog.mailRefreshInFlight = false
    }
}
