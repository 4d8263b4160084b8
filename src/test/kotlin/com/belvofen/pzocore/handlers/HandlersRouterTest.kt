/*
 * Pushes server messages through TestGdx.push, the same decode-and-route path the connection uses,
 * and checks the GameState fields they set: the hero's money, the quest pointer, and the global
 * and faction chat histories. The history string is built with GameState's own field and record
 * separators, so the test follows whatever separators GameState defines.
 */
package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.GameState.ChatLine
import com.belvofen.pzocore.game.GameState.FactionChatLine
import com.belvofen.pzoprotocol.chat.GlobalChatHistoryResponseBin
import com.belvofen.pzoprotocol.events.QuestPointerResponseBin
import com.belvofen.pzoprotocol.faction.FactionChatHistoryResponseBin
import com.belvofen.pzoprotocol.items.RefreshMoneyResponseBin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HandlersRouterTest {
    private val state = TestGdx.gameState()

    /** As the connection hands it over: the wire bytes decoded, then routed. */
    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    @Test
    fun pushedMessagesChangeTheirState() {
        // The hero is set first, because the money push changes state.hero.
        state.hero = Hero(7, state.connection, state)
        push(RefreshMoneyResponseBin(1500))
        assertEquals(1500, state.hero!!.money)
        push(QuestPointerResponseBin(true, 12.5f, -3f, "к бару"))
        assertEquals(listOf(true, 12.5f, -3f, "к бару"),
            listOf(state.questPointerActive, state.questPointerX, state.questPointerY, state.questPointerStatus))
    }

    @Test
    fun chatHistoryAsTheServerPacksItFillsTheChats() {
        // Records as the stand-in server's World.packedChatHistory joins them.
        val packed = listOf(ChatLine("Волк", "привет, все", 1000L), ChatLine("Sid", "a|b: c", 2000L))
            .joinToString(GameState.CHAT_HISTORY_RECORD_SEP.toString()) {
                "${it.sentAtMs}${GameState.CHAT_HISTORY_FIELD_SEP}${it.senderName}${GameState.CHAT_HISTORY_FIELD_SEP}${it.text}"
            }
        push(GlobalChatHistoryResponseBin(packed))
        assertEquals(listOf(ChatLine("Волк", "привет, все", 1000L), ChatLine("Sid", "a|b: c", 2000L)), state.globalChatSnapshot())

        // A faction history is applied only when its faction id matches the hero's: the push for 3
        // is ignored and the push for 2 fills the snapshot.
        state.hero = Hero(7, state.connection, state).apply { factionId = 2 }
        push(FactionChatHistoryResponseBin(3, packed))
        assertEquals(emptyList<FactionChatLine>(), state.factionChatSnapshot())
        push(FactionChatHistoryResponseBin(2, packed))
        assertEquals(listOf(FactionChatLine("Волк", "привет, все", 1000L), FactionChatLine("Sid", "a|b: c", 2000L)),
            state.factionChatSnapshot())
    }
}
