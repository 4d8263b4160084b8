/*
 * Draws a non-interactive cooldown overlay on the detector scan button, reading the hero's
 * cooldown end time on every frame instead of keeping its own timer. While time remains, a dark
 * band hangs from the top in proportion to the time left over the owned detector's total cooldown.
 * A grey line marks the band's lower edge, and the remaining whole seconds are centred on top. The
 * number borrows the shared HUD font and text layout, and their scale and colour are put back
 * afterwards.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzoresources.items.DetectorRange
import kotlin.math.ceil
import kotlin.math.min

/**
 * Оверлей кнопки скана детектора: затемнение сверху по оставшемуся кулдауну
 * и число секунд по центру.
 */
internal class ArtifactScanCooldownOverlay(
    rect: Hud.SceneRect,
    private val hero: Hero,
    private val ownedDetectorType: String,
    private val hud: Hud,
    private val sx: Float,
    private val sy: Float,
) : Actor() {
    init {
        setBounds(rect.x, rect.y, rect.w, rect.h)
        // With touch disabled, the actor is never hit, so clicks reach the button underneath.
        touchable = Touchable.disabled
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        // Clamped at zero, so an end time already in the past counts as no cooldown.
        val leftMs =
            (hero.artifactScanCooldownUntilMs - System.currentTimeMillis()).coerceAtLeast(0L)

        if (leftMs <= 0L) {
            // The batch colour is reset even on this early exit, so later actors are not tinted.
            batch.setColor(1f, 1f, 1f, parentAlpha)
            return
        }

        val total = DetectorRange.cooldownFor(ownedDetectorType)
        // For example, 6000 ms left of a total of 20000 gives 0.3, and the band covers the top 30%
        // of the button.
        val frac = (leftMs.toFloat() / total.toFloat()).coerceIn(0f, 1f)
        val fillH = height * frac
        val topY = y + height - fillH

        batch.setColor(0f, 0f, 0f, 0.72f * parentAlpha)
        batch.draw(hud.white1x1Tex, x, topY, width, fillH)

        // A height of 40 gives a 4-unit line, while a height of 100 gives 10, which is clamped to
        // 6.
        val lineH = (height * 0.1f).coerceIn(2f, 6f)
        batch.setColor(0.42f, 0.42f, 0.42f, 0.45f * parentAlpha)
        batch.draw(hud.white1x1Tex, x, topY - (lineH * 0.35f), width, lineH)

        // Rounds up and never shows 0: 1200 ms shows 2 and 300 ms shows 1.
        val secs = ceil(leftMs / 1000.0).toInt().coerceAtLeast(1)
        val font =
            try {
                hud.skin.getFont("stalker")
            } catch (_: Exception) {
                // If the font lookup throws, the number is skipped but the band already drawn
                // stays.
                batch.setColor(1f, 1f, 1f, parentAlpha)
                return
            }
        val oldSx = font.data.scaleX
        val oldSy = font.data.scaleY
        // A min(sx, sy) of 1 gives 0.46, and a min of 2 gives 0.92, which is clamped to 0.50.
        val ts = (min(sx, sy) * 0.46f).coerceIn(0.30f, 0.50f)
        font.data.setScale(ts)
        hud.fastSlotTimerLayout.setText(font, secs.toString())
        font.color = Color(0.92f, 0.92f, 0.88f, 0.95f * parentAlpha)
        // The font draws from the top of the text, so adding half the layout height to the
        // vertical centre centres the number.
        font.draw(
            batch,
            hud.fastSlotTimerLayout,
            x + (width - hud.fastSlotTimerLayout.width) * 0.5f,
            y + (height + hud.fastSlotTimerLayout.height) * 0.5f,
        )
        // Restores the shared font's scale, then resets its colour and the batch to white.
        font.data.setScale(oldSx, oldSy)
        font.color = Color.WHITE
        batch.setColor(1f, 1f, 1f, parentAlpha)
    }
}
