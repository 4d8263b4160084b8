/*
 * Builds a 1×1 opaque white texture region lazily on first access, disposing the pixmap once it is
 * uploaded.
 */
package com.belvofen.pzocore.map

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion

internal val minimapPixel: TextureRegion by lazy {
    val pm = Pixmap(1, 1, Pixmap.Format.RGBA8888)
    pm.setColor(1f, 1f, 1f, 1f)
    pm.fill()
    val tex = Texture(pm)
    pm.dispose()
    TextureRegion(tex)
}
