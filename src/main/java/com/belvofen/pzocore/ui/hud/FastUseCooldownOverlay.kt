/*
 * Draws a non-interactive overlay on a fast-use slot in two independent layers each frame, with
 * all state read from the hero on every draw. A coloured fill rises from the bottom with the
 * hero's use progress for this item, tinted by consumable group. A dark band then hangs from the
 * top with the group's remaining cooldown over its total, edged by a grey line, with the whole
 * seconds left centred on it. The number borrows the shared HUD font and layout and restores them
 * afterwards.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzoresources.items.ConsumableCdRules
import com.belvofen.pzoresources.items.Impl
import kotlin.math.ceil
import kotlin.math.min

/**
 * Оверлей слота быстрого использования: прогресс использования расходника — заливка снизу,
 * кд группы через [Hero.consumableCdLeft] — затемнение сверху и число секунд по центру.
 */
internal class FastUseCooldownOverlay(
    rect: Hud.SceneRect,
    private val hero: Hero,
    private val item: Impl,
    private val cdGroup: ConsumableCdRules.Group,
    private val hud: Hud,
    private val sx: Float,
    private val sy: Float,
) : Actor() {
    init {
        setBounds(rect.x, rect.y, rect.w, rect.h)
        touchable = Touchable.disabled
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        val useFill = hero.consumableUseProgress01For(item)
        // Progress at or below 0.005 counts as idle, so neither the fill nor its edge line is
        // drawn.
        if (useFill > 0.005f) {
            val fillH = height * useFill
            // This when is an expression with no else, so every group needs a branch here; MEDKIT
            // and INJECTOR share the green fill.
            val fillColor =
                when (cdGroup) {
                    ConsumableCdRules.Group.MEDKIT,
                    ConsumableCdRules.Group.INJECTOR,
                    -> Color(0.38f, 0.90f, 0.44f, 0.72f)
                    ConsumableCdRules.Group.FOOD -> Color(0.94f, 0.74f, 0.28f, 0.72f)
                    ConsumableCdRules.Group.ANTIRAD -> Color(0.30f, 0.82f, 0.95f, 0.72f)
                    ConsumableCdRules.Group.STIM -> Color(0.82f, 0.42f, 0.92f, 0.72f)
                }
            batch.setColor(fillColor.r, fillColor.g, fillColor.b, fillColor.a * parentAlpha)
            batch.draw(hud.white1x1Tex, x, y, width, fillH)
            // A faint white strip 1.5 units high marks the top of the progress fill.
            batch.setColor(1f, 1f, 1f, parentAlpha * 0.35f)
            batch.draw(
                hud.white1x1Tex,
                x,
                y + fillH - (1.5f),
                width,
                (1.5f),
            )
        }

        val left = hero.consumableCdLeft(cdGroup)
        val total = hero.consumableCdTotalSecFor(cdGroup)
        // A total of zero or less gives 0 and skips the band without dividing. For example, 4.5
        // left of 15 gives 0.3 and darkens the top 30%.
        val frac = if (total > 0f) (left / total).coerceIn(0f, 1f) else 0f
        // Tiny fractions are treated as finished, so the band does not flicker at the very end of
        // the cooldown.
        if (frac <= 0.005f) {
            batch.setColor(1f, 1f, 1f, parentAlpha)
            return
        }

        val fillH = height * frac
        val topY = y + height - fillH

        batch.setColor(0f, 0f, 0f, parentAlpha * 0.72f)
        batch.draw(hud.white1x1Tex, x, topY, width, fillH)

        val lineH = (height * 0.1f).coerceIn((2f), (6f))
        batch.setColor(0.42f, 0.42f, 0.42f, 0.45f * parentAlpha)
        batch.draw(hud.white1x1Tex, x, topY - (lineH * 0.35f), width, lineH)

        // left is rounded up directly: 4.2 shows 5 and 0.3 shows 1, so the number never reads 0.
        val secs = ceil(left.toDouble()).toInt().coerceAtLeast(1)
        val font =
            try {
                hud.skin.getFont("stalker")
            } catch (_: Exception) {
                batch.setColor(1f, 1f, 1f, parentAlpha)
                return
            }
        val oldSx = font.data.scaleX
        val oldSy = font.data.scaleY
        // A min(sx, sy) of 1 gives 0.52, while 0.5 gives 0.26, which is clamped up to 0.38.
        val ts = (min(sx, sy) * 0.52f).coerceIn(0.38f, 0.62f)
        font.data.setScale(ts)
        hud.fastSlotTimerLayout.setText(font, secs.toString())
        font.color = Color(0.92f, 0.92f, 0.88f, 0.95f * parentAlpha)
        font.draw(
            batch,
            hud.fastSlotTimerLayout,
            x + (width - hud.fastSlotTimerLayout.width) * 0.5f,
            y + (height + hud.fastSlotTimerLayout.height) * 0.5f,
        )
        // Restores the shared font's scale and resets the colours, so other slots drawing with
        // this font are unaffected.
        font.data.setScale(oldSx, oldSy)
        font.color = Color.WHITE
        batch.setColor(1f, 1f, 1f, parentAlpha)
    }
}
