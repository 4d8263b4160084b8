/*
 * Shows a caption over a point. setShow stores visibility, coordinates and text, and re-packs the
 * label. draw then places it from that packed width on each frame while show is true.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup

/**
 * Подсказка с подписью над заданной точкой мира.
 */
class WorkbenchHint(skin: Skin) : WidgetGroup() {
    /**
     * Starts empty and unpacked, so its width is usable for centring only after setShow has run at
     * least once.
     */
    private val label = Label("", skin).apply {
        setFontScale(0.82f)
    }

    var show: Boolean = false
    var worldX = 0f
    var worldY = 0f

    fun setShow(show: Boolean, worldX: Float, worldY: Float, caption: String = "Верстак") {
        this.show = show
        this.worldX = worldX
        this.worldY = worldY
        label.setText(caption)
        // Re-packing after setText recomputes width for the new caption, which the centring in
        // draw depends on.
        label.pack()
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        if (show && batch != null) {
            // По центру над точкой.
            label.setPosition(worldX - label.width / 2f, worldY + 40f)
            label.draw(batch, parentAlpha)
        }
        super.draw(batch, parentAlpha)
    }
}
