/*
 * Copies the clan quest state packet into GameState and raises the PDA refresh flag only when at
 * least one value changed. The comparison reads the old GameState values before any of them are
 * overwritten, so the order of the steps matters.
 */
package com.belvofen.pzocore.handlers.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.faction.FactionClanQuestStateResponseBin

class FactionClanQuestStateResponseHandler(
    private val gameState: GameState
) : ResponseHandler {
    override fun process(message: BincoInterface) {
        val p = message as? FactionClanQuestStateResponseBin ?: return
        // All eight fields must match for same to be true; for example, progress moving from 3 to
        // 4 with everything else equal makes same false and sets the refresh flag.
        val same = p.nextRotateAtMs == gameState.factionClanQuestNextRotateAtMs &&
            p.offeredQuestKind == gameState.factionClanQuestOfferedKind &&
            p.offeredTarget == gameState.factionClanQuestOfferedTarget &&
            p.activeQuestKind == gameState.factionClanQuestActiveKind &&
            p.activeTarget == gameState.factionClanQuestActiveTarget &&
            p.progress == gameState.factionClanQuestProgress &&
            p.fortsOwned == gameState.factionClanQuestFortsOwned &&
            p.clanQuestPatchLocked == gameState.factionClanQuestPatchLocked
        // Fields are written even when nothing changed; moving these writes above the comparison
        // would make same always true, and the flag would never be set.
        gameState.factionClanQuestNextRotateAtMs = p.nextRotateAtMs
        gameState.factionClanQuestOfferedKind = p.offeredQuestKind
        gameState.factionClanQuestOfferedTarget = p.offeredTarget
        gameState.factionClanQuestActiveKind = p.activeQuestKind
        gameState.factionClanQuestActiveTarget = p.activeTarget
        gameState.factionClanQuestProgress = p.progress
        gameState.factionClanQuestFortsOwned = p.fortsOwned
        gameState.factionClanQuestPatchLocked = p.clanQuestPatchLocked
        // The flag is only ever set to true here, never reset, so a later identical packet leaves
        // an earlier pending refresh in place.
        if (!same) {
            gameState.factionClanQuestPdaNeedsRefresh = true
        }
    }
}
