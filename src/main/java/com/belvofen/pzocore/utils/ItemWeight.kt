/*
 * Computes item weights in kilograms from each item's template and count, sums a hero's load, and
 * compares it with a carry limit to grade overload. Per-unit weight is picked first by template
 * kind, then by exact, prefix or suffix match on typeItem, with a fallback value for each kind.
 * getWeightKg multiplies that unit weight by quantity, and carryWeightKg sums it over inventory
 * items and equipment. maxCarryKg adds the armor bonus and skill bonuses to 48 kg, and the
 * threshold and level methods offset from that limit. Nothing is cached, so every call recomputes
 * from the hero's current inventory and skills.
 */
package com.belvofen.pzocore.utils

import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.Template

/**
 * Вес предметов в кг и расчёт перегруза героя.
 */
object ItemWeight {

    /** Базовая переносимость героя без перегруза (кг). */
    const val MAX_CARRY_KG = 48f
    /**
     * Абсолютный порог лёгкого перегруза при базовой переносимости (кг).
     */
    private const val ABSOLUTE_OVERLOAD_SOFT_KG = MAX_CARRY_KG + 10f
    /**
     * Запас сверх предела переноски, после которого герой не может двигаться (кг).
     */
    const val OVERLOAD_IMMOBILE_EXTRA_KG = 20f
    /**
     * At base capacity this is 48 + 20 = 68 kg. It is only used as a difference from MAX_CARRY_KG,
     * so the immobile threshold moves with the hero's effective limit.
     */
    private const val ABSOLUTE_OVERLOAD_IMMOBILE_KG = MAX_CARRY_KG + OVERLOAD_IMMOBILE_EXTRA_KG

    /**
     * Прибавка к пределу переноски от надетой брони (кг). Шлемы прибавки не дают.
     */
    fun carryCapacityBonusKgFromArmor(armor: Impl.Armor?): Float {
        // A hero with no armor gets a zero bonus.
        if (armor == null) return 0f
        val t = armor.template
        // This check runs before the table, so a helmet gets no bonus even if its typeItem or skin
        // would match a branch below.
        if (t.equipLayer == "helmet") return 0f
        // Branches are tried in order and the first match wins; any type not listed gives 0.
        return when {
            // The first three branches also match on skin. A jacket of another typeItem with skin
            // "ekza" gets 40 kg, and armor_jacket_p with skin "ekza" also stops here at 40 instead
            // of 42.
            t.typeItem == "armor_jacket_4" || t.skin == "ekza" -> 40f
            t.typeItem == "armor_jacket_ekza_rusty" || t.skin == "ekza_rusty" -> 38f
            t.typeItem == "armor_jacket_p" || t.skin == "paha" -> 42f
            t.typeItem == "armor_kompens" -> 19f
            t.typeItem == "armor_jacket_stalker_summer" -> 5.5f
            t.typeItem == "armor_light_jacket" -> 5.5f
            t.typeItem == "armor_jacket" -> 6.5f
            t.typeItem == "armor_jacket_pachka" -> 13.5f
            t.typeItem == "armor_jacket_zhilet_mod" -> 13.5f
            t.typeItem == "armor_jacket_seva_medicine" -> 12f
            t.typeItem == "armor_jacket_volk" -> 7.5f
            t.typeItem == "armor_jacket_medicine" -> 7.5f
            t.typeItem == "armor_jacket_gvardiya" -> 9.5f
            t.typeItem == "armor_jacket_1" -> 5.5f
            t.typeItem == "armor_halloween_skeleton" -> 10f
            t.typeItem == "armor_jacket_3" -> 7.5f
            t.typeItem == "armor_jacket_2" -> 8f
            t.typeItem == "armor_jacket_5" -> 8f
            t.typeItem == "armor_jacket_6" -> 13f
            t.typeItem == "armor_jacket_kzs1" -> 16.5f
            t.typeItem == "armor_jacket_svoboda_vdv" -> 13f
            t.typeItem == "armor_jacket_seva3" -> 20f
            t.typeItem == "armor_jacket_svoboda" -> 28f
            t.typeItem == "armor_jacket_tuman" -> 22f
            t.typeItem == "armor_jacket_hodok" -> 22f
            t.typeItem == "armor_jacket_granit" -> 16f
            t.typeItem == "armor_jacket_opal" -> 16f
            t.typeItem == "armor_jacket_armor5" -> 28f
            t.typeItem == "armor_jacket_oplot" -> 20f
            t.typeItem == "armor_jacket_sera" -> 16f
            t.typeItem == "armor_jacket_grifon" -> 33f
            t.typeItem == "armor_jacket_razgruzka" -> 25f
            t.typeItem == "armor_jacket_military" -> 20f
            t.typeItem == "armor_jacket_seva_lite" -> 13.5f
            t.typeItem == "armor_jacket_carbon" -> 10f
            t.typeItem == "armor_jacket_r" -> 18f
            t.typeItem == "armor_jacket_saturn_a" -> 30f
            t.typeItem == "armor_jacket_maks_maskhalat" -> 18f
            else -> 0f
        }
    }

