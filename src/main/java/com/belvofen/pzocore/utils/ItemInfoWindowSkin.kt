/*
 * Loads the item info window artwork once, on first use, through
 * SafeInternalTexture.loadOrMissing, and wraps it in scene2d drawables and a button style. Each
 * lazy property creates its NinePatch or Texture a single time, so every drawable these functions
 * return shares that asset, while the wrapper itself is new on each call. buttonStyle copies the
 * skin's default TextButtonStyle and swaps in the button patches and font colors, and
 * styleActionButton applies that style and shrinks the label.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable

/**
 * Item info window artwork, loaded from textures under `ui/iteminfo/`.
 */
object ItemInfoWindowSkin {

    /**
     * Pixel width of the frame border on each side, which keeps its size when the patch is
     * stretched.
     */
    private const val FRAME_INSET = 8
    private const val BUTTON_INSET = 5

    private val frameNinePatch: NinePatch by lazy {
        val tex = SafeInternalTexture.loadOrMissing("ui/iteminfo/frame.png")
        NinePatch(tex, FRAME_INSET, FRAME_INSET, FRAME_INSET, FRAME_INSET)
    }

    private val buttonUpPatch: NinePatch by lazy {
        val tex = SafeInternalTexture.loadOrMissing("ui/iteminfo/btn_up.png")
        NinePatch(tex, BUTTON_INSET, BUTTON_INSET, BUTTON_INSET, BUTTON_INSET)
    }

    private val buttonDownPatch: NinePatch by lazy {
        val tex = SafeInternalTexture.loadOrMissing("ui/iteminfo/btn_down.png")
        NinePatch(tex, BUTTON_INSET, BUTTON_INSET, BUTTON_INSET, BUTTON_INSET)
    }

    private val artifactBadgeTex: Texture by lazy {
        SafeInternalTexture.loadOrMissing("ui/iteminfo/artifact_badge.png")
    }

    fun frameDrawable(): NinePatchDrawable = NinePatchDrawable(frameNinePatch)

    fun buttonStyle(skin: Skin): TextButton.TextButtonStyle {
        // Skin.get(Class) looks up the style registered as "default" and throws if the skin has
        // none.
        val base = skin.get(TextButton.TextButtonStyle::class.java)
        // The copy constructor leaves the skin's shared style untouched by the overrides below.
        return TextButton.TextButtonStyle(base).apply {
            up = NinePatchDrawable(buttonUpPatch)
            down = NinePatchDrawable(buttonDownPatch)
            // Disabled buttons reuse the up patch, so only disabledFontColor sets them apart.
            disabled = NinePatchDrawable(buttonUpPatch)
            fontColor = Color.WHITE
            disabledFontColor = Color(0.55f, 0.53f, 0.50f, 1f)
        }
    }

    fun styleActionButton(button: TextButton, skin: Skin) {
        button.setStyle(buttonStyle(skin))
        button.label.setFontScale(0.92f)
    }

    /**
     * Wraps a region covering the whole badge texture.
     */
    fun artifactBadgeDrawable(): TextureRegionDrawable =
        TextureRegionDrawable(TextureRegion(artifactBadgeTex))

    /** Icon size in item info. */
    const val ICON_SIZE = 152f

    val buffHeaderColor = Color(0.42f, 0.88f, 0.45f, 1f)
    val debuffHeaderColor = Color(0.92f, 0.58f, 0.42f, 1f)
}
