package com.belvofen.pzocore.utils

/**
 * Вставки «безопасной зоны» экрана.
 */
object SafeAreaInsets {
    /**
     * Volatile because the insets are written and read from different threads.
     */
    @Volatile var left = 0f

    @Volatile var right = 0f

    @Volatile var top = 0f

    @Volatile var bottom = 0f

    /**
     * Меньшая сторона реального экрана в dp. `0` — пока не измерено.
     */
    @Volatile var physicalShortestSideDp = 0f
}
