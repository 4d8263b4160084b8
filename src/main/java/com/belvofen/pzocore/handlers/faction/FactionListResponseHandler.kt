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
        // The whole snapshot is replaced, never merged. Counts and levels cover factions one to
        // five; each war flag names a pair, e.g. war23 between factions two and three.
        gameState.factionListUi = FactionListSnapshot(
            fc1 = p.count1,
            fl1 = p.level1,
            fc2 = p.count2,
            fl2 = p.level2,
            fc3 = p.count3,
            fl3 = p.level3,
            lw12 = p.war12,
            lw13 = p.war13,
            lw23 = p.war23,
            fc4 = p.count4,
            fl4 = p.level4,
            lw14 = p.war14,
            lw24 = p.war24,
            lw34 = p.war34,
            fc5 = p.count5,
            fl5 = p.level5,
            lw15 = p.war15,
            lw25 = p.war25,
            lw35 = p.war35,
            lw45 = p.war45
        )
        // Set after the snapshot is assigned so the PDA rebuild reads the new values.
        gameState.factionListPdaNeedsRefresh = true
    }
}
