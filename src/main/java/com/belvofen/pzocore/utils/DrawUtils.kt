/*
 * Builds solid-colour UI drawables from cached one-pixel textures, and adds a ShapeRenderer
 * extension that draws a thick arc or ring as raw triangles. Textures are keyed by the colour's
 * packed bits, so equal colours share one texture across calls.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import kotlin.math.abs
import kotlin.math.cbrt

object DrawUtils {
    private val colorTextureCache = mutableMapOf<Int, Texture>()

    fun generateDrawableColor(color: Color): TextureRegionDrawable {
        val bits = color.toIntBits()
        var colorTexture = colorTextureCache[bits]
        if (colorTexture == null) {
            val pixmap = generatePixmapColor(color)
            colorTexture = Texture(pixmap)
            // The texture holds its own copy of the pixels, so the pixmap is no longer needed.
            pixmap.dispose()
            colorTextureCache[bits] = colorTexture
        }

        // Each call returns a new drawable and region, but they wrap the shared cached texture.
        return TextureRegionDrawable(TextureRegion(colorTexture))
    }

    fun generatePixmapColor(color: Color): Pixmap {
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.setColor(color.r, color.g, color.b, color.a)
        pixmap.fill()
        return pixmap
    }

    fun ShapeRenderer.strokeArc(
        borderWidth: Float,
        x: Float,
        y: Float,
        radius: Float,
        initialAngle: Float,
        angle: Float,
        resolution: Float = 2f,
        color: Color,
        heightDefuse: Float = 1f
    ) {
        // Segment count grows with the cube root of the radius and with the swept fraction. For
        // example, radius 27, angle 360 and resolution 2 give 6·3·1·2 = 36 segments. A tiny radius
        // or angle can round down to zero and draw nothing, and a negative angle sweeps clockwise.
        val segmentsCount = (6 * cbrt(radius.toDouble()) * (abs(angle) / 360f) * resolution).toInt()
        val colorFloat = color.toFloatBits()

        for (i in 0 until segmentsCount) {
            val segAngle = angle / segmentsCount
            val currentAngle = initialAngle + segAngle * i

            val innerAx = radius * MathUtils.cosDeg(currentAngle)
            // heightDefuse scales only y, so values below 1 squash the arc into an ellipse.
            val innerAy = radius * MathUtils.sinDeg(currentAngle) * heightDefuse
            val innerBx = (radius - borderWidth) * MathUtils.cosDeg(currentAngle)
            val innerBy = (radius - borderWidth) * MathUtils.sinDeg(currentAngle) * heightDefuse
            val nextAngle = initialAngle + segAngle * (i + 1)

            val outerBx = radius * MathUtils.cosDeg(nextAngle)
            val outerBy = radius * MathUtils.sinDeg(nextAngle) * heightDefuse
            val outerAx = (radius - borderWidth) * MathUtils.cosDeg(nextAngle)
            val outerAy = (radius - borderWidth) * MathUtils.sinDeg(nextAngle) * heightDefuse

            // Six vertices form two triangles per segment: outer edge at this angle, outer at the
            // next, inner at this angle; then outer next, inner this, inner next. They go straight
            // to the underlying renderer, so the caller must have begun the ShapeRenderer in
            // Filled mode.
            this.renderer.color(colorFloat)
            this.renderer.vertex(x + innerAx, y + innerAy, 0f)

            this.renderer.color(colorFloat)
            this.renderer.vertex(x + outerBx, y + outerBy, 0f)

            this.renderer.color(colorFloat)
            this.renderer.vertex(x + innerBx, y + innerBy, 0f)

            this.renderer.color(colorFloat)
            this.renderer.vertex(x + outerBx, y + outerBy, 0f)

            this.renderer.color(colorFloat)
            this.renderer.vertex(x + innerBx, y + innerBy, 0f)

            this.renderer.color(colorFloat)
            this.renderer.vertex(x + outerAx, y + outerAy, 0f)
        }
    }
}
