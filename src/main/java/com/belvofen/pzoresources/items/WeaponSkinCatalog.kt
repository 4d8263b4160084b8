/*
 * Looks up weapon skins by exact (weapon type, skin id) pairs, with the icon map as the master
 * list and the artery and Halloween sets picking out subsets of those pairs. Query methods trim
 * the skin id and treat null or blank as no skin. Weapon type strings are compared as given, with
 * no prefix matching.
 */
package com.belvofen.pzoresources.items

/**
 * Каталог скинов оружия: иконки по паре (тип оружия, скин) и наборы особых скинов.
 */
object WeaponSkinCatalog {
    /** Идентификатор скина artery. */
    const val ARTERY_SKIN_ID = "artery"

    /** Идентификатор скина Лесника. */
    const val LESNIK_SKIN_ID = "lesnik"

    /** Бонус к урону для комбинации со скином Лесника. */
    const val LESNIK_COMBO_DAMAGE = 0.05f

    const val GLOVES_LESNIK = "item_gloves_lesnik"

    /**
     * Each entry is written type to skin to icon, which Kotlin groups as (type to skin) to icon,
     * so the key is a Pair. One icon file can serve two types: both RPD types use the plyushch
     * icon.
     */
    private val iconByWeaponSkin: Map<Pair<String, String>, String> = mapOf(
        "weapon_val" to "izolenta" to "weapon_val_izolenta.png",
        "weapon_vss" to "izolenta" to "weapon_vss_izolenta.png",
        "weapon_ak107_hexagon" to "tykva" to "weapon_ak107_hexagon_tykva.png",
        "weapon_vityaz" to "krov" to "weapon_vityaz_krov.png",
        "weapon_rpd" to "plyushch" to "weapon_rpd_plyushch.png",
        "weapon_rpd_plain" to "plyushch" to "weapon_rpd_plyushch.png",
        "weapon_val" to "prah" to "weapon_val_prah.png",
        "weapon_jackhammer" to "krovavaya_banya" to "weapon_jackhammer_krov.png",
        "weapon_steyr_scout" to "vspashka" to "weapon_steyr_scout_vspashka.png",
        "weapon_mg36" to "lesnik" to "weapon_mg36_lesnik.png",
        "weapon_g36" to "lesnik" to "weapon_g36_lesnik.png",
        "weapon_sv98" to "lesnik" to "weapon_sv98_lesnik.png",
        "weapon_aps" to "lesnik" to "weapon_aps_lesnik.png",
        "weapon_avtomat_1" to "lesnik" to "weapon_avtomat_1_lesnik.png",
        "weapon_mossberg500a" to "lesnik" to "weapon_mossberg500a_lesnik.png",
        "weapon_pistolet_4" to "lesnik" to "weapon_pistolet_4_lesnik.png",
        "weapon_revolver" to "lesnik" to "weapon_revolver_lesnik.png",
        "weapon_bizon" to "lesnik" to "weapon_bizon_lesnik.png",
        "weapon_ak74" to "lesnik" to "weapon_ak74_lesnik.png",
        "weapon_l85a2" to "lesnik" to "weapon_l85a2_lesnik.png",
        "weapon_m4a1" to "lesnik" to "weapon_m4a1_lesnik.png",
        "weapon_hk416" to "lesnik" to "weapon_hk416_lesnik.png",
        "weapon_steyr_scout" to "lesnik" to "weapon_steyr_scout_lesnik.png",
        "weapon_jackhammer" to "lesnik" to "weapon_jackhammer_lesnik.png",
        "weapon_mk48" to "artery" to "weapon_mk48_artery.png",
        "weapon_mp7" to "artery" to "weapon_mp7_artery.png",
        "weapon_scar" to "artery" to "weapon_scar_artery.png",
    )

    /**
     * Holds the same three types that have artery entries in iconByWeaponSkin, but it is a
     * separate set, so a new artery skin has to be added to both.
     */
    private val arteryWeapons = setOf("weapon_mk48", "weapon_mp7", "weapon_scar")

    private val halloweenSkins = setOf(
        "weapon_ak107_hexagon" to "tykva",
        "weapon_vityaz" to "krov",
        "weapon_rpd" to "plyushch",
        "weapon_rpd_plain" to "plyushch",
        "weapon_val" to "prah",
    )

    fun arteryWeaponTypes(): Set<String> = arteryWeapons

    /**
     * Returns null for a null or blank skin id and for any pair that is not in the map. For
     * example, ("weapon_val", " prah ") trims to "prah" and yields "weapon_val_prah.png".
     */
    fun iconLabel(weaponTypeItem: String, skinId: String?): String? {
        val skin = skinId?.trim().orEmpty()
        if (skin.isEmpty()) return null
        return iconByWeaponSkin[weaponTypeItem to skin]
    }

    fun isHalloweenSkin(weaponTypeItem: String, skinId: String?): Boolean {
        val skin = skinId?.trim().orEmpty()
        return halloweenSkins.contains(weaponTypeItem to skin)
    }

    /**
     * True only when the trimmed id is exactly "lesnik" and the type has a lesnik icon, so
     * "weapon_val" with "lesnik" gives false.
     */
    fun isLesnikSkin(weaponTypeItem: String, skinId: String?): Boolean =
        skinId?.trim() == LESNIK_SKIN_ID && hasSkin(weaponTypeItem, LESNIK_SKIN_ID)

    fun hasSkin(weaponTypeItem: String, skinId: String): Boolean =
        (weaponTypeItem to skinId.trim()) in iconByWeaponSkin

    /**
     * Needs both item fields to be non-blank, the weapon's template type to equal the target, and
     * the pair to be in the catalog. A "weapon_mp7"/"artery" skin item therefore does not apply to
     * a "weapon_mk48" weapon.
     */
    fun skinItemAppliesTo(item: Template.Item, weapon: Impl.Weapon): Boolean {
        val target = item.weaponSkinTarget?.trim().orEmpty()
        val skinId = item.weaponSkinId?.trim().orEmpty()
        if (target.isEmpty() || skinId.isEmpty()) return false
        return weapon.template.typeItem == target && hasSkin(target, skinId)
    }

    fun skinIdFromItem(item: Template.Item): String? =
        item.weaponSkinId?.trim()?.takeIf { it.isNotEmpty() }

    fun targetWeaponFromItem(item: Template.Item): String? =
        item.weaponSkinTarget?.trim()?.takeIf { it.isNotEmpty() }
}
