package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion

/**
 * Each call builds a new 1×1 opaque white texture region from a pixmap.
 */
internal object WhitePixelRegion : () -> TextureRegion {
    override fun invoke(): TextureRegion {
        val pm = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pm.setColor(1f, 1f, 1f, 1f)
        pm.fill()
        val tex = Texture(pm)
        // The texture has already been built from the pixmap, so the pixmap is released here, and
        // disposing the returned texture is left to the caller.
        pm.dispose()
        return TextureRegion(tex)
    }
}
