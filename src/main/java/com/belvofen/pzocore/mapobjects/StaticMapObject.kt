package com.belvofen.pzocore.mapobjects

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzoresources.PzoObject

/**
 * A decor object placed from one entry of a map file; it starts in its "root" state.
 */
open class StaticMapObject(
    override val id: Int,
    override var x: Float,
    override var y: Float,
    obj: PzoObject,
) : MapObject(obj) {

    constructor(id: Int, x: Int, y: Int, obj: PzoObject) : this(id, x.toFloat(), y.toFloat(), obj)

    init {
        setViewsState("root", true)
    }
}
