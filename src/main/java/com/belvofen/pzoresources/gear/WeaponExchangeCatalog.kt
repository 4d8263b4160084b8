/*
 * Holds a fixed catalog of weapon exchanges: chains of resource-and-money upgrades per location
 * and category, plus offers that cost money only. Each chained Entry is built by entry() from a
 * shared tier cost (StepBase), with the category's gun part added when the tier's part count is
 * positive. Within a chain, requiresPrevious names the itemId of the step before it. MONEY_OFFERS
 * and ENTRIES are merged for the item-id sets. moneyCraftCost checks money offers before entries,
 * and its result feeds the location-based percentage in npcSellPayoutFromCraftMoney.
 */
package com.belvofen.pzoresources.gear

object WeaponExchangeCatalog {

    /**
     * gunpartFor and priceClassMult both use exhaustive whens with no else branch, so adding a
     * category here will not compile until both are extended.
     */
    enum class Category { PISTOL, SMG, ASSAULT, DMR, SNIPER, SHOTGUN, MG }

    /**
     * Locations are plain strings compared by equality in every lookup. LOCATION_START has no sell
     * percentage and falls to the else branch of npcSellPercentOfCraft.
     */
    const val LOCATION_START = "start"
    const val LOCATION_KORDON = "kordon"
    const val LOCATION_SVALKA = "svalka"
    const val LOCATION_LYUBECH = "lyubech"

    const val ANOMALITE_PRICE = 1

    /**
     * Both Kordon counts are zero, so entry() adds no gun part for Kordon tiers;
     * weapon_pistolet_1, for example, costs only 15 item_rope.
     */
    private const val PARTS_KORDON_T1 = 0
    private const val PARTS_KORDON_T2 = 0
    private const val PARTS_SVALKA_T1 = 50
    private const val PARTS_SVALKA_T2 = 120
    private const val PARTS_LYUBECH_T1 = 150
    private const val PARTS_LYUBECH_T2 = 220

    const val GUNPART_PISTOL = "item_gunpart_pistol"
    const val GUNPART_SMG = "item_gunpart_smg"
    const val GUNPART_ASSAULT = "item_gunpart_assault"
    const val GUNPART_DMR = "item_gunpart_dmr"
    const val GUNPART_SNIPER = "item_gunpart_sniper"
    const val GUNPART_SHOTGUN = "item_gunpart_shotgun"
    const val GUNPART_MG = "item_gunpart_mg"

    const val ITEM_ROPE = "item_rope"
    const val ITEM_SHAIBA = "item_shaiba"
    const val ITEM_NEEDLE = "item_needle"
    const val ITEM_PRUZHINA = "item_pruzhina"
    const val ITEM_MASLENKA = "item_maslenka"
    const val ITEM_ARAMID = "item_aramid"

    /**
     * entry() calls this to pick the part key added to an entry's resources.
     */
    fun gunpartFor(category: Category): String = when (category) {
        Category.PISTOL  -> GUNPART_PISTOL
        Category.SMG     -> GUNPART_SMG
        Category.ASSAULT -> GUNPART_ASSAULT
        Category.DMR     -> GUNPART_DMR
        Category.SNIPER  -> GUNPART_SNIPER
        Category.SHOTGUN -> GUNPART_SHOTGUN
        Category.MG      -> GUNPART_MG
    }

    /**
     * level, money and repa are copied unchanged from a StepBase. resources is the tier map, plus
     * the category's gun part when the part count is positive.
     */
    data class Entry(
        val itemId: String,
        val location: String,
        val category: Category,
        val level: Int,
        val money: Int,
        val repa: Int,
        val resources: Map<String, Int>,
        val requiresPrevious: String?
    )

    /**
     * Holds one tier's shared cost. T1 and T2 are the first and second step that a chain takes in
     * the same location.
     */
    private data class StepBase(
        val money: Int,
        val repa: Int,
        val level: Int,
        val resources: Map<String, Int>
    )

    /**
     * Costs no money, so moneyCraftCost also skips start entries explicitly through the location
     * check.
     */
    private val START_KALASH = StepBase(0, 0, 1, mapOf(ITEM_ROPE to 5))

