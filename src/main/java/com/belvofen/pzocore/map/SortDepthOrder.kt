/*
 * Orders views by descending sortDepthY. With a at 10 and b at 5, dy is −5, so the result is −1
 * and a comes first.
 */
package com.belvofen.pzocore.map

import com.belvofen.pzocore.ui.views.MapObjectView

object SortDepthOrder : Comparator<MapObjectView> {
    override fun compare(a: MapObjectView, b: MapObjectView): Int {
        val ay = a.sortDepthY()
        val by = b.sortDepthY()
        return (by - ay).let { dy ->
            if (dy > 0f) 1
            else if (dy < 0f) -1
            else 0
        }
    }
}
