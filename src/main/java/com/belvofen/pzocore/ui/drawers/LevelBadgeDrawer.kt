/*
 * Draws a round level badge in two ways. In the world, drawWorldBackground stacks ShapeRenderer
 * circles and an optional plate, and drawWorldLevel then draws the number. On the HUD,
 * drawHudBadge draws a generated texture followed by the number. All numbers go through one reused
 * Label, which is drawn five times to produce an outline. The HUD texture is held in the companion
 * object and shared by all instances; it is created the first time it is requested.
 * drawWorldBackground begins and ends its own ShapeRenderer pass, while the text methods draw into
 * a SpriteBatch that the caller must already have begun.
 */
package com.belvofen.pzocore.ui.drawers

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.utils.Align

/**
 * Круглый значок с номером уровня: цвет кольца зависит от уровня, на 100+ — золотой с дополнительным ободком.
 * В мире рисуется фигурами, в HUD — текстурой; номер рисуется [Label] с обводкой.
 */
class LevelBadgeDrawer(private val skin: Skin) {
    companion object {
        /**
         * Box size at which the font scale factor in drawLevelLabelCentered equals 1.
         */
        private const val LABEL_BOX_REF = 30f

        const val WORLD_RADIUS = 15f
        private var hudBadgeTexture: Texture? = null

        /**
         * Levels of 10 or below, including zero and negative values, fall through to the brown
         * default. Levels of 100 and above get gold.
         */
        fun ringColorForLevel(level: Int): Color = when {
            level >= 100 -> Color(0.97f, 0.86f, 0.32f, 1f)
            level in 71..99 -> Color(0.58f, 0.16f, 0.22f, 1f)
            level in 21..70 -> Color(0.26f, 0.52f, 0.2f, 1f)
            level in 11..20 -> Color(0.68f, 0.58f, 0.12f, 1f)
            else -> Color(0.4f, 0.34f, 0.21f, 1f)
        }

        /**
         * Levels of 100 and above show "I". Lower levels are clamped to at least 1, so 0 or a
         * negative level shows "1".
         */
        fun levelBadgeText(level: Int): String = if (level >= 100) "I" else level.coerceIn(1, 999).toString()

        /**
         * Horizontal room for one badge: the diameter plus 6, for example 36 for radius 15.
         */
        fun horizontalSpace(radius: Float): Float = radius * 2f + 6f

        /**
         * Builds a 48x48 transparent pixmap with concentric discs of radius 23, 20 and 17 around
         * (24, 24), plus a half-transparent highlight offset toward the lower right in pixmap
         * coordinates. The Pixmap is disposed once the Texture has been made from it. Like any
         * Texture creation, this needs the GL context, so the first call must happen on the render
         * thread.
         */
        fun hudBadgeTexture(): Texture {
            hudBadgeTexture?.let { return it }
            val pm = Pixmap(48, 48, Pixmap.Format.RGBA8888)
            pm.setColor(0f, 0f, 0f, 0f)
            pm.fill()
            pm.setColor(0.42f, 0.36f, 0.22f, 1f)
            pm.fillCircle(24, 24, 23)
            pm.setColor(0.17f, 0.14f, 0.11f, 1f)
            pm.fillCircle(24, 24, 20)
            pm.setColor(0.11f, 0.09f, 0.07f, 1f)
            pm.fillCircle(24, 24, 17)
            pm.setColor(0.26f, 0.22f, 0.16f, 0.5f)
            pm.fillCircle(29, 30, 6)
            hudBadgeTexture = Texture(pm)
            pm.dispose()
            return hudBadgeTexture!!
        }
    }

    /**
     * One label serves every draw, so drawLevelLabelCentered resets its scale and color after each
     * use.
     */
    private val levelLabel = Label("", skin).apply { setAlignment(Align.center) }
    /**
     * The texture is only created when drawHudBadge first runs.
     */
    private val hudTexRegion: TextureRegion by lazy { TextureRegion(hudBadgeTexture()) }

