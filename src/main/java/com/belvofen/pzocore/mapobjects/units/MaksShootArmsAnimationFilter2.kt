/*
 * Predicate that is true only when its argument is a PzoObject.State.Animation.
 */
package com.belvofen.pzocore.mapobjects.units

import com.belvofen.pzoresources.PzoObject

object MaksShootArmsAnimationFilter2 : (Any?) -> Boolean {
    override fun invoke(s: Any?): Boolean = s is PzoObject.State.Animation
}
