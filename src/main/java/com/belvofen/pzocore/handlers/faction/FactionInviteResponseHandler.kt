/*
 * Records an incoming faction invite in GameState, storing who sent it and which faction it is
 * for, then marks an invite as pending.
 */
package com.belvofen.pzocore.handlers.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.faction.FactionInviteResponseBin

class FactionInviteResponseHandler(
    private val gameState: GameState
) : ResponseHandler {
    override fun process(message: BincoInterface) {
        val p = message as? FactionInviteResponseBin ?: return
        gameState.factionInviteFromName = p.inviterName
        gameState.factionInviteFromPlayerId = p.inviterPlayerId
        gameState.factionInviteFactionId = p.factionId
        gameState.factionInviteFactionName = p.factionName
        // The flag is set after all invite fields are written. There is only one set of invite
        // fields, so a second invite arriving before the first is handled overwrites it.
        gameState.factionInvitePending = true
    }
}
