/*
 * Holds the gear exchange window's images as lazily created singletons. File textures load from
 * internal assets on first access with nearest filtering. The solid-colour drawables are each
 * built from a one-pixel pixmap. Each property is created once and then shared by every caller, so
 * no caller should dispose it. Creating a Texture needs the libGDX GL context, so the first access
 * to any property must happen on the render thread.
 */
package com.belvofen.pzocore.ui.dialogs.gear

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable

/**
 * Ассеты окна обмена снаряжения.
 */
object GearExchangeAssets {
    private const val DIR = "ui/gear_exchange/"

    /**
     * Each lazy value is created on its first read and kept for the object's lifetime.
     */
    val windowFrame: Texture by lazy { load("${DIR}window_frame.png") }
    val branchLines: Texture by lazy { load("${DIR}branch_lines.png") }

    val tabBootsOff: Texture by lazy { load("${DIR}tab_boots_off.png") }
    val tabBootsOn: Texture by lazy { load("${DIR}tab_boots_on.png") }
    val tabHelmetsOff: Texture by lazy { load("${DIR}tab_helmets_off.png") }
    val tabHelmetsOn: Texture by lazy { load("${DIR}tab_helmets_on.png") }
    val tabArmorOff: Texture by lazy { load("${DIR}tab_armor_off.png") }
    val tabArmorOn: Texture by lazy { load("${DIR}tab_armor_on.png") }

    val contentShade: Drawable by lazy {
        // A single black pixel at 22% alpha. TextureRegionDrawable stretches it to whatever size
        // it is drawn at, so one pixel is enough.
        val pm = com.badlogic.gdx.graphics.Pixmap(1, 1, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888).also {
            it.setColor(0f, 0f, 0f, 0.22f)
            it.fill()
        }
        val tex = Texture(pm)
        // The texture has already copied the pixels, so the pixmap can be freed at once. Every
        // colour drawable below repeats this pattern.
        pm.dispose()
        TextureRegionDrawable(TextureRegion(tex))
    }

    val transparentWindowBg: Drawable by lazy {
        val pm = com.badlogic.gdx.graphics.Pixmap(1, 1, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888).also {
            // Alpha 0, so a window using this draws no visible background.
            it.setColor(0f, 0f, 0f, 0f)
            it.fill()
        }
        val tex = Texture(pm)
        pm.dispose()
        TextureRegionDrawable(TextureRegion(tex))
    }

    /**
     * Makes a new wrapper on each call, but over the same shared texture, which this object still
     * owns.
     */
    fun drawable(tex: Texture): TextureRegionDrawable =
        TextureRegionDrawable(TextureRegion(tex))

    val slotDimOverlay: Drawable by lazy {
        val pm = com.badlogic.gdx.graphics.Pixmap(1, 1, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888).also {
            // Black at 35% alpha, darker than contentShade's 22%.
            it.setColor(0f, 0f, 0f, 0.35f)
            it.fill()
        }
        val tex = Texture(pm)
        pm.dispose()
        TextureRegionDrawable(TextureRegion(tex))
    }

    val lockIcon: Texture by lazy { load("${DIR}icon_lock.png") }

    /** Тёмная плашка под ячейкой. */
    val cellBacking: Drawable by lazy {
        val pm = com.badlogic.gdx.graphics.Pixmap(1, 1, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888).also {
            // Fully opaque, unlike the translucent shades above.
            it.setColor(0.09f, 0.09f, 0.09f, 1f)
            it.fill()
        }
        val tex = Texture(pm)
        pm.dispose()
        TextureRegionDrawable(TextureRegion(tex))
    }

    val successFlash: Drawable by lazy {
        val pm = com.badlogic.gdx.graphics.Pixmap(1, 1, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888).also {
            // Pure white, so the batch's tint colour becomes the colour that is drawn.
            it.setColor(1f, 1f, 1f, 1f)
            it.fill()
        }
        val tex = Texture(pm)
        pm.dispose()
        TextureRegionDrawable(TextureRegion(tex))
    }

    private fun load(path: String): Texture =
        Texture(Gdx.files.internal(path)).apply {
            // Nearest filtering takes single texels without blending, which keeps pixel edges
            // sharp when scaled.
            setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest)
        }
}
