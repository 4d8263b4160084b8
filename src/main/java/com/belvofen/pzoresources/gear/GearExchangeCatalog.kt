/*
 * Defines a fixed catalog of gear exchange recipes for helmets, boots and three armor branches,
 * and answers which exchanges are open and what each one consumes. Each category's results are
 * turned into a list of Node objects, each with a cost computed from the shared tier tables, when
 * the object is first initialized. Callers pass sets of completed indices to canExchange to gate
 * progress. They call ingredientsForExchange to get the trade-in item, materials, money, plates
 * and map resource for one step. Light and heavy armor are opened by completing a specific medium
 * armor step.
 */
package com.belvofen.pzoresources.gear

/** Обмен снаряжения — экипировка по рецептам сборки. */
object GearExchangeCatalog {

    /**
     * Pseudo item type that tierIngredients uses for the money part of a cost, so money travels in
     * the same Ingredient list as real items.
     */
    const val TYPE_MONEY = "@money@"

    /**
     * The id is the string matched by categoryFromId.
     */
    enum class Category(val id: String) {
        HELMETS("helmets"),
        BOOTS("boots"),
        ARMOR_MEDIUM("armor_medium"),
        ARMOR_LIGHT("armor_light"),
        ARMOR_HEAVY("armor_heavy"),
    }

    enum class ArmorRow { LIGHT, MEDIUM, HEAVY }

    /**
     * Flattened view of one armor node for laying out the armor tree, built by allArmorSlots.
     */
    data class ArmorTreeSlot(
        val category: Category,
        val index: Int,
        val col: Int,
        val row: ArmorRow,
        val resultType: String,
    )

    /**
     * Zero fields are dropped by tierIngredients, so an unused resource never appears as a
     * zero-count ingredient.
     */
    data class TierCost(
        val thread: Int,
        val textile: Int,
        val rubber: Int = 0,
        val metal: Int = 0,
        val money: Int = 0,
    )

    data class Ingredient(
        val typeItem: String,
        val count: Int,
    )

    /**
     * buildNodes always sets col and row, so the defaults only apply to Nodes built elsewhere.
     */
    data class Node(
        val index: Int,
        val resultType: String,
        val cost: TierCost,
        val col: Int = index,
        val row: ArmorRow = ArmorRow.MEDIUM,
    ) {
        /**
         * Looks up the previous node in the list for the category passed in, so the caller must
         * pass this node's own category; index 0 has no predecessor and yields null.
         */
        fun previousResultType(category: Category): String? =
            if (index <= 0) null else nodes(category)[index - 1].resultType
    }

    private val EXCHANGE_MONEY_BY_INDEX = listOf(
        10_000,
        25_000,
        50_000,
        170_000,
        260_000,
        550_000,
    )

    /**
     * Indices past the table are clamped to the last entry, so index 6 pays 550_000 like index 5.
     */
    private fun moneyForIndex(index: Int): Int {
        if (EXCHANGE_MONEY_BY_INDEX.isEmpty()) return 0
        return EXCHANGE_MONEY_BY_INDEX[index.coerceIn(0, EXCHANGE_MONEY_BY_INDEX.lastIndex)]
    }

    private val BASE_TIER_COSTS = listOf(
        TierCost(thread = 101, textile = 101),
        TierCost(thread = 176, textile = 176),
        TierCost(thread = 244, textile = 244, rubber = 38),
        TierCost(thread = 304, textile = 304, rubber = 75),
        TierCost(thread = 364, textile = 364, rubber = 75, metal = 38),
        TierCost(thread = 431, textile = 431, rubber = 113, metal = 75),
    )

    /**
     * Boots pay 85% of the normal price, rounded: index 3 gives 170_000 × 0.85 = 144_500.
     */
    private fun bootsMoneyForIndex(index: Int): Int =
        kotlin.math.round(moneyForIndex(index) * 0.85).toInt()

    /**
     * Integer division truncates, so 101 becomes 5656 / 100 = 56.
     */
    private fun threadCost(base: Int): Int = base * 56 / 100

