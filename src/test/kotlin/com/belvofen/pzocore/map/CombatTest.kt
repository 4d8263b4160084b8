/*
 * Drives a GameState and Map through server messages and checks what the hero, the players and the
 * monsters end up with. Each message goes through the same push: TestGdx.push hands it to the
 * state, app.render runs, then map.act(0f). Every assertion therefore sees the message after both
 * steps have run. Field syncs share one rising nonce, so each one is newer than the last. The
 * third test opens the real connection instead and plays the server over the socket, answering two
 * requests by their ids.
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
import com.belvofen.pzocore.mapobjects.units.Zombi
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.utils.FontSerializer
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.ResponseWithIDBin
import com.belvofen.pzoprotocol.items.EmptyFieldBin
import com.belvofen.pzoprotocol.items.InventoryBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.RefreshBulletsResponseBin
import com.belvofen.pzoprotocol.items.SyncInventoryResponseBin
import com.belvofen.pzoprotocol.moves.ShootResponseBin
import com.belvofen.pzoprotocol.rewards.DeadDecisionRequestBin
import com.belvofen.pzoprotocol.rewards.DeadDecisionResponseBin
import com.belvofen.pzoprotocol.rewards.RevivePlayerRequestBin
import com.belvofen.pzoprotocol.rewards.RevivePlayerResponseBin
import com.belvofen.pzoprotocol.states.DoubleFieldBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.IntFieldBin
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

/** Shots, a monster's death and the hero's, as the stand-in sends them, through the router into the map's objects and the hero. */
class CombatTest {
    private val app = AppContext()
    private val state = GameState(app)
    private val map = Map(state, FontSerializer.getSkin("styles/pzostyle.json"), OrthographicCamera())
    /**
     * Only ever grows, through sync. The map applies syncs in nonce order and drops one older than
     * the object's last, so a fixed nonce would lose the later syncs.
     */
    private var nonce = 1

    /**
     * Every message in this class goes through all three steps. Each assertion then sees the
     * message after render and one zero-length act.
     */
    private fun push(msg: BincoInterface) {
        TestGdx.push(state, msg)
        app.render()
        map.act(0f)
    }

    /**
     * Wraps the fields for object id into one sync and takes the nonce before incrementing it. For
     * example, the first call sends nonce 1 and the next sends 2.
     */
    private fun sync(id: Int, vararg fields: BincoInterface) = push(SyncFieldsResponseBin(id, nonce++, fields.toList()))

    @Test
    fun aShotTakesABulletAndKillsAndTheDeadHeroComesBack() {
        // Loads the item templates, which the inventory's weapon_aps code needs for activeGun to
        // be non-null below.
        ItemsRepo.init()
        // Object templates load before any NewObject arrives; the callback does nothing here.
        state.loadDynamicObjects("maps/island/objects_serv") {}
        // Same id as the Player pushed next; the inventory and bullet messages below reach this
        // hero.
        state.hero = Hero(7, state.connection, state)
        push(NewObjectResponseBin(7, "Player", listOf(StringFieldBin(1, "IDLE"), FloatFieldBin(2, 1280f), FloatFieldBin(3, 1280f),
            StringFieldBin(7, "hero"), IntFieldBin(9, 100), IntFieldBin(10, 100))))
        // One EmptyFieldBin fills every unused slot.
        val e = EmptyFieldBin()
        // Only the first slot holds an item, the weapon_aps gun that becomes the active gun.
        push(SyncInventoryResponseBin(InventoryBin(ItemBin(1, "weapon_aps", 1, 8, 100, 100, "", ""), e, e, e, e, e, e, e, e,
            emptyList(), emptyList(), e, 0, e)))
        // The monster is placed at x 1400 on the hero's row, y 1280.
        push(NewObjectResponseBin(2_000_000, "Zombi", listOf(FloatFieldBin(2, 1400f), FloatFieldBin(3, 1280f), FloatFieldBin(4, 0f),
            IntFieldBin(9, 40), IntFieldBin(10, 40), IntFieldBin(11, 1), IntFieldBin(18, 1))))
        // A shot from the hero's spot to the monster's, naming its id and the gun code.
        push(ShootResponseBin(7, 1280f, 1280f, 1400f, 1280f, "pistol", 2_000_000, "weapon_aps"))
        push(RefreshBulletsResponseBin(7, 100, 100, ""))
        // Read only after both the shot and the bullet refresh have been pushed.
        assertEquals(7, state.hero!!.inventory.activeGun!!.bullets)
        sync(2_000_000, IntFieldBin(9, 0), StringFieldBin(1, "Dead"))
        val zombie = state.remoteObjectProcessor.getObject(2_000_000) as Zombi
        assertTrue(zombie.currentState is Zombi.State.Dead)

        // Fetched before its death sync, so the same instance is checked through death, waiting
        // and revival.
        val player = state.remoteObjectProcessor.getObject(7) as Player
        // The double in field 42 comes back as a Long in respawnAtMs: 1_700_000_010_000.0 becomes
        // 1_700_000_010_000L.
        sync(7, IntFieldBin(9, 0), StringFieldBin(1, "Dead"), DoubleFieldBin(42, 1_700_000_010_000.0))
        assertEquals(Player.State.Dead, player.currentState)
        assertEquals(1_700_000_010_000L, player.respawnAtMs)
        // Field 25 at 1 sets waitingForHelp; at 0, in the revival sync below, it clears it.
        sync(7, IntFieldBin(25, 1))
        assertTrue(player.waitingForHelp)
        // One sync carries the whole revival: the state, the position, life 100 and the cleared
        // wait flag.
        sync(7, StringFieldBin(1, "IDLE"), FloatFieldBin(2, 1280f), FloatFieldBin(3, 1280f), IntFieldBin(9, 100), IntFieldBin(25, 0))
        // Comparing one list checks all three values at once; life is a Float, hence 100f.
        assertEquals(listOf(Player.State.IDLE, 100f, false), listOf(player.currentState, player.life.life, player.waitingForHelp))
    }

