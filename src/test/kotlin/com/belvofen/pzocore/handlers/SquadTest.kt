package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.GameState.ChatLine
import com.belvofen.pzoprotocol.squad.SquadChatHistoryResponseBin
import com.belvofen.pzoprotocol.squad.SquadChatMessageResponseBin
import com.belvofen.pzoprotocol.squad.SquadErrorResponseBin
import com.belvofen.pzoprotocol.squad.SquadInviteResponseBin
import com.belvofen.pzoprotocol.squad.SquadStateResponseBin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SquadTest {
    private val state = TestGdx.gameState()

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    @Test
    fun inviteStateAndChatReachTheSquad() {
        push(SquadInviteResponseBin("Волк", 5))
        assertEquals(Triple(true, "Волк", 5), Triple(state.squadInvitePending, state.squadInviteFromName, state.squadInviteFromPlayerId))
        push(SquadStateResponseBin(5, listOf(5, 7)))
        assertEquals(5, state.squadLeaderId)
        // The member ids come back as a set.
        assertEquals(setOf(5, 7), state.squadMemberIds)
        push(SquadChatMessageResponseBin(5, "Волк", "за мной", 1000L))
        assertEquals(listOf(ChatLine("Волк", "за мной", 1000L)), state.squadChatSnapshot())
    }

    @Test
    fun anotherSquadsLinesAreDroppedAndLeavingEmptiesTheSquad() {
        push(SquadStateResponseBin(5, listOf(5, 7)))
        // This line is for squad 9 while the hero's squad is 5, so it is dropped.
        push(SquadChatMessageResponseBin(9, "Чужой", "эй", 1000L))
        val packed = listOf("1000", "Sid", "a|b").joinToString(GameState.CHAT_HISTORY_FIELD_SEP.toString())
        push(SquadChatHistoryResponseBin(9, packed))
        assertEquals(emptyList<ChatLine>(), state.squadChatSnapshot())
        // The record whose time is not a number is dropped, and the valid one before it is kept.
        push(SquadChatHistoryResponseBin(5, packed + GameState.CHAT_HISTORY_RECORD_SEP + "bad\u001Fx\u001Fy"))
        assertEquals(listOf(ChatLine("Sid", "a|b", 1000L)), state.squadChatSnapshot())

        // Leader 0 with no members empties both the squad and its chat.
        push(SquadStateResponseBin(0, emptyList()))
        assertTrue(state.squadMemberIds.isEmpty())
        assertEquals(emptyList<ChatLine>(), state.squadChatSnapshot())
        // With no squad, even lines marked squad 0 are dropped.
        push(SquadChatMessageResponseBin(0, "Sid", "тут?", 2000L))
        assertEquals(emptyList<ChatLine>(), state.squadChatSnapshot())
        push(SquadErrorResponseBin("Sid отклонил приглашение в отряд"))
        // A squad error is kept as the pending HUD message.
        assertEquals("Sid отклонил приглашение в отряд", state.pendingHudMessage)
    }
}
