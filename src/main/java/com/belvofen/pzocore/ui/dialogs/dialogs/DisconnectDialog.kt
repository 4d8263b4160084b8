/*
 * Shows a fixed, translated notice whose only button quits the whole application instead of
 * closing the window. The label wraps at 560 units inside a content cell at least 620 wide.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog

class DisconnectDialog(skin: Skin) : ClosableDialog("Что то пошло не так.", skin) {
    /**
     * Property initializers run before the init block, so the button and label already exist when
     * init adds them to the tables.
     */
    private val okButton =
        TextButton("Ok", skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // Ends the app through libGDX rather than calling hide().
                    Gdx.app.exit()
                }
            })
        }
    private val message =
        Label(
            tr("Что то пошло не так.\nСервер остановлен. Если в данный момент идет тестирование,\n" +
                "значит сервер будет перезапущен в течении 30 сек.\n Попробуйте переподключиться.\n" +
                "Все данные сохранены(будем на это надеяться)."),
            skin
        ).apply {
            setWrap(true)
        }
    init {
        contentTable.pad(14f)
        getCell(contentTable).minWidth(620f)
        contentTable.add(message).width(560f).left().row()
        button(okButton)
    }
}
