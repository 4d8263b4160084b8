/*
 * Defines the weapon upgrade chains available at a workbench and checks whether a hero can perform
 * a given step. Each step consumes the weapon being upgraded, one BLUEPRINT_TYPE item, a stack of
 * branch-specific details, OIL_COUNT oil and SPRING_COUNT springs, and produces the target weapon.
 * Two structures are built once when the object initialises: optionsByPreTypeItem for recipe
 * lookup and sections for grouped display. To decide whether a step is possible, canModify calls
 * findPreWeaponId first, then hasResources, then hasBackpackSpace, which needs the id that
 * findPreWeaponId returned. Inventory counts come from the hero's items, equip and gun.
 */
package com.belvofen.pzocore.ui.dialogs.workbench

import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.inventorySlotCells
import com.belvofen.pzoresources.world.StarterVillageCraftCatalog
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Recipes for weapon modification at a workbench.
 */
object WeaponModifyCatalog {
    /**
     * Item type codes and amounts consumed by every recipe in addition to its own details;
     * hasResources and cellsFreedByConsuming both read them.
     */
    const val BLUEPRINT_TYPE = "item_chertezh"
    const val OIL_TYPE = "item_maslenka"
    const val SPRING_TYPE = "item_pruzhina"
    const val OIL_COUNT = 5
    const val SPRING_COUNT = 10
    const val MODIFY_DURATION_SEC = 15f
    /** Distance from the workbench at which modification is cancelled. */
    const val WORKBENCH_CANCEL_DISTANCE = 8f

    /**
     * One upgrade step: consume one preTypeItem weapon plus detailsCount items of detailsTypeItem,
     * and produce targetTypeItem. A pre type can have several targets, and several pre types can
     * share one target.
     */
    data class RecipeOption(
        val preTypeItem: String,
        val targetTypeItem: String,
        val detailsTypeItem: String,
        val detailsCount: Int,
    )

    /**
     * One displayed chain: steps lists item type codes from the base weapon to the final weapon.
     * subtitle is null for the base variant of a section.
     */
    data class ChainRow(
        val subtitle: String?,
        val steps: List<String>,
    )

    /**
     * A titled group of chains. Only buildSections creates these.
     */
    data class Section(val title: String, val chains: List<ChainRow>)

    /**
     * Detail counts for the four pistol steps, shared by both pistol branches.
     */
    private const val PISTOL_D_TO_M1 = 10
    private const val PISTOL_D_M1_TO_M2 = 75
    private const val PISTOL_D_M2_TO_M3 = 139
    private const val PISTOL_D_M3_TO_PP = 214

    /**
     * Growth factor that nextDetails applies to the detail count of the previous automatic-weapon
     * step.
     */
    private const val DETAILS_COUNT_MULT = 3.5f

    /**
     * Detail count for the first step of every automatic branch.
     */
    private const val AUTO_DETAILS_FIRST = 15
    /**
     * Multiplies the count and rounds to the nearest integer, with halves rounded up: 15 × 3.5 =
     * 52.5 gives 53, and 53 × 3.5 = 185.5 gives 186.
     */
    private fun nextDetails(prev: Int): Int = (prev * DETAILS_COUNT_MULT).roundToInt()

    /** Детали для финального шага ветки. */
    private const val CAPSTONE_DETAILS = 579

    /**
     * Built eagerly during object initialisation. It is keyed by the type of the weapon being
     * upgraded, and recipeForTarget and recipeForStep search it.
     */
    val optionsByPreTypeItem: Map<String, List<RecipeOption>> = buildOptionsByPreTypeItem()

    /**
     * Used only for display. For each chain, every consecutive pair of steps matches an add call
     * in buildOptionsByPreTypeItem, so recipeForStep finds an exact match for it. Both structures
     * must be edited together.
     */
    val sections: List<Section> = buildSections()

