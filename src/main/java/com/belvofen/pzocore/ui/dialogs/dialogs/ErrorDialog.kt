/*
 * Shows a fixed, wrapped text under a fixed caption, with one Ok button that only hides the dialog
 * and leaves the app running. The layout matches the other dialogs in this package: 14 units of
 * padding, a content cell at least 620 wide and a left-aligned label 560 wide.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.ui.ClosableDialog

class ErrorDialog(message: String, skin: Skin) : ClosableDialog("Сообщение", skin) {
    private val ok =
        TextButton("Ok", skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // Only closes the window, and no callback is offered, so callers cannot tell
                    // when it was dismissed.
                    hide()
                }
            })
        }
    private val textBody =
        "Что то пошло не так.\nСервер остановлен. Если в данный момент идет тестирование,\n" +
            "значит сервер будет перезапущен в течении 30 сек.\nПопробуйте переподключиться.\n" +
            "Все данные сохранены(будем на это надеяться)."
    private val text =
        Label(
            "Что то пошло не так.\nСервер остановлен. Если в данный момент идет тестирование,\n" +
                "значит сервер будет перезапущен в течении 30 сек.\nПопробуйте переподключиться.\n" +
                "Все данные сохранены(будем на это надеяться).",
            skin
        ).apply {
            setWrap(true)
        }
    /**
     * Runs after the property initializers, so text and ok are already built when they are placed.
     */
    init {
        contentTable.pad(14f)
        getCell(contentTable).minWidth(620f)
        contentTable.add(text).width(560f).left().row()
        button(ok)
    }
}
