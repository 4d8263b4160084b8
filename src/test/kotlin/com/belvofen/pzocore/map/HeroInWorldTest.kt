/*
 * Joins players to a GameState and Map from server NewObject messages, then checks both directions
 * of the hero's link. Movement input must go out over the socket, and server positions and chat
 * lines must come back into the Player objects. join pushes the message, runs app.render, then
 * map.act, and only then fetches the Player. The walk test opens the real connection only for its
 * sending half and disposes it before pushing the server's position sync.
 */
package com.belvofen.pzocore.map

import com.badlogic.gdx.graphics.OrthographicCamera
import com.belvofen.binco.BincoDecoder
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.utils.FontSerializer
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.moves.MoveRequestBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.DataInputStream

/** The hero joined as the client joins it: Hero as applyHeroData makes it, its Player from the server's NewObject. */
class HeroInWorldTest {
    /**
     * Shared server socket; the walk test accepts the client's connection on it.
     */
    private val server = TestGdx.server
    private val app = AppContext()
    private val state = GameState(app)
    private val map = Map(state, FontSerializer.getSkin("styles/pzostyle.json"), OrthographicCamera())

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    private fun join(id: Int, name: String): Player {
        // Every joined player starts IDLE at (100, 100), with 100 in fields 9 and 10.
        push(NewObjectResponseBin(id, "Player", listOf(StringFieldBin(1, "IDLE"), FloatFieldBin(2, 100f),
            FloatFieldBin(3, 100f), StringFieldBin(7, name), IntFieldBin(9, 100), IntFieldBin(10, 100))))
        app.render()
        map.act(0f)
        return state.remoteObjectProcessor.getObject(id) as Player
    }

    @Test
    fun walkInputGoesOnTheWireAndServerPositionMovesTheHero() {
        // Set before join, so hero 7 exists when Player 7 arrives. The move request below carries
        // that player's position, 100, 100.
        state.hero = Hero(7, state.connection, state)
        val player = join(7, "hero")
        try {
            state.connection.create()
            server.accept().use { s ->
                s.soTimeout = 5000
                // W held: the HUD sends atan2(1, 0).
                state.hero!!.sendMoveInput(kotlin.math.atan2(1f, 0f))
                // One 0.02 s act follows the input. The loop below then reads frames until the
                // first MoveRequestBin, skipping every other message.
                map.act(0.02f)
                val input = DataInputStream(s.getInputStream())
                var move: Any?
                do move = BincoDecoder.decode(ByteArray(input.readInt()).also(input::readFully)) while (move !is MoveRequestBin)
                // atan2(1, 0) is π/2; x and y are the joined position, 100 and 100.
                assertEquals(listOf(Math.PI.toFloat() / 2, 100f, 100f), listOf(move.direction, move.x, move.y))
                // Held on, the same input goes out again each send period.
                map.act(0.05f)
                do move = BincoDecoder.decode(ByteArray(input.readInt()).also(input::readFully)) while (move !is MoveRequestBin)
                assertEquals(Math.PI.toFloat() / 2, move.direction)
            }
        } finally {
            state.connection.dispose()
        }
        // Sent after the socket is closed: the server's sync moves y from 100 to 130 in the Move
        // state.
        push(SyncFieldsResponseBin(7, 1, listOf(StringFieldBin(1, "Move"), FloatFieldBin(2, 100f), FloatFieldBin(3, 130f))))
        // Ten acts of 0.05 s make half a second. The assertion only bounds y to (100, 130], so the
        // player may still fall short of 130.
        repeat(10) { map.act(0.05f) }
        assertTrue(player.y > 100f && player.y <= 130f, "y=${player.y}")
        // The sync keeps x at 100, so x must hold within 0.5 of it.
        assertEquals(100f, player.x, 0.5f)
    }

    @Test
    fun talkLineGoesOverItsSpeaker() {
        state.hero = Hero(7, state.connection, state)
        val hero = join(7, "hero")
        val other = join(8, "Волк")
        // The "@@TALK|" prefix makes the rest of the line, "привет", a talk line over its sender,
        // player 7.
        push(BesideChatMessageResponseBin(7, "@@TALK|привет"))
        // A plain line is global chat, never a balloon (the HUD that lists it needs a real GL).
        push(BesideChatMessageResponseBin(8, "всем привет"))
        // One act runs before talkLines is read.
        map.act(0f)
        assertEquals(listOf("привет"), talk(hero))
        assertEquals(emptyList<String>(), talk(other))
    }

    /** The lines Player.draw hands to the talk drawer (private, and drawing needs a real GL). */
    private fun talk(p: Player) = (Player::class.java.getDeclaredField("talkLines").apply { isAccessible = true }.get(p) as List<*>)
        .map { t -> t!!.javaClass.getDeclaredField("text").apply { isAccessible = true }.get(t) }
}