    private val KORDON_T1 = StepBase(10_000, 100, 1, mapOf(ITEM_ROPE to 15))
    private val KORDON_T2 = StepBase(50_000, 300, 10, mapOf(ITEM_ROPE to 30))

    private val SVALKA_T1 = StepBase(150_000, 500, 20, mapOf(ITEM_NEEDLE to 30))
    private val SVALKA_T2 = StepBase(280_000, 900, 35, mapOf(ITEM_NEEDLE to 70))

    private val LYUBECH_T1 = StepBase(500_000, 1_500, 42, mapOf(ITEM_ARAMID to 70))
    private val LYUBECH_T2 = StepBase(850_000, 2_800, 55, mapOf(ITEM_ARAMID to 100))

    private fun entry(
        itemId: String,
        location: String,
        category: Category,
        step: StepBase,
        partsCount: Int,
        requiresPrevious: String?
    ): Entry {
        /**
         * Map plus a pair yields a new map and leaves the shared tier map untouched. Gun-part keys
         * never clash with the rope, needle or aramid keys, so nothing is overwritten. For
         * weapon_mp5 the result is item_needle 30 and item_gunpart_smg 50.
         */
        val resources: Map<String, Int> =
            if (partsCount > 0) step.resources + (gunpartFor(category) to partsCount)
            else step.resources
        return Entry(
            itemId = itemId,
            location = location,
            category = category,
            level = step.level,
            money = step.money,
            repa = step.repa,
            resources = resources,
            requiresPrevious = requiresPrevious
        )
    }

    /**
     * Each chain starts with a null requiresPrevious, and each later step names the entry before
     * it. weapon_avtomat_1 also appears in MONEY_OFFERS, so lookups depend on which list is
     * searched first.
     */
    val ENTRIES: List<Entry> = listOf(
        entry("weapon_avtomat_1",   LOCATION_START,  Category.ASSAULT, START_KALASH, 0, null),

        entry("weapon_pistolet_1",  LOCATION_KORDON, Category.PISTOL,  KORDON_T1, PARTS_KORDON_T1, null),
        entry("weapon_p250",        LOCATION_SVALKA, Category.PISTOL,  SVALKA_T1, PARTS_SVALKA_T1, "weapon_pistolet_1"),
        entry("weapon_glock17",     LOCATION_LYUBECH,Category.PISTOL,  LYUBECH_T1, PARTS_LYUBECH_T1, "weapon_p250"),

        entry("weapon_skorpion61",  LOCATION_KORDON, Category.SMG,     KORDON_T1, PARTS_KORDON_T1, null),
        entry("weapon_mp5",         LOCATION_SVALKA, Category.SMG,     SVALKA_T1, PARTS_SVALKA_T1, "weapon_skorpion61"),
        entry("weapon_mp7",         LOCATION_LYUBECH,Category.SMG,     LYUBECH_T1, PARTS_LYUBECH_T1, "weapon_mp5"),

        entry("weapon_aks74u",      LOCATION_KORDON, Category.ASSAULT, KORDON_T1, PARTS_KORDON_T1, null),
        entry("weapon_avtomat_2",   LOCATION_KORDON, Category.ASSAULT, KORDON_T2, PARTS_KORDON_T2, "weapon_aks74u"),
        entry("weapon_val",         LOCATION_SVALKA, Category.ASSAULT, SVALKA_T1, PARTS_SVALKA_T1, "weapon_avtomat_2"),
        entry("weapon_avtomat_3",   LOCATION_LYUBECH,Category.ASSAULT, LYUBECH_T1, PARTS_LYUBECH_T1, "weapon_val"),
        entry("weapon_ak107",       LOCATION_LYUBECH,Category.ASSAULT, LYUBECH_T2, PARTS_LYUBECH_T2, "weapon_avtomat_3"),

        entry("weapon_svt",         LOCATION_KORDON, Category.DMR,     KORDON_T1, PARTS_KORDON_T1, null),
        entry("weapon_mk14",        LOCATION_SVALKA, Category.DMR,     SVALKA_T1, PARTS_SVALKA_T1, "weapon_svt"),
        entry("weapon_svu",         LOCATION_LYUBECH,Category.DMR,     LYUBECH_T1, PARTS_LYUBECH_T1, "weapon_mk14"),
        entry("weapon_svd",         LOCATION_LYUBECH,Category.DMR,     LYUBECH_T2, PARTS_LYUBECH_T2, "weapon_svu"),

        entry("weapon_mosin_obrez", LOCATION_KORDON, Category.SNIPER,  KORDON_T1, PARTS_KORDON_T1, null),
        entry("weapon_mosinka",     LOCATION_SVALKA, Category.SNIPER,  SVALKA_T1, PARTS_SVALKA_T1, "weapon_mosin_obrez"),
        entry("weapon_m700",        LOCATION_LYUBECH,Category.SNIPER,  LYUBECH_T1, PARTS_LYUBECH_T1, "weapon_mosinka"),

        entry("weapon_obrez",       LOCATION_KORDON, Category.SHOTGUN, KORDON_T1, PARTS_KORDON_T1, null),
        entry("weapon_toz",         LOCATION_KORDON, Category.SHOTGUN, KORDON_T2, PARTS_KORDON_T2, "weapon_obrez"),
        entry("weapon_spas",        LOCATION_SVALKA, Category.SHOTGUN, SVALKA_T1, PARTS_SVALKA_T1, "weapon_toz"),
        entry("weapon_protecta",    LOCATION_SVALKA, Category.SHOTGUN, SVALKA_T2, PARTS_SVALKA_T2, "weapon_spas"),
        entry("weapon_benelli",     LOCATION_LYUBECH,Category.SHOTGUN, LYUBECH_T1, PARTS_LYUBECH_T1, "weapon_protecta"),
        entry("weapon_usas12",      LOCATION_LYUBECH,Category.SHOTGUN, LYUBECH_T2, PARTS_LYUBECH_T2, "weapon_benelli"),

        entry("weapon_rpk74",       LOCATION_SVALKA, Category.MG,      SVALKA_T1, PARTS_SVALKA_T1, null),
        entry("weapon_rpd_plain",   LOCATION_LYUBECH,Category.MG,      LYUBECH_T1, PARTS_LYUBECH_T1, "weapon_rpk74"),
        entry("weapon_m60",         LOCATION_LYUBECH,Category.MG,      LYUBECH_T2, PARTS_LYUBECH_T2, "weapon_rpd_plain")
    )

