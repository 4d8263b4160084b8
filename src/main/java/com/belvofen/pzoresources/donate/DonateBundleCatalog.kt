/*
 * Defines three fixed shop bundles and looks up a bundle by its code. Each Bundle holds a price, a
 * list of item grants with counts, and optional money, anomalite and premium duration, which
 * default to zero. bundleFor maps each code constant to its private instance and returns null for
 * any other code, so callers must handle unknown codes. None of the three bundles sets
 * premiumDurationMs; each grants an item_premium_token_7d item instead.
 */
package com.belvofen.pzoresources.donate

/**
 * Описание «комплектов» магазина.
 *
 * Пакеты Newbie / Veteran / Hunter выдаются целиком - игрок не выбирает отдельные
 * предметы. Помимо предметов пакет может содержать деньги, аномалит и время премиума.
 */
object DonateBundleCatalog {
    const val CODE_NEWBIE = "bundle_newbie"
    const val CODE_VETERAN = "bundle_veteran"
    const val CODE_HUNTER = "bundle_hunter"

    /**
     * One granted item type and how many of it are given; the count is 1 unless stated.
     */
    data class Grant(val typeItem: String, val count: Int = 1)

    data class Bundle(
        val code: String,
        val price: Int,
        val items: List<Grant>,
        val moneyAmount: Int = 0,
        val anomaliteAmount: Int = 0,
        val premiumDurationMs: Long = 0L,
    )

    private val NEWBIE = Bundle(
        code = CODE_NEWBIE,
        price = 2500,
        items = listOf(
            Grant("item_medicine_chest", 6),
            Grant("armor_jacket_volk", 1),
            Grant("weapon_saiga", 1),
            Grant("item_ammo_12x76", 250),
            Grant("device_mza_1", 1),
            Grant("art_potok_t2_1", 2),
            Grant("item_premium_token_7d", 1),
        ),
        moneyAmount = 15000,
        anomaliteAmount = 150,
    )

    private val VETERAN = Bundle(
        code = CODE_VETERAN,
        price = 4500,
        items = listOf(
            Grant("item_medicine_chest_3", 10),
            Grant("armor_jacket_gvardiya", 1),
            Grant("weapon_m4_flash", 1),
            Grant("item_ammo_762x51_bb", 500),
            Grant("item_ammo_762x51_exp", 500),
            Grant("art_potok_t2_1", 1),
            Grant("art_rubin_t2_1", 1),
            Grant("art_igla_t2_1", 1),
            Grant("device_mza_donat", 1),
            Grant("item_suhpai", 3),
            Grant("item_premium_token_7d", 1),
        ),
        moneyAmount = 50000,
        anomaliteAmount = 500,
    )

    /**
     * HUNTER sets no moneyAmount or anomaliteAmount, so both stay at their default of 0.
     */
    private val HUNTER = Bundle(
        code = CODE_HUNTER,
        price = 1500,
        items = listOf(
            Grant("item_perk_mob_damage", 1),
            Grant("item_random_ammo", 1),
            Grant("item_vodka", 10),
            Grant("item_medicine_chest_3", 20),
            Grant("item_rad_injection", 20),
            Grant("item_injector_donate_chertovka", 10),
            Grant("item_injector_donate_brusnikovka", 10),
            Grant("item_premium_token_7d", 1),
        ),
    )

    /**
     * Matching is an exact string compare with no trimming or case folding. For example,
     * "bundle_hunter" returns HUNTER, but "Bundle_Hunter" or " bundle_hunter" returns null.
     */
    fun bundleFor(code: String): Bundle? = when (code) {
        CODE_NEWBIE -> NEWBIE
        CODE_VETERAN -> VETERAN
        CODE_HUNTER -> HUNTER
        else -> null
    }
}
