/*
 * Draws text onto a SpriteBatch by reusing one scene2d Label. Every call sets the label's text,
 * packs it to its preferred size, then measures or positions and draws it. Text, colour and
 * position therefore carry over between calls. The two measuring methods also overwrite that
 * state. The quest-marker path swaps in a second style and puts the default style back afterwards.
 * The scaled path saves and restores the font scale, so later plain calls are not affected.
 * Drawing methods do nothing unless the batch is between begin and end.
 */
package com.belvofen.pzocore.ui.drawers

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import kotlin.math.sin

class NameDrawer(skin: Skin) {
    /**
     * Shared by every method, and any caller can reach it through this public property.
     */
    var nameLabel = Label("", skin)
    /**
     * Captured at construction so the quest-marker path can switch back after borrowing another
     * style.
     */
    private val defaultLabelStyle = nameLabel.style
    /**
     * Skin.get throws if the skin has no LabelStyle registered under this name, so construction
     * fails without it.
     */
    private val questMarkerStyle = skin.get("quest_marker", Label.LabelStyle::class.java)

    /**
     * Measures with the label's current style and font scale, and leaves the label holding this
     * text.
     */
    fun getWidth(text: String): Float {
        nameLabel.setText(text)
        nameLabel.pack()
        return nameLabel.width
    }

    fun getHeight(text: String): Float {
        nameLabel.setText(text)
        nameLabel.pack()
        return nameLabel.height
    }

    fun drawLeft(spriteBatch: SpriteBatch, text: String, color: Color, leftX: Float, y: Float) {
        if (!spriteBatch.isDrawing) return
        nameLabel.setText(text)
        nameLabel.pack()
        nameLabel.setPosition(leftX, y)
        nameLabel.color = color
        nameLabel.draw(spriteBatch, 1f)
    }

    fun draw(spriteBatch: SpriteBatch, name: String, color: Color, x: Float, y: Float) {
        if (!spriteBatch.isDrawing) return
        nameLabel.setText(name)
        nameLabel.pack()
        // The x argument is the horizontal centre and y is the bottom edge; a 50px-wide name at
        // x=100 starts at 75.
        nameLabel.setPosition(x - nameLabel.width / 2, y)
        nameLabel.color = color
        nameLabel.draw(spriteBatch, 1f)
    }

    fun drawCentered(
        spriteBatch: SpriteBatch,
        text: String,
        color: Color,
        centerX: Float,
        centerY: Float,
        fontScale: Float = 1f,
    ) {
        drawCenteredScaled(spriteBatch, text, color, centerX, centerY, fontScale, fontScale)
    }

    /**
     * Маркер над головой НПС: пульс масштаба, покачивание по вертикали и пульсация альфы, с ореолом.
     */
    fun drawCenteredQuestMarker(
        spriteBatch: SpriteBatch,
        text: String,
        color: Color,
        haloColor: Color,
        centerX: Float,
        centerY: Float,
        phaseSec: Float,
        baseScale: Float = 1.1f,
    ) {
        if (!spriteBatch.isDrawing) return
        // The pulse runs between -1 and 1 with a period of 2π/3.1, about 2.03 s.
        val pulse = sin(phaseSec * 3.1f)
        val s = baseScale * (1f + 0.09f * pulse)
        // The vertical scale moves opposite to the horizontal one; at baseScale 1.1, s spans
        // 1.001..1.199 while sy spans 1.177..1.023.
        val sy = baseScale * (1f - 0.07f * pulse)
        val a = (0.9f + 0.1f * (0.5f + 0.5f * pulse)).coerceIn(0.75f, 1f)
        // The halo's alpha spans 0.28..0.5 and is phase-shifted by 0.9 rad, so it does not peak
        // together with the main text.
        val halo = (0.28f + 0.22f * (0.5f + 0.5f * sin(phaseSec * 3.1f + 0.9f))).coerceIn(0.15f, 0.5f)
        // The text bobs up to 2.2px above or below centerY.
        val yOff = centerY + (2.2f * pulse)
        // The style must be set before the nested pack calls, because pack measures with this
        // style's font.
        nameLabel.style = questMarkerStyle
        // Copied so that setting alpha does not change the caller's Color.
        val h = haloColor.cpy()
        h.a = halo
        // The halo is drawn first, 14% larger and nudged right and down, so the main text lands on
        // top of it.
        drawCenteredScaled(spriteBatch, text, h, centerX + 1.1f, yOff - 1.2f, s * 1.14f, sy * 1.14f)
        val c = color.cpy()
        c.a = a
        drawCenteredScaled(spriteBatch, text, c, centerX, yOff, s, sy)
        nameLabel.style = defaultLabelStyle
    }

    private fun drawCenteredScaled(
        spriteBatch: SpriteBatch,
        text: String,
        color: Color,
        centerX: Float,
        centerY: Float,
        fontScaleX: Float,
        fontScaleY: Float,
    ) {
        if (!spriteBatch.isDrawing) return
        // The old scales are restored after drawing so that draw, drawLeft and the measuring
        // methods keep their scale.
        val oldSx = nameLabel.getFontScaleX()
        val oldSy = nameLabel.getFontScaleY()
        nameLabel.setFontScale(fontScaleX, fontScaleY)
        nameLabel.setText(text)
        nameLabel.pack()
        // Centres on both axes; a 40×20 label at (100, 50) is placed with its corner at (80, 40).
        nameLabel.setPosition(
            centerX - nameLabel.width / 2f,
            centerY - nameLabel.height / 2f,
        )
        nameLabel.color = color
        nameLabel.draw(spriteBatch, 1f)
        nameLabel.setFontScale(oldSx, oldSy)
    }
}
