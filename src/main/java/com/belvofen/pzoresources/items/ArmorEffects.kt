/*
 * Gives armor and container type strings their special behaviour. One check treats a type as an
 * unbreakable container, another picks out the medicine jacket, and a third returns shop-card hint
 * text; three of the hint keys reuse ArmorTypeCatalog constants.
 */
package com.belvofen.pzoresources.items

/** Special effects by armor [typeItem]. */
object ArmorEffects {
    const val SEVA_MEDICINE: String = "armor_jacket_seva_medicine"
    const val RAZGRUZKA: String = "armor_jacket_razgruzka"
    const val KSZA_1M: String = "item_container_ksza1m"
    const val SEVA_MEDICINE_HEAL_CHANCE: Float = 0.15f
    const val SEVA_MEDICINE_HEAL_FRACTION: Float = 0.20f

    /**
     * True for KSZA_1M, or for any type that ArtifactContainerCatalog.isManaged accepts.
     */
    fun isUnbreakableContainer(typeItem: String): Boolean =
        typeItem == KSZA_1M || ArtifactContainerCatalog.isManaged(typeItem)

    fun isSevaMedicine(typeItem: String): Boolean = typeItem == SEVA_MEDICINE

    /**
     * Any type not listed returns null, so callers must handle a card with no hint line.
     */
    fun donateShopCardHint(typeItem: String): String? = when (typeItem) {
        ArmorTypeCatalog.SATURN_A_TYPE_ITEM -> "Любеч: +3 HP / 2 сек, +30 кг"
        ArmorTypeCatalog.CARBON_TYPE_ITEM -> "Кордон: +30 HP, +10 кг"
        ArmorTypeCatalog.MILITARY_TYPE_ITEM -> "Свалка: +5% крит, +20 кг"
        RAZGRUZKA -> "Особый бонус: доп. слот артефакта и прибавка к скорости"
        SEVA_MEDICINE -> "Особый бонус: шанс подлечиться при попадании"
        else -> null
    }
}
