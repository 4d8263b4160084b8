/*
 * Shows an attack marker icon above a map object that the caller sets or clears with setTarget.
 * The widget reports the target's coordinates as its position and the icon's size as its own, so
 * actor layout sees it at the target. With no target it reports the origin and draws no icon. The
 * icon is centered on the target's x, 72 units above its y.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.belvofen.pzocore.entities.MapObject

class AttackTargetHint : WidgetGroup() {
    private val targetIcon = Texture(Gdx.files.internal("ui/target_attack.png"))
    private var targetObj: MapObject? = null

    fun setTarget(target: MapObject?) {
        targetObj = target
    }

    override fun act(delta: Float) {
        super.act(delta)
    }

    override fun getX() = targetObj?.x ?: 0f

    override fun getY() = targetObj?.y ?: 0f

    override fun getWidth() = targetIcon.width.toFloat()

    override fun getHeight() = targetIcon.height.toFloat()

    override fun draw(batch: Batch?, parentAlpha: Float) {
        targetObj?.let {
            // Only a SpriteBatch gets the icon; children are drawn either way.
            if (batch is SpriteBatch) {
                val w = targetIcon.width.toFloat()
                val h = targetIcon.height.toFloat()
                batch.draw(targetIcon, it.x - w / 2f, it.y + 72f, w, h)
            }
        }
        super.draw(batch, parentAlpha)
    }
}
