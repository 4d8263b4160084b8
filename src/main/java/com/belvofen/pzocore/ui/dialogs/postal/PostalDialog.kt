/*
 * Builds a fixed, non-movable modal dialog with a scrollable list of player names on the left and
 * a message pane on the right, plus a search button and a text area under them. The constructor
 * strips the inherited button table and content, then initPlayersList lays out both rows from a
 * fixed set of twelve names. Clicking a name calls initMessages, which replaces the right pane
 * with 100 generated labels whose alignment alternates left and right. The right pane holds only
 * the most recent click's result, since each call clears it first.
 */
package com.belvofen.pzocore.ui.dialogs.postal

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.List
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextArea
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Array
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud

class PostalDialog(
    val gameState: GameState,
    skin: Skin,
    val hud: Hud,
) : ClosableDialog("Сообщения", skin) {
    private val playersTable = Table(skin)
    private var newPlayer = TextButton(tr("Найти"), skin)
    private val messagesTable = Table(skin)
    private val messageInput = TextArea("", skin)
    var submit: TextButton
    var clear: TextButton
    var cancel: TextButton

    init {
        isModal = true
        isMovable = false
        isResizable = false
        // Clipping keeps the scroll panes and labels drawn inside the dialog bounds.
        isTransform = true
        clip = true

        // Drops the inherited button table's listeners and children so no default buttons or
        // handlers remain.
        for (cell in buttonTable.listeners) {
            buttonTable.removeListener(cell)
        }
        contentTable.clearChildren()
        buttonTable.clearChildren()
        contentTable.padTop(10f).left()
        buttonTable.left()
        initPlayersList()

        submit = TextButton(tr("Подтвердить"), skin)
        clear = TextButton(tr("Очистить"), skin)
        cancel = TextButton(tr("Отменить сделку"), skin)
    }

    /**
     * Appends cells to contentTable, so it expects an emptied table; calling it again would add a
     * second set of rows.
     */
    fun initPlayersList() {
        val list = List<String>(skin)
        val items = Array<String>()
        (
            listOf(
                "Jack1",
                "Jack2",
                "Jack3",
                "Jack4",
                "Jack5",
                "Jack6",
                "Jackab",
                "Jackba",
                "Jacka3",
                "Jacks4",
                "Jackd5",
                "Jackf6",
            )
        ).forEach { items.add(it) }
        list.setItems(items)
        // Single selection that is not required, so nothing is selected at first and getSelected
        // can return null.
        list.selection.setMultiple(false)
        list.selection.setRequired(false)
        list.addListener(
            object : ClickListener() {
                override fun clicked(
                    event: InputEvent,
                    x: Float,
                    y: Float,
                ) {
                    // A click with no selection does nothing; otherwise the selected name rebuilds
                    // the message pane.
                    list.getSelected()?.let { initMessages(it) }
                    super.clicked(event, x, y)
                }
            },
        )
        val pane = ScrollPane(list, skin)
        playersTable.add(pane).expand(true, true).fill(true, true)
        // First row: list 150 wide and message pane 300 wide, both 300 high; the next row puts the
        // search button under the list and the text area under the messages.
        contentTable.add(playersTable).height(300f).width(150f).expand(true, false).fill(true, false)
        contentTable.add(
            messagesTable,
        ).height(300f).width(300f).expand(true, false).fill(true, false).row()
        contentTable.add(newPlayer).expand(true, false).fill(true, false)
        contentTable.add(messageInput).expand(true, false).fill(true, false).row()
        contentTable.row()
        pack()
    }

    /**
     * Each label is the name followed by the index, so "Jack1" yields "Jack10" through "Jack199";
     * even indices align left, odd ones right.
     */
    fun initMessages(player: String) {
        // Clearing first makes repeated clicks replace the pane instead of stacking new ones.
        messagesTable.clearChildren()
        val messages = Table(skin)
        for (i in 0..99) {
            val message = Label(player + i, skin)
            if (i % 2 == 0) {
                message.setAlignment(Align.left)
            } else {
                message.setAlignment(Align.right)
            }
            messages.add(message).expand(true, false).fill(true, false)
            messages.row()
        }
        val pane = ScrollPane(messages, skin)
        // Layout must run before scrollTo so the pane knows its content size; since scene2d y
        // grows upward, the rectangle at y 0 is the bottom of the content, and updateVisualScroll
        // jumps there without animating.
        pane.layout()
        pane.scrollTo(0f, 0f, 0f, 0f)
        pane.updateVisualScroll()
        messagesTable.add(pane).expand(true, false).fill(true, false)
        contentTable.pack()
    }
}
