package com.belvofen.pzoresources.gear

/**
 * Каталог крафта броников по локациям: цепочки лёгкого, среднего и тяжёлого веса
 * и броники, которые крафтятся за деньги ([MONEY_OFFERS]).
 */
object ArmorExchangeCatalog {
    /**
     * These ids are the keys of Entry.resources. Each location uses one container item: rope for
     * Start and Kordon, needle for Svalka, aramid for Lyubech.
     */
    const val ITEM_ROPE = "item_rope"
    const val ITEM_NEEDLE = "item_needle"
    const val ITEM_ARAMID = "item_aramid"

    // Цепочки крафта по локациям Старт/Кордон/Свалка/Любеч.
    val ENTRIES: List<Entry> = listOf<Entry>(
        // Лёгкий: Старт 1/0₽ → Кордон 1/10000/100.
        Entry("armor_light_jacket", LOCATION_START, Tier.LIGHT, 1, 0, 0, mapOf(ITEM_ROPE to 15), null),
        Entry("armor_light_jacket", LOCATION_KORDON, Tier.LIGHT, 1, 10000, 100, mapOf(ITEM_ROPE to 15), null),
        Entry("armor_jacket_zhilet_mod", LOCATION_KORDON, Tier.LIGHT, 10, 50000, 300, mapOf(ITEM_ROPE to 30), "armor_light_jacket"),
        // Средний: Кордон 1(10000/100) → 10(50000/300).
        Entry("armor_jacket_1", LOCATION_KORDON, Tier.MEDIUM, 1, 10000, 100, mapOf(ITEM_ROPE to 15), null),
        Entry("armor_jacket_5", LOCATION_KORDON, Tier.MEDIUM, 10, 50000, 300, mapOf(ITEM_ROPE to 30), "armor_jacket_1"),
        // Тяжёлый: Кордон 1(10000/100) → 10(50000/300).
        Entry("armor_jacket_2", LOCATION_KORDON, Tier.HEAVY, 1, 10000, 100, mapOf(ITEM_ROPE to 15), null),
        Entry("armor_jacket_sera", LOCATION_KORDON, Tier.HEAVY, 10, 50000, 300, mapOf(ITEM_ROPE to 30), "armor_jacket_2"),
        // Свалка: 20/150000/500, 35/280000/900. Контейнер ITEM_NEEDLE.
        Entry("armor_jacket_seva_lite", LOCATION_SVALKA, Tier.LIGHT, 20, 150000, 500, mapOf(ITEM_NEEDLE to 30), "armor_jacket_zhilet_mod"),
        Entry("armor_jacket_kzs1", LOCATION_SVALKA, Tier.LIGHT, 35, 280000, 900, mapOf(ITEM_NEEDLE to 70), "armor_jacket_seva_lite"),
        Entry("armor_jacket_opal", LOCATION_SVALKA, Tier.MEDIUM, 20, 150000, 500, mapOf(ITEM_NEEDLE to 30), "armor_jacket_5"),
        Entry("armor_jacket_hodok", LOCATION_SVALKA, Tier.MEDIUM, 35, 280000, 900, mapOf(ITEM_NEEDLE to 70), "armor_jacket_opal"),
        Entry("armor_jacket_granit", LOCATION_SVALKA, Tier.HEAVY, 20, 150000, 500, mapOf(ITEM_NEEDLE to 30), "armor_jacket_sera"),
        Entry("armor_jacket_tuman", LOCATION_SVALKA, Tier.HEAVY, 35, 280000, 900, mapOf(ITEM_NEEDLE to 70), "armor_jacket_granit"),
        // Любеч: 42/400000/1500, 55/720000/2800. Контейнер ITEM_ARAMID.
        Entry("armor_jacket_oplot", LOCATION_LYUBECH, Tier.LIGHT, 42, 400000, 1500, mapOf(ITEM_ARAMID to 70), "armor_jacket_kzs1"),
        Entry("armor_jacket_seva3", LOCATION_LYUBECH, Tier.LIGHT, 55, 720000, 2800, mapOf(ITEM_ARAMID to 100), "armor_jacket_oplot"),
        Entry("armor_jacket_svoboda", LOCATION_LYUBECH, Tier.MEDIUM, 42, 400000, 1500, mapOf(ITEM_ARAMID to 70), "armor_jacket_hodok"),
        Entry("armor_jacket_4", LOCATION_LYUBECH, Tier.MEDIUM, 55, 720000, 2800, mapOf(ITEM_ARAMID to 100), "armor_jacket_svoboda"),
        Entry("armor_jacket_armor5", LOCATION_LYUBECH, Tier.HEAVY, 42, 400000, 1500, mapOf(ITEM_ARAMID to 70), "armor_jacket_tuman"),
        Entry("armor_jacket_grifon", LOCATION_LYUBECH, Tier.HEAVY, 55, 720000, 2800, mapOf(ITEM_ARAMID to 100), "armor_jacket_armor5"),
    )

