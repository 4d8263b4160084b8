/*
 * Maps a weapon's type string to the ammo caliber it fires, as a label such as "9x39" or "545x39".
 * Branches mix exact matches with prefix matches, so variants such as "weapon_ak74_..." share
 * their base model's caliber. Any type that no branch catches falls back to "9x19".
 */
package com.belvofen.pzoresources.items

object WeaponAmmoCaliber {
    /**
     * Branches are tried top to bottom and the first true one wins. Several calibers ("762x54",
     * "762x51", "9x19", "9x18") come from more than one branch. Exact checks keep close names
     * apart: "weapon_vss" hits the first branch as 9x39, while "weapon_vssk" fails that check and
     * is caught later by its prefix as 762x54.
     */
    fun forWeaponType(typeItem: String): String = when {
        typeItem == "weapon_val" || typeItem == "weapon_vss" || typeItem == "weapon_groza" || typeItem == "weapon_sr3m" ->
            "9x39"
        typeItem == "weapon_vityaz" || typeItem == "weapon_scorpion" -> "9x19"
        typeItem.startsWith("weapon_ak107") || typeItem.startsWith("weapon_ak74") || typeItem.startsWith("weapon_aks74") ||
            typeItem.startsWith("weapon_rpk74") || typeItem.startsWith("weapon_mg36") || typeItem == "weapon_l85a2" ||
            typeItem == "weapon_m4a1" || typeItem == "weapon_hk416" ->
            "545x39"
        // Every type starting with "weapon_pistolet_", for example "weapon_pistolet_4", yields
        // 9x18.
        typeItem.startsWith("weapon_pistolet_") || typeItem == "weapon_mac10" -> "9x18"
        typeItem.startsWith("weapon_avtomat_2") || typeItem.startsWith("weapon_avtomat_3") || typeItem == "weapon_scar" ||
            typeItem == "weapon_m110" || typeItem == "weapon_mk48" || typeItem == "weapon_m4_flash" ||
            typeItem.startsWith("weapon_g36") || typeItem.startsWith("weapon_fnfal") || typeItem.startsWith("weapon_mk14") ||
            typeItem.startsWith("weapon_m700") || typeItem.startsWith("weapon_m60") -> "762x51"
        typeItem.startsWith("weapon_svd") || typeItem.startsWith("weapon_svt") || typeItem.startsWith("weapon_mosinka") ||
            typeItem.startsWith("weapon_mosin_obrez") || typeItem.startsWith("weapon_svu") || typeItem.startsWith("weapon_sv98") ||
            typeItem == "weapon_tkpd" -> "762x54"
        typeItem == "weapon_obrez" || typeItem == "weapon_toz" || typeItem == "weapon_spas" || typeItem == "weapon_protecta" ||
            typeItem.startsWith("weapon_benelli") || typeItem.startsWith("weapon_jackhammer") ||
            typeItem.startsWith("weapon_usas12") || typeItem.startsWith("weapon_mossberg") ||
            typeItem == "weapon_saiga" -> "12x76"
        typeItem.startsWith("weapon_avtomat_1") || typeItem == "weapon_avtomat_adm" || typeItem == "weapon_rpd" ||
            typeItem == "weapon_rpd_plain" -> "762x39"
        typeItem == "weapon_pkp_pecheneg" || typeItem.startsWith("weapon_vsk") || typeItem.startsWith("weapon_vssk") ->
            "762x54"
        typeItem == "weapon_steyr_scout" || typeItem == "weapon_m4_cqb" -> "762x51"
        typeItem.startsWith("weapon_glock") || typeItem.startsWith("weapon_p250") || typeItem.startsWith("weapon_revolver") ||
            typeItem.startsWith("weapon_mp5") || typeItem.startsWith("weapon_mp7") -> "9x19"
        typeItem.startsWith("weapon_aps") || typeItem.startsWith("weapon_skorpion61") || typeItem.startsWith("weapon_bizon") ->
            "9x18"
        else -> legacyFromGunType(typeItem)
    }

    /**
     * Ignores its argument and returns "9x19" for every input, so an unmatched type such as
     * "weapon_new" gets 9x19.
     */
    private fun legacyFromGunType(typeItem: String): String = "9x19"
}