    /**
     * Registers every upgrade step. Within one branch the detail type stays the same. Automatic
     * branches scale their detail counts with nextDetails, and each ends with a step costing
     * CAPSTONE_DETAILS.
     */
    private fun buildOptionsByPreTypeItem(): Map<String, List<RecipeOption>> {
        val map = HashMap<String, MutableList<RecipeOption>>()

        // getOrPut creates the list the first time a pre type is seen, so each pre type keeps its
        // targets in call order. Nothing checks for duplicate entries, so calling add twice with
        // the same pair would store two options.
        fun add(pre: String, target: String, details: String, count: Int) {
            map.getOrPut(pre) { mutableListOf() }.add(
                RecipeOption(
                    preTypeItem = pre,
                    targetTypeItem = target,
                    detailsTypeItem = details,
                    detailsCount = count,
                ),
            )
        }

        // Pistols
        add("weapon_pistolet_1", "weapon_pistolet_1_mod", "item_detail_p1", PISTOL_D_TO_M1)
        // Each pistol step uses a fixed constant rather than nextDetails, so these counts do not
        // follow the 3.5 growth factor.
        add("weapon_pistolet_1_mod", "weapon_pistolet_1_mod_2", "item_detail_p1", PISTOL_D_M1_TO_M2)
        add("weapon_pistolet_1_mod_2", "weapon_pistolet_1_mod_3", "item_detail_p1", PISTOL_D_M2_TO_M3)
        add("weapon_pistolet_1_mod_3", "weapon_vityaz", "item_detail_p1", PISTOL_D_M3_TO_PP)

        add("weapon_pistolet_4", "weapon_pistolet_4_mod", "item_detail_p4", PISTOL_D_TO_M1)
        add("weapon_pistolet_4_mod", "weapon_pistolet_4_mod_2", "item_detail_p4", PISTOL_D_M1_TO_M2)
        add("weapon_pistolet_4_mod_2", "weapon_pistolet_4_mod_3", "item_detail_p4", PISTOL_D_M2_TO_M3)
        add("weapon_pistolet_4_mod_3", "weapon_sr3m", "item_detail_p4", PISTOL_D_M3_TO_PP)

        // АК (rpd — финальный шаг)
        val a1b = nextDetails(AUTO_DETAILS_FIRST)
        // With AUTO_DETAILS_FIRST = 15, this gives a1b = 53 and a1c = 186. Every automatic branch
        // recomputes the same pair, so all of them cost 15, 53, 186, then 579 details.
        val a1c = nextDetails(a1b)
        add("weapon_avtomat_1", "weapon_avtomat_1_mod", "item_detail_a1", AUTO_DETAILS_FIRST)
        add("weapon_avtomat_1_mod", "weapon_avtomat_1_mod_2", "item_detail_a1", a1b)
        add("weapon_avtomat_1_mod_2", "weapon_avtomat_1_mod_3", "item_detail_a1", a1c)
        add("weapon_avtomat_1_mod_3", "weapon_rpd", "item_detail_a1", CAPSTONE_DETAILS)

        // M4A1
        val a2b = nextDetails(AUTO_DETAILS_FIRST)
        // The base, forest and city variants share one detail type and the same counts. Only the
        // weapon codes differ.
        val a2c = nextDetails(a2b)
        add("weapon_avtomat_2", "weapon_avtomat_2_mod", "item_detail_a2", AUTO_DETAILS_FIRST)
        add("weapon_avtomat_2_mod", "weapon_avtomat_2_mod_2", "item_detail_a2", a2b)
        add("weapon_avtomat_2_mod_2", "weapon_avtomat_2_mod_3", "item_detail_a2", a2c)

        add("weapon_avtomat_2_forest", "weapon_avtomat_2_forest_mod", "item_detail_a2", AUTO_DETAILS_FIRST)
        add("weapon_avtomat_2_forest_mod", "weapon_avtomat_2_forest_mod_2", "item_detail_a2", a2b)
        add("weapon_avtomat_2_forest_mod_2", "weapon_avtomat_2_forest_mod_3", "item_detail_a2", a2c)

        add("weapon_avtomat_2_city", "weapon_avtomat_2_city_mod", "item_detail_a2", AUTO_DETAILS_FIRST)
        add("weapon_avtomat_2_city_mod", "weapon_avtomat_2_city_mod_2", "item_detail_a2", a2b)
        add("weapon_avtomat_2_city_mod_2", "weapon_avtomat_2_city_mod_3", "item_detail_a2", a2c)

        // Three pre types lead to the same final weapon with identical details and count, so a
        // lookup by target alone gets the same cost whichever entry it finds.
        add("weapon_avtomat_2_mod_3", "weapon_m110", "item_detail_a2", CAPSTONE_DETAILS)
        add("weapon_avtomat_2_forest_mod_3", "weapon_m110", "item_detail_a2", CAPSTONE_DETAILS)
        add("weapon_avtomat_2_city_mod_3", "weapon_m110", "item_detail_a2", CAPSTONE_DETAILS)

        // FN-2000
        val a3b = nextDetails(AUTO_DETAILS_FIRST)
        // Same computation as the other branches: 53 and then 186.
        val a3c = nextDetails(a3b)
        add("weapon_avtomat_3", "weapon_avtomat_3_mod", "item_detail_a3", AUTO_DETAILS_FIRST)
        add("weapon_avtomat_3_mod", "weapon_avtomat_3_mod_2", "item_detail_a3", a3b)
        add("weapon_avtomat_3_mod_2", "weapon_avtomat_3_mod_3", "item_detail_a3", a3c)

        add("weapon_avtomat_3_forest", "weapon_avtomat_3_forest_mod", "item_detail_a3", AUTO_DETAILS_FIRST)
        add("weapon_avtomat_3_forest_mod", "weapon_avtomat_3_forest_mod_2", "item_detail_a3", a3b)
        add("weapon_avtomat_3_forest_mod_2", "weapon_avtomat_3_forest_mod_3", "item_detail_a3", a3c)

        add("weapon_avtomat_3_city", "weapon_avtomat_3_city_mod", "item_detail_a3", AUTO_DETAILS_FIRST)
        add("weapon_avtomat_3_city_mod", "weapon_avtomat_3_city_mod_2", "item_detail_a3", a3b)
        add("weapon_avtomat_3_city_mod_2", "weapon_avtomat_3_city_mod_3", "item_detail_a3", a3c)

        // As with weapon_m110, all three variants converge on one final weapon.
        add("weapon_avtomat_3_mod_3", "weapon_scar", "item_detail_a3", CAPSTONE_DETAILS)
        add("weapon_avtomat_3_forest_mod_3", "weapon_scar", "item_detail_a3", CAPSTONE_DETAILS)
        add("weapon_avtomat_3_city_mod_3", "weapon_scar", "item_detail_a3", CAPSTONE_DETAILS)

        // AK-107 (hexagon — финальный шаг)
        val a107b = nextDetails(AUTO_DETAILS_FIRST)
        // Same computation as the other branches: 53 and then 186. Unlike the other automatic
        // branches, these intermediate steps use _mod_1 codes.
        val a107c = nextDetails(a107b)
        add("weapon_ak107", "weapon_ak107_mod_1", "item_detail_107", AUTO_DETAILS_FIRST)
        add("weapon_ak107_mod_1", "weapon_ak107_mod_2", "item_detail_107", a107b)
        add("weapon_ak107_mod_2", "weapon_ak107_mod_3", "item_detail_107", a107c)
        // Each of the three AK-107 variants ends at weapon_ak107_hexagon.
        add("weapon_ak107_mod_3", "weapon_ak107_hexagon", "item_detail_107", CAPSTONE_DETAILS)

        add("weapon_ak107_forest", "weapon_ak107_forest_mod_1", "item_detail_107", AUTO_DETAILS_FIRST)
        add("weapon_ak107_forest_mod_1", "weapon_ak107_forest_mod_2", "item_detail_107", a107b)
        add("weapon_ak107_forest_mod_2", "weapon_ak107_forest_mod_3", "item_detail_107", a107c)
        add("weapon_ak107_forest_mod_3", "weapon_ak107_hexagon", "item_detail_107", CAPSTONE_DETAILS)

        add("weapon_ak107_city", "weapon_ak107_city_mod_1", "item_detail_107", AUTO_DETAILS_FIRST)
        add("weapon_ak107_city_mod_1", "weapon_ak107_city_mod_2", "item_detail_107", a107b)
        add("weapon_ak107_city_mod_2", "weapon_ak107_city_mod_3", "item_detail_107", a107c)
        add("weapon_ak107_city_mod_3", "weapon_ak107_hexagon", "item_detail_107", CAPSTONE_DETAILS)

        // The mutable lists are returned behind the read-only Map and List types, and nothing in
        // this object modifies them afterwards.
        return map
    }

