/*
 * Sends a kick request for memberId only when the confirmation result is true; a false result does
 * nothing.
 */
package com.belvofen.pzocore.ui.hud

import com.belvofen.pzoprotocol.squad.SquadKickRequestBin

/** Подтверждение исключения из отряда → [SquadKickRequestBin] на сервер. */
internal class SquadKickConfirmCallback(
    private val hud: Hud,
    private val memberId: Int,
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (ok) {
            try {
                hud.gameState.connection.send(SquadKickRequestBin(memberId))
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
    }
}
