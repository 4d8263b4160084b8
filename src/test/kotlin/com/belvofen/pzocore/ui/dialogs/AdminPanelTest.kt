/*
 * Checks that an inventory sync places an item in the hero's bag, and which names and host strings
 * open the admin panel through SuperAdminNames.
 */
package com.belvofen.pzocore.ui.dialogs

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.utils.SuperAdminNames
import com.belvofen.pzoprotocol.items.EmptyFieldBin
import com.belvofen.pzoprotocol.items.InventoryBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.SyncInventoryResponseBin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AdminPanelTest {
    private val state = TestGdx.gameState()

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    @Test
    fun anItemTheAdminGivesArrivesInTheBag() {
        ItemsRepo.init()
        // The inventory sync needs a hero on the state to land on.
        state.hero = Hero(7, state.connection, state)
        val e = EmptyFieldBin()
        // Every slot is empty; the bag list holds one item_vodka entry of count 3.
        push(SyncInventoryResponseBin(InventoryBin(e, e, e, e, e, e, e, e, e,
            listOf(ItemBin(1, "item_vodka", 3, 0, 0, 0, "", "")), emptyList(), e, 0, e)))
        assertEquals(listOf("item_vodka" to 3), state.hero!!.inventory.items.map { it.template.typeItem to it.count })
    }

    @Test
    fun onlyTheAdminNamesOrTheTestHostOpenThePanel() {
        // Spaces padding a name are accepted, and both Latin and Cyrillic names pass.
        assertTrue(listOf("Admin", " alder ", "Z_x_Foo", "Ольха", "Birch").all { SuperAdminNames.canOpenAdminPanel(it) })
        // An empty name and a near miss fail: "Admin1" is not "Admin".
        assertFalse(listOf("Bobby", "", "Admin1", "Kestrel").any { SuperAdminNames.canOpenAdminPanel(it) })
        // Birch opens the panel without being a super admin.
        assertFalse(SuperAdminNames.isSuperAdminName("Birch"))
        // With a host argument, a bare address padded with spaces opens the panel for a name that
        // fails alone; the same address with a port suffix does not.
        assertTrue(SuperAdminNames.canOpenAdminPanel("Bobby", " 203.0.113.73 "))
        assertFalse(SuperAdminNames.canOpenAdminPanel("Bobby", "203.0.113.73:4041"))
    }
}