    /**
     * Returns the weight of a whole stack, which is the per-unit weight times the quantity.
     */
    fun getWeightKg(item: Impl): Float {
        // The three device_mza types always count as one unit whatever count holds, so device_mza
        // weighs 2 kg even at count 5.
        val qty = if (item.template.typeItem == "device_mza" ||
            item.template.typeItem == "device_mza_1" ||
            item.template.typeItem == "device_mza_donat"
        ) {
            1
        } else {
            // A count of zero or below is treated as 1, so a stack never weighs less than one
            // unit; for example, 30 rounds of item_ammo give 30 × 0.01 = 0.3 kg.
            item.count.coerceAtLeast(1)
        }
        return getWeightPerUnitKg(item.template) * qty
    }

    private fun getWeightPerUnitKg(template: Template): Float {
        val typeItem = template.typeItem
        // The when has no else, so the compiler requires it to cover every Template subtype. Item
        // and Device share one table, and every Container weighs 1.5 kg regardless of its
        // typeItem.
        return when (template) {
            is Template.Artifact -> artifactWeightKg(template.typeItem)
            is Template.Weapon -> weaponWeightKg(template)
            is Template.Armor -> armorWeightKg(template)
            is Template.Boots -> bootsWeightKg(template.typeItem)
            is Template.Container -> 1.5f
            is Template.Item, is Template.Device -> defaultItemWeightKg(typeItem)
        }
    }

    /**
     * Boots not listed weigh 2 kg.
     */
    private fun bootsWeightKg(typeItem: String): Float = when (typeItem) {
        "armor_boots_shiz" -> 2.4f
        "armor_boots_officer" -> 2.2f
        else -> 2.0f
    }

    /**
     * Suffix tests run first, so art_x_4 weighs 0.85 and any name ending in "_2" weighs 0.65. The
     * four named artifacts on the next line join the 0.65 group, and everything else falls to 0.4.
     */
    private fun artifactWeightKg(typeItem: String): Float = when {
        typeItem.endsWith("_4") -> 0.85f
        typeItem.endsWith("_3") -> 0.7f
        typeItem.endsWith("_2") ||
            typeItem in listOf("art_veter", "art_heart", "art_blood", "art_armor") -> 0.65f
        typeItem.endsWith("_1") -> 0.55f
        typeItem == "art_mgla" || typeItem == "art_electra" || typeItem == "art_future" -> 0.4f
        typeItem == "unknown_art" -> 0.4f
        else -> 0.4f
    }

