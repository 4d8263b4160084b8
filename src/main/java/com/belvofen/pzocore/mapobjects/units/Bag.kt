package com.belvofen.pzocore.mapobjects.units

import com.belvofen.pzocore.mapobjects.StaticMapObject
import com.belvofen.pzoresources.PzoObject

/** A static bag lying on the ground; it does not block shelter paths. */
class Bag(id: Int, x: Float, y: Float, obj: PzoObject) : StaticMapObject(id, x, y, obj)
