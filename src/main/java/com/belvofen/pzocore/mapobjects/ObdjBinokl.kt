/*
 * Declares an empty class; its id and coordinate constructor parameters are not stored.
 */
package com.belvofen.pzocore.mapobjects

class ObdjBinokl(id: Int, x: Float, y: Float)
