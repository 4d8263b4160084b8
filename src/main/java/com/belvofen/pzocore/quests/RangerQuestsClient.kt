/*
 * Picks which of three fixed corpse spots a player at (px, py) can inspect next, using an Int
 * bitmask in which a set bit i means the corpse with index i was already inspected.
 */
package com.belvofen.pzocore.quests

import kotlin.math.hypot

object RangerQuestsClient {
    const val CORPSE_INTERACT_RADIUS = 95f

    data class CorpseSpot(val index: Int, val x: Float, val y: Float)

    val corpses: List<CorpseSpot> = listOf(
        CorpseSpot(0,8860f,-4855f),
        CorpseSpot(1,8920f,-4957f),
        CorpseSpot(2,8708f,-4995f),
    )

    const val GROUP_CAMP_X = 8751f
    const val GROUP_CAMP_Y = -4785f
    const val GROUP_CAMP_RADIUS = 300f

    /**
     * Mask 5 (binary 101) marks corpses 0 and 2 as inspected.
     */
    fun isCorpseInspected(mask:Int, index:Int) = (mask and (1 shl index)) != 0

    fun nearestUninspectedCorpseIndex(px:Float, py:Float, mask:Int): Int? {
        var best: Int? = null
        // Starting just above the radius keeps a corpse at exactly 95 eligible; with none in range
        // the result stays null.
        var bestD = CORPSE_INTERACT_RADIUS + 1f
        for (c in corpses) {
            if (isCorpseInspected(mask, c.index)) continue
            val d = hypot((px - c.x).toDouble(), (py - c.y).toDouble()).toFloat()
            if (d <= CORPSE_INTERACT_RADIUS && d < bestD) {
                bestD = d; best = c.index
            }
        }
        return best
    }
}
