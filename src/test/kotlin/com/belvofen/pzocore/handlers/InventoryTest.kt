/*
 * Checks how inventory syncs pushed into a fresh game state reach the hero, and how
 * ArtifactContainerCatalog judges an artifact container. The first test sends three syncs in a
 * row. It checks that each sync replaces the hero's items and that only new or grown stacks reach
 * onNewItemsListener. The other two tests set a container's solution fields directly. They pass
 * explicit millisecond timestamps, so no test has to wait on the real clock.
 */
package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzoprotocol.items.EmptyFieldBin
import com.belvofen.pzoprotocol.items.InventoryBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.SyncInventoryResponseBin
import com.belvofen.pzoresources.items.ArtifactContainerCatalog
import com.belvofen.pzoresources.items.Impl
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class InventoryTest {
    private val state = TestGdx.gameState()

    init {
        // Item templates are looked up by type code, as in createItem and the hero's parsed items,
        // so ItemsRepo must be loaded before any test body runs.
        ItemsRepo.init()
    }

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    /**
     * Only the count, durability and loaded-artifact fields vary; every other ItemBin field stays
     * zero or empty.
     */
    private fun item(id: Int, type: String, count: Int = 1, dur: Int = 0, loaded: String = "") =
        ItemBin(id, type, count, 0, dur, 0, loaded, "")

    /**
     * The bag holds a bandage stack of the given size under id 1 and a container under id 2 (dur
     * 2, loaded with art_blood). Item 3 goes in the slot that the first test expects to become the
     * active gun.
     */
    private fun inventory(bandages: Int): InventoryBin {
        val e = EmptyFieldBin()
        return InventoryBin(e, e, e, e, e, e, e, e, e,
            listOf(item(1, "item_bint", bandages), item(2, "item_container_ksza1m", dur = 2, loaded = "art_blood")),
            emptyList(), item(3, "weapon_aps"), 1, e)
    }

    @Test
    fun syncedInventoryReplacesTheHerosAndReportsOnlyGrownStacks() {
        val hero = Hero(7, state.connection, state).also { state.hero = it }
        val reported = mutableListOf<Int>()
        // Collects the ids of every item the hero reports as new, in the order reported.
        hero.onNewItemsListener = { news -> reported += news.map { it.id } }
        push(SyncInventoryResponseBin(inventory(3)))
        assertEquals("weapon_aps", hero.inventory.activeGun?.template?.typeItem)
        val box = hero.inventory.items[1] as Impl.Container
        // The container's durability shows up as usesLeft, and its loaded string as
        // storedArtifactType.
        assertEquals(listOf(2, "art_blood"), listOf(box.usesLeft, box.storedArtifactType))
        assertEquals(listOf(1, 2), reported)
        reported.clear()
        // Shrinking the stack from 3 to 2 updates the count but must report nothing.
        push(SyncInventoryResponseBin(inventory(2)))
        assertEquals(listOf(2, emptyList<Int>()), listOf(hero.inventory.items[0].count, reported))
        // Growing the stack from 2 to 5 reports only id 1, because the container did not change.
        push(SyncInventoryResponseBin(inventory(5)))
        assertEquals(listOf(1), reported)
    }

    @Test
    fun managedContainerTakesArtifactsOnlyUnderItsSolution() {
        // One timestamp is used for every check, so the 60 s window cannot drift while the test
        // runs.
        val now = System.currentTimeMillis()
        val box = ItemsRepo.getByCode(ArtifactContainerCatalog.SLOT3).createItem(1) as Impl.Container
        assertFalse(ArtifactContainerCatalog.acceptsArtifact(box, now))
        box.solutionKind = "s"
        box.solutionEndMs = now + 60_000L
        assertTrue(ArtifactContainerCatalog.acceptsArtifact(box, now))
        // The active solution is "s", so pouring kind "u" is refused.
        assertFalse(ArtifactContainerCatalog.canAcceptPour(box, "u", now))
        box.storedArtifactType = "art_blood"
        box.extraStored = ArtifactContainerCatalog.formatExtra(listOf("art_heart" to 5L, "art_veter" to 7L))
        // One artifact is stored, plus the two entries in extraStored, so occupied is 3.
        assertEquals(3, ArtifactContainerCatalog.occupied(box))
        // Even with a live solution, a container on the belt refuses artifacts.
        box.onBelt = true
        assertFalse(ArtifactContainerCatalog.acceptsArtifact(box, now))
    }

    @Test
    fun anEmptyContainersPausedSolutionIsSavedAsItWasHeld() {
        val now = System.currentTimeMillis()
        val box = ItemsRepo.getByCode(ArtifactContainerCatalog.SLOT1).createItem(1) as Impl.Container
        box.solutionKind = "s"
        box.solutionEndMs = now + 60_000L
        assertEquals(60_000L, ArtifactContainerCatalog.solutionTimeLeftMs(box, now))
        val json = JSONObject()
        // The remainder is written 30 s in, but the check below passes only if the saved remainder
        // is the full 60_000 rather than 30_000. Restoring at +90 s then re-bases it, so 60_000 is
        // left at that moment.
        ArtifactContainerCatalog.writePausedRemain(json, box, now + 30_000L)
        ArtifactContainerCatalog.restorePausedRemain(box, json, now + 90_000L)
        assertEquals(60_000L, ArtifactContainerCatalog.solutionTimeLeftMs(box, now + 90_000L))
    }
}