    /**
     * Material tier comes from materialTierForIndex, but money uses the raw index. Index 4 gives
     * tier 2 (244, 244, rubber 38), thread 244 × 56 / 100 = 136, money 260_000.
     */
    private fun armorTierCost(index: Int): TierCost {
        val tier = materialTierForIndex(index)
        val base = BASE_TIER_COSTS[tier]
        return TierCost(
            thread = threadCost(base.thread),
            textile = base.textile,
            rubber = base.rubber,
            metal = base.metal,
            money = moneyForIndex(index),
        )
    }

    /** Титан: стоимость armor_jacket_4 × 5 + 1 млн. */
    private const val TITAN_EXCHANGE_MATERIAL_MULT = 5
    /**
     * Public so callers can show the titan price; titanExchangeCost also writes it into the titan
     * node.
     */
    const val TITAN_EXCHANGE_MONEY = 1_000_000

    private const val BRANCH_ROW_COL_STEP = 2
    private const val BRANCH_ARMOR_FIRST_COL = 2
    /**
     * Completing this medium index unlocks the light and heavy branches. The armor at this index
     * is also the trade-in item for their first step.
     */
    const val ARMOR_FORK_MEDIUM_INDEX = 2

    /** С этого индекса MEDIUM-ветка требует пластины. */
    const val ARMOR_PLATE_MEDIUM_START_INDEX = 2

    /**
     * Plates grow by this amount per step: 5 × (slot + 1).
     */
    private const val ARMOR_PLATE_STEP = 5
    const val PLATE_MEDIUM = "item_arm_plate_medium"
    const val PLATE_LIGHT = "item_arm_plate_light"
    const val PLATE_HEAVY = "item_arm_plate_heavy"

    const val TITAN_ARMOR = "armor_jacket_p"
    /**
     * Fixed plate count for the titan step, replacing the step formula in armorPlateCount.
     */
    const val TITAN_EXCHANGE_PLATES = 120

    /**
     * Added only to armor exchanges, and only when mapResourceItem recognizes the map.
     */
    const val MAP_RESOURCE_COUNT_PER_ARMOR_EXCHANGE = 3
    const val MAP_RESOURCE_KORDON = "item_rope"
    const val MAP_RESOURCE_LUBECH = "item_aramid"
    const val MAP_RESOURCE_SVALKA = "item_needle"

    /**
     * An unrecognized map id returns null, and ingredientsForExchange then adds no map resource.
     */
    fun mapResourceItem(mapId: String): String? = when (mapId) {
        "map" -> MAP_RESOURCE_LUBECH
        "map-battle-3" -> MAP_RESOURCE_KORDON
        "map-svalka" -> MAP_RESOURCE_SVALKA
        else -> null
    }

    /**
     * 80% of each base tier, and thread is then cut again by threadCost. Tier 0 gives thread 101 →
     * 80 → 44 and textile 80. Money stays 0 here and is filled in per index.
     */
    private val HELMET_BOOT_MATERIAL_COSTS: List<TierCost> =
        BASE_TIER_COSTS.map { base ->
            TierCost(
                thread = threadCost(base.thread * 80 / 100),
                textile = base.textile * 80 / 100,
                rubber = base.rubber * 80 / 100,
                metal = base.metal * 80 / 100,
            )
        }

    private val MEDIUM_ARMOR_RESULTS = listOf(
        "armor_jacket_5",
        "armor_jacket_stalker_summer",
        "armor_jacket_3",
        "armor_jacket_2",
        "armor_jacket_svoboda",
        "armor_jacket_6",
        "armor_jacket_4",
        "armor_jacket_p",
    )

    private val LIGHT_ARMOR_RESULTS = listOf("armor_jacket_oplot")

    private val HEAVY_ARMOR_RESULTS = listOf("armor_jacket_granit", "armor_jacket_tuman")

    /**
     * The light and heavy branches sit at columns 2 and 4, under the medium row.
     */
    private val LIGHT_COLS = listOf(2)
    private val HEAVY_COLS = listOf(2, 4)
    /**
     * Medium nodes use their own index as column.
     */
    private val MEDIUM_COLS = MEDIUM_ARMOR_RESULTS.indices.toList()

