package com.belvofen.pzocore.ui.hud

/**
 * Integer rectangle given by the corners (x0, y0) and (x1, y1), with value equality from the data
 * class.
 */
data class GlassSlotRect(val x0: Int, val y0: Int, val x1: Int, val y1: Int)
