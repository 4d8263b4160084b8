/*
 * Makes a 1×1 RGBA8888 pixmap filled opaque white, uploads it into a new Texture, frees the pixmap
 * and wraps the texture in a region; each call creates a new texture.
 */
package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion

/** Однопиксельная белая текстура для отрисовки пути до укрытия. */
internal object ShelterPathPixelRegionLoader : () -> TextureRegion {
    override fun invoke(): TextureRegion {
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.setColor(1f, 1f, 1f, 1f)
        pixmap.fill()
        val tex = Texture(pixmap)
        pixmap.dispose()
        return TextureRegion(tex)
    }
}