    /**
     * The order of checks matters here. Named heavy guns and the two sawn-offs are tested before
     * gunType "shotgun", so weapon_obrez weighs 2 kg even if its gunType is shotgun. Any name
     * starting with weapon_usas12 gets 8 kg, and other shotguns get 4 kg.
     */
    private fun weaponWeightKg(t: Template.Weapon): Float {
        val typeItem = t.typeItem
        return when {
            typeItem == "weapon_rpd" || typeItem == "weapon_rpd_plain" -> 10f
            typeItem == "weapon_rpk74" -> 8f
            typeItem == "weapon_pkp_pecheneg" || typeItem == "weapon_m60" -> 10f
            typeItem == "weapon_mk48" || typeItem == "weapon_mk48_artery" -> 9f
            typeItem == "weapon_mg36" || typeItem.startsWith("weapon_usas12") || typeItem == "weapon_jackhammer" -> 8f
            typeItem == "weapon_obrez" || typeItem == "weapon_mosin_obrez" -> 2f
            t.gunType == "shotgun" -> 4f
            typeItem == "weapon_svd" || typeItem == "weapon_svd_mumia" -> 5f
            typeItem == "weapon_svu_mumia" || typeItem == "weapon_svu" || typeItem == "weapon_vss" -> 4.5f
            typeItem.startsWith("weapon_mosinka") -> 5f
            // Within gunType "pistol", the named types listed here weigh 1 or 2.5 kg and the rest
            // weigh 1.5 kg. Weapons that match no branch weigh 4 kg.
            t.gunType == "pistol" -> when (typeItem) {
                "weapon_glock17", "weapon_glock18c" -> 1f
                "weapon_vector", "weapon_vityaz", "weapon_bizon" -> 2.5f
                "weapon_scorpion", "weapon_skorpion61", "weapon_mp5", "weapon_mp7", "weapon_mp7_artery", "weapon_mac10" -> 2.5f
                "weapon_sr3m" -> 2.5f
                else -> 1.5f
            }
            else -> 4f
        }
    }

    private fun armorWeightKg(t: Template.Armor): Float {
        // Every helmet weighs 1.5 kg because this check comes before the typeItem table. Body
        // armor not in the table weighs 12 kg.
        if (t.equipLayer == "helmet") return 1.5f
        return when (t.typeItem) {
            "armor_jacket_volk" -> 11.5f
            "armor_jacket_hodok" -> 14f
            "armor_jacket_m" -> 10f
            "armor_jacket_shtamm" -> 10f
            "armor_jacket_stalker_summer" -> 11f
            "armor_jacket_seva_lite" -> 10f
            "armor_jacket_kzs1" -> 10f
            "armor_kompens" -> 13.5f
            "armor_jacket_zhilet_mod" -> 7f
            "armor_jacket_maks_maskhalat" -> 10f
            "armor_jacket_pachka" -> 10f
            "armor_jacket_gvardiya" -> 11.5f
            "armor_jacket_medicine" -> 11.5f
            "armor_jacket_seva_medicine" -> 10f
            "armor_jacket_1" -> 11f
            "armor_jacket_2" -> 20f
            "armor_jacket_3" -> 11.5f
            "armor_jacket_4" -> 30f
            "armor_jacket_5" -> 11.5f
            "armor_jacket_6" -> 10f
            "armor_jacket_oplot" -> 10f
            "armor_jacket_seva3" -> 10f
            "armor_light_jacket" -> 5f
            "armor_jacket" -> 5f
            "armor_jacket_razgruzka" -> 12.5f
            "armor_jacket_granit" -> 21.5f
            "armor_jacket_armor5" -> 24f
            "armor_jacket_opal" -> 13f
            "armor_jacket_tuman" -> 23f
            "armor_jacket_r" -> 22f
            "armor_jacket_sera" -> 13f
            "armor_jacket_svoboda" -> 15f
            "armor_jacket_svoboda_vdv" -> 12.5f
            "armor_jacket_grifon" -> 25f
            "armor_halloween_skeleton" -> 12f
            "armor_jacket_p" -> 30f
            "armor_jacket_ekza_rusty" -> 30f
            else -> 12f
        }
    }