    /**
     * Returns "armor_jacket_3", the item given up to start the light or heavy branch.
     */
    fun mediumForkArmorType(): String = MEDIUM_ARMOR_RESULTS[ARMOR_FORK_MEDIUM_INDEX]

    /**
     * Object properties initialize top to bottom, so HELMET_BOOT_MATERIAL_COSTS and the other
     * tables this uses must stay declared above it. Helmet index i uses material tier i directly,
     * with no materialTierForIndex mapping.
     */
    private val HELMET_NODES = buildNodes(
        listOf(
            "armor_heml_mask",
            "armor_helm_stalnoy",
            "armor_helment_psz",
            "armor_helm_esh1",
            "armor_helm_treshka",
            "amor_helm_eshmod",
        ),
        (0..5).toList(),
        ArmorRow.MEDIUM,
        ::helmetTierCost,
    )

    private val BOOT_NODES = buildNodes(
        listOf(
            "armor_boots_him",
            "armor_boots_dt4",
            "armor_boots_fight",
            "armor_boots_tactic",
            "armor_boots_usilboots",
            "armor_boots_ebmod",
        ),
        (0..5).toList(),
        ArmorRow.MEDIUM,
        ::bootsTierCost,
    )

    /**
     * The titan node's step-formula cost is replaced by titanExchangeCost.
     */
    private val ARMOR_MEDIUM_NODES =
        buildNodes(MEDIUM_ARMOR_RESULTS, MEDIUM_COLS, ArmorRow.MEDIUM, ::armorTierCost).map { node ->
            if (node.resultType == TITAN_ARMOR) node.copy(cost = titanExchangeCost()) else node
        }
    private val ARMOR_LIGHT_NODES = buildNodes(LIGHT_ARMOR_RESULTS, LIGHT_COLS, ArmorRow.LIGHT, ::armorTierCost)
    private val ARMOR_HEAVY_NODES = buildNodes(HEAVY_ARMOR_RESULTS, HEAVY_COLS, ArmorRow.HEAVY, ::armorTierCost)

    /**
     * armor_jacket_4 is at index 6. That gives tier 3 (304, 304, rubber 75) and thread 170, so
     * titan costs thread 850, textile 1520, rubber 375 and 1_000_000 money. If the name were
     * missing, index 0 would be used.
     */
    private fun titanExchangeCost(): TierCost {
        val base = armorTierCost(MEDIUM_ARMOR_RESULTS.indexOf("armor_jacket_4").coerceAtLeast(0))
        return TierCost(
            thread = base.thread * TITAN_EXCHANGE_MATERIAL_MULT,
            textile = base.textile * TITAN_EXCHANGE_MATERIAL_MULT,
            rubber = base.rubber * TITAN_EXCHANGE_MATERIAL_MULT,
            metal = base.metal * TITAN_EXCHANGE_MATERIAL_MULT,
            money = TITAN_EXCHANGE_MONEY,
        )
    }

    /**
     * Clamps the index so any index maps to an existing material tier.
     */
    private fun helmetTierCost(index: Int): TierCost {
        val tier = HELMET_BOOT_MATERIAL_COSTS[index.coerceIn(0, HELMET_BOOT_MATERIAL_COSTS.lastIndex)]
        return tier.copy(money = moneyForIndex(index))
    }

    private fun bootsTierCost(index: Int): TierCost {
        val tier = HELMET_BOOT_MATERIAL_COSTS[index.coerceIn(0, HELMET_BOOT_MATERIAL_COSTS.lastIndex)]
        return tier.copy(money = bootsMoneyForIndex(index))
    }

    /**
     * If cols is shorter than results, the column falls back to the node index.
     */
    private fun buildNodes(
        results: List<String>,
        cols: List<Int>,
        row: ArmorRow,
        costFn: (Int) -> TierCost,
    ): List<Node> = results.mapIndexed { i, type ->
        Node(
            index = i,
            resultType = type,
            cost = costFn(i),
            col = cols.getOrElse(i) { i },
            row = row,
        )
    }

