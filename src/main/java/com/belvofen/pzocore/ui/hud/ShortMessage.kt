/*
 * Shows queued short messages one at a time in the centre of the screen, each for SHOW_TIME
 * seconds, on a dark panel. The text is drawn over four black copies of itself, each nudged one
 * unit left, right, down or up, which gives it an outline. pushMessage only enqueues a message,
 * and act is what advances the display. When the queue runs dry, act hides the panel and parks the
 * timer at SHOW_TIME, so the next pushed message appears on the very next act.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.belvofen.pzocore.utils.DrawUtils
import java.util.LinkedList

class ShortMessage(skin: Skin) : Table(skin) {

    companion object {
        private const val FONT_SCALE = 0.8f
        /**
         * Measured in seconds, because act adds the scene2d frame delta.
         */
        const val SHOW_TIME = 6f
        private val BG_COLOR = Color(0.04f, 0.06f, 0.03f, 0.82f)
    }

    data class Message(val text: String, val color: Color)

    /**
     * Starts full, so the first message is shown on the first act instead of after a six-second
     * wait.
     */
    private var stateTime = SHOW_TIME

    private val textMain = Label("", skin).apply { setFontScale(FONT_SCALE) }
    private val outline1 = Label("", skin).apply { setFontScale(FONT_SCALE) }
    private val outline2 = Label("", skin).apply { setFontScale(FONT_SCALE) }
    private val outline3 = Label("", skin).apply { setFontScale(FONT_SCALE) }
    private val outline4 = Label("", skin).apply { setFontScale(FONT_SCALE) }

    private val queue = LinkedList<Message>()

    private val bgPanel = Table(skin).apply {
        setBackground(DrawUtils.generateDrawableColor(BG_COLOR))
        pad(5f, 16f, 5f, 16f)
        isVisible = false // показываем только при сообщении
    }

    init {
        setFillParent(true)

        outline1.setColor(Color(0f, 0f, 0f, 0.92f))
        outline2.setColor(Color(0f, 0f, 0f, 0.92f))
        outline3.setColor(Color(0f, 0f, 0f, 0.92f))
        outline4.setColor(Color(0f, 0f, 0f, 0.92f))

        val stack = Stack()
        stack.add(createOutline(outline1, -1f, 0f))
        stack.add(createOutline(outline2, 1f, 0f))
        stack.add(createOutline(outline3, 0f, -1f))
        stack.add(createOutline(outline4, 0f, 1f))
        // The main text is added last, so Stack draws it above the four outline copies.
        stack.add(textMain)

        bgPanel.add(stack)

        center()
        add(bgPanel)
    }

    private fun createOutline(label: Label, padLeft: Float, padBottom: Float): Container<Label> {
        return Container(label).padLeft(padLeft).padBottom(padBottom)
    }

    override fun act(delta: Float) {
        super.act(delta)
        stateTime += delta

        // Trace: a message is shown and the timer reset to 0. About six seconds later the next
        // message replaces it. If none is waiting, the panel hides.
        if (stateTime >= SHOW_TIME) {
            stateTime = 0f

            if (!queue.isEmpty()) {
                val m = queue.poll() ?: return
                val text = m.text

                textMain.setText(text)
                textMain.setColor(m.color)

                outline1.setText(text)
                outline2.setText(text)
                outline3.setText(text)
                outline4.setText(text)

                bgPanel.isVisible = true

            } else {
                textMain.setText("")
                outline1.setText("")
                outline2.setText("")
                outline3.setText("")
                outline4.setText("")
                bgPanel.isVisible = false
                // Parked at SHOW_TIME so this branch reruns every frame until a message arrives,
                // then shows it at once.
                stateTime = SHOW_TIME
            }
        }
    }

    /**
     * Messages are red unless another colour is given, and each stays for a full SHOW_TIME.
     */
    fun pushMessage(text: String, color: Color = Color.RED) {
        queue.add(Message(text, color))
    }

    fun clearAll() {
        queue.clear()
        // The timer is reset to full, so a message pushed after clearing shows on the next act.
        stateTime = SHOW_TIME
        textMain.setText("")
        outline1.setText("")
        outline2.setText("")
        outline3.setText("")
        outline4.setText("")
        bgPanel.isVisible = false
    }

}
