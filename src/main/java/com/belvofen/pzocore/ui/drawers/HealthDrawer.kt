/*
 * Draws health bars as rounded capsules with a ShapeRenderer and a mob HUD that pairs a level ring
 * with a bar and text. draw and drawMobBar only choose position and size, then delegate to
 * drawBar, which layers an outer capsule, an inset background capsule and a partial fill clamped
 * to 0..1. drawZombixMobHud computes one horizontal layout, draws all shapes in a single Filled
 * pass, then switches to the SpriteBatch for the title and level text. Every public method calls
 * begin and end on the renderers it uses, so callers must not already have them begun, because
 * libGDX throws on a second begin.
 */
package com.belvofen.pzocore.ui.drawers

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import kotlin.math.max
import kotlin.math.min

class HealthDrawer(skin: Skin) {
    /**
     * Centers a fixed 60x3 bar on x, with its bottom 80 units above y.
     */
    fun draw(
        shapeRenderer: ShapeRenderer,
        borderColor: Color,
        fullColor: Color,
        valueColor: Color,
        x: Float,
        y: Float,
        value: Float
    ) {
        drawBar(
            shapeRenderer = shapeRenderer,
            borderColor = borderColor,
            fullColor = fullColor,
            valueColor = valueColor,
            centerX = x,
            bottomY = y + 80,
            value = value,
            width = 60f,
            height = 3f
        )
    }

    /**
     * barX is the bar's horizontal center and barY its bottom edge, as passed to drawBar.
     */
    fun drawMobBar(
        shapeRenderer: ShapeRenderer,
        borderColor: Color,
        fullColor: Color,
        valueColor: Color,
        barX: Float,
        barY: Float,
        value: Float,
        width: Float = 70f,
        height: Float = 6f
    ) {
        drawBar(
            shapeRenderer = shapeRenderer,
            borderColor = borderColor,
            fullColor = fullColor,
            valueColor = valueColor,
            centerX = barX,
            bottomY = barY,
            value = value,
            width = width,
            height = height
        )
    }

    /**
     * Горизонтальный бар: слева круглый значок уровня, справа полоса HP,
     * над значком опционально заголовок. anchorX — центр всей композиции, barBottomY — низ полосы.
     */
    fun drawZombixMobHud(
        shapeRenderer: ShapeRenderer,
        spriteBatch: SpriteBatch,
        labelDrawer: NameDrawer,
        anchorX: Float,
        barBottomY: Float,
        levelText: String,
        hpFraction: Float,
        levelRingColor: Color,
        hpFillColor: Color = Color(0.82f, 0.14f, 0.12f, 1f),
        barWidth: Float = 74f,
        barHeight: Float = 10f,
        ringRadius: Float = 14f,
        gapAfterRing: Float = 3f,
        levelFontScale: Float = 1.28f,
    titleAbove: String? = null,
        showDoorIcon: Boolean = false
    ) {
        // Values outside 0..1 are clamped here, so overkill or overheal never draws past the bar
        // ends.
        val hpFrac = hpFraction.coerceIn(0f, 1f)
        val barHalfH = barHeight / 2f
        val centerY = barBottomY + barHalfH
        val dia = ringRadius * 2f
        // With the defaults, dia is 28 and totalW is 28 + 3 + 74 = 105. For anchorX 200, leftEdge
        // is 147.5, ringCenterX is 161.5 and barLeftX is 178.5, so the ring and bar together are
        // centered on the anchor.
        val totalW = dia + gapAfterRing + barWidth
        val leftEdge = anchorX - totalW / 2f
        val ringCenterX = leftEdge + ringRadius
        val barLeftX = leftEdge + dia + gapAfterRing
        // Inset of the inner capsules, which leaves a 1.25-unit dark border around the bar.
        val bevel = 1.25f

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)

        // Кольцо значка уровня
        shapeRenderer.setColor(Color(0.08f, 0.08f, 0.09f, 1f))
        // Three discs are painted over each other. For radius 14 they have radii 14, 12.4 and
        // 10.6, leaving a ring-colored band about 1.8 wide. coerceAtLeast stops the inner radii
        // from collapsing or going negative when ringRadius is small.
        shapeRenderer.circle(ringCenterX, centerY, ringRadius, 20)
        shapeRenderer.setColor(levelRingColor)
        shapeRenderer.circle(ringCenterX, centerY, (ringRadius - 1.6f).coerceAtLeast(4f), 20)
        shapeRenderer.setColor(Color(0.1f, 0.09f, 0.08f, 1f))
        shapeRenderer.circle(ringCenterX, centerY, (ringRadius - 3.4f).coerceAtLeast(3f), 16)

        // Подложка полосы HP
        shapeRenderer.setColor(Color(0.12f, 0.12f, 0.12f, 1f))
        // The dark outer capsule is drawn first and the lighter inset capsule over it, so the
        // border shows only at the bevel.
        drawHorizontalCapsule(shapeRenderer, barLeftX, barBottomY, barWidth, barHeight)
        shapeRenderer.setColor(Color(0.24f, 0.21f, 0.19f, 1f))
        drawHorizontalCapsule(
            shapeRenderer,
            barLeftX + bevel,
            barBottomY + bevel,
            barWidth - bevel * 2f,
            barHeight - bevel * 2f
        )

        // The fill uses the same inset rectangle as the background, so a full bar covers the
        // background exactly and never the border.
        shapeRenderer.setColor(hpFillColor)
        drawHorizontalCapsuleFill(
            shapeRenderer,
            barLeftX + bevel,
            barBottomY + bevel,
            barWidth - bevel * 2f,
            barHeight - bevel * 2f,
            hpFrac
        )
        // The pass is closed here because drawDoorIcon begins its own ShapeRenderer passes.
        shapeRenderer.end()

