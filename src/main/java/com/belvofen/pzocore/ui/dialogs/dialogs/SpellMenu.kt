/*
 * Shows a modal, movable dialog with a message and one study button for a chosen item index, and
 * reports the choice through a callback. It must be opened with show(stage, item) so the button is
 * rebuilt for that index. The button's Action passes through result() to the listener given to
 * setOnResult, and then the dialog hides. Touches outside its bounds and the close image also hide
 * it.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr

class SpellMenu(
    title: String,
    message: String,
    skin: Skin,
) : Dialog(title, skin) {

    sealed class Action(val item: Int) {
        class Study(item: Int) : Action(item)
    }

    private var item: Int? = null
    private val descriptions = Label(message, skin)
    /**
     * A new Texture is loaded from an internal asset for each instance.
     */
    private val closeButton = Image(Texture(Gdx.files.internal("windout.png"))).apply {

        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                hide()
                super.clicked(event, x, y)
            }
        })
    }

    private val study: TextButton = TextButton(tr("Изучить"), skin)
    private var onResult: ((Action) -> Unit)? = null

    init {
        isModal = true
        isMovable = true

        titleTable.add(closeButton).width(40f).height(40f)
            .pad(2.0f, 8f, 2f, -8f)

        text(descriptions)

        // Only cells already in the content table, here the description label, get this layout.
        contentTable.cells.forEach { it.fillX().expandX().pad(10f, 2f, 10f, 2f) }

        // Close the menu when touched outside its bounds
        addListener(object : InputListener() {
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                // x and y are local to the dialog, so a value outside 0..width or 0..height is a
                // touch beyond its edges; returning true consumes that touch.
                if (x < 0 || x > width || y < 0 || y > height) {
                    hide()
                    return true
                }
                return false
            }
        })
    }

    fun show(stage: Stage, item: Int) {
        this.item = item
        // Clearing first keeps repeated calls from stacking several study buttons.
        buttonTable.clearChildren()
        button(study, Action.Study(item))
        show(stage)
    }

    /**
     * Values that are not an Action skip the callback, but the dialog still hides.
     */
    override fun result(action: Any?) {
        if (action is Action) {
            onResult?.invoke(action)
        }
        hide()
        super.result(action)
    }

    fun setOnResult(onResult: (Action) -> Unit) {
        this.onResult = onResult
    }
}
