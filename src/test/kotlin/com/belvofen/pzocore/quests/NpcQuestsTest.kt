/*
 * Tests the client's NPC quest paths in three parts. Four hero calls each send a request with an
 * id and get the server's answer back in a callback. The terminal and door objects are built from
 * server messages. The shipped NPC dialog data is checked last. On the socket side the test plays
 * the server, reading each request frame and writing a ResponseWithIDBin with the same id, and the
 * callbacks must see the answers in call order. The dialog test parses each NPC's answers for
 * startQuest(n) and endQuest(n) actions. It checks that the dialog has the keys those answers jump
 * to and that a quest file exists for each n.
 */
package com.belvofen.pzocore.quests

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.belvofen.binco.BincoDecoder
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.map.Map
import com.belvofen.pzocore.mapobjects.units.Door
import com.belvofen.pzocore.mapobjects.units.Terminal
import com.belvofen.pzocore.repos.ResourcesRepo
import com.belvofen.pzocore.utils.FontSerializer
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.ResponseWithIDBin
import com.belvofen.pzoprotocol.items.TerminalCodeResponseBin
import com.belvofen.pzoprotocol.quests.AbandonQuestResponseBin
import com.belvofen.pzoprotocol.quests.EndQuestResponseBin
import com.belvofen.pzoprotocol.quests.StartQuestResponseBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class NpcQuestsTest {
    private val server = TestGdx.server
    private val app = AppContext()
    private val state = GameState(app)
    private val map = Map(state, FontSerializer.getSkin("styles/pzostyle.json"), OrthographicCamera())

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    @Test
    fun questAndTerminalRepliesReachTheirCallbacksAndTheDoorOpens() {
        // The hero is not set on the state; only its connection is used.
        val hero = Hero(7, state.connection, state)
        val got = LinkedBlockingQueue<BincoInterface>()
        // One answer for each call below, in call order: begin, end, abandon, terminal code.
        val replies = listOf(StartQuestResponseBin.SUCCESS, EndQuestResponseBin.NO_NEEDED_ITEMS,
            AbandonQuestResponseBin.NOT_ACTIVE, TerminalCodeResponseBin.FAIL)
        try {
            state.connection.create()
            // All four requests are sent before accept, and each is answered only when the loop
            // below reads it.
            hero.beginQuest(3) { got.add(it) }
            hero.endQuest(3) { got.add(it) }
            hero.abandonQuest(1) { got.add(it) }
            hero.submitTerminalCode(1001, "0000") { got.add(it) }
            server.accept().use { s ->
                val input = DataInputStream(s.getInputStream())
                val out = DataOutputStream(s.getOutputStream())
                // One reply for each request read. The inner loop skips any frame that is not a
                // RequestWithIDBin.
                for (reply in replies) {
                    var r: Any?
                    do r = BincoDecoder.decode(ByteArray(input.readInt()).also(input::readFully)) while (r !is RequestWithIDBin)
                    // Pairing the reply with the request's id routes the answer to that request's
                    // callback.
                    val bytes = ResponseWithIDBin(r.id, reply).toMessage()
                    out.writeInt(bytes.size)
                    out.write(bytes)
                }
                out.flush()
                // Polled in order, up to 5 s each; the order holds because the replies were
                // written in request order.
                assertEquals(replies, List(replies.size) { got.poll(5, TimeUnit.SECONDS) })
            }
        } finally {
            state.connection.dispose()
        }
        // The terminal and its door from their placeholder templates; SUCCESS's "Open" opens the door.
        state.loadDynamicObjects("maps/island/objects_serv") {}
        app.render()
        // Terminal 1001 arrives with only a position.
        push(NewObjectResponseBin(1001, "Terminal", listOf(FloatFieldBin(2, 100f), FloatFieldBin(3, 100f))))
        push(NewObjectResponseBin(1002, "Door", listOf(StringFieldBin(1, "Closed"), FloatFieldBin(2, 200f), FloatFieldBin(3, 100f))))
        app.render()
        // Objects are looked up only after render and act have run.
        map.act(0f)
        assertTrue(state.remoteObjectProcessor.getObject(1001) is Terminal)
        // Door 1002's sync changes its state from Closed to Open.
        push(SyncFieldsResponseBin(1002, 1, listOf(StringFieldBin(1, "Open"))))
        app.render()
        map.act(0f)
        assertEquals(Door.State.Open, (state.remoteObjectProcessor.getObject(1002) as Door).currentState)
    }

    /** NpcDialog jumps to these keys on the server's answers; a missing one falls back to root. */
    @Test
    fun everyQuestADialogGivesOrEndsHasItsAnswerKeysAndItsFile() {
        ResourcesRepo.init()
        // Each npcData value holds a JSON dialogs object keyed by entry, and every entry's answers
        // are scanned.
        val quests = ResourcesRepo.npcData.values.flatMap { npc ->
            val d = npc.dialogs
            d.keySet().flatMap { k -> d.getJSONObject(k).getJSONArray("answers").map { (it as org.json.JSONObject).optString("action") } }
                .mapNotNull { Regex("^(startQuest|endQuest)\\((\\d+)\\)$").find(it) }
                .map { m ->
                    val id = m.groupValues[2]
                    // The keys are prefix plus id, so startQuest 504 needs startQuest_504 through
                    // questCooldown_504, while endQuest needs its own three forms.
                    val keys = if (m.groupValues[1] == "startQuest") listOf("startQuest_", "questAlreadyExist_", "cantTake_", "questCooldown_")
                        else listOf("endQuest_", "noNeededItems_", "noStashSlots_")
                    // Listing the missing keys, with the NPC's name as the message, shows exactly
                    // which keys fail.
                    assertEquals(emptyList<String>(), keys.map { it + id }.filter { !d.has(it) }, npc.name)
                    id.toInt()
                }
        }.toSet()
        // The set holds every quest id found across all NPCs, and these six must be among them.
        assertTrue(quests.containsAll(listOf(1, 2, 3, 504, 510, 512)), "$quests")
        // Each id needs quests/quest<id>.json among the internal files.
        assertEquals(emptyList<Int>(), quests.filter { !Gdx.files.internal("quests/quest$it.json").exists() })
    }
}
