package com.belvofen.pzocore.utils

import com.belvofen.pzocore.entities.MapObject
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Distances between map objects measured on their collision boxes in world space; an object
 * without boxes counts as the point at its position.
 */
object Overlap {
    /** Shortest gap between the boxes of [a] and [b]; 0 when they overlap or touch. */
    fun dist(a: MapObject, b: MapObject): Float {
        val ra = worldRects(a)
        val rb = worldRects(b)
        // worldRects never returns an empty list, so the loops always run and best is always
        // replaced.
        var best = Float.MAX_VALUE
        for (p in ra) {
            for (q in rb) {
                val d = rectDist(p, q)
                if (d < best) best = d
            }
        }
        return best
    }

    /** Each rectangle is x, y, width, height. */
    private fun worldRects(o: MapObject): List<FloatArray> {
        val boxes = o.getAABB()
        // With no boxes the object becomes a zero-size rectangle, so dist still measures to its
        // position.
        if (boxes.isEmpty()) return listOf(floatArrayOf(o.x, o.y, 0f, 0f))
        return boxes.map { floatArrayOf(o.x + it.x, o.y + it.y, it.width, it.height) }
    }

    private fun rectDist(p: FloatArray, q: FloatArray): Float {
        // This is the gap along x, positive only when one rectangle lies wholly to one side of the
        // other. For example, p spanning 0..4 and q spanning 6..8 gives dx = 2.
        val dx = max(0f, max(q[0] - (p[0] + p[2]), p[0] - (q[0] + q[2])))
        val dy = max(0f, max(q[1] - (p[1] + p[3]), p[1] - (q[1] + q[3])))
        return sqrt(dx * dx + dy * dy)
    }
}
