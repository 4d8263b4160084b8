/*
 * Draws an animated quest marker using only a ShapeRenderer, in two passes that each begin and end
 * here. The Filled pass draws a dark backdrop disc and a small tinted centre dot. The Line pass
 * draws a coloured ring and then a triangle outline for COMPLETABLE or a diamond for AVAILABLE.
 * Size, vertical bob and alphas all come from sines of phaseSec. These use the same 3.1 rate as
 * NameDrawer's text marker. NONE draws nothing.
 */
package com.belvofen.pzocore.ui.drawers

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.quests.NpcQuestMarkerKind
import kotlin.math.sin

/**
 * Маркер квеста над НПС: янтарный треугольник (можно сдать), зелёный ромб (доступен новый).
 */
class QuestMarkerDrawer {
    fun draw(shapeRenderer: ShapeRenderer, kind: NpcQuestMarkerKind, centerX: Float, centerY: Float, phaseSec: Float) {
        // The early return comes before any begin, so no renderer pass is opened for NONE.
        if (kind == NpcQuestMarkerKind.NONE) return
        // With sw in -1..1, zoom spans 0.91..1.09, r spans about 6.73..8.07, and the centre bobs
        // ±1.6px.
        val sw = sin(phaseSec * 3.1f)
        val zoom = 1f + sw * 0.09f
        var cx = centerX
        var cy = centerY + 1.6f * sw
        val r = 7.4f * zoom
        val ringBase = 0.22f + 0.28f * (0.5f + 0.5f * sin(phaseSec * 3.1f + 0.7f))
        // The base value ranges 0.22..0.50, so the clamp only cuts the top to 0.45.
        val ringAlpha = ringBase.coerceIn(0.12f, 0.45f)
        // Remaps the sine to 0..1 for the alpha ramps below.
        val hueWave = (sw + 1f) * 0.5f
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        shapeRenderer.color = Color(0.04f, 0.05f, 0.04f, 0.78f)
        // The backdrop radius is 5+r, wider than the 3.8+r ring drawn later, so the ring lies on
        // the disc.
        shapeRenderer.circle(cx, cy, 5f + r, 20)
        when (kind) {
            NpcQuestMarkerKind.COMPLETABLE -> {
                // The dot alpha spans 0.75..1.0.
                val t = 0.75f + 0.25f * hueWave
                shapeRenderer.color = Color(0.98f, 0.82f, 0.28f, t.coerceIn(0.6f, 1f))
            }
            NpcQuestMarkerKind.AVAILABLE -> {
                // The dot alpha spans 0.55..0.9.
                val t = 0.55f + 0.35f * hueWave
                shapeRenderer.color = Color(0.62f, 0.92f, 0.58f, t.coerceIn(0.4f, 0.9f))
            }
            else -> Unit
        }
        // для сдачи точка чуть смещена вниз
        shapeRenderer.circle(cx, cy - (if (kind == NpcQuestMarkerKind.COMPLETABLE) 0.08f * r else 0f), 1.9f * zoom, 8)
        shapeRenderer.end()
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line)
        when (kind) {
            NpcQuestMarkerKind.COMPLETABLE -> {
                // тёмное кольцо и янтарный треугольник
                shapeRenderer.color = Color(0.38f, 0.18f, 0.04f, ringAlpha)
                shapeRenderer.circle(cx, cy, 3.8f + r, 22)
                // The outline alpha spans 0.45..0.8.
                shapeRenderer.color = Color(0.96f, 0.68f, 0.14f, (0.45f + 0.35f * hueWave).coerceIn(0.3f, 0.8f))
                drawTriangleUp(shapeRenderer, cx, cy, r * 1.02f)
            }
            NpcQuestMarkerKind.AVAILABLE -> {
                shapeRenderer.color = Color(0.28f, 0.48f, 0.26f, ringAlpha)
                shapeRenderer.circle(cx, cy, 3.8f + r, 22)
                shapeRenderer.color = Color(0.55f, 0.86f, 0.52f, (0.45f + 0.35f * hueWave).coerceIn(0.3f, 0.8f))
                drawDiamond(shapeRenderer, cx, cy, r)
            }
            else -> Unit
        }
        shapeRenderer.end()
    }

    /**
     * The four vertices sit at distance r straight up, right, down and left of the centre.
     */
    private fun drawDiamond(sr: ShapeRenderer, cx: Float, cy: Float, r: Float) {
        sr.line(cx, cy + r, cx + r, cy)
        sr.line(cx + r, cy, cx, cy - r)
        sr.line(cx, cy - r, cx - r, cy)
        sr.line(cx - r, cy, cx, cy + r)
    }

    /** Равнобедренный треугольник вершиной вверх. */
    private fun drawTriangleUp(sr: ShapeRenderer, cx: Float, cy: Float, r: Float) {
        // For r≈7.55 at zoom 1, the apex is about 5.4 above the centre, the base about 4.7 below,
        // and the half-width about 6.9.
        val w = r * 0.92f
        val top = cy + r * 0.72f
        val bot = cy - r * 0.62f
        sr.line(cx, top, cx - w, bot)
        sr.line(cx - w, bot, cx + w, bot)
        sr.line(cx + w, bot, cx, top)
    }
}
