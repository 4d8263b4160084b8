/*
 * Feeds squad protocol responses into a fresh game state and checks the invite fields, the
 * membership, the squad chat log and the HUD message. The chat tests show that lines are kept only
 * for the squad the state currently belongs to. History records are split on GameState's
 * separators, and malformed records are skipped. The last test builds a real SquadPanel on a Stage
 * and fires raw touch events at its kick icon, to show that only a press and release on the icon
 * asks for a kick.
 */
package com.belvofen.pzocore.handlers

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.GameState.ChatLine
import com.belvofen.pzocore.ui.squad.SquadPanel
import com.belvofen.pzocore.utils.FontSerializer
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
        // An invite fills all three invite fields at once: the pending flag, the sender's name and
        // the sender's id.
        assertEquals(Triple(true, "Волк", 5), Triple(state.squadInvitePending, state.squadInviteFromName, state.squadInviteFromPlayerId))
        push(SquadStateResponseBin(5, listOf(5, 7)))
        assertEquals(5, state.squadLeaderId)
        // The member list arrives as a List, but the state keeps it as a set.
        assertEquals(setOf(5, 7), state.squadMemberIds)
        push(SquadChatMessageResponseBin(5, "Волк", "за мной", 1000L))
        assertEquals(listOf(ChatLine("Волк", "за мной", 1000L)), state.squadChatSnapshot())
    }

    @Test
    fun anotherSquadsLinesAreDroppedAndLeavingEmptiesTheSquad() {
        push(SquadStateResponseBin(5, listOf(5, 7)))
        // This message carries squad id 9 while the state is in squad 5, so the later empty
        // snapshot shows it was dropped.
        push(SquadChatMessageResponseBin(9, "Чужой", "эй", 1000L))
        // One history record packs time, name and text joined by CHAT_HISTORY_FIELD_SEP. The text
        // contains "|" to show that it is not split on that character.
        val packed = listOf("1000", "Sid", "a|b").joinToString(GameState.CHAT_HISTORY_FIELD_SEP.toString())
        push(SquadChatHistoryResponseBin(9, packed))
        assertEquals(emptyList<ChatLine>(), state.squadChatSnapshot())
        // The first record is valid. The second record starts with the non-numeric "bad" and must
        // leave no line, so only Sid's line survives.
        push(SquadChatHistoryResponseBin(5, packed + GameState.CHAT_HISTORY_RECORD_SEP + "bad\u001Fx\u001Fy"))
        assertEquals(listOf(ChatLine("Sid", "a|b", 1000L)), state.squadChatSnapshot())

        // Leader 0 with no members means the squad was left. Both the member set and the chat log
        // must empty.
        push(SquadStateResponseBin(0, emptyList()))
        assertTrue(state.squadMemberIds.isEmpty())
        assertEquals(emptyList<ChatLine>(), state.squadChatSnapshot())
        // Once the squad is left, even a message addressed to squad 0 is not recorded.
        push(SquadChatMessageResponseBin(0, "Sid", "тут?", 2000L))
        assertEquals(emptyList<ChatLine>(), state.squadChatSnapshot())
        // The error text is stored verbatim as the pending HUD message.
        push(SquadErrorResponseBin("Sid отклонил приглашение в отряд"))
        assertEquals("Sid отклонил приглашение в отряд", state.pendingHudMessage)
    }

    @Test
    fun aKickPressReleasedOffTheIconAsksNothing() {
        state.skin = FontSerializer.getSkin("styles/pzostyle.json")
        // Hero 7 is the leader and 5 is a member. The panel therefore offers a kick for 5, which
        // the test takes to be the last Image.
        state.hero = Hero(7, state.connection, state)
        push(SquadStateResponseBin(7, listOf(7, 5)))
        val kicked = mutableListOf<Int>()
        // Adding the panel to a Stage lets stage coordinates and fired events work. The kick
        // callback records only the id it is given.
        val panel = SquadPanel(state.skin, state, {}, { id, _ -> kicked += id }).apply { refresh(); Stage().addActor(this) }
        val icon = TestGdx.actors(panel).filterIsInstance<Image>().last()
        // An ordinary click produces the single kick of 5.
        TestGdx.click(icon)
        val at = icon.localToStageCoordinates(Vector2(icon.width / 2, icon.height / 2))
        icon.fire(InputEvent().apply { type = InputEvent.Type.touchDown; stageX = at.x; stageY = at.y })
        // The release lands 300 px right of and below the press point, off the icon. So no second
        // kick is expected, and the list must stay [5].
        icon.fire(InputEvent().apply { type = InputEvent.Type.touchUp; stageX = at.x + 300f; stageY = at.y - 300f })
        assertEquals(listOf(5), kicked)
    }
}
