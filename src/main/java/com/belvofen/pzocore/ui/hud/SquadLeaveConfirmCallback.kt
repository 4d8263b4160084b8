/*
 * Sends a leave request only when the confirmation is true; any exception from send propagates to
 * the caller.
 */
package com.belvofen.pzocore.ui.hud

import com.belvofen.pzoprotocol.squad.SquadLeaveRequestBin

/** Подтверждение выхода из отряда → [SquadLeaveRequestBin] на сервер. */
internal class SquadLeaveConfirmCallback(
    private val hud: Hud,
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (ok) {
            hud.gameState.connection.send(SquadLeaveRequestBin())
        }
    }
}