    fun nodes(category: Category): List<Node> = when (category) {
        Category.HELMETS -> HELMET_NODES
        Category.BOOTS -> BOOT_NODES
        Category.ARMOR_MEDIUM -> ARMOR_MEDIUM_NODES
        Category.ARMOR_LIGHT -> ARMOR_LIGHT_NODES
        Category.ARMOR_HEAVY -> ARMOR_HEAVY_NODES
    }

    /**
     * Null when the index is outside the category's list.
     */
    fun node(category: Category, index: Int): Node? =
        nodes(category).getOrNull(index)

    fun categoryFromId(id: String): Category? =
        Category.entries.find { it.id == id }

    fun isArmorCategory(category: Category): Boolean =
        category == Category.ARMOR_MEDIUM ||
            category == Category.ARMOR_LIGHT ||
            category == Category.ARMOR_HEAVY

    /**
     * Slots are listed in the order medium, light, heavy.
     */
    fun allArmorSlots(): List<ArmorTreeSlot> = buildList {
        ARMOR_MEDIUM_NODES.forEach { n ->
            add(ArmorTreeSlot(Category.ARMOR_MEDIUM, n.index, n.col, n.row, n.resultType))
        }
        ARMOR_LIGHT_NODES.forEach { n ->
            add(ArmorTreeSlot(Category.ARMOR_LIGHT, n.index, n.col, n.row, n.resultType))
        }
        ARMOR_HEAVY_NODES.forEach { n ->
            add(ArmorTreeSlot(Category.ARMOR_HEAVY, n.index, n.col, n.row, n.resultType))
        }
    }

    fun armorForkUnlocked(mediumDone: Set<Int>): Boolean =
        mediumDone.contains(ARMOR_FORK_MEDIUM_INDEX)

    /**
     * Returns the lowest index not in done, regardless of gaps. It returns -1 when every index is
     * done or the list is empty.
     */
    fun nextExchangeIndex(done: Set<Int>, category: Category): Int {
        val list = nodes(category)
        for (i in list.indices) {
            if (!done.contains(i)) return i
        }
        return -1
    }

    /**
     * For helmets and boots, a step is allowed if it is already done or is the lowest undone one:
     * with done = {0, 1}, index 2 passes and index 3 fails.
     */
    fun canExchange(
        done: Set<Int>,
        index: Int,
        category: Category,
        mediumDone: Set<Int>,
    ): Boolean {
        if (isArmorCategory(category)) {
            return canExchangeArmor(done, index, category, mediumDone)
        }
        return done.contains(index) || index == nextExchangeIndex(done, category)
    }

    /**
     * For armor, a step is open if it is done, is index 0, or its predecessor is in branchDone.
     * mediumDone is only consulted to gate the light and heavy branches.
     */
    fun canExchangeArmor(
        branchDone: Set<Int>,
        index: Int,
        category: Category,
        mediumDone: Set<Int>,
    ): Boolean {
        if ((category == Category.ARMOR_LIGHT || category == Category.ARMOR_HEAVY) &&
            !armorForkUnlocked(mediumDone)
        ) {
            return false
        }
        return when {
            branchDone.contains(index) -> true
            index == 0 -> true
            branchDone.contains(index - 1) -> true
            else -> false
        }
    }

    /**
     * Ingredients come out in the order thread, textile, rubber, metal, money.
     */
    private fun tierIngredients(cost: TierCost): List<Ingredient> = buildList {
        if (cost.thread > 0) add(Ingredient("item_thread", cost.thread))
        if (cost.textile > 0) add(Ingredient("item_textile", cost.textile))
        if (cost.rubber > 0) add(Ingredient("item_rezina", cost.rubber))
        if (cost.metal > 0) add(Ingredient("item_metall", cost.metal))
        if (cost.money > 0) add(Ingredient(TYPE_MONEY, cost.money))
    }

