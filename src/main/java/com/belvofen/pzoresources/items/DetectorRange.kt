package com.belvofen.pzoresources.items

/**
 * Регистр детекторов и баланс ★ 1..3.
 */
object DetectorRange {
    /**
     * Fallback radius for a missing or unknown detector id.
     */
    const val BASE_PX = 60f

    const val PROTOTYPE_SCAN_PX = 90f
    const val NORMAL_SCAN_PX = 150f
    const val DONAT_SCAN_PX = 230f

    const val PROTOTYPE_BUFF_DURATION_MS = 60_000L
    const val NORMAL_BUFF_DURATION_MS = 120_000L
    const val DONAT_BUFF_DURATION_MS = 180_000L

    const val PROTOTYPE_COOLDOWN_MS = 240_000L
    const val NORMAL_COOLDOWN_MS = 180_000L
    const val DONAT_COOLDOWN_MS = 120_000L

    const val PROTOTYPE_SCAN_CHARGE_COST = 25
    const val NORMAL_SCAN_CHARGE_COST = 15
    const val DONAT_SCAN_CHARGE_COST = 10

    /** typeItem → ранг ★ (1..3). */
    private val RANK: Map<String, Int> = mapOf(
        "device_mza" to 1,
        "device_mza_1" to 2,
        "device_mza_donat" to 3,
    )

    /** Радиус сканирования детектора (px). */
    fun scanRadiusFor(typeItem: String?): Float = when (typeItem) {
        "device_mza_donat" -> DONAT_SCAN_PX
        "device_mza_1" -> NORMAL_SCAN_PX
        "device_mza" -> PROTOTYPE_SCAN_PX
        else -> BASE_PX
    }

    /** Длительность баффа (мс): 1-ранг 60 с, 2-ранг 120 с, 3-ранг 180 с. */
    fun buffDurationFor(typeItem: String?): Long = when (typeItem) {
        "device_mza_donat" -> DONAT_BUFF_DURATION_MS
        "device_mza_1" -> NORMAL_BUFF_DURATION_MS
        "device_mza" -> PROTOTYPE_BUFF_DURATION_MS
        else -> 120_000L
    }

    /** Кулдаун повторного баффа (мс): 1-ранг 240 с, 2-ранг 180 с, 3-ранг 120 с. */
    fun cooldownFor(typeItem: String?): Long = when (typeItem) {
        "device_mza_donat" -> DONAT_COOLDOWN_MS
        "device_mza_1" -> NORMAL_COOLDOWN_MS
        "device_mza" -> PROTOTYPE_COOLDOWN_MS
        else -> 180_000L
    }

    /** Стоимость скана в зарядах: 25 / 15 / 10 по рангам, по умолчанию 15. */
    fun scanChargeCostFor(typeItem: String?): Int = when (typeItem) {
        "device_mza_donat" -> DONAT_SCAN_CHARGE_COST
        "device_mza_1" -> NORMAL_SCAN_CHARGE_COST
        "device_mza" -> PROTOTYPE_SCAN_CHARGE_COST
        else -> 15
    }

    /** Заряды за подбор артефакта: для всех детекторов 2. */
    const val ARTIFACT_PICKUP_CHARGE_COST = 2

    /**
     * Returns null for ids outside the three known detectors, unlike the other lookups, which fall
     * back to defaults.
     */
    fun rankOf(typeItem: String): Int? = RANK[typeItem]
}