    /** Броники, которые крафтятся за деньги, по локациям. */
    val MONEY_OFFERS: Map<String, MoneyOffer> = mapOf<String, MoneyOffer>(
        LOCATION_KORDON to MoneyOffer("armor_jacket", 5, 50000),
        LOCATION_SVALKA to MoneyOffer("armor_jacket_r", 20, 400000),
        LOCATION_LYUBECH to MoneyOffer("armor_jacket_ekza_rusty", 55, 1000000),
    )

    /** Все предметы каталога: из [ENTRIES] и из [MONEY_OFFERS]. */
    val CRAFT_TYPE_ITEMS: Set<String> =
        (ENTRIES.map { it.itemId } + MONEY_OFFERS.values.map { it.itemId }).toSet()

    /**
     * Keeps ENTRIES order, so within a location the chains come out light, medium, then heavy, in
     * ascending level.
     */
    fun forLocation(location: String): List<Entry> = ENTRIES.filter { it.location == location }

    /**
     * Returns the first match in list order, so "armor_light_jacket" resolves to its Start entry
     * (0 ₽), not the Kordon one; pass a location to get the Kordon entry.
     */
    fun byItemId(itemId: String): Entry? = ENTRIES.firstOrNull { it.itemId == itemId }

    /**
     * A (itemId, location) pair is unique in ENTRIES, so this finds at most one entry.
     */
    fun byItemId(itemId: String, location: String): Entry? =
        ENTRIES.firstOrNull { it.itemId == itemId && it.location == location }

    /** Крафт броника за деньги: в какой [location] и сколько ₽. */
    data class MoneyCraftCost(val location: String, val money: Int)

    /** Цена крафта за деньги: сначала из [MONEY_OFFERS], затем из [ENTRIES] вне Старта с money > 0.
     *  null = за деньги не крафтится. */
    fun moneyCraftCost(itemId: String): MoneyCraftCost? {
        /**
         * MONEY_OFFERS is checked first, so an item listed there takes its price and location from
         * the offer even if it also appears in ENTRIES. Map iteration follows insertion order,
         * which makes the first match deterministic.
         */
        MONEY_OFFERS.entries.firstOrNull { it.value.itemId == itemId }?.let {
            return MoneyCraftCost(it.key, it.value.money)
        }
        /**
         * Start entries are skipped and money must be above 0, so "armor_light_jacket" gets the
         * Kordon price of 10000 instead of Start's 0.
         */
        return ENTRIES.firstOrNull { it.itemId == itemId && it.location != LOCATION_START && it.money > 0 }
            ?.let { MoneyCraftCost(it.location, it.money) }
    }

    /** Выплата NPC за броник: процент [WeaponExchangeCatalog.npcSellPercentOfCraft] локации крафта
     *  от цены крафта за деньги. null = цены нет. */
    fun npcSellPayoutFromCraftMoney(itemId: String): Int? {
        // No money price means no NPC payout, so null is passed on rather than 0.
        val c = moneyCraftCost(itemId) ?: return null
        val pct = WeaponExchangeCatalog.npcSellPercentOfCraft(c.location)
        // A zero or negative percent or price gives null, never a 0 payout. Otherwise the payout
        // is money × pct / 100, rounded with rint, where halves go to the even neighbour. For
        // example, 10000 at 30% gives 3000, and a raw 2.5 rounds to 2.
        if (pct <= 0 || c.money <= 0) return null
        // Округление к ближайшему (rint).
        return Math.rint(c.money * pct / 100.0).toInt()
    }

    /**
     * The level here is not read by moneyCraftCost, which only uses itemId and money.
     */
    data class MoneyOffer(val itemId: String, val level: Int, val money: Int)

    // Идентификаторы локаций.
    const val LOCATION_START = "start"
    const val LOCATION_KORDON = "kordon"
    const val LOCATION_SVALKA = "svalka"
    const val LOCATION_LYUBECH = "lyubech"

    /**
     * Each tier forms its own chain through requiresPrevious. The Svalka light chain starts from
     * "armor_jacket_zhilet_mod", the last light item at Kordon.
     */
    enum class Tier { LIGHT, MEDIUM, HEAVY }

    /**
     * Запись крафта. [money] — цена крафта в деньгах в [location] (0 — без денег),
     * [resources] — ресурсы для крафта.
     */
    data class Entry(
        val itemId: String,
        val location: String,
        val tier: Tier,
        val level: Int,
        val money: Int,
        val repa: Int,
        val resources: Map<String, Int>,
        /** Предыдущий броник цепочки; null — без предшественника. */
        val requiresPrevious: String?,
    )
}
