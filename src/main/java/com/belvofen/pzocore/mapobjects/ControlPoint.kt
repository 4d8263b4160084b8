/*
 * Declares a class with a nested Score that pairs clanName with a Float score. The constructor
 * parameters are not stored.
 */
package com.belvofen.pzocore.mapobjects

class ControlPoint(id: Int, x: Float, y: Float) {

    class Score(val clanName: String, val score: Float)

}
