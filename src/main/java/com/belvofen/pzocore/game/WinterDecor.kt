/*
 * Draws one Christmas-tree sprite at a fixed world position on each map listed in trees, and
 * nothing on any other map. The first draw loads the texture, caches it in texture and reuses it
 * on later calls.
 */
package com.belvofen.pzocore.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch

/**
 * Рисует ёлку на картах из списка.
 */
object WinterDecor {
    private data class Tree(val mapId: String, val x: Float, val y: Float, val height: Float = 300f)

    private val trees = listOf(
        Tree("map-start", 1600f, 2140f),
        Tree("map-battle-3", 620f, 2680f),
        Tree("map-svalka", 4550f, 240f),
        Tree("predbar", 1860f, 520f),
        Tree("bar", 101f, 531f, height = 158f),
        Tree("map", 7480f, 6820f)
    )

    private var texture: Texture? = null

    fun draw(batch: SpriteBatch, mapId: String) {
        val tree = trees.firstOrNull { it.mapId == mapId } ?: return
        val tex = texture ?: load()
        // Keeps the image's aspect ratio at the given height: a 200×400 texture at height 300 is
        // drawn 150 wide.
        val w = tree.height * tex.width / tex.height
        batch.draw(tex, tree.x, tree.y, w, tree.height)
    }

    private fun load(): Texture =
        Texture(Gdx.files.internal("ui/xmas_tree.png")).apply {
            setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            texture = this
        }
}
