/*
 * Replaces the tracked squad with the server's snapshot: the leader id and member list are
 * overwritten, and chat is cleared when the leader changes.
 */
package com.belvofen.pzocore.handlers.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.squad.SquadStateResponseBin

class SquadStateResponseHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val r = response as? SquadStateResponseBin ?: return
        // This check runs before the assignment, so chat from an old squad is wiped: leader 5 then
        // 7 clears chat, while 5 then 5 keeps it.
        if (r.leaderId != gameState.squadLeaderId) gameState.clearSquadChat()
        gameState.squadLeaderId = r.leaderId
        gameState.squadMemberIds.clear()
        for (id in r.memberIds) {
            gameState.squadMemberIds.add(id.toInt())
        }
    }
}
