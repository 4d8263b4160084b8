/*
 * Marks an object with an icon centered on the target's x and on the top edge of its bounds (y
 * plus height). Like the attack hint, it takes the target's position and the icon's size as its
 * own geometry. It draws only while a target is set.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.belvofen.pzocore.entities.MapObject

class DialogTargetHint : WidgetGroup() {
    private val targetIcon = Texture(Gdx.files.internal("ui/target.png"))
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
        // Here this.width and this.height resolve to the icon size through the getters above,
        // which puts the icon's center on that point.
        targetObj?.let {
            (batch as SpriteBatch).draw(targetIcon, it.x - this.width / 2, it.y + it.height - this.height / 2)
        }
        super.draw(batch, parentAlpha)
    }
}