    /**
     * Section and chain order here is the order in which the lists are built and returned. The
     * Cyrillic titles and subtitles are display text.
     */
    private fun buildSections(): List<Section> = listOf(
        Section(
            title = "Пистолеты",
            chains = listOf(
                ChainRow(
                    subtitle = "ПМ → Витязь",
                    steps = listOf(
                        "weapon_pistolet_1",
                        "weapon_pistolet_1_mod",
                        "weapon_pistolet_1_mod_2",
                        "weapon_pistolet_1_mod_3",
                        "weapon_vityaz",
                    ),
                ),
                ChainRow(
                    subtitle = "ТТ → СР3М",
                    steps = listOf(
                        "weapon_pistolet_4",
                        "weapon_pistolet_4_mod",
                        "weapon_pistolet_4_mod_2",
                        "weapon_pistolet_4_mod_3",
                        "weapon_sr3m",
                    ),
                ),
            ),
        ),
        Section(
            title = "Автомат (АК)",
            chains = listOf(
                ChainRow(
                    subtitle = null,
                    steps = listOf(
                        "weapon_avtomat_1",
                        "weapon_avtomat_1_mod",
                        "weapon_avtomat_1_mod_2",
                        "weapon_avtomat_1_mod_3",
                        "weapon_rpd",
                    ),
                ),
            ),
        ),
        Section(
            title = "Автомат (М4А1)",
            chains = listOf(
                ChainRow(
                    subtitle = null,
                    steps = listOf(
                        "weapon_avtomat_2",
                        "weapon_avtomat_2_mod",
                        "weapon_avtomat_2_mod_2",
                        "weapon_avtomat_2_mod_3",
                        "weapon_m110",
                    ),
                ),
                ChainRow(
                    subtitle = "Лес",
                    steps = listOf(
                        "weapon_avtomat_2_forest",
                        "weapon_avtomat_2_forest_mod",
                        "weapon_avtomat_2_forest_mod_2",
                        "weapon_avtomat_2_forest_mod_3",
                        "weapon_m110",
                    ),
                ),
                ChainRow(
                    subtitle = "Город",
                    steps = listOf(
                        "weapon_avtomat_2_city",
                        "weapon_avtomat_2_city_mod",
                        "weapon_avtomat_2_city_mod_2",
                        "weapon_avtomat_2_city_mod_3",
                        "weapon_m110",
                    ),
                ),
            ),
        ),
        Section(
            title = "Автомат (FN-2000)",
            chains = listOf(
                ChainRow(
                    subtitle = null,
                    steps = listOf(
                        "weapon_avtomat_3",
                        "weapon_avtomat_3_mod",
                        "weapon_avtomat_3_mod_2",
                        "weapon_avtomat_3_mod_3",
                        "weapon_scar",
                    ),
                ),
                ChainRow(
                    subtitle = "Лес",
                    steps = listOf(
                        "weapon_avtomat_3_forest",
                        "weapon_avtomat_3_forest_mod",
                        "weapon_avtomat_3_forest_mod_2",
                        "weapon_avtomat_3_forest_mod_3",
                        "weapon_scar",
                    ),
                ),
                ChainRow(
                    subtitle = "Город",
                    steps = listOf(
                        "weapon_avtomat_3_city",
                        "weapon_avtomat_3_city_mod",
                        "weapon_avtomat_3_city_mod_2",
                        "weapon_avtomat_3_city_mod_3",
                        "weapon_scar",
                    ),
                ),
            ),
        ),
        Section(
            title = "АК-107",
            chains = listOf(
                ChainRow(
                    subtitle = null,
                    steps = listOf(
                        "weapon_ak107",
                        "weapon_ak107_mod_1",
                        "weapon_ak107_mod_2",
                        "weapon_ak107_mod_3",
                        "weapon_ak107_hexagon",
                    ),
                ),
                ChainRow(
                    subtitle = "Лес",
                    steps = listOf(
                        "weapon_ak107_forest",
                        "weapon_ak107_forest_mod_1",
                        "weapon_ak107_forest_mod_2",
                        "weapon_ak107_forest_mod_3",
                        "weapon_ak107_hexagon",
                    ),
                ),
                ChainRow(
                    subtitle = "Город",
                    steps = listOf(
                        "weapon_ak107_city",
                        "weapon_ak107_city_mod_1",
                        "weapon_ak107_city_mod_2",
                        "weapon_ak107_city_mod_3",
                        "weapon_ak107_hexagon",
                    ),
                ),
            ),
        ),
    )

