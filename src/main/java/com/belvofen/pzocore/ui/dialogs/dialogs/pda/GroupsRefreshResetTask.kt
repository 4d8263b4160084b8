/*
 * Timer task that clears the dialog's groupsRefreshInFlight flag when it fires.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.utils.Timer

class GroupsRefreshResetTask(private val dialog: PdaDialog) : Timer.Task() {
    override fun run() {
        dialog.groupsRefreshInFlight = false
    }
}
