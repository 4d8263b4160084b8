/*
 * Builds a badge that does not take input and shows three stacked labels (title, version and build
 * code) over a generated background that fits them. create scales and packs each label to measure
 * it, then derives the badge size from the widest label and the summed heights, gaps and padding.
 * It passes that size to badgeDrawable, which paints a vertical gradient, a border and a highlight
 * line into a Pixmap. That Pixmap is uploaded as a linearly filtered texture.
 */
package com.belvofen.pzocore.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.localization.UiStrings
import com.belvofen.pzocore.utils.Util

object VersionBadge {
    fun create(skin: Skin): Group {
        val title = Label(UiStrings.versionTitle, skin).apply {
            color = Color(0.52f, 0.70f, 0.56f, 0.90f)
            setFontScale(0.52f)
            setAlignment(Align.left)
        }
        val version = Label(Util.clientVersionLabel, skin).apply {
            color = Color(0.84f, 0.97f, 0.86f, 0.98f)
            setFontScale(0.82f)
            setAlignment(Align.left)
        }
        val code = Label(
            "${UiStrings.versionBuildLabel} ${Util.clientVersionCode}",
            skin,
        ).apply {
            color = Color(0.48f, 0.62f, 0.52f, 0.75f)
            setFontScale(0.48f)
            setAlignment(Align.left)
        }

        // Packing makes each label's width and height reflect its font scale before they are
        // measured.
        title.pack()
        version.pack()
        code.pack()

        val padX = 16f
        val padY = 11f
        // For example, label widths 80, 120 and 60 give a content width of 120 and a badge width
        // of 152.
        val contentWidth = maxOf(title.width, version.width, code.width)
        // The 3 and 4 gaps must match the steps added to y below.
        val contentHeight = title.height + 3f + version.height + 4f + code.height
        val width = contentWidth + padX * 2f
        val height = contentHeight + padY * 2f

        val background = Image(badgeDrawable(width.toInt(), height.toInt()))
        val group = Group().apply {
            // Touches pass through the badge to whatever lies beneath it.
            touchable = Touchable.disabled
            setSize(width, height)
        }
        background.setSize(width, height)
        group.addActor(background)

        // Scene2d's y axis points up, so stacking starts at the bottom padding: the code label is
        // lowest and the title is at the top.
        var y = padY
        code.setPosition(padX, y)
        group.addActor(code)
        y += code.height + 4f
        version.setPosition(padX, y)
        group.addActor(version)
        y += version.height + 3f
        title.setPosition(padX, y)
        group.addActor(title)

        return group
    }

    private fun badgeDrawable(w: Int, h: Int): TextureRegionDrawable {
        val pixmap = Pixmap(w, h, Pixmap.Format.RGBA8888)

        for (y in 0 until h) {
            // t runs from 0 on row 0 to 1 on the last row. The h <= 1 case avoids dividing by
            // zero.
            val t = if (h <= 1) 0f else y / (h - 1).toFloat()
            val topBrightness = 0.28f
            // Row 0, the top of the pixmap, is brightest at 1 and fades to 0.72 on the last row.
            // With h = 51, row 25 gets t = 0.5 and brightness 0.86.
            val brightness = 1f - t * topBrightness
            pixmap.setColor(0.035f * brightness, 0.075f * brightness, 0.045f * brightness, 0.91f)
            pixmap.drawLine(0, y, w - 1, y)
        }

        // Draws a one-pixel border around all four edges.
        pixmap.setColor(0.18f, 0.48f, 0.24f, 0.88f)
        for (x in 0 until w) {
            pixmap.drawPixel(x, 0)
            pixmap.drawPixel(x, h - 1)
        }
        for (y in 0 until h) {
            pixmap.drawPixel(0, y)
            pixmap.drawPixel(w - 1, y)
        }

        pixmap.setColor(0.42f, 0.82f, 0.50f, 0.22f)
        // Draws a faint highlight on row h-3, just inside the bottom border, inset two pixels from
        // each side.
        pixmap.drawLine(2, h - 3, w - 3, h - 3)

        val texture = Texture(pixmap)
        // The texture holds its own uploaded copy, so the pixmap can be freed here.
        pixmap.dispose()
        // Linear filtering smooths the gradient when the badge is drawn at a scaled size.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        return TextureRegionDrawable(TextureRegion(texture))
    }
}
