package com.belvofen.pzocore.mapobjects.anomalies

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.belvofen.pzocore.ui.views.MapObjectView
import com.belvofen.pzoresources.PzoObject

/**
 * Туманное облако: один спрайт текстуры с аддитивным смешиванием,
 * растянутый по [pack] и сжатый по вертикали на [verticalPack].
 */
class FogCloudTileGroupView(
    private val texture: Texture,
    private val worldX: () -> Float,
    private val worldY: () -> Float,
    scale: () -> Float,
    private val globalAlpha: Float = (0.22f),
    private val pack: Float = 0.78f,
    private val verticalPack: Float = 0.52f,
    private val feetShiftRatio: Float = 0.34f,
) : MapObjectView(worldX, worldY, scale) {
    private val sprite = Sprite(texture)

    init {
        // Bounds are twice the texture size to match the pack-scaled sprite in draw, which with
        // pack 0.78 is about 1.56 times the texture wide.
        width = texture.width * 2f
        height = texture.height * 2f
        drawType = PzoObject.DrawType.Diffuse
        isVisible = true
        // Туман — эффект, не «столб»: без тени мира и без вертикальной ступеньки градиента.
        skipDepthTint = true
        skipGroundShadow = true
        // Ниже объектов в том же слое (меньше bias = сильнее «в глубине» относительно персонажа).
        depthSortBias = -280f
    }

    override fun draw(batch: Batch) {
        if (!isVisible || batch == null) return
        val s = scale
        val fullW = texture.width * s
        val fullH = texture.height * s
        val cx = worldX()
        // Centre is pulled down by a share of the scaled height; with a 100 px texture at scale 1
        // the centre sits 34 px below the anchor.
        val cy = worldY() - feetShiftRatio * fullH

        val drawW = fullW * pack * 2f
        // Height is also multiplied by verticalPack; with a 100 px texture at scale 1 it is 100 ×
        // 0.78 × 2 × 0.52 ≈ 81 px against 156 px wide.
        val drawH = fullH * pack * 2f * verticalPack
        sprite.setSize(drawW, drawH)
        sprite.setOrigin(drawW / 2f, drawH / 2f)
        sprite.rotation = 0f

        val a = (globalAlpha).coerceIn(0f, 1f)
        // The batch's blend mode is saved and put back after the additive draw so later draws in
        // the same batch keep normal blending.
        val prevSrc = batch.blendSrcFunc
        val prevDst = batch.blendDstFunc
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE)
        sprite.setColor(0.92f, 0.94f, 0.98f, a)
        sprite.setPosition(cx - drawW / 2f, cy - drawH / 2f)
        sprite.draw(batch)
        batch.setBlendFunction(prevSrc, prevDst)
        // The colour is reset so the tint and alpha do not stay on the shared sprite.
        sprite.setColor(1f, 1f, 1f, 1f)
    }

    override fun act(delta: Float) {}
}