    /** Вес одной единицы расходников, устройств и прочих предметов, кг. */
    private fun defaultItemWeightKg(typeItem: String): Float = when {
        // Детали и патроны — самые лёгкие
        typeItem.startsWith("item_detail_") -> 0.02f
        // Prefix tests come before the exact names, so any typeItem starting with item_ammo weighs
        // 0.01 kg per unit.
        typeItem.startsWith("item_ammo") -> 0.01f
        typeItem == "item_aramid" -> 0.02f
        typeItem == "item_empty_bottle" -> 0.15f
        typeItem == "item_anomaly_shard" -> 0.1f
        typeItem == "item_electronic_board" -> 0.15f
        typeItem == "item_electronic_board_1" -> 0.15f
        typeItem == "item_electronic_board_2" -> 0.15f
        typeItem == "item_ball" -> 0.15f
        typeItem == "item_moh" -> 0.2f
        typeItem == "item_battery" -> 0.02f
        typeItem == "item_thread" -> 0.01f
        typeItem == "item_vazelin" -> 0.2f
        typeItem == "item_cabel" -> 0.25f
        typeItem == "item_truba" -> 0.25f
        typeItem == "item_truba_1" -> 0.25f
        typeItem == "item_gaika" -> 0.25f
        typeItem == "item_klemma" -> 0.25f
        typeItem == "item_izolenta" -> 0.25f
        typeItem == "item_zhiga" -> 0.15f
        typeItem == "item_spec" -> 0.5f
        typeItem == "item_patch" -> 0.2f
        typeItem == "item_podval_key" -> 0.15f
        typeItem == "item_doc" -> 0.15f              // Документы, вес 0,15 кг
        typeItem == "item_health_injection" -> 0.2f
        typeItem == "mza" -> 0.3f
        typeItem == "mza_green" -> 0.3f
        typeItem == "device_flashlight" -> 0.35f
        // getWeightKg fixes the quantity of these three device types at 1, so when they reach this
        // table these values are the whole stack weight.
        typeItem == "device_mza" -> 2f
        typeItem == "device_mza_1" -> 1.4f
        typeItem == "device_mza_donat" -> 1f
        typeItem == "device_anomaly_detector" -> 0.35f
        typeItem == "device_walkie_talkie" -> 0.35f
        typeItem == "weapon_screwdriver" -> 0.35f
        // Knives and the screwdriver get this value only when their template is Item or Device; a
        // Weapon template with the same name goes to weaponWeightKg instead.
        typeItem == "weapon_knife" || typeItem == "weapon_knife_1" || typeItem == "weapon_knife_2" || typeItem == "weapon_knife_3" -> 0.35f
        typeItem == "device_radiomiter" -> 0.35f
        // These container-named types get 0.8 kg only with an Item or Device template; a
        // Template.Container has already returned 1.5 kg.
        typeItem == "item_container_art_2" || typeItem == "item_container_art_3" || typeItem == "item_container_ksza1" || typeItem == "item_container_ksza1m" -> 0.8f
        typeItem == "item_pzo_token" -> 0.001f
        typeItem == "item_premium_token_7d" -> 0.01f
        typeItem == "item_premium_token_14d" -> 0.01f
        typeItem == "item_premium_token_30d" -> 0.01f
        typeItem == "item_display_1" -> 0.15f
        typeItem == "item_bear" -> 0.4f
        typeItem == "item_zombie_hand" -> 0.4f
        typeItem == "item_fangs" -> 0.4f
        typeItem == "item_fangs_max" -> 0.4f
        typeItem == "item_kaban_legg" -> 0.4f
        typeItem == "item_dog_wear" -> 0.4f
        typeItem == "item_halloween_token" -> 0.001f
        typeItem == "item_anom_dust" -> 0.002f
        typeItem == "item_solution_stable" -> 0.35f
        typeItem == "item_solution_unstable" -> 0.35f
        typeItem == "item_arm_plate_heavy" -> 0.5f
        typeItem == "item_arm_plate_medium" -> 0.5f
        typeItem == "item_arm_plate_light" -> 0.5f
        typeItem == "item_arm_rem" -> 0.5f
        typeItem == "item_emission_core" -> 0.1f
        typeItem == "item_needle" -> 0.02f
        typeItem == "item_textile" -> 0.01f
        typeItem == "item_newspaper" -> 0.05f
        typeItem == "item_medicine_chest_3" -> 0.2f
        typeItem == "item_repair_guns" -> 0.5f
        typeItem == "item_pills" || typeItem == "item_pills_1" || typeItem == "item_pills_2" || typeItem == "item_pills_3" -> 0.2f
        typeItem == "item_injection" -> 0.2f
        typeItem == "item_fuel" -> 0.2f
        typeItem == "item_sticks" -> 0.2f
        else -> 0.2f
    }

