package com.belvofen.pzoresources.world

/**
 * Карты, где пустые контейнеры-декорации остаются в мире:
 * стартовая деревня, Свалка, Подвал и Окрестности.
 */
object StarterVillageLootRules {
    /**
     * Map id of Okrestnosti; the plain "map" value must match exactly, not as a prefix.
     */
    const val OKRESTNOSTI_MAP_ID = "map"
    const val PODVAL_MAP_ID = "pzo-podval"

    /**
     * Style 0 is included, but styles 1 and 2 are not.
     */
    val PERSISTENT_DECOR_STYLES = setOf(
        3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
        0,
    )

    fun isStarterMap(mapId: String): Boolean = mapId == StarterVillageCraftCatalog.MAP_ID

    /** Оставлять ли пустые контейнеры-декорации на этой карте. */
    fun keepsPersistentDecor(mapId: String): Boolean =
        isStarterMap(mapId) ||
            mapId == SvalkaMapCatalog.MAP_ID ||
            mapId == PODVAL_MAP_ID ||
            mapId == OKRESTNOSTI_MAP_ID

    /**
     * Style membership alone; callers must also check the map with keepsPersistentDecor.
     */
    fun isPersistentDecorStyle(visualStyle: Int): Boolean =
        visualStyle in PERSISTENT_DECOR_STYLES

    /**
     * После полного опустошения: контейнер постоянного стиля остаётся в мире с пустым инвентарём
     * (кроме стиля 1).
     */
    fun keepEmptySpawnerContainer(mapId: String, visualStyle: Int): Boolean =
        keepsPersistentDecor(mapId) &&
            isPersistentDecorStyle(visualStyle) &&
            visualStyle != 1
}
