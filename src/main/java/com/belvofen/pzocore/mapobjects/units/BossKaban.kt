/*
 * BossKaban is a Kaban drawn at 1.5 times the size. Its HUD sits higher, has a fixed level label
 * "10" and uses its own colours and bar dimensions. Its collision boxes grow by the same factor
 * around their centres, so collisions match the enlarged sprite.
 */
package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzoresources.PzoObject

class BossKaban(
    id: Int,
    fields: HashMap<Int, Any>,
    obj: PzoObject
) : Kaban(id, fields, obj) {

    companion object {
        const val TYPE = "BossKaban"
        private const val BOSS_SCALE = 1.5f
    }

    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
        // No HUD is drawn for a dead boss.
        if (currentState is Kaban.State.Dead) return
        val lifeColor = Color(0.55f, 0.08f, 0.1f, 1f)
        drawers.healthDrawer.drawZombixMobHud(
            shapeRenderer, spriteBatch, drawers.labelDrawer,
            x, y + 100f, "10",
            life.life / life.maxLife,
            lifeColor,
            Color(0.9f, 0.55f, 0.15f, 1f),
            98f, 12f, 17f, 4f, 1.38f
        )
    }

    override val scale: Float
        get() = BOSS_SCALE

    /**
     * Each box is scaled about its centre. For example, x 10 and width 40 become width 60 at x 0,
     * which is 10 + (40 − 60) / 2.
     */
    override fun getAABB(): List<MapObject.AABB> {
        val base = super.getAABB()
        // An empty list from the base class is returned unchanged.
        if (base.isEmpty()) return base
        return base.map { a ->
            val w = a.width * BOSS_SCALE
            val h = a.height * BOSS_SCALE
            MapObject.AABB(
                a.x + (a.width - w) / 2f,
                a.y + (a.height - h) / 2f,
                w,
                h
            )
        }
    }
}
