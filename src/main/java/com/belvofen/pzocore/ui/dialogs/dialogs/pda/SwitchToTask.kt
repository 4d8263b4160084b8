package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.utils.Timer

/**
 * Timer task that clears questsRefreshInFlight, allowing the next quest refresh.
 */
class SwitchToTask(private val pdaDialog: PdaDialog) : Timer.Task() {
    override fun run() {
        pdaDialog.questsRefreshInFlight = false
    }
}