    /**
     * Scans every recipe and returns the first whose target matches. The scan follows HashMap
     * iteration order, not the order of the add calls. For targets reached from several pre types,
     * the returned option's preTypeItem can therefore be any of them, although the details and
     * count are the same. It returns null if no recipe produces the target.
     */
    fun recipeForTarget(targetTypeItem: String): RecipeOption? =
        optionsByPreTypeItem.values.flatten().firstOrNull { it.targetTypeItem == targetTypeItem }

    /**
     * Prefers the exact pre→target recipe. If none exists, it falls back to any recipe with the
     * same target, so the result's preTypeItem may differ from the argument. It returns null only
     * when nothing produces the target.
     */
    fun recipeForStep(preTypeItem: String, targetTypeItem: String): RecipeOption? =
        optionsByPreTypeItem[preTypeItem]?.firstOrNull { it.targetTypeItem == targetTypeItem }
            ?: recipeForTarget(targetTypeItem)

    /**
     * Adds up stack counts for a type across backpack items, equipped items and the gun. It
     * returns 0 for a null hero or inventory, or when no stack matches. Example: stacks of 4 and 7
     * springs in items give 11.
     */
    fun totalCountForType(hero: Hero?, typeItem: String): Int {
        if (hero == null) return 0
        val inv = hero.inventory ?: return 0
        var sum = 0
        for (impl in inv.items) {
            if (impl.template.typeItem == typeItem) sum += impl.count
        }
        for (impl in inv.equip) {
            if (impl.template.typeItem == typeItem) sum += impl.count
        }
        inv.gun?.let { g: Impl.Weapon ->
            if (g.template.typeItem == typeItem) sum += g.count
        }
        return sum
    }

