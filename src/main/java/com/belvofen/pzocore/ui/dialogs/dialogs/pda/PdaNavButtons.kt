/*
 * Builds PDA navigation image buttons from an up texture and a down texture given by a
 * PdaAssets.Nav, loading each texture path only once into a shared cache. Textures stay cached
 * until disposeAll() disposes them, and buttons built from them must not be drawn after that.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.utils.Sounds

object PdaNavButtons {
    private val texCache = HashMap<String, Texture>(32)

    /**
     * Loads without mipmaps and with linear filtering; later calls with the same path return the
     * same Texture.
     */
    fun texture(path: String): Texture = texCache.getOrPut(path) {
        Texture(Gdx.files.internal(path), false).also {
            it.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        }
    }

    fun disposeAll() {
        for (t in texCache.values) t.dispose()
        texCache.clear()
    }

    /**
     * The down texture is shown both while pressed and while checked. No background drawables are
     * set, so the button consists only of its image, stretched to the button's size.
     */
    fun create(art: PdaAssets.Nav, onClick: () -> Unit): ImageButton {
        val upDrawable = TextureRegionDrawable(TextureRegion(texture(art.upPath)))
        val downDrawable = TextureRegionDrawable(TextureRegion(texture(art.downPath)))
        val style = ImageButton.ImageButtonStyle().apply {
            up = null
            down = null
            over = null
            checked = null
            checkedOver = null
            imageUp = upDrawable
            imageChecked = downDrawable
            imageDown = downDrawable
            imageOver = null
        }
        val btn = ImageButton(style)
        btn.image.setScaling(Scaling.stretch)
        btn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // The click sound plays before the callback runs.
                Sounds.playClick()
                onClick()
            }
        })
        return btn
    }
}
