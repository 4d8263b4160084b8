/*
 * Describes every ammo item the game knows as an id keyed to a caliber, a variant and a price
 * tier, and answers questions about ids from that one table. Lookups trim the id first; the two
 * legacy ids are not in the table and are mapped by hand (plain to 9x19, 7x62 to 7.62x39).
 * Variants drive armor-ignore fractions, shop prices and UI/HUD labels. Loot and spawner helpers
 * pick standard rounds with fixed weights and downgrade armor-piercing, buckshot and wolfram loot
 * to the standard round of the same caliber. The object's properties initialize top to bottom, so
 * defs must stay above everything derived from it.
 */
package com.belvofen.pzoresources.items

import kotlin.math.roundToInt
import kotlin.random.Random

/** Каталог патронов: калибр + вариант (калибр — из WeaponAmmoCaliber). */
object AmmoCatalog {

    /**
     * Variant is the only input to armorIgnoreFraction, the shop price modifier and both variant
     * labels; a new constant must be added to the exhaustive whens below.
     */
    enum class Variant {
        STANDARD,
        BB,
        EXP,
        BUCKSHOT,
        WOLFRAM,
    }

    /**
     * id is the key in defs, so it must be unique across the whole catalog.
     */
    data class AmmoDef(
        val id: String,
        val caliber: String,
        val variant: Variant,
        val priceTier: PriceTier,
    )

    /**
     * Sets the base shop price: pistol 2, shotgun 3, rifle 5.
     */
    enum class PriceTier {
        PISTOL,
        SHOTGUN,
        RIFLE,
    }

    /**
     * These keys are compared by plain string equality with caliberForWeapon's result in
     * matchesWeapon.
     */
    const val CAL_9X18 = "9x18"
    const val CAL_9X19 = "9x19"
    const val CAL_762X25 = "762x25"
    const val CAL_9X39 = "9x39"
    const val CAL_762X39 = "762x39"
    const val CAL_545X39 = "545x39"
    const val CAL_762X51 = "762x51"
    const val CAL_762X54 = "762x54"
    const val CAL_12X76 = "12x76"

    /**
     * Neither legacy id is in defs, so def and variantOf treat them as unknown; caliberOfAmmo,
     * migrateLegacyAmmoLoad and normalizeLootAmmoType handle them explicitly.
     */
    const val LEGACY_AMMO = "item_ammo"
    private const val LEGACY_7X62 = "item_ammo_7x62"

    /**
     * associateBy keeps insertion order, which later decides ALL_CALIBERS order and which entry
     * firstOrNull finds; a repeated id would silently keep only the last entry.
     */
    private val defs: Map<String, AmmoDef> = buildList {
        fun addPistol(caliber: String, std: String, bb: String, exp: String, wolfram: String) {
            add(AmmoDef(std, caliber, Variant.STANDARD, PriceTier.PISTOL))
            add(AmmoDef(bb, caliber, Variant.BB, PriceTier.PISTOL))
            add(AmmoDef(exp, caliber, Variant.EXP, PriceTier.PISTOL))
            add(AmmoDef(wolfram, caliber, Variant.WOLFRAM, PriceTier.PISTOL))
        }
        fun addRifle(caliber: String, std: String, bb: String, exp: String, wolfram: String) {
            add(AmmoDef(std, caliber, Variant.STANDARD, PriceTier.RIFLE))
            add(AmmoDef(bb, caliber, Variant.BB, PriceTier.RIFLE))
            add(AmmoDef(exp, caliber, Variant.EXP, PriceTier.RIFLE))
            add(AmmoDef(wolfram, caliber, Variant.WOLFRAM, PriceTier.RIFLE))
        }
        addPistol(CAL_9X18, "item_ammo_9x18", "item_ammo_9x18_bb", "item_ammo_9x18_exp", "item_ammo_9x18_wolfram")
        addPistol(CAL_9X19, "item_ammo_9x19", "item_ammo_9x19_bb", "item_ammo_9x19_exp", "item_ammo_9x19_wolfram")
        // 7.62×25 — без вольфрамовых
        add(AmmoDef("item_ammo_762x25", CAL_762X25, Variant.STANDARD, PriceTier.PISTOL))
        add(AmmoDef("item_ammo_762x25_bb", CAL_762X25, Variant.BB, PriceTier.PISTOL))
        add(AmmoDef("item_ammo_762x25_exp", CAL_762X25, Variant.EXP, PriceTier.PISTOL))
        // 9×39
        addRifle(CAL_9X39, "item_ammo_9x39", "item_ammo_9x39_bb", "item_ammo_9x39_exp", "item_ammo_9x39_wolfram")
        // 7.62×39
        addRifle(CAL_762X39, "item_ammo_762x39", "item_ammo_762x39_bb", "item_ammo_762x39_exp", "item_ammo_762x39_wolfram")
        // 5.45×39
        addRifle(CAL_545X39, "item_ammo_545x39", "item_ammo_545x39_bb", "item_ammo_545x39_exp", "item_ammo_545x39_wolfram")
        // 7.62×51
        addRifle(CAL_762X51, "item_ammo_762x51", "item_ammo_762x51_bb", "item_ammo_762x51_exp", "item_ammo_762x51_wolfram")
        // 7.62×54
        addRifle(CAL_762X54, "item_ammo_762x54", "item_ammo_762x54_bb", "item_ammo_762x54_exp", "item_ammo_762x54_wolfram")
        // 12x76 has no EXP round, and buckshot is added before BB, so bbAmmoId(CAL_12X76) returns
        // the buckshot id.
        add(AmmoDef("item_ammo_12x76", CAL_12X76, Variant.STANDARD, PriceTier.SHOTGUN))
        add(AmmoDef("item_ammo_12x76_buckshot", CAL_12X76, Variant.BUCKSHOT, PriceTier.SHOTGUN))
        add(AmmoDef("item_ammo_12x76_bb", CAL_12X76, Variant.BB, PriceTier.SHOTGUN))
        add(AmmoDef("item_ammo_12x76_wolfram", CAL_12X76, Variant.WOLFRAM, PriceTier.SHOTGUN))
    }.associateBy { it.id }