    /**
     * Search order is gun, then backpack items, then equip, and it returns the first matching id.
     * A hero holding the weapon in hand therefore upgrades that one ahead of a backpack copy. It
     * returns null for a null hero or inventory, or when no weapon matches.
     */
    fun findPreWeaponId(hero: Hero?, preTypeItem: String): Int? {
        val inv = hero?.inventory ?: return null
        inv.gun?.let { if (it.template.typeItem == preTypeItem) return it.id }
        inv.items.firstOrNull { it.template.typeItem == preTypeItem }?.let { return it.id }
        inv.equip.firstOrNull { it.template.typeItem == preTypeItem }?.let { return it.id }
        return null
    }

    /**
     * True exactly when findPreWeaponId finds a matching weapon.
     */
    fun hasPreWeapon(hero: Hero?, preTypeItem: String): Boolean =
        findPreWeaponId(hero, preTypeItem) != null

    /** Стартовая деревня: разрешены только моды из StarterVillageCraftCatalog. Иначе разрешено любое моддирование. */
    fun isAllowedAtWorkbench(mapId: String, targetTypeItem: String): Boolean {
        // Only the map with this id is restricted, and every other map id allows all
        // modifications.
        if (mapId != "map-battle-3") return true
        return StarterVillageCraftCatalog.isStarterWorkbenchModAllowed(targetTypeItem)
    }

