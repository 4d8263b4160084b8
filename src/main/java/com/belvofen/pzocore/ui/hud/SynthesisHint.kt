/*
 * Shows a fixed, translated caption centred over a point given through setShow. The label is not a
 * child actor, so draw places and paints it every frame while show is true and a batch is present.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.belvofen.pzocore.localization.tr

/**
 * Подсказка "Синтез артефактов" над заданной точкой мира.
 */
class SynthesisHint(skin: Skin) : WidgetGroup() {
    /**
     * Packed once here because the text never changes, so label.width stays valid for centring.
     */
    private val label = Label(tr("Синтез артефактов"), skin).apply {
        setFontScale(0.82f)
        pack()
    }

    var show: Boolean = false
    var worldX = 0f
    var worldY = 0f

    fun setShow(show: Boolean, worldX: Float, worldY: Float) {
        this.show = show
        this.worldX = worldX
        this.worldY = worldY
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        if (show && batch != null) {
            // Example: a 120-wide label at point (500, 300) gets its lower-left corner at (440,
            // 340).
            label.setPosition(worldX - label.width / 2f, worldY + 40f)
            label.draw(batch, parentAlpha)
        }
        super.draw(batch, parentAlpha)
    }
}
