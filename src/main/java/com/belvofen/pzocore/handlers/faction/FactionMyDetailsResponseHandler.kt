/*
 * Stores the hero's own faction details in GameState, clamping two of the values first. It then
 * marks both the faction dialog and the PDA list for refresh and updates the swamp fort and
 * factory base flag visuals.
 */
package com.belvofen.pzocore.handlers.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.faction.FactionMyDetailsResponseBin

class FactionMyDetailsResponseHandler(
    private val gameState: GameState
) : ResponseHandler {
    override fun process(message: BincoInterface) {
        val p = message as? FactionMyDetailsResponseBin ?: return
        gameState.factionMyFactionId = p.factionId
        gameState.factionMyIsLeader = p.isLeader
        gameState.factionMyIsDeputy = p.isDeputy
        gameState.factionMyMembersCsv = p.membersCsv
        gameState.factionMyWarsCsv = p.warsCsv
        gameState.factionMyLeaderName = p.leaderName
        gameState.factionMyMemberCount = p.memberCount
        // The value is clamped to at least 1; a packet value of 0 or -3 is stored as 1.
        gameState.factionMyMaxMembers = p.maxMembers.coerceAtLeast(1)
        gameState.factionMyMembersDetailLines = p.membersDetailLines
        // The value is clamped to the range 0 to 5; for example, 7 becomes 5 and -1 becomes 0.
        gameState.factionPeaceOfferFromFactionId = p.peaceOfferFromFactionId.coerceIn(0, 5)
        gameState.factionMyDialogNeedsRefresh = true
        gameState.factionListPdaNeedsRefresh = true
        // These calls come after every field above has been written, so any GameState they read is
        // already updated.
        gameState.refreshSwampFortFlagVisual()
        gameState.refreshFactoryBaseFlagVisual()
    }
}