    @Test
    fun aWalkingMonsterClosesAThirdOfTheGapOnAPositionOnlySync() {
        state.loadDynamicObjects("maps/island/objects_serv") {}
        push(NewObjectResponseBin(5, "Zombi", listOf(FloatFieldBin(2, 100f), FloatFieldBin(3, 100f), FloatFieldBin(4, 0f),
            IntFieldBin(9, 40), IntFieldBin(10, 40), IntFieldBin(11, 1), IntFieldBin(18, 1))))
        // State Move arrives in its own sync and act, so the position sync below reaches a walking
        // monster.
        sync(5, StringFieldBin(1, "Move"), FloatFieldBin(5, 0f))
        // Only x changes, from 100 to 200. The one act after it leaves x at 135, which is 35 of
        // the 100-unit gap, so the position is eased rather than set.
        sync(5, FloatFieldBin(2, 200f))
        assertEquals(135f, (state.remoteObjectProcessor.getObject(5) as Zombi).x, 0.01f)
    }

    /** The router knows neither reply: each reaches its request only wrapped with the request's id. */
    @Test
    fun deadDecisionAndReviveAnswersReachTheirCallbacks() {
        // This hero is never joined to the map; only its connection is used.
        val hero = Hero(7, state.connection, state)
        val got = LinkedBlockingQueue<BincoInterface>()
        // The finally block disposes the connection even when a read or an assertion fails.
        try {
            // Both calls come after create and before the server side accepts; the reads below
            // expect the requests in call order.
            state.connection.create()
            hero.deadWaitHelp { got.add(it) }
            // The dialog's medkit choice is kept to its two kinds.
            hero.revivePlayer(9, 5) { got.add(it) }
            // TestGdx.server accepts the client's connection, and use closes that socket at the
            // end of the block.
            TestGdx.server.accept().use { s ->
                val input = DataInputStream(s.getInputStream())
                val out = DataOutputStream(s.getOutputStream())
                // Each frame is a 4-byte length followed by that many bytes. Exactly two frames
                // are read, and both must be RequestWithIDBin: first the wait decision, then the
                // revive.
                val asked = List(2) { BincoDecoder.decode(ByteArray(input.readInt()).also(input::readFully)) as RequestWithIDBin }
                val wait = asked[0].request as DeadDecisionRequestBin
                val revive = asked[1].request as RevivePlayerRequestBin
                // deadWaitHelp sends action 2, the target goes out as 9 as passed, and the 5
                // passed as medkit choice goes out as 1.
                assertEquals(listOf(2, 9, 1), listOf(wait.action, revive.targetPlayerId, revive.medkitChoice))
                // Replies are written in request order, each one framed the same way as the reads
                // above.
                for ((r, answer) in asked.zip(listOf(DeadDecisionResponseBin.TOO_EARLY, RevivePlayerResponseBin.NO_MEDKITS))) {
                    val bytes = ResponseWithIDBin(r.id, answer).toMessage()
                    out.writeInt(bytes.size)
                    out.write(bytes)
                }
                out.flush()
                // Each poll waits up to 5 s. A callback that never fires yields null and fails the
                // comparison.
                assertEquals(listOf(DeadDecisionResponseBin.TOO_EARLY, RevivePlayerResponseBin.NO_MEDKITS),
                    List(2) { got.poll(5, TimeUnit.SECONDS) })
            }
        } finally {
            state.connection.dispose()
        }
    }
}