    /**
     * MONEY_OFFERS is declared further down, and object properties initialize in textual order.
     * Eager evaluation here would read it before it is set; lazy defers the read until first
     * access. toSet removes the duplicated weapon_avtomat_1.
     */
    val ANOMALITE_WEAPONS: Set<String> by lazy {
        (ENTRIES.map { it.itemId } + MONEY_OFFERS.map { it.itemId }).toSet()
    }

    fun forLocation(location: String): List<Entry> = ENTRIES.filter { it.location == location }

    /**
     * Returns the first match in list order, so weapon_avtomat_1 resolves to the start entry.
     */
    fun byItemId(itemId: String): Entry? = ENTRIES.firstOrNull { it.itemId == itemId }

    /**
     * Adds the location to the match, for ids that could repeat across locations.
     */
    fun byItemId(itemId: String, location: String): Entry? =
        ENTRIES.firstOrNull { it.itemId == itemId && it.location == location }

    /**
     * Returns a one-element list holding just the required id.
     */
    fun previousAcceptIds(required: String): List<String> {
        return listOf(required)
    }

    /**
     * Has the same contents as ANOMALITE_WEAPONS but is rebuilt on every access. Because it is a
     * getter, it has no initialization-order problem.
     */
    val CRAFT_TYPE_ITEMS: Set<String>
        get() = (ENTRIES.map { it.itemId } + MONEY_OFFERS.map { it.itemId }).toSet()

    /**
     * Every category maps to 1.0, so graded() currently only rounds.
     */
    fun priceClassMult(category: Category): Float = when (category) {
        Category.PISTOL,
        Category.SMG,
        Category.ASSAULT,
        Category.DMR,
        Category.SNIPER,
        Category.SHOTGUN,
        Category.MG -> 1.0f
    }

