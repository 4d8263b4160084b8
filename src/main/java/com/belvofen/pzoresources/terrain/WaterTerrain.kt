/*
 * Holds water-tile constants, including a nested group of debuff timings and multipliers, and
 * tests a tile id against a fixed five-id set.
 */
package com.belvofen.pzoresources.terrain

/**
 * Terrain tiles classed as water.
 */
object WaterTerrain {
    const val TILE_SIZE_PX = 64f
    const val MOVE_SPEED_MULT = 0.6f

    object H2oDebuff {
        /**
         * Five minutes: 5 × 60 × 1000 = 300000 ms.
         */
        const val DURATION_MS = 5 * 60 * 1000L
        const val DRY_AT_BONFIRE_SEC = 15f
        const val ELECTRIC_DAMAGE_MULT = 4.5f
    }

    val WATER_TILE_IDS: Set<Int> = setOf(
        25, 26,
        130,
        133, 134
    )

    fun isWaterTileId(tileId: Int): Boolean = tileId in WATER_TILE_IDS
}