        // When the door icon is shown it takes the place of the level text, which the check
        // further down skips.
        if (showDoorIcon) {
            drawDoorIcon(shapeRenderer, ringCenterX, centerY, ringRadius)
        }

        // Text is drawn after the shape pass so it lands on top of the ring and bar.
        spriteBatch.begin()
        if (!titleAbove.isNullOrBlank()) {
            // The title is centered on the whole composition and sits 16 units above the top of
            // the ring.
            labelDrawer.drawCentered(
                spriteBatch,
                titleAbove,
                Color(1f, 0.82f, 0.38f, 1f),
                anchorX,
                centerY + ringRadius + 16f,
                0.78f
            )
        }
        if (!showDoorIcon) {
            labelDrawer.drawCentered(
                spriteBatch,
                levelText,
                Color(0.96f, 0.94f, 0.9f, 1f),
                ringCenterX,
                centerY,
                levelFontScale
            )
        }
        spriteBatch.end()
    }

    /**
     * Draws the outline in a Line pass and the knob in a Filled pass, since one pass uses a single
     * shape type. For ringRadius 14 the door is 13.3 wide and 21.7 tall, centered on the ring. The
     * knob sits 2.6 units in from the right edge at mid-height.
     */
    private fun drawDoorIcon(shapeRenderer: ShapeRenderer, cx: Float, cy: Float, ringRadius: Float) {
        val doorColor = Color(0.95f, 0.93f, 0.88f, 1f)
        val doorW = ringRadius * 0.95f
        val doorH = ringRadius * 1.55f
        val left = cx - doorW / 2f
        val bottom = cy - doorH / 2f
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line)
        shapeRenderer.setColor(doorColor)
        shapeRenderer.rect(left, bottom, doorW, doorH)
        shapeRenderer.end()
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        shapeRenderer.setColor(doorColor)
        shapeRenderer.circle(left + doorW - 2.6f, cy, 1.5f, 8)
        shapeRenderer.end()
    }

    /** Полоса-капсула для value в 0..1, центрированная по centerX, фон — пустая часть. */
    private fun drawBar(
        shapeRenderer: ShapeRenderer,
        borderColor: Color,
        fullColor: Color,
        valueColor: Color,
        centerX: Float,
        bottomY: Float,
        value: Float,
        width: Float,
        height: Float
    ) {
        // Left edge of the bar, derived from the requested center.
        val x = centerX - width / 2f
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        shapeRenderer.setColor(borderColor)
        drawHorizontalCapsule(shapeRenderer, x, bottomY, width, height)
        shapeRenderer.setColor(fullColor)
        // The background capsule is inset by 1 unit on each side, so the border color shows as a
        // 1-unit outline.
        drawHorizontalCapsule(shapeRenderer, x + 1f, bottomY + 1f, width - 2f, height - 2f)
        shapeRenderer.setColor(valueColor)
        drawHorizontalCapsuleFill(
            shapeRenderer,
            x + 1f,
            bottomY + 1f,
            width - 2f,
            height - 2f,
            value.coerceIn(0f, 1f)
        )
        shapeRenderer.end()
    }

    /**
     * Builds a capsule from a center rectangle plus two end circles whose radius is half the
     * height. Height is kept at or above 0.001, and width is raised to at least that height so the
     * rectangle never gets a negative width. For height 10 and width 74, the radius is 5, the
     * rectangle starts at left + 5 with width 64, and the segment count is 11.
     */
    private fun drawHorizontalCapsule(
        shapeRenderer: ShapeRenderer,
        left: Float,
        bottom: Float,
        width: Float,
        height: Float
    ) {
        val h = max(height, 0.001f)
        val wFull = max(width, h)
        val radius = min(h / 2f, wFull / 2f)
        val centerY = bottom + radius
        // Circle smoothness grows with the radius, at 2.2 segments per unit, and is kept between
        // 10 and 32.
        val segments = max(10, min(32, (radius * 2.2f).toInt()))

        shapeRenderer.rect(left + radius, bottom, wFull - radius * 2f, h)
        shapeRenderer.circle(left + radius, centerY, radius, segments)
        shapeRenderer.circle(left + wFull - radius, centerY, radius, segments)
    }

    private fun drawHorizontalCapsuleFill(
        shapeRenderer: ShapeRenderer,
        left: Float,
        bottom: Float,
        width: Float,
        height: Float,
        frac: Float
    ) {
        // The filled width is the full width times the fraction. If that is less than one end-cap
        // diameter, only a single smaller circle is drawn at the left end. With the HUD defaults
        // (71.5 by 7.5, radius 3.75), f = 0.05 gives fillW 3.575, drawn as one circle of radius
        // about 1.79. f = 0.5 gives fillW 35.75, drawn as a 28.25-wide rectangle plus two caps.
        val f = frac.coerceIn(0f, 1f)
        // A zero fraction draws nothing at all, not even a cap.
        if (f <= 0f) return
        val h = max(height, 0.001f)
        val wFull = max(width, h)
        val radius = min(h / 2f, wFull / 2f)
        val centerY = bottom + radius
        val segments = max(10, min(32, (radius * 2.2f).toInt()))
        val fillW = wFull * f
        if (fillW < 0.001f) return

        val minFillW = radius * 2f
        when {
            fillW < minFillW -> {
                val r = min(radius, fillW / 2f)
                shapeRenderer.circle(left + r, centerY, r, segments)
            }
            else -> {
                shapeRenderer.rect(left + radius, bottom, fillW - radius * 2f, h)
                shapeRenderer.circle(left + radius, centerY, radius, segments)
                shapeRenderer.circle(left + fillW - radius, centerY, radius, segments)
            }
        }
    }
}