    // Scales the base price by the class multiplier and rounds to the nearest 5000.
    private fun graded(base: Int, category: Category): Int {
        // The division is done in Float before rounding to an Int count of 5000 steps. 400_000
        // gives 80 steps, which is 400_000; 1_000_000 gives 200 steps, which is 1_000_000.
        val v = Math.round(base * priceClassMult(category) / 5_000f)
        return v * 5_000
    }

    /**
     * Unlike Entry, a money offer has no repa, resources or chain link.
     */
    data class MoneyOffer(
        val itemId: String,
        val location: String,
        val category: Category,
        val level: Int,
        val money: Int
    )

    /**
     * graded() runs while this list initializes; it reads no object state, so calling it here
     * works.
     */
    val MONEY_OFFERS: List<MoneyOffer> = listOf(
        MoneyOffer("weapon_pistolet_4",    LOCATION_KORDON,  Category.PISTOL,  7,  150_000),
        MoneyOffer("weapon_avtomat_1",     LOCATION_KORDON,  Category.ASSAULT,  7,  150_000),
        MoneyOffer("weapon_mossberg500a",  LOCATION_KORDON,  Category.SHOTGUN,  7,  150_000),
        MoneyOffer("weapon_revolver",      LOCATION_SVALKA,  Category.PISTOL,  25, 500_000),
        MoneyOffer("weapon_bizon",         LOCATION_SVALKA,  Category.SMG,     25, 500_000),
        MoneyOffer("weapon_ak74",          LOCATION_SVALKA,  Category.ASSAULT,  25, graded(400_000, Category.ASSAULT)),
        MoneyOffer("weapon_aps",           LOCATION_LYUBECH, Category.PISTOL,  55, 1_000_000),
        MoneyOffer("weapon_g36",           LOCATION_LYUBECH, Category.ASSAULT,  55, graded(1_000_000, Category.ASSAULT)),
        MoneyOffer("weapon_mg36",          LOCATION_LYUBECH, Category.MG,      55, 2_500_000),
        MoneyOffer("weapon_sv98",          LOCATION_LYUBECH, Category.SNIPER,  55, 2_000_000)
    )

    fun moneyOffersFor(location: String): List<MoneyOffer> = MONEY_OFFERS.filter { it.location == location }

    private const val SALE_BASE_KORDON = 50_000
    private const val SALE_BASE_SVALKA = 400_000
    private const val SALE_BASE_LYUBECH = 1_000_000

    /**
     * Any other location, including start, yields 0, which npcSellPayoutFromCraftMoney treats as
     * no payout.
     */
    fun npcSellPercentOfCraft(location: String): Int = when (location) {
        LOCATION_KORDON -> 30
        LOCATION_SVALKA -> 40
        LOCATION_LYUBECH -> 50
        else -> 0
    }

    data class MoneyCraftCost(val location: String, val money: Int)

    /**
     * Money offers win over entries, so weapon_avtomat_1 returns Kordon at 150_000 rather than the
     * free start entry. Entries at start or with zero money are excluded. An unknown id returns
     * null.
     */
    fun moneyCraftCost(itemId: String): MoneyCraftCost? {
        val offer = MONEY_OFFERS.firstOrNull { it.itemId == itemId }
        if (offer != null) return MoneyCraftCost(offer.location, offer.money)
        val entry = ENTRIES.firstOrNull { it.itemId == itemId && it.location != LOCATION_START && it.money > 0 }
            ?: return null
        return MoneyCraftCost(entry.location, entry.money)
    }

    /**
     * Returns null when there is no cost, no sell percentage or a non-positive price.
     */
    fun npcSellPayoutFromCraftMoney(itemId: String): Int? {
        val c = moneyCraftCost(itemId) ?: return null
        val pct = npcSellPercentOfCraft(c.location)
        if (pct <= 0 || c.money <= 0) return null
        // money * pct is Int arithmetic; the largest case, 2_500_000 * 50, still fits. rint rounds
        // halves to even. weapon_mp5 gives 150_000 * 40 / 100 = 60_000.
        return Math.rint(c.money * pct / 100.0).toInt()
    }
}