    /**
     * Holds only catalog ids; the legacy ids are absent.
     */
    val ALL_AMMO_IDS: Set<String> = defs.keys

    /**
     * Keeps first-seen order from defs: 9x18, 9x19, 7.62x25, 9x39 and so on.
     */
    val ALL_CALIBERS: Set<String> = defs.values.map { it.caliber }.toSet()

    /** Калибры для пикера, в порядке показа. */
    val PICKER_CALIBERS: List<String> =
        listOf(CAL_9X18, CAL_9X19, CAL_762X25, CAL_9X39, CAL_762X39, CAL_545X39, CAL_762X51, CAL_762X54, CAL_12X76)

    /**
     * Must stay below defs and ALL_CALIBERS, since object properties are read in declaration
     * order; every caliber here has a STANDARD entry, so standardAmmoId cannot fail.
     */
    val shopStandardIds: List<String> = ALL_CALIBERS.map { standardAmmoId(it) }

    fun def(typeItem: String): AmmoDef? = defs[typeItem.trim()]

    fun isAmmoItemId(typeItem: String): Boolean {
        val t = typeItem.trim()
        return t == LEGACY_AMMO || t == LEGACY_7X62 || t in ALL_AMMO_IDS
    }

    /**
     * Catalog ids win; the legacy ids map to 9x19 and 7.62x39, so old saves still match weapons of
     * those calibers.
     */
    fun caliberOfAmmo(typeItem: String): String? {
        val t = typeItem.trim()
        defs[t]?.let { return it.caliber }
        return when (t) {
            LEGACY_AMMO -> CAL_9X19
            LEGACY_7X62 -> CAL_762X39
            else -> null
        }
    }

    /**
     * Unknown and legacy ids count as STANDARD, which gives them 0 armor ignore and no variant
     * label.
     */
    fun variantOf(typeItem: String): Variant = def(typeItem)?.variant ?: Variant.STANDARD

    /**
     * A blank ammoCaliber on the weapon falls back to WeaponAmmoCaliber.forWeaponType.
     */
    fun caliberForWeapon(weapon: Template.Weapon): String =
        weapon.ammoCaliber.ifBlank { WeaponAmmoCaliber.forWeaponType(weapon.typeItem) }

    /**
     * first throws NoSuchElementException when the caliber has no STANDARD entry, for example an
     * unknown caliber string.
     */
    fun standardAmmoId(caliber: String): String =
        defs.values.first { it.caliber == caliber && it.variant == Variant.STANDARD }.id

    /** Стандартные патроны по типу оружия. */
    fun itemIdForGunType(gunType: String): String = when (gunType) {
        "pistol" -> standardAmmoId(CAL_9X19)
        "shotgun" -> standardAmmoId(CAL_12X76)
        "machine_gun" -> standardAmmoId(CAL_762X39)
        else -> standardAmmoId(CAL_9X19)
    }

    /**
     * Unknown ammo ids never match; legacy ids match through caliberOfAmmo's mapping.
     */
    fun matchesWeapon(weapon: Template.Weapon, ammoTypeItem: String): Boolean {
        val wc = caliberForWeapon(weapon)
        val ac = caliberOfAmmo(ammoTypeItem) ?: return false
        return wc == ac
    }

