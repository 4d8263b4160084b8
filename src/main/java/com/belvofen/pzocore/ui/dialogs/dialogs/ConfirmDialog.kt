/*
 * Builds a yes/no prompt: the body is either a caller-supplied actor or a translated, wrapped
 * message, followed by a confirm button and a decline button labelled noText. Each button passes
 * its choice to onResult and then hides the dialog. The click handlers read the callback only when
 * clicked, so it can be given at construction or later through setOnResult.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog

class ConfirmDialog(
    titleRu: String,
    skin: Skin,
    messageRu: String? = null,
    customContent: Actor? = null,
    noText: String = tr("Отмена"),
    private var onResult: ((Boolean) -> Unit)? = null,
) : ClosableDialog(titleRu, skin) {

    private val messageKey = messageRu

    init {
        contentTable.pad(14f)
        getCell(contentTable).minWidth(620f)

        // customContent takes precedence over messageRu; with neither, or with a blank message,
        // the body stays empty and only the buttons show.
        if (customContent != null) {
            contentTable.add(customContent).width(560f).left().row()
        } else if (!messageRu.isNullOrBlank()) {
            contentTable.add(Label(tr(messageRu), skin).apply {
                setFontScale(0.98f)
                setWrap(true)
            }).width(560f).left().row()
        }

        button(
            TextButton(tr("Да"), skin).apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        // A null callback only skips reporting; the dialog still closes.
                        onResult?.invoke(true)
                        hide()
                    }
                })
            },
            true,
        )
        button(
            TextButton(noText, skin).apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        onResult?.invoke(false)
                        hide()
                    }
                })
            },
            false,
        )
    }

    /**
     * Takes the message before the skin and passes no custom content, so a plain text prompt needs
     * no named arguments.
     */
    constructor(
        titleRu: String,
        messageRu: String,
        skin: Skin,
        noText: String = tr("Отмена"),
        onResult: ((Boolean) -> Unit)? = null,
    ) : this(titleRu, skin, messageRu, null, noText, onResult)

    fun setOnResult(onResult: (Boolean) -> Unit) {
        this.onResult = onResult
    }
}
