/*
 * Draws an animated service-zone marker with a ShapeRenderer in two passes. The filled pass draws
 * a dark backdrop disc and the glyph for the kind. The line pass draws an outer ring and a few
 * outline details. phaseSec drives all of the motion: its sine makes the icon pulse in size, bob
 * up and down and change alpha, and it also turns the synthesis dots and the gear teeth. draw
 * calls begin and end itself, so the renderer must not be begun when it is called.
 */
package com.belvofen.pzocore.ui.drawers

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import kotlin.math.cos
import kotlin.math.sin

/**
 * Значок сервисной зоны над точкой: синтез (три колбы по кругу), верстак (молоток),
 * разбор хлама (шестерня), вход в подвал (люк со стрелкой вниз).
 */
class ServiceZoneIconDrawer {
    fun draw(shapeRenderer: ShapeRenderer, kind: ServiceZoneIconKind, centerX: Float, centerY: Float, phaseSec: Float) {
        // sw stays within -1..1, so the radius swings between about 8.46 and 9.54 and the centre
        // moves up to 1.2 units up or down.
        val sw = sin(phaseSec * 2.4f)
        val r = 9f * (1f + sw * 0.06f)
        val cx = centerX
        val cy = centerY + 1.2f * sw
        // For sw from -1 to 1, glow runs from 0.55 to 0.85, which is inside the clamp range; it
        // becomes the accent's alpha.
        val glow = (0.55f + 0.3f * (0.5f + 0.5f * sw)).coerceIn(0.4f, 0.9f)
        val accent = when (kind) {
            ServiceZoneIconKind.SYNTHESIS -> Color(0.55f, 0.78f, 0.98f, glow)
            ServiceZoneIconKind.WORKBENCH -> Color(0.96f, 0.78f, 0.38f, glow)
            ServiceZoneIconKind.JUNK_DISMANTLE -> Color(0.78f, 0.74f, 0.66f, glow)
            ServiceZoneIconKind.PODVAL_ENTRANCE -> Color(0.86f, 0.42f, 0.34f, glow)
        }
        // Opens and closes its own batches, like the other drawers; Filled and Line cannot share
        // one batch.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        // The backdrop disc is 5 units wider than the icon radius, so the accent ring drawn later
        // at r + 3.8 falls inside it.
        shapeRenderer.color = Color(0.04f, 0.05f, 0.04f, 0.78f)
        shapeRenderer.circle(cx, cy, r + 5f, 20)
        shapeRenderer.color = accent
        when (kind) {
            ServiceZoneIconKind.SYNTHESIS -> {
                for (i in 0 until 3) {
                    // 2.0944 rad is a third of a turn, so the three dots sit 120° apart while
                    // phaseSec turns them together.
                    val a = phaseSec * 1.3f + i * 2.0944f
                    shapeRenderer.circle(cx + cos(a) * r * 0.55f, cy + sin(a) * r * 0.55f, r * 0.22f, 10)
                }
            }
            ServiceZoneIconKind.WORKBENCH -> {
                // Рукоять по диагонали и бойок поперёк неё.
                shapeRenderer.rectLine(cx - r * 0.6f, cy - r * 0.6f, cx + r * 0.25f, cy + r * 0.25f, 2.2f)
                shapeRenderer.rectLine(cx - r * 0.05f, cy + r * 0.65f, cx + r * 0.65f, cy - r * 0.05f, 4f)
            }
            ServiceZoneIconKind.JUNK_DISMANTLE -> {
                shapeRenderer.circle(cx, cy, r * 0.45f, 14)
                for (i in 0 until 6) {
                    // 1.0472 rad is a sixth of a turn, spacing six teeth 60° apart around the hub;
                    // each tooth runs from 0.4r to 0.78r.
                    val a = phaseSec * 0.8f + i * 1.0472f
                    shapeRenderer.rectLine(
                        cx + cos(a) * r * 0.4f, cy + sin(a) * r * 0.4f,
                        cx + cos(a) * r * 0.78f, cy + sin(a) * r * 0.78f,
                        2.6f,
                    )
                }
            }
            ServiceZoneIconKind.PODVAL_ENTRANCE -> {
                shapeRenderer.rectLine(cx, cy + r * 0.6f, cx, cy - r * 0.1f, 2.4f)
                shapeRenderer.triangle(cx - r * 0.4f, cy - r * 0.05f, cx + r * 0.4f, cy - r * 0.05f, cx, cy - r * 0.55f)
            }
        }
        shapeRenderer.end()
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line)
        // The ring uses the accent at half brightness; its alpha is 0.6 × glow clamped to
        // 0.2..0.6, so it stays fainter than the glyph.
        shapeRenderer.color = Color(accent.r * 0.5f, accent.g * 0.5f, accent.b * 0.5f, (glow * 0.6f).coerceIn(0.2f, 0.6f))
        shapeRenderer.circle(cx, cy, r + 3.8f, 22)
        when (kind) {
            ServiceZoneIconKind.JUNK_DISMANTLE -> {
                // A dark outline over the filled hub reads as the gear's axle hole.
                shapeRenderer.color = Color(0.04f, 0.05f, 0.04f, 0.9f)
                shapeRenderer.circle(cx, cy, r * 0.18f, 10)
            }
            ServiceZoneIconKind.PODVAL_ENTRANCE -> {
                // Рамка люка под стрелкой.
                shapeRenderer.color = accent
                shapeRenderer.rect(cx - r * 0.7f, cy - r * 0.8f, r * 1.4f, r * 0.2f)
            }
            else -> Unit
        }
        shapeRenderer.end()
    }
}
