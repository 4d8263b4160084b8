package com.belvofen.pzocore.repos

import com.belvofen.pzocore.TestGdx
import com.belvofen.pzoresources.gear.ArmorExchangeCatalog
import com.belvofen.pzoresources.gear.GearExchangeCatalog
import com.belvofen.pzoresources.gear.WeaponExchangeCatalog
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.shop.BarmanShop
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The files under assets/ as the client's repos read them at start (GameState.onCreate). */
class ShippedDataTest {
    /**
     * Touching TestGdx runs its initialisation before the repos read any file.
     */
    init { TestGdx }

    @Test
    fun reposLoadTheShippedData() {
        ItemsRepo.init()
        // Codes the code names: the weapon exchange, Korobka's loot, a legacy pistol code.
        assertEquals("pistol", (ItemsRepo.getByCode("weapon_aps") as Template.Weapon).gunType)
        assertTrue(ItemsRepo.getByCode("unknown_art") is Template.Artifact)
        assertEquals("weapon_pistolet_1", ItemsRepo.getByCode("weapon_pistolet_2").typeItem)
        // Loads every item's image; a missing one fails here.
        ItemsRepo.allItemCodesSorted().forEach { ItemsRepo.getImage(it) }
        // Every item the exchanges show: the workbench's steps, the gunsmith's and the armourer's.
        val gear = GearExchangeCatalog.Category.entries.flatMap { c ->
            GearExchangeCatalog.nodes(c).flatMap { n -> GearExchangeCatalog.ingredientsForExchange(c, n.index, "map").map { it.typeItem } + n.resultType }
        }
        // Money is left out because it is no item code.
        val exchanged = gear.filter { it != GearExchangeCatalog.TYPE_MONEY } +
            WeaponExchangeCatalog.ENTRIES.flatMap { it.resources.keys } + WeaponExchangeCatalog.CRAFT_TYPE_ITEMS +
            ArmorExchangeCatalog.ENTRIES.flatMap { it.resources.keys } + ArmorExchangeCatalog.CRAFT_TYPE_ITEMS
        // Every exchanged code must resolve to an item.
        assertEquals(emptyList<String>(), exchanged.filter { ItemsRepo.getByCodeOrNull(it) == null })

        ResourcesRepo.init()
        assertEquals("Бармен", ResourcesRepo.npcData[BarmanShop.NPC_TYPE]!!.name)
        // NpcDialog opens every NPC at its "root" entry.
        assertEquals(emptyList<String>(), ResourcesRepo.npcData.filterValues { !it.dialogs.has("root") }.keys.toList())

        SkillsRepo.init()
        // Every skill has an icon, and every icon has a skill.
        assertEquals(SkillsRepo.skillsById.keys, SkillsRepo.icons.keys)
        SkillsRepo.Branch.values().forEach { assertTrue(SkillsRepo.allByBranch(it).isNotEmpty(), it.name) }
    }
}
