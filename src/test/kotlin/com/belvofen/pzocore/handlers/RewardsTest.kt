/*
 * Checks two pushed messages as HandlersRouter applies them to GameState. One is a beside-chat
 * message whose text carries a blessing offer marker and a round id. The other is the tournament
 * state with its leaderboard string. The leaderboard arrives as ';'-separated entries, each a name
 * and a score joined by '|', and the second test shows which entries the parser keeps.
 */
package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.tournament.TournamentStateResponseBin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The blessing offer and the tournament state as the stand-in pushes them, through the router into GameState. */
class RewardsTest {
    private val state = TestGdx.gameState()

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    @Test
    fun blessingOfferAndTournamentStateReachGameState() {
        // The number after the '|' in the marker text becomes blessingOfferRoundId.
        push(BesideChatMessageResponseBin(0, "@@BLESSING_OFFER|3"))
        assertEquals(3, state.blessingOfferRoundId)
        push(TournamentStateResponseBin(true, 0, "zombi", "zombi", 5, 2, "Admin|2;Волк|0", 1L))
        assertEquals(listOf(true, 0, "zombi", 5, 2, listOf("Admin" to 2, "Волк" to 0)), listOf(state.tournamentActive,
            state.tournamentKind, state.tournamentTargetTitle, state.tournamentTargetCount, state.tournamentMyScore,
            state.tournamentLeaderboard))
        // An inactive state also empties the leaderboard.
        push(TournamentStateResponseBin(false, 0, "", "", 0, 0, "", 0L))
        assertEquals(listOf(false, emptyList<Pair<String, Int>>()), listOf(state.tournamentActive, state.tournamentLeaderboard))
    }

    @Test
    fun leaderboardKeepsNamesWithPipesAndDropsBrokenEntries() {
        // The score is taken after the last '|', so "a|b|7" keeps the name "a|b". Entries with a
        // blank name, no score, a non-numeric score, no '|' or no text at all are dropped, which
        // leaves two.
        push(TournamentStateResponseBin(true, 1, "item_moh", "item_moh", 3, 0, "a|b|7; |5;bob|;x|many;noscore;;Sid|1", 1L))
        assertEquals(listOf("a|b" to 7, "Sid" to 1), state.tournamentLeaderboard)
    }
}
