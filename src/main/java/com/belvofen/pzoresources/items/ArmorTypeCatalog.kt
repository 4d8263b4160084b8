/*
 * Computes stat modifiers for an armor item from two inputs: a weight-class id and the item's type
 * string. modifiersForArmor first turns the id into a class and takes that class's base modifiers.
 * A few named items then adjust that base or replace it with a fixed set. typeLabelRu supplies the
 * display label for a class.
 */
package com.belvofen.pzoresources.items

object ArmorTypeCatalog {
    const val MEDIUM_CRIT_CHANCE = 0.02f

    enum class Type(val id: String) {
        LIGHT("light"),
        MEDIUM("medium"),
        HEAVY("heavy"),
    }

    data class Modifiers(
        val speedBonus: Float = 0f,
        val maxLifeBonus: Float = 0f,
        val critChanceBonus: Float = 0f,
        val regenBonus: Float = 0f,
    )

    /**
     * Matches the enum id without regard to case; unknown or empty ids fall back to MEDIUM, e.g.
     * "Heavy" gives HEAVY and "x" gives MEDIUM.
     */
    fun fromId(id: String): Type =
        Type.entries.firstOrNull { it.id.equals(id , true) } ?: Type.MEDIUM

    fun modifiers(type: Type): Modifiers = when (type) {
        Type.LIGHT -> Modifiers(speedBonus = 15f, maxLifeBonus = -20f)
        Type.MEDIUM -> Modifiers(speedBonus = -5f, critChanceBonus = MEDIUM_CRIT_CHANCE)
        Type.HEAVY -> Modifiers(speedBonus = -20f, maxLifeBonus = 33f)
    }

    fun typeLabelRu(type: Type): String = when (type) {
        Type.LIGHT -> "Лёгкий"
        Type.MEDIUM -> "Средний"
        Type.HEAVY -> "Тяжёлый"
    }

    const val TITAN_TYPE_ITEM: String = "armor_jacket_p"
    const val EXO_TYPE_ITEM: String = "armor_jacket_4"
    const val SATURN_A_TYPE_ITEM: String = "armor_jacket_saturn_a"
    const val KOMPENS_TYPE_ITEM: String = "armor_kompens"
    const val MILITARY_TYPE_ITEM: String = "armor_jacket_military"
    const val CARBON_TYPE_ITEM: String = "armor_jacket_carbon"
    const val RAZGRUZKA_TYPE_ITEM: String = "armor_jacket_razgruzka"
    const val SATURN_A_REGEN_INTERVAL_SEC: Float = 2f
    const val SATURN_A_REGEN_PER_TICK: Float = 3f
    private val SATURN_A_MODIFIERS = Modifiers()

    private val KOMPENS_MODIFIERS = Modifiers(speedBonus = 10f, maxLifeBonus = 25f)
    private val CARBON_MODIFIERS = Modifiers(maxLifeBonus = 30f)
    private const val MILITARY_CRIT_CHANCE = 0.05f
    private const val EXO_CRIT_CHANCE = 0.05f
    private const val TITAN_MAX_LIFE_BONUS = 50f

    /**
     * KOMPENS, SATURN_A and CARBON ignore armorTypeId, so they return the same modifiers for every
     * class, and SATURN_A's are all zero. Unlisted types, RAZGRUZKA included, get the class base
     * unchanged.
     */
    fun modifiersForArmor(typeItem: String, armorTypeId: String): Modifiers {
        val base = modifiers(fromId(armorTypeId))
        return when (typeItem) {
            // Adds to the class life bonus, so with heavy it is 33 + 50 = 83 and with light it is
            // -20 + 50 = 30.
            TITAN_TYPE_ITEM -> base.copy(maxLifeBonus = base.maxLifeBonus + TITAN_MAX_LIFE_BONUS)
            KOMPENS_TYPE_ITEM -> KOMPENS_MODIFIERS
            SATURN_A_TYPE_ITEM -> SATURN_A_MODIFIERS
            // Replaces the crit bonus rather than adding to it, so on a medium base 0.02 becomes
            // 0.05, not 0.07.
            EXO_TYPE_ITEM -> base.copy(critChanceBonus = EXO_CRIT_CHANCE)
            MILITARY_TYPE_ITEM -> base.copy(critChanceBonus = MILITARY_CRIT_CHANCE)
            CARBON_TYPE_ITEM -> CARBON_MODIFIERS
            RAZGRUZKA_TYPE_ITEM -> base
            else -> base
        }
    }
}