    /** Доля пробития брони. */
    const val ARMOR_IGNORE_FRACTION = 0.45f
    const val BB_ARMOR_IGNORE_FRACTION = 0.25f
    const val WOLFRAM_ARMOR_IGNORE_FRACTION = 0.60f
    const val EXP_MOB_DAMAGE_MULT = 1.20f

    /**
     * EXP and STANDARD both give 0 here. Buckshot 0.45, BB 0.25 and wolfram 0.60 are used as the
     * fraction passed to effectiveArmor.
     */
    fun armorIgnoreFraction(variant: Variant): Float = when (variant) {
        Variant.BUCKSHOT -> ARMOR_IGNORE_FRACTION
        Variant.BB -> BB_ARMOR_IGNORE_FRACTION
        Variant.WOLFRAM -> WOLFRAM_ARMOR_IGNORE_FRACTION
        else -> 0f
    }

    fun armorIgnoreFraction(typeItem: String): Float = armorIgnoreFraction(variantOf(typeItem))

    fun isExpansive(typeItem: String): Boolean = variantOf(typeItem) == Variant.EXP

    fun isBuckshot(typeItem: String): Boolean = variantOf(typeItem) == Variant.BUCKSHOT

    /** Подпись калибра для UI. */
    fun displayCaliberLabel(caliber: String): String = when (caliber) {
        CAL_9X18 -> "9×18"
        CAL_9X19 -> "9×19"
        CAL_762X25 -> "7,62×25"
        CAL_9X39 -> "9×39"
        CAL_762X39 -> "7,62×39"
        CAL_545X39 -> "5,45×39"
        CAL_762X51 -> "7,62×51"
        CAL_762X54 -> "7,62×54"
        CAL_12X76 -> "12×76"
        else -> caliber
    }

    /** Подпись варианта патрона; для стандарта null. */
    fun displayVariantLabel(variant: Variant): String? = when (variant) {
        Variant.STANDARD -> null
        Variant.BB -> "бронебойные"
        Variant.EXP -> "экспансивные"
        Variant.BUCKSHOT -> "картечь"
        Variant.WOLFRAM -> "вольфрамовые"
    }

    /** Короткая подпись калибра для HUD (без ×). */
    fun displayCaliberLabelHud(caliber: String): String = when (caliber) {
        CAL_9X18 -> "9x18"
        CAL_9X19 -> "9x19"
        CAL_762X25 -> "7.62x25"
        CAL_9X39 -> "9x39"
        CAL_762X39 -> "7.62x39"
        CAL_545X39 -> "5.45x39"
        CAL_762X51 -> "7.62x51"
        CAL_762X54 -> "7.62x54"
        CAL_12X76 -> "12x76"
        else -> caliber.replace('X', 'x').replace(',', '.').replace('×', 'x')
    }

    fun displayVariantLabelHud(variant: Variant): String? = when (variant) {
        Variant.STANDARD -> null
        Variant.BB -> "бб"
        Variant.EXP -> "эксп"
        Variant.BUCKSHOT -> "картечь"
        Variant.WOLFRAM -> "вп"
    }

    /**
     * Короткое имя боезапаса: «9x18», «12x76 бб».
     * Старые id сначала переводятся через [migrateLegacyAmmoLoad].
     */
    fun displayAmmoTypeShort(typeItem: String): String {
        val t = migrateLegacyAmmoLoad(typeItem.trim())
        // Example: "item_ammo" migrates to item_ammo_9x19 and shows "9x19"; "item_ammo_12x76_bb"
        // shows "12x76 бб"; an unknown id comes back trimmed and unchanged.
        val caliber = caliberOfAmmo(t) ?: return t
        val calLabel = displayCaliberLabelHud(caliber)
        val variantLabel = displayVariantLabelHud(variantOf(t))
        return if (variantLabel != null) "$calLabel $variantLabel" else calLabel
    }

    /** Цена пачки в магазине. */
    fun shopPackPrice(typeItem: String): Int {
        // Base plus modifier: rifle wolfram 5+6=11, shotgun buckshot 3+4=7; unknown or legacy ids
        // cost 2.
        val d = def(typeItem) ?: return 2
        val base = when (d.priceTier) {
            PriceTier.PISTOL -> 2
            PriceTier.SHOTGUN -> 3
            PriceTier.RIFLE -> 5
        }
        val variantMod = when (d.variant) {
            Variant.STANDARD -> 0
            Variant.BB -> 4
            Variant.EXP -> 2
            Variant.BUCKSHOT -> 4
            Variant.WOLFRAM -> 6
        }
        return base + variantMod
    }

