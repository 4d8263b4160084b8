package com.belvofen.pzocore.mapobjects.units

import com.belvofen.pzocore.mapobjects.StaticMapObject
import com.belvofen.pzoresources.PzoObject

/** A static object standing for a unit; it does not block shelter paths. */
class UnitObject(id: Int, x: Float, y: Float, obj: PzoObject) : StaticMapObject(id, x, y, obj)
