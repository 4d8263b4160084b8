/*
 * Loads the battle pass icon from internal assets and wraps it as a scene2d drawable, returned by
 * invoking this object.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable

internal object BattlePassIconDrawableProvider : () -> TextureRegionDrawable {
    override fun invoke(): TextureRegionDrawable {
        // Each call creates a new Texture, so whoever holds the result owns its disposal.
        val tex = Texture(Gdx.files.internal("ui/battle_pass_icon.png"))
        // Linear filtering smooths the icon when it is scaled up or down.
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        return TextureRegionDrawable(TextureRegion(tex))
    }
}
