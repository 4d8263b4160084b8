/*
 * Shows a translated welcome text in a closable dialog with a single Ok button that hides it.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog

class WelcomeDialog (skin: Skin) : ClosableDialog("Приветствие", skin) {

    /**
     * Wrapping only takes effect once the table cell gives the label a width, which the
     * width(560f) call in init supplies.
     */
    private val text = Label(
        tr("Приветствую тебя сталкер!\n Перед тобой альфа версия игры, поэтому нестоит\n рассчитывать на полноценный геймплей.\nТак же будь готов к багам, вылетам приложения,\n и падениям сервера. О найденных багах просьба сообщать \nв специальную тему в группе проекта.\nПосле теста все учетные записи будут обнулены.\nДля получения помощи откройте пда и нажмите на пункт помощь.\nПриятной игры."),
        skin).apply { setWrap(true) }
    private val ok = TextButton(tr("Ok"), skin).apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                hide()
            }
        })
    }

    init {
        contentTable.pad(14f)
        // Keeps the content at least 620 wide, enough for the 560-wide label plus 14 of padding on
        // each side.
        getCell(contentTable).minWidth(620f)

        contentTable.add(text).width(560f).left().row()

        // button(ok) places the button in the dialog's button table; its own listener calls
        // hide(), so no result object is passed.
        button(ok)
    }
}
