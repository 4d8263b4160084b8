/*
 * Replaces the faction list snapshot in GameState with the member counts, levels and war values
 * from the packet, then marks the PDA list for refresh. The snapshot covers five factions, with
 * one war value for each pair of factions.
 */
package com.belvofen.pzocore.handlers.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.FactionListSnapshot
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.faction.FactionListResponseBin

class FactionListResponseHandler(
    private val gameState: GameState
) : ResponseHandler {
    override fun process(message: BincoInterface) {
        val p = message as? FactionListResponseBin ?: return
        // A new FactionListSnapshot is built on every packet rather than updating the old one. A
        // name of the form warXY refers to factions X and Y, which gives ten pairs: 12, 13, 23,
        // 14, 24, 34, 15, 25, 35 and 45.
        gameState.factionListUi = FactionListSnapshot(
            count1 = p.count1,
            level1 = p.level1,
            count2 = p.count2,
            level2 = p.level2,
            count3 = p.count3,
            level3 = p.level3,
            war12 = p.war12,
            war13 = p.war13,
            war23 = p.war23,
            count4 = p.count4,
            level4 = p.level4,
            war14 = p.war14,
            war24 = p.war24,
            war34 = p.war34,
            count5 = p.count5,
            level5 = p.level5,
            war15 = p.war15,
            war25 = p.war25,
            war35 = p.war35,
            war45 = p.war45
        )
        // Unlike the clan quest handler, this flag is raised on every packet, even when the data
        // is identical.
        gameState.factionListPdaNeedsRefresh = true
    }
}
