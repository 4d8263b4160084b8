/*
 * Shows a generic yes/no confirmation whose title, body actor and button texts are passed in and
 * wrapped by StalkerDialogLayout.framedPopup. init removes the dialog's own title, buttons and
 * background. The yes button, the no button and the popup's close action all go through finish,
 * which calls onResult if one is set and then hides the dialog. The callback can come from the
 * constructor or from setOnResult, and a click is reported only if a callback is set by then.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils

/**
 * Окно подтверждения в рамке [StalkerDialogLayout.framedPopup].
 *
 * Пример:
 * ```
 * FramedConfirmDialog(skin, title = tr("Выбросить?"), body = body) { yes -> ... }.show(stage)
 * ```
 */
class FramedConfirmDialog(
    skin: Skin,
    title: String,
    body: Actor,
    private val yesText: String = tr("Да"),
    private val noText: String = tr("Отмена"),
    private var onResult: ((Boolean) -> Unit)? = null,
) : ClosableDialog("", skin) {

    init {
        pad(0f)
        style.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0f))
        titleTable.clear()
        titleTable.isVisible = false
        buttonTable.clearChildren()
        buttonTable.isVisible = false
        contentTable.clear()
        contentTable.pad(0f)

        val buttons = Table(skin).apply {
            // The default cell padding gives each button a 4px left gap and 3px above and below.
            defaults().pad(3f, 4f, 3f, 0f)
            left()
            add(TextButton(yesText, skin).apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) = finish(true)
                })
            }).height(34f)
            add(TextButton(noText, skin).apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) = finish(false)
                })
            }).height(34f)
        }

        // The frame's close action is finish(false), so closing the popup counts as a refusal.
        contentTable.add(
            StalkerDialogLayout.framedPopup(skin, title, { finish(false) }, body, buttons, 12f, 10f)
        ).grow().fill()
        // pack() sizes the dialog once, from the body and buttons as they are at construction.
        pack()
    }

    override fun usesBuiltInFrame(): Boolean = false

    override fun rebuildTitleBar() {
        titleLabel.setText("")
        titleLabel.isVisible = false
        titleTable.clear()
        titleTable.isVisible = false
    }

    /**
     * This replaces any earlier callback, including the constructor one; the last callback set is
     * the one that gets called.
     */
    fun setOnResult(callback: (Boolean) -> Unit) {
        onResult = callback
    }

    /**
     * With no callback set, a click just hides the dialog.
     */
    private fun finish(ok: Boolean) {
        onResult?.invoke(ok)
        hide()
    }
}