    /** Алиас [shopPackPrice]. */
    fun shopPricePerRound(typeItem: String): Int = shopPackPrice(typeItem)

    /** Случайный стандартный патрон с весами по калибрам. */
    fun pickWeightedSpawnerAmmoType(): String {
        // Bands give 9x18 35%, 9x19 15%, 7.62x39 12%, 12x76 10%, 5.45x39 10%, 7.62x54 8% and
        // 7.62x51 10%; 9x39 and 7.62x25 are never chosen.
        val r = Random.nextFloat()
        return when {
            r < 0.35f -> standardAmmoId(CAL_9X18)
            r < 0.50f -> standardAmmoId(CAL_9X19)
            r < 0.62f -> standardAmmoId(CAL_762X39)
            r < 0.72f -> standardAmmoId(CAL_12X76)
            r < 0.82f -> standardAmmoId(CAL_545X39)
            r < 0.90f -> standardAmmoId(CAL_762X54)
            else -> standardAmmoId(CAL_762X51)
        }
    }

    /** Алиас [pickWeightedSpawnerAmmoType]. */
    fun pickWeightedSpawnerAmmoVariant(): String = pickWeightedSpawnerAmmoType()

    fun expAmmoId(caliber: String): String? =
        defs.values.firstOrNull { it.caliber == caliber && it.variant == Variant.EXP }?.id

    /**
     * Accepts BB or buckshot and returns whichever comes first in defs order.
     */
    fun bbAmmoId(caliber: String): String? =
        defs.values.firstOrNull { it.caliber == caliber && (it.variant == Variant.BB || it.variant == Variant.BUCKSHOT) }?.id

    fun wolframAmmoId(caliber: String): String? =
        defs.values.firstOrNull { it.caliber == caliber && it.variant == Variant.WOLFRAM }?.id

    /**
     * Returns null about 10% of the time, whenever the roll lands on 12x76, which has no EXP
     * round.
     */
    fun pickWeightedSpawnerExpAmmoType(): String? {
        val caliber = caliberOfAmmo(pickWeightedSpawnerAmmoType()) ?: return null
        return expAmmoId(caliber)
    }

    /**
     * Wolfram is also counted, so all three armor-piercing kinds take the downgrade path in
     * normalizeLootAmmoType.
     */
    fun isBbOrBuckshotLoot(typeItem: String): Boolean {
        val v = def(typeItem)?.variant
        return v == Variant.BB || v == Variant.BUCKSHOT || v == Variant.WOLFRAM
    }

    /**
     * Патроны в лут: старые id заменяются случайным стандартным патроном,
     * бронебойные, картечь и вольфрамовые — стандартом того же калибра.
     */
    fun normalizeLootAmmoType(type: String): String {
        var t = type.trim()
        // Unlike migrateLegacyAmmoLoad, legacy loot becomes a random standard round, not the
        // legacy caliber.
        if (t == LEGACY_AMMO || t == LEGACY_7X62) {
            return pickWeightedSpawnerAmmoType()
        }
        // Example: item_ammo_9x18_wolfram becomes item_ammo_9x18, and item_ammo_12x76_buckshot
        // becomes item_ammo_12x76.
        if (isBbOrBuckshotLoot(t)) {
            val caliber = caliberOfAmmo(t) ?: return pickWeightedSpawnerAmmoType()
            return standardAmmoId(caliber)
        }
        if (t in ALL_AMMO_IDS) return t
        return t
    }

    /**
     * Deterministic, unlike loot normalization: the same legacy id always becomes the same
     * standard round; other input is only trimmed.
     */
    fun migrateLegacyAmmoLoad(typeItem: String): String = when (typeItem.trim()) {
        LEGACY_AMMO -> standardAmmoId(CAL_9X19)
        LEGACY_7X62 -> standardAmmoId(CAL_762X39)
        else -> typeItem.trim()
    }

    fun effectiveArmor(armor: Int, armorIgnoreFraction: Float): Int {
        // Non-positive armor yields 0, and a fraction of 0 or less leaves armor as is. Example:
        // armor 100 with wolfram 0.60 gives 40, and with BB 0.25 gives 75; fractions above 1 clamp
        // to 1, giving 0.
        if (armor <= 0 || armorIgnoreFraction <= 0f) return armor.coerceAtLeast(0)
        val mult = (1f - armorIgnoreFraction.coerceIn(0f, 1f))
        return (armor * mult).roundToInt().coerceAtLeast(0)
    }

    /**
     * Ids keep defs order, standard first; an unknown caliber yields an empty list.
     */
    fun shopIdsForCaliber(caliber: String): List<String> =
        defs.values.filter { it.caliber == caliber }.map { it.id }
}
