/*
 * Draws a floating name label above the map object currently targeted. setTarget picks the text
 * and font scale by the object's type and packs the label. On every draw, the label is
 * repositioned to be centred above the object, with a smaller offset for containers. The label is
 * never added as a child, so this group draws it itself, and its reported bounds follow the
 * target.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.ArtifactSignal
import com.belvofen.pzocore.mapobjects.Korobka
import com.belvofen.pzocore.mapobjects.SpawnerLootBox
import com.belvofen.pzocore.mapobjects.StashBox

class ItemTargetHint(skin: Skin) : WidgetGroup() {
    private var targetObj: MapObject? = null
    private val label = Label("", skin)

    fun setTarget(target: MapObject?) {
        targetObj = target
        // A null target keeps the old label text, but draw then skips the label because targetObj
        // is null.
        if (target == null) return
        when (target) {
            is Korobka -> {
                label.setFontScale(1f)
                label.setText(target.item.template.name)
                label.pack()
            }
            is SpawnerLootBox -> {
                // When visualStyle is 2, the label uses scale 0.72. Otherwise it uses 0.82.
                val bandit = target.visualStyle == 2
                label.setFontScale(if (bandit) CONTAINER_FONT_SCALE_BANDIT else CONTAINER_FONT_SCALE)
                label.setText(target.lootContainerTitle())
                label.pack()
            }
            is StashBox -> {
                label.setFontScale(CONTAINER_FONT_SCALE)
                label.setText(tr("ТАЙНИК"))
                label.pack()
            }
            is ArtifactSignal -> {
                label.setFontScale(CONTAINER_FONT_SCALE)
                label.setText(tr("Артефакт"))
                label.pack()
            }
            else -> {
                // Unknown object types get an empty label, and the font scale from the previous
                // target is left unchanged.
                label.setText("")
                label.pack()
            }
        }
    }

    override fun act(delta: Float) {
        super.act(delta)
    }

    /**
     * These bounds follow the target object's position, with the label's packed size. With no
     * target, the position is 0,0.
     */
    override fun getX(): Float = targetObj?.x ?: 0f
    override fun getY(): Float = targetObj?.y ?: 0f

    override fun getWidth(): Float = label.width
    override fun getHeight(): Float = label.height

    override fun draw(batch: Batch, parentAlpha: Float) {
        targetObj?.let { o ->
            val isContainer = o is SpawnerLootBox || o is StashBox
            val labelYOffset = if (isContainer) CONTAINER_LABEL_Y_OFFSET else DEFAULT_LABEL_Y_OFFSET
            // The label is centred horizontally on the object. For example, a 100-wide label over
            // a StashBox at 300,200 lands at 250,240. Korobka and ArtifactSignal use offset 58
            // instead of 40.
            label.setPosition(o.x - label.width / 2f, o.y + labelYOffset)
            label.draw(batch, parentAlpha)
        }
        super.draw(batch, parentAlpha)
    }

    companion object {
        private const val DEFAULT_LABEL_Y_OFFSET = 58f
        private const val CONTAINER_LABEL_Y_OFFSET = 40f
        private const val CONTAINER_FONT_SCALE = 0.82f
        private const val CONTAINER_FONT_SCALE_BANDIT = 0.72f
    }
}