    /**
     * Needs at least 1 blueprint, detailsCount details, 5 oil and 10 springs, each counted across
     * items, equip and gun by totalCountForType. Example: an AK-107 capstone needs 579
     * item_detail_107.
     */
    fun hasResources(hero: Hero?, opt: RecipeOption): Boolean {
        if (hero == null) return false
        return totalCountForType(hero, BLUEPRINT_TYPE) >= 1 &&
            totalCountForType(hero, opt.detailsTypeItem) >= opt.detailsCount &&
            totalCountForType(hero, OIL_TYPE) >= OIL_COUNT &&
            totalCountForType(hero, SPRING_TYPE) >= SPRING_COUNT
    }

    /**
     * Projects backpack usage after the step: subtract the cells of the pre weapon and of the
     * fully consumed stacks, add the cells of the new weapon, and compare the result with
     * itemSlots. Example: with 20 cells used, a 2-cell pre weapon, 1 freed cell and a 3-cell
     * result, the projection is 20, which must not exceed itemSlots.
     */
    fun hasBackpackSpace(hero: Hero?, preId: Int, opt: RecipeOption): Boolean {
        if (hero == null) return false
        val inv = hero.inventory ?: return false
        // The pre weapon frees cells only when it sits in backpack items. A weapon found in the
        // gun slot or equip counts 0 here.
        val preCells = inv.items.firstOrNull { it.id == preId }?.template?.let { it.inventorySlotCells() } ?: 0
        val freed = cellsFreedByConsuming(inv, opt)
        // The cell count of the produced weapon comes from its template, which ItemsRepo looks up
        // by the target code.
        val newCells = ItemsRepo.getByCode(opt.targetTypeItem).inventorySlotCells()
        return inv.backpackCellsUsed() - preCells - freed + newCells <= inv.itemSlots
    }

    /**
     * Simulates taking the required amounts from backpack stacks in list order. Equip and the gun
     * are not considered, so resources held there free no cells. Only stacks that would be emptied
     * count toward the freed cells.
     */
    private fun cellsFreedByConsuming(inv: Hero.Inventory, opt: RecipeOption): Int {
        val remaining = hashMapOf<String, Int>()
        // The read-and-add form lets the amounts accumulate if two resource codes coincide. With
        // the codes defined here, the four keys are distinct.
        remaining[BLUEPRINT_TYPE] = (remaining[BLUEPRINT_TYPE] ?: 0) + 1
        remaining[opt.detailsTypeItem] = (remaining[opt.detailsTypeItem] ?: 0) + opt.detailsCount
        remaining[OIL_TYPE] = (remaining[OIL_TYPE] ?: 0) + OIL_COUNT
        remaining[SPRING_TYPE] = (remaining[SPRING_TYPE] ?: 0) + SPRING_COUNT
        var freed = 0
        for (idx in 0 until inv.items.size) {
            val impl = inv.items[idx]
            val typ = impl.template.typeItem
            // Types that are not resources are skipped, and so are resources whose requirement is
            // already met.
            val need = remaining[typ] ?: continue
            if (need <= 0) continue
            val take = min(impl.count, need)
            remaining[typ] = need - take
            // A partially used stack keeps its cells. Example: needing 10 springs from stacks of 6
            // then 8 takes all 6, which frees that stack's cells, then takes 4 of the 8, which
            // frees nothing.
            if (take >= impl.count) freed += impl.template.inventorySlotCells()
        }
        return freed
    }

    /**
     * Returns false as soon as no matching pre weapon exists, because hasBackpackSpace needs its
     * id. The resource check runs before the space check.
     */
    fun canModify(hero: Hero?, opt: RecipeOption): Boolean {
        val preId = findPreWeaponId(hero, opt.preTypeItem) ?: return false
        return hasResources(hero, opt) && hasBackpackSpace(hero, preId, opt)
    }
}