    /**
     * Medium step 0 trades in armor_jacket_1, and light and heavy step 0 trade in the fork armor.
     * Other steps trade in the previous result, so helmets and boots at index 0 need none.
     */
    private fun requiredBodyArmor(category: Category, index: Int): String? {
        val node = node(category, index) ?: return null
        return when {
            category == Category.ARMOR_MEDIUM && index == 0 -> "armor_jacket_1"
            category == Category.ARMOR_LIGHT && index == 0 ->
                mediumForkArmorType()
            category == Category.ARMOR_HEAVY && index == 0 ->
                mediumForkArmorType()
            else -> node.previousResultType(category)
        }
    }

    /**
     * Ingredients go in the order: trade-in item (inserted at the front), materials, money,
     * plates, map resource. Medium index 3 on "map" gives: armor_jacket_3 ×1, thread 98, textile
     * 176, money 170_000, medium plates 10, item_aramid 3. An unknown node returns an empty list.
     */
    fun ingredientsForExchange(
        category: Category,
        index: Int,
        mapId: String,
    ): List<Ingredient> {
        val node = node(category, index) ?: return emptyList()
        val out = mutableListOf<Ingredient>()
        out.addAll(tierIngredients(node.cost))

        requiredBodyArmor(category, index)?.let { prev ->
            out.add(0, Ingredient(prev, 1))
        }

        if (isArmorCategory(category)) {
            val plates = armorPlateCount(category, index)
            val plateType = armorPlateType(category)
            if (plates > 0 && plateType != null) {
                out.add(Ingredient(plateType, plates))
            }
            mapResourceItem(mapId)?.let { res ->
                out.add(Ingredient(res, MAP_RESOURCE_COUNT_PER_ARMOR_EXCHANGE))
            }
        }

        return out
    }

    /**
     * 0 when the node does not exist.
     */
    fun moneyCost(category: Category, index: Int): Int =
        node(category, index)?.cost?.money ?: 0

    fun isBodyArmorIngredient(typeItem: String): Boolean =
        typeItem.startsWith("armor_jacket")

    /** Снаряжение, сдаваемое при обмене: броня, шлемы, ботинки. */
    fun isTradeInGearIngredient(typeItem: String): Boolean =
        isBodyArmorIngredient(typeItem) ||
            typeItem.startsWith("armor_helm") ||
            typeItem.startsWith("armor_heml") ||
            typeItem.startsWith("armor_helment") ||
            typeItem.startsWith("amor_helm") ||
            typeItem.startsWith("armor_boots")

    /**
     * Medium index 6 gives 5 × (6 − 2 + 1) = 25 plates. Heavy index 1 gives 5 × 2 = 10. Helmets
     * and boots always need 0.
     */
    fun armorPlateCount(category: Category, index: Int): Int {
        val slotInCategory = when (category) {
            Category.ARMOR_MEDIUM -> {
                val node = node(category, index)
                if (node?.resultType == TITAN_ARMOR) return TITAN_EXCHANGE_PLATES
                if (index < ARMOR_PLATE_MEDIUM_START_INDEX) return 0
                index - ARMOR_PLATE_MEDIUM_START_INDEX
            }
            Category.ARMOR_LIGHT, Category.ARMOR_HEAVY -> index
            else -> return 0
        }
        return ARMOR_PLATE_STEP * (slotInCategory + 1)
    }

    fun armorPlateType(category: Category): String? = when (category) {
        Category.ARMOR_MEDIUM -> PLATE_MEDIUM
        Category.ARMOR_LIGHT -> PLATE_LIGHT
        Category.ARMOR_HEAVY -> PLATE_HEAVY
        else -> null
    }

    /**
     * Maps an armor index to a BASE_TIER_COSTS row, 0 to 5. Indices 2 and 3 share tier 1, so
     * neighboring steps can cost the same materials and differ only in money.
     */
    private fun materialTierForIndex(index: Int): Int = when {
        index <= 1 -> 0
        index == 2 -> 1
        index == 3 -> 1
        index <= 5 -> 2
        index <= 7 -> 3
        index <= 9 -> 4
        else -> 5
    }
}
