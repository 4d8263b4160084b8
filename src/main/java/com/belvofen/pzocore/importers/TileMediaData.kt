/*
 * Holds tile regions keyed from 1 in row-major order, with their cell size.
 */
package com.belvofen.pzocore.importers

import com.badlogic.gdx.graphics.g2d.TextureRegion
import java.util.HashMap

data class TileMediaData(
    val textures: HashMap<Int, TextureRegion>,
    val cellHeight: Int,
    val cellWidth: Int
)
