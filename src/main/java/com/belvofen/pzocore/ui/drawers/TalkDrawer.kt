/*
 * Draws speech phrases as a column centred on x, with the newest phrase resting at y and older
 * ones stacked upward. A new Label with the "talk_hud" style is built for each phrase on each
 * call. The batch colour is saved at the start and re-applied after drawing.
 */
package com.belvofen.pzocore.ui.drawers

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin

class TalkDrawer(private val skin: Skin) {
    private val maxLineLen = 28
    private val gapY = 2f
    fun draw(spriteBatch: SpriteBatch, textColor: Color, x: Float, y: Float, talks: Collection<String>) {
        if (!spriteBatch.isDrawing) return
        if (talks.isEmpty()) return
        val list = talks.toList()
        val tcol = Color(spriteBatch.color)
        var py = y
        // Newest phrase at the bottom, older ones stacked above it.
        for (i in list.size - 1 downTo 0) {
            // Breaks lines by character count, ignoring word boundaries; a 60-character phrase
            // becomes lines of 28, 28 and 4.
            val s = list[i].chunked(maxLineLen).joinToString("\n")
            val l = Label(s, skin, "talk_hud")
            l.color = textColor
            l.pack()
            val h = l.height
            // Restore the batch colour saved before drawing.
            spriteBatch.setColor(tcol)
            val lx = x - l.width / 2
            l.setPosition(lx, py)
            l.draw(spriteBatch, 1f)
            // The next, older phrase starts above this one's full height plus the 2px gap.
            py += h + gapY
        }
        spriteBatch.setColor(tcol)
    }
}
