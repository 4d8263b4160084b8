/*
 * Queues a world toast popup for the HUD from each toast message; other message types are ignored.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.events.HudToastNotificationResponseBin

/** Мировой toast в HUD. */
class HudToastNotificationHandler(
    private val gameState: GameState,
) : ResponseHandler {
    override fun process(message: BincoInterface) {
        val m = message as? HudToastNotificationResponseBin ?: return
        // Added to the shared popup collection rather than shown here, so each message adds one
        // entry.
        gameState.hudPopups.add(
            GameState.HudPopup.WorldToast(
                kind = m.kind,
                line1 = m.line1,
                line2 = m.line2,
                iconCode = m.iconCode,
            ),
        )
    }
}
