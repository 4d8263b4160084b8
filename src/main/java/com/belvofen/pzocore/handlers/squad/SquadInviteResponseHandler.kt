/*
 * Records who sent an incoming squad invite and marks the invite pending in GameState.
 */
package com.belvofen.pzocore.handlers.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.squad.SquadInviteResponseBin

/**
 * Обработчик приглашения в отряд. Кладем состояние в GameState.
 */
class SquadInviteResponseHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val r = response as? SquadInviteResponseBin ?: return
        gameState.squadInviteFromName = r.inviterName
        gameState.squadInviteFromPlayerId = r.inviterPlayerId
        // The flag is set after the inviter fields, so they are filled by the time the invite is
        // marked pending; a newer invite overwrites the earlier one's fields.
        gameState.squadInvitePending = true
    }
}
