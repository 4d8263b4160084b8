/*
 * Keeps the four mutant part ids and folds older graded ids into them, so every grade of a part
 * resolves to one base id.
 */
package com.belvofen.pzoresources.items

/** Детали мутантов: единый тип без грейдов в typeItem. */
object MutantPartCatalog {
    const val FANGS = "item_fangs"
    const val DOG_WEAR = "item_dog_wear"
    const val KABAN_LEGG = "item_kaban_legg"
    const val ZOMBIE_HAND = "item_zombie_hand"

    private val BASES = setOf(FANGS, DOG_WEAR, KABAN_LEGG, ZOMBIE_HAND)

    private val LEGACY_GRADE_SUFFIXES = listOf("_poor", "_norm", "_good", "_exc")

    fun isMutantPart(typeItem: String) = typeItem in BASES

    /** Устаревшие id с грейдом: item_fangs_good → item_fangs и т.д. */
    fun migrateLegacyTypeId(typeItem: String): String {
        for (base in BASES) {
            for (suffix in LEGACY_GRADE_SUFFIXES) {
                // Only an exact base-plus-suffix match collapses, e.g. "item_fangs_good" becomes
                // "item_fangs"; any other id, including an already migrated one, comes back
                // unchanged.
                if (typeItem == "$base$suffix") return base
            }
        }
        return typeItem
    }

    fun expandTypeQuery(typeItem: String, minLootLevel: Int = 0): List<String> =
        listOf(typeItem)
}
