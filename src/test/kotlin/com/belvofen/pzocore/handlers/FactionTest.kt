/*
 * Checks the faction messages as HandlersRouter writes them into GameState: the player's own
 * faction details, the war flags, the tag colours and the faction chat. Also checks the helpers
 * that parse a member line and decide which rank arrows show. Members arrive as newline-separated
 * lines of pipe-separated fields, and parseFactionMemberDetailLine turns each line into a row.
 */
package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.utils.FactionMemberDetailRow
import com.belvofen.pzocore.utils.FactionRankUi
import com.belvofen.pzocore.utils.parseFactionMemberDetailLine
import com.belvofen.pzoprotocol.faction.FactionChatMessageResponseBin
import com.belvofen.pzoprotocol.faction.FactionListResponseBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsResponseBin
import com.belvofen.pzoprotocol.faction.FactionTagColorsResponseBin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FactionTest {
    private val state = TestGdx.gameState()

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    @Test
    fun myFactionWarsColoursAndChatReachTheState() {
        // The hero is in faction 2, which the chat pushes below are filtered against.
        state.hero = Hero(7, state.connection, state).apply { factionId = 2; factionIsLeader = true }
        push(FactionMyDetailsResponseBin(2, true, "Волк,Sid", "3", "Волк", 2, 50,
            "Волк|4|Глава|1|1000|L\nSid|2|Ранг 1|0|0|1", 7, false))
        // In each parsed row the fourth field, 1 or 0, becomes a Boolean, the fifth becomes a
        // Long, and the sixth stays as text.
        assertEquals(listOf(FactionMemberDetailRow("Волк", "4", "Глава", true, 1000L, "L"), FactionMemberDetailRow("Sid", "2", "Ранг 1", false, 0L, "1")),
            state.factionMyMembersDetailLines.split('\n').map { parseFactionMemberDetailLine(it) })
        assertEquals(5, state.factionPeaceOfferFromFactionId)
        push(FactionListResponseBin(1, 1, 2, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0))
        // areFactionsAtWar reads the flags stored by this push: factions 3 and 2 are at war, 2 and
        // 4 are not.
        assertTrue(state.areFactionsAtWar(3, 2))
        assertFalse(state.areFactionsAtWar(2, 4))
        // Colours are matched by position: splitting on '|' puts "blue" in the second slot, which
        // is faction 2, while the empty first slot gives null for faction 1.
        push(FactionTagColorsResponseBin("|blue|||"))
        assertEquals("blue", state.factionTagColorCode(2))
        assertNull(state.factionTagColorCode(1))
        // This message comes from faction 3 and the hero is in faction 2, so only the next message
        // reaches the snapshot.
        push(FactionChatMessageResponseBin(3, "Чужой", "эй", 1L))
        push(FactionChatMessageResponseBin(2, "Sid", "на базу", 2L))
        assertEquals(listOf("Sid: на базу"), state.factionChatSnapshot().map { "${it.senderName}: ${it.text}" })
    }

    @Test
    fun rankArrowsFollowTheSlot() {
        // With no rank, or rank L, neither arrow shows; D shows only the second, and 1 shows only
        // the first.
        assertEquals(false to false, FactionRankUi.rankArrowFlags(2, "L", "Волк", ""))
        assertEquals(false to false, FactionRankUi.rankArrowFlags(2, null, "Sid", "Волк"))
        assertEquals(false to true, FactionRankUi.rankArrowFlags(2, "D", "Sid", "Волк"))
        assertEquals(true to false, FactionRankUi.rankArrowFlags(2, "1", "Sid", "Волк"))
        // Rank 5 shows both arrows when the first argument is 5 but only the second when it is 2,
        // so the first argument changes the result for the same rank.
        assertEquals(true to true, FactionRankUi.rankArrowFlags(5, "5", "Sid", "Волк"))
        assertEquals(false to true, FactionRankUi.rankArrowFlags(2, "5", "Sid", "Волк"))
        // A line with three fields parses to null. With four, the fourth field "1" sets the flag,
        // and the missing money and rank fields become 0 and null.
        assertNull(parseFactionMemberDetailLine("Sid|2|Ранг"))
        assertEquals(FactionMemberDetailRow("Sid", "2", "Ранг 1", true, 0L, null), parseFactionMemberDetailLine("Sid|2|Ранг 1|1"))
    }
}