    /**
     * Adds up the stack weights of both the items list and the equip list; an empty inventory
     * gives 0.
     */
    fun carryWeightKg(hero: Hero): Float {
        val inv = hero.inventory
        var total = 0f
        for (i in 0 until inv.items.size) {
            total += getWeightKg(inv.items[i])
        }
        for (i in 0 until inv.equip.size) {
            total += getWeightKg(inv.equip[i])
        }
        return total
    }

    /**
     * Эффективный предел переноски до перегруза: базовые 48 кг, прибавка от брони (см. [carryCapacityBonusKgFromArmor]) и навыки.
     */
    fun maxCarryKg(hero: Hero): Float {
        // The armor bonus comes from inventory.armor, and a missing or helmet armor adds nothing.
        val armorBonus = carryCapacityBonusKgFromArmor(hero.inventory.armor)
        var maxKg = (MAX_CARRY_KG + armorBonus)
        // Skills are checked by numeric id, and each one present adds its amount independently, so
        // all four together add 30 kg. For example, "ekza" armor plus skills 33 and 34 gives 48 +
        // 40 + 5 + 10 = 103 kg.
        if (33 in hero.skills) maxKg += 5f   // +5 кг переносимость
        if (34 in hero.skills) maxKg += 10f  // +10 кг переносимость
        if (81 in hero.skills) maxKg += 5f   // +5 кг переносимость
        if (82 in hero.skills) maxKg += 10f  // +10 кг переносимость
        return maxKg
    }

    /** Пороги перегруза (кг): лёгкий — предел +10 кг, неподвижность — предел + [OVERLOAD_IMMOBILE_EXTRA_KG]. */
    fun getOverloadThresholds(hero: Hero): Pair<Float, Float> {
        // Both thresholds are offsets from the effective limit. With a limit of 103 kg the soft
        // threshold is 113 kg and the immobile one is 123 kg.
        val effective = maxCarryKg(hero)
        return Pair(
            effective + (ABSOLUTE_OVERLOAD_SOFT_KG - MAX_CARRY_KG),
            effective + (ABSOLUTE_OVERLOAD_IMMOBILE_KG - MAX_CARRY_KG)
        )
    }

    /** 0 = нет перегруза, 1 = лёгкий перегруз, 2 = перегруз до неподвижности. */
    fun getOverloadLevel(hero: Hero): Int {
        // Load and thresholds are computed separately, so each call walks the inventory and checks
        // the armor bonus again.
        val kg = carryWeightKg(hero)
        val (soft, immobile) = getOverloadThresholds(hero)
        return when {
            // The higher threshold is tested first. A load between the limit and the limit plus 10
            // still counts as level 0; for example, with a 48 kg limit, 57 kg gives 0 and 60 kg
            // gives 1.
            kg >= immobile -> 2
            kg >= soft -> 1
            else -> 0
        }
    }

    /** Вес достиг порога, при котором герой не может двигаться. */
    fun isImmobileFromOverload(hero: Hero): Boolean {
        // Here the limit plus 20 equals the immobile threshold from getOverloadThresholds, so this
        // returns true exactly when getOverloadLevel would return 2.
        return carryWeightKg(hero) >= maxCarryKg(hero) + OVERLOAD_IMMOBILE_EXTRA_KG
    }
}
