/*
 * Declares a class that stores only namehero; id, x and y are not stored.
 */
package com.belvofen.pzocore.mapobjects

class ObjectAkkom(id: Int, x: Float, y: Float, val namehero: String)
