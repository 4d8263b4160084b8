/*
 * Sends the hero's four craft requests to a socket the test serves, answers each one by id, and
 * checks that the replies reach their callbacks in request order. The bag changes only through
 * SyncInventoryResponseBin messages pushed with TestGdx.push before and after the crafts, so an
 * artifact's depleted flag follows the durability each push carries. A second test loads
 * SkillsRepo and ItemsRepo and checks that they resolve the skill and the image the dialogs refer
 * to.
 */
package com.belvofen.pzocore.crafting

import com.belvofen.binco.BincoDecoder
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.repos.SkillsRepo
import com.belvofen.pzocore.utils.ArtifactUtils
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.ResponseWithIDBin
import com.belvofen.pzoprotocol.items.ArtifactChargeResponseBin
import com.belvofen.pzoprotocol.items.ArtifactSynthesisRequestBin
import com.belvofen.pzoprotocol.items.ArtifactSynthesisResponseBin
import com.belvofen.pzoprotocol.items.EmptyFieldBin
import com.belvofen.pzoprotocol.items.InventoryBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.JunkDismantleResponseBin
import com.belvofen.pzoprotocol.items.SyncInventoryResponseBin
import com.belvofen.pzoprotocol.items.VssBlueprintCraftResponseBin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class CraftingTest {
    private val server = TestGdx.server
    /**
     * The state has its own AppContext; Hero sends through its connection, which the first test
     * creates and disposes.
     */
    private val state = GameState(AppContext())

    /**
     * Every inventory field except the item list gets the same EmptyFieldBin, or 0, so the pushes
     * differ only in their items.
     */
    private fun bag(vararg items: ItemBin): SyncInventoryResponseBin {
        val e = EmptyFieldBin()
        return SyncInventoryResponseBin(InventoryBin(e, e, e, e, e, e, e, e, e, items.toList(), emptyList(), e, 0, e))
    }

    /**
     * The crafts change the bag only by the server's SyncInventory; the replies reach their callbacks.
     * An artifact's dur is the seconds of charge left: 0 has run out, a charge pushes the new time.
     */
    @Test
    fun craftRepliesFollowThePushedBagIntoTheirCallbacks() {
        // ItemsRepo is loaded before any items are pushed, because the checks below read each
        // item's template.
        ItemsRepo.init()
        val hero = Hero(7, state.connection, state)
        state.hero = hero
        val got = LinkedBlockingQueue<BincoInterface>()
        // The first item has dur 0, so isDepleted must hold for it before any craft.
        TestGdx.push(state, bag(ItemBin(30, "art_rubin_t2_1", 1, 0, 0, 0, "", ""), ItemBin(31, "art_mgla", 1, 0, -2, 0, "", "")))
        assertTrue(ArtifactUtils.isDepleted(hero.inventory.items.first()))
        try {
            state.connection.create()
            // The four requests are queued before the server accepts. Each callback only adds its
            // reply to the queue, so the order of the queue is the order in which the replies
            // reached the callbacks.
            hero.artifactSynthesis(listOf(11, 12, 0, 13, 14, 15)) { got.add(it) }
            hero.junkDismantle(21) { got.add(it) }
            hero.vssBlueprintCraft { got.add(it) }
            hero.artifactCharge(30, 31) { got.add(it) }
            server.accept().use { s ->
                val input = DataInputStream(s.getInputStream())
                val out = DataOutputStream(s.getOutputStream())
                // Frames that do not decode to a RequestWithIDBin are skipped, so other messages
                // the client sends do not shift which request each reply answers.
                fun next(): RequestWithIDBin {
                    var r: Any?
                    do r = BincoDecoder.decode(ByteArray(input.readInt()).also(input::readFully)) while (r !is RequestWithIDBin)
                    return r
                }
                // Uses the same framing the client reads, an int length and then the bytes.
                // Nothing reaches the client until out.flush.
                fun send(msg: BincoInterface) = msg.toMessage().let { out.writeInt(it.size); out.write(it) }
                val synth = next()
                // Zero ids are dropped and the five left sent in order.
                val r = synth.request as ArtifactSynthesisRequestBin
                assertEquals(listOf(11, 12, 13, 14, 15), listOf(r.itemId1, r.itemId2, r.itemId3, r.itemId4, r.itemId5))
                send(ResponseWithIDBin(synth.id, ArtifactSynthesisResponseBin.SUCCESS))
                // Each reply takes the id of the next request read, so dismantle, blueprint and
                // charge are answered in the order they were sent.
                send(ResponseWithIDBin(next().id, JunkDismantleResponseBin.NOT_AT_STANOK))
                send(ResponseWithIDBin(next().id, VssBlueprintCraftResponseBin.FAIL))
                send(ResponseWithIDBin(next().id, ArtifactChargeResponseBin.SUCCESS))
                out.flush()
                // Each poll waits up to five seconds. The expected list is in send order, and none
                // of these replies changes the bag.
                assertEquals(listOf(ArtifactSynthesisResponseBin.SUCCESS, JunkDismantleResponseBin.NOT_AT_STANOK, VssBlueprintCraftResponseBin.FAIL,
                    ArtifactChargeResponseBin.SUCCESS), List(4) { got.poll(5, TimeUnit.SECONDS) })
            }
        } finally {
            state.connection.dispose()
        }
        // The pushed bag, as the connection routes it.
        TestGdx.push(state, bag(ItemBin(30, "art_rubin_t2_1", 1, 0, 14400, 0, "", "")))
        // After this push the bag holds only the one item it lists, so a sync replaces the items
        // instead of adding to them.
        assertEquals(listOf("art_rubin_t2_1"), hero.inventory.items.filterNotNull().map { it.template.typeItem })
        // With dur 14400 the same artifact no longer counts as depleted.
        assertFalse(ArtifactUtils.isDepleted(hero.inventory.items.first()))
    }

    /** The charge choice opens for skill 30 (Hud), which must be "Есть заряд"; the coin row loads art_coin_t5's image. */
    @Test
    fun theDialogsFindTheSkillAndTheItemTheyName() {
        SkillsRepo.init()
        // skillsById can be read only after SkillsRepo.init; the check is the Russian name of id
        // 30.
        assertEquals("Есть заряд", SkillsRepo.skillsById[30]?.nameLoc?.ru)
        ItemsRepo.init()
        // There is no assertion here: the test passes as long as loading this image does not
        // throw.
        ItemsRepo.getImage("art_coin_t5")
    }
}
