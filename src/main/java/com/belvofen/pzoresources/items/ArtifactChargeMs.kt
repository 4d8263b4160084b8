/*
 * Derives an artifact's grade from its type string by pattern tests, then maps that grade to a
 * charge duration in milliseconds. msForTypeItem chains the two steps.
 */
package com.belvofen.pzoresources.items

import kotlin.ranges.coerceIn

/** Artifact charge time (ms): T1 4h, T2 8h, T3 12h, T4 48h by [typeItem] suffix. */
object ArtifactChargeMs {
    private const val HOUR_MS = 60 * 60 * 1000L

    const val GRADE_1_MS = 4 * HOUR_MS
    const val GRADE_2_MS = 8 * HOUR_MS
    const val GRADE_3_MS = 12 * HOUR_MS
    const val GRADE_4_MS = 48 * HOUR_MS

    private val GRADE_3_BASE_TYPES = setOf("art_veter", "art_heart", "art_blood", "art_armor")
    private val GRADE_2_SUFFIX = Regex("^art_(heart|blood|armor|veter)_1$")
    private val GRADE_1_SUFFIX = Regex("^art_(heart|blood|armor|veter)_2$")
    private val NEW_GRADE_1_TYPES = Regex("^art_(inoi|potok|rubin|shield|zaryad|koleso|igla|tyaga)_t1_2$")
    private val NEW_GRADE_2_TYPES = Regex("^art_(inoi|potok|rubin|shield|zaryad|koleso|igla|tyaga)_t2_1$")
    private val NEW_GRADE_3_TYPES = Regex("^art_(inoi|potok|rubin|shield|zaryad|koleso|igla|tyaga)_t3$")

    /**
     * Tests run in order and the first match wins, so any type ending in _4 is grade 4 before any
     * other test runs, and types that match nothing default to grade 1. For example, art_heart_1
     * gives 2, art_heart gives 3 and art_rubin_t3 gives 3.
     */
    fun gradeFromTypeItem(typeItem: String): Int {
        val key = typeItem
        return when {
            key.endsWith("_4") -> 4
            NEW_GRADE_2_TYPES.matches(key) -> 2
            NEW_GRADE_1_TYPES.matches(key) -> 1
            NEW_GRADE_3_TYPES.matches(key) -> 3
            GRADE_2_SUFFIX.matches(key) -> 2
            GRADE_1_SUFFIX.matches(key) -> 1
            key in GRADE_3_BASE_TYPES -> 3
            else -> 1
        }
    }

    /**
     * Grades outside 1..4 are clamped first, so 0 maps to 4 hours and 7 to 48 hours.
     */
    fun msForGrade(grade: Int): Long = when (grade.coerceIn(1, 4)) {
        1 -> GRADE_1_MS
        2 -> GRADE_2_MS
        3 -> GRADE_3_MS
        else -> GRADE_4_MS
    }

    fun msForTypeItem(typeItem: String): Long = msForGrade(gradeFromTypeItem(typeItem))
}
