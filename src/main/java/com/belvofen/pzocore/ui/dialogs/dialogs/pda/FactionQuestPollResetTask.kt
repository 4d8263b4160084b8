/*
 * Timer task that clears the PdaDialog's faction quest poll in-flight flag when it fires.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.utils.Timer

internal class FactionQuestPollResetTask(
    private val pdaDialog: PdaDialog,
) : Timer.Task() {
    override fun run() {
        pdaDialog.factionQuestPollInFlight = false
    }
}