    fun drawWorldBackground(
        shapeRenderer: ShapeRenderer,
        cx: Float,
        cy: Float,
        radius: Float,
        /** Если barW > 2 и barH > 2: рисуется табличка. */
        barLeft: Float = 0f,
        barBottom: Float = 0f,
        barW: Float = 0f,
        barH: Float = 0f,
        level: Int = 1,
    ) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        // The plate is skipped unless it is larger than 2x2, which keeps the 1-unit inset
        // rectangle at a positive size; the default zero sizes skip it.
        if (barW > 2f && barH > 2f) {
            shapeRenderer.color.set(0.4f, 0.32f, 0.14f, 0.78f)
            shapeRenderer.rect(barLeft, barBottom, barW, barH)
            shapeRenderer.color.set(0.06f, 0.07f, 0.05f, 0.84f)
            shapeRenderer.rect(barLeft + 1f, barBottom + 1f, barW - 2f, barH - 2f)
            shapeRenderer.color.set(0.55f, 0.44f, 0.18f, 0.65f)
            shapeRenderer.rect(barLeft + 1f, barBottom + barH - 2f, barW - 2f, 1.5f)
            shapeRenderer.color.set(0.5f, 0.4f, 0.16f, 0.85f)
            // Small 4-unit corner triangles at the top-left and bottom-right of the plate.
            shapeRenderer.triangle(barLeft, barBottom + barH, barLeft + 4f, barBottom + barH, barLeft, barBottom + barH - 4f)
            shapeRenderer.triangle(barLeft + barW, barBottom, barLeft + barW - 4f, barBottom, barLeft + barW, barBottom + 4f)
        }
        val ringC = ringColorForLevel(level)
        // Discs drawn over each other. For radius 15 they are 16.4 (dark rim), 15.45 (level color)
        // and 14.45 (dark face), which leaves a ring band about 1 unit wide.
        shapeRenderer.color.set(0.05f, 0.045f, 0.04f, 1f)
        shapeRenderer.circle(cx, cy, radius + 1.4f, 40)
        shapeRenderer.color.set(ringC)
        shapeRenderer.circle(cx, cy, radius + 0.45f, 40)
        shapeRenderer.color.set(0.15f, 0.13f, 0.1f, 1f)
        shapeRenderer.circle(cx, cy, radius - 0.55f, 40)
        shapeRenderer.color.set(0.24f, 0.21f, 0.15f, 0.42f)
        // Faint highlight disc offset up and to the right, sized at 0.28 of the radius.
        shapeRenderer.circle(cx + radius * 0.18f, cy + radius * 0.28f, radius * 0.28f, 40)
        // For level 100 and above, a pale disc at radius + 2.6 is drawn and the three discs above
        // are repainted over it. For radius 15 this leaves a pale outer band between 16.4 and
        // 17.6.
        if (level >= 100) {
            shapeRenderer.color.set(1f, 0.95f, 0.6f, 0.9f)
            shapeRenderer.circle(cx, cy, radius + 2.6f, 40)
            shapeRenderer.color.set(0.05f, 0.045f, 0.04f, 1f)
            shapeRenderer.circle(cx, cy, radius + 1.4f, 40)
            shapeRenderer.color.set(ringC)
            shapeRenderer.circle(cx, cy, radius + 0.45f, 40)
            shapeRenderer.color.set(0.15f, 0.13f, 0.1f, 1f)
            shapeRenderer.circle(cx, cy, radius - 0.55f, 40)
        }
        shapeRenderer.end()
    }

    fun drawWorldLevel(
        spriteBatch: SpriteBatch,
        level: Int,
        cx: Float,
        cy: Float,
        radius: Float,
        fill: Color,
        stroke: Color,
    ) {
        val text = levelBadgeText(level)
        val n = text.length
        // Font scale shrinks as the text gets longer; the box passed on is the full diameter.
        val scale = when {
            n == 2 -> 0.54f
            n == 3 -> 0.48f
            else -> 0.62f
        }
        drawLevelLabelCentered(spriteBatch, text, cx, cy, radius * 2f, scale, fill, stroke)
    }

    fun drawHudBadge(
        spriteBatch: SpriteBatch,
        level: Int,
        centerX: Float,
        centerY: Float,
        size: Float,
        fill: Color,
        stroke: Color,
    ) {
        val half = size * 0.5f
        // The batch tint is set to white before the texture is drawn and again at the end, so an
        // earlier tint neither colors the badge nor carries over to later draws.
        spriteBatch.setColor(Color.WHITE)
        spriteBatch.draw(hudTexRegion, centerX - half, centerY - half, size, size)
        val text = levelBadgeText(level)
        val n = text.length
        val base = when {
            n == 2 -> 0.54f
            n == 3 -> 0.48f
            else -> 0.62f
        }
        drawLevelLabelCentered(spriteBatch, text, centerX, centerY, size, base, fill, stroke)
        spriteBatch.setColor(Color.WHITE)
    }

    /**
     * Заливка + обводка.
     */
    private fun drawLevelLabelCentered(
        batch: SpriteBatch,
        text: String,
        centerX: Float,
        centerY: Float,
        boxSize: Float,
        baseFontScale: Float,
        fill: Color,
        stroke: Color,
    ) {
        // The scale factor is the ratio of the box to 30, clamped to 0.72..1.35. A world badge of
        // radius 15 gives a box of 30 and k = 1, so one digit uses scale 0.62. A 48-unit HUD badge
        // gives 1.6, clamped to 1.35, so two digits use 0.54 × 1.35 ≈ 0.73.
        val k = (boxSize / LABEL_BOX_REF).coerceIn(0.72f, 1.35f)
        val l = levelLabel
        l.setText(text)
        l.setAlignment(Align.center)
        l.setFontScale(baseFontScale * k)
        l.setSize(boxSize, boxSize)
        // Bottom-left corner of the square box; the label's center alignment places the text in
        // the middle of it.
        val ox = centerX - boxSize * 0.5f
        val oy = centerY - boxSize * 0.5f
        val d = 1f
        // Four copies in the stroke color, shifted 1 unit left, right, down and up, form the
        // outline; the fill copy is then drawn on top at the true position.
        l.setColor(stroke)
        l.setPosition(ox - d, oy)
        l.draw(batch, 1f)
        l.setPosition(ox + d, oy)
        l.draw(batch, 1f)
        l.setPosition(ox, oy - d)
        l.draw(batch, 1f)
        l.setPosition(ox, oy + d)
        l.draw(batch, 1f)
        l.setColor(fill)
        l.setPosition(ox, oy)
        l.draw(batch, 1f)
        // Resets the shared label so its scale and color do not carry over to the next call.
        l.setFontScale(1f)
        l.setColor(Color.WHITE)
    }
}
