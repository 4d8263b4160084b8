package com.belvofen.pzoresources.combat

/**
 * Замедление при нахождении в аномалии: множитель скорости движения и длительность, мс.
 */
object AnomalyMoveSlow {
    /**
     * Movement speed becomes 75% for DURATION_MS = 3000 ms.
     */
    const val SPEED_MULT = 0.75f
    const val DURATION_MS = 3000
}
