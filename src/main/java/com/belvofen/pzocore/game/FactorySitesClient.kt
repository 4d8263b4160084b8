package com.belvofen.pzocore.game

/**
 * Client-side geometry of the factory base: three regular flags, one orange flag and the surrounding territory.
 */
object FactorySitesClient {
    const val HUD_TITLE: String = "База Завод"

    const val REGULAR_RING_R: Float = 140f

    const val ORANGE_RING_R: Float = 110f

    /** Distance from the orange flag within which the HUD is shown. */
    private const val HUD_SHOW_R: Float = 1900f

    /** Square of [HUD_SHOW_R]. */
    private val HUD_SHOW_R2: Float = 3_610_000f

    const val ORANGE_TEX_ANCHOR_X: Float = 7655f
    const val ORANGE_TEX_ANCHOR_Y: Float = 2805f

    val REGULAR_TEX_ANCHOR_X: FloatArray = floatArrayOf(6847f, 7851f, 8268f)
    val REGULAR_TEX_ANCHOR_Y: FloatArray = floatArrayOf(2959f, 3695f, 1761f)

    /**
     * Flag centres coincide with their texture anchors, so hit tests and ring placement share one
     * point.
     */
    val REGULAR_CX: FloatArray = floatArrayOf(
        REGULAR_TEX_ANCHOR_X[0],
        REGULAR_TEX_ANCHOR_X[1],
        REGULAR_TEX_ANCHOR_X[2],
    )
    val REGULAR_CY: FloatArray = floatArrayOf(
        REGULAR_TEX_ANCHOR_Y[0],
        REGULAR_TEX_ANCHOR_Y[1],
        REGULAR_TEX_ANCHOR_Y[2],
    )

    val ORANGE_CX: Float = ORANGE_TEX_ANCHOR_X
    val ORANGE_CY: Float = ORANGE_TEX_ANCHOR_Y

    /**
     * Index of the regular flag whose anchor lies within [tolerance] of the given point, or null if none does.
     */
    fun regularFlagIndexAt(moX: Int, moY: Int, tolerance: Int = 48): Int? {
        // Checks flags in index order, so when tolerances overlap the lower index wins.
        for (i in 0..2) {
            // Anchors are truncated to Int, so comparisons use whole map units.
            val dx = moX - REGULAR_TEX_ANCHOR_X[i].toInt()
            val dy = moY - REGULAR_TEX_ANCHOR_Y[i].toInt()
            val d2 = dx * dx + dy * dy
            // Squared distances avoid a square root; a point exactly at tolerance still matches.
            if (d2 <= tolerance * tolerance) return i
        }
        return null
    }

    /**
     * True when the player is within [HUD_SHOW_R] of the orange flag.
     */
    fun playerInHudRange(px: Float, py: Float): Boolean {
        val dx = px - ORANGE_CX
        val dy = py - ORANGE_CY
        return dx * dx + dy * dy <= HUD_SHOW_R2
    }

    /** Hit test against the orange flag anchor [ORANGE_TEX_ANCHOR_X] / [ORANGE_TEX_ANCHOR_Y]. */
    fun matchesOrangeFlag(moX: Int, moY: Int, tolerance: Int = 48): Boolean {
        val dx = moX - ORANGE_TEX_ANCHOR_X.toInt()
        val dy = moY - ORANGE_TEX_ANCHOR_Y.toInt()
        val d2 = dx * dx + dy * dy
        return d2 <= tolerance * tolerance
    }

    /**
     * True when the player is within [TERRITORY_R] of the territory centre.
     */
    fun isInsideGreenTerritory(px: Float, py: Float): Boolean {
        // Uses the orange flag as centre; TERRITORY_CX/CY hold the same values but are not read
        // here.
        val dx = px - ORANGE_CX
        val dy = py - ORANGE_CY
        val d2 = dx * dx + dy * dy
        return d2 <= TERRITORY_R * TERRITORY_R
    }

    const val TERRITORY_CX: Float = 7655f
    const val TERRITORY_CY: Float = 2805f

    /**
     * Smaller than HUD_SHOW_R, so the HUD appears before the player enters the territory.
     */
    const val TERRITORY_R: Float = 1750f
}
