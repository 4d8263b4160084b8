/*
 * Sorts consumable type ids into cooldown groups and supplies each group's cooldown, its
 * cross-blocked partner group and its Russian label. Callers first get a group from groupOf, then
 * pass it to the other functions. A null group means the item has no consumable cooldown.
 */
package com.belvofen.pzoresources.items

/**
 * Общая перезарядка расходников: после успешного use — [CD_SEC] по группе,
 * кроме инъекторов — [INJECTOR_CD_SEC]. [USE_PROGRESS_SEC] — время прогресса использования.
 */
object ConsumableCdRules {
    const val CD_SEC: Float = 15f
    const val INJECTOR_CD_SEC: Float = 20f
    const val USE_PROGRESS_SEC: Float = 0.45f

    enum class Group {
        MEDKIT,
        FOOD,
        ANTIRAD,
        STIM,
        INJECTOR,
    }

    /**
     * Surrounding whitespace is trimmed before matching. The chertovka injectors fall under STIM,
     * so they get the 15-second cooldown and no cross-block.
     */
    fun groupOf(typeItem: String): Group? = when (typeItem.trim()) {
        // Аптечка — общий КД с инъекторами
        "item_bint",
        "item_medicine_chest",
        "item_medicine_chest_2",
        "item_medicine_chest_3",
        "item_nastoika_brusnikovka",
        -> Group.MEDKIT

        // Еда
        "item_ragu",
        "item_baton",
        "item_flask",
        "item_suhpai",
        "item_conserve",
        "item_zharkoe",
        -> Group.FOOD

        // Антирад — своя группа
        "item_pills_1",
        "item_rad_injection",
        -> Group.ANTIRAD

        // Стимуляторы (выпивка / кофе / чертовка)
        "item_vodka",
        "item_coffee",
        "item_nastoika_chertovka",
        "item_injector_common_chertovka",
        "item_injector_chertovka",
        "item_injector_donate_chertovka",
        -> Group.STIM

        // Инъекторы — общий КД 20 с
        "item_injector_common_brusnikovka",
        "item_injector_brusnikovka",
        "item_injector_donate_brusnikovka",
        -> Group.INJECTOR

        else -> null
    }

    /**
     * Only INJECTOR gets 20 seconds; every other group gets 15.
     */
    fun cdSecFor(group: Group): Float =
        when (group) {
            Group.INJECTOR -> INJECTOR_CD_SEC
            else -> CD_SEC
        }

    fun hasConsumableCd(typeItem: String): Boolean = groupOf(typeItem) != null

    /** Кросс-блок аптечка ↔ инъекторы. */
    fun crossBlockGroup(group: Group): Group? = when (group) {
        // Medkit and injector use each block the other group; all other groups return null.
        Group.MEDKIT -> Group.INJECTOR
        Group.INJECTOR -> Group.MEDKIT
        else -> null
    }

    /**
     * This when has no else branch, so any new Group value must be given a label here before it
     * compiles.
     */
    fun groupLabelRu(group: Group): String = when (group) {
        Group.MEDKIT -> "аптечка"
        Group.FOOD -> "еда"
        Group.ANTIRAD -> "антирад"
        Group.STIM -> "стимулятор"
        Group.INJECTOR -> "инъектор"
    }
}
