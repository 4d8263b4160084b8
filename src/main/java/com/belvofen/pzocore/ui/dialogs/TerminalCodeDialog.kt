/*
 * Collects a four-digit terminal code from an on-screen keypad and sends it for checking through
 * the hero in gameState. entered holds the typed digits; appendDigit and backspace keep it at most
 * four long, and refreshLabel mirrors it in codeLabel with underscores for empty slots. openFor
 * must supply a terminal id before submit sends anything, since terminalId starts at -1 and submit
 * returns early while it is negative. The reply is handled in a callback: success closes the
 * dialog, and any other reply clears the input.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzoprotocol.items.TerminalCodeResponseBin

/**
 * Ввод 4-значного PIN терминала.
 */
class TerminalCodeDialog(
    skin: Skin,
    private val gameState: GameState
) : ClosableDialog("Терминал", skin) {

    private val codeLabel = Label("_ _ _ _", skin).apply { setFontScale(1.3f) }
    private val statusLabel = Label("", skin).apply { setWrap(true) }
    private val entered = StringBuilder()
    /**
     * A negative value means no terminal has been set; openFor assigns it.
     */
    private var terminalId: Int = -1

    init {
        isModal = true
        contentTable.pad(14f)
        getCell(contentTable).minWidth(260f)

        contentTable.add(Label(tr("Введите код"), skin)).center().padBottom(10f).row()
        contentTable.add(codeLabel).center().padBottom(12f).row()

        val keypad = Table(skin)
        // Digits 1 to 9 fill a 3 by 3 grid, because i % 3 == 0 starts a new row after 3, 6 and 9.
        // The bottom row is left for erase, 0 and OK.
        for (i in 1..9) {
            keypad.add(digitButton(i.toString())).size(48f).pad(3f)
            if (i % 3 == 0) {
                keypad.row()
            }
        }
        keypad.add(textButton(tr("Стереть")) { backspace() }).size(48f).pad(3f)
        keypad.add(digitButton("0")).size(48f).pad(3f)
        keypad.add(textButton(tr("OK")) { submit() }).size(48f).pad(3f)
        contentTable.add(keypad).center().row()
        contentTable.add(statusLabel).width(240f).center().padTop(10f).row()

        button(textButton(tr("Отмена")) { hide() }, false)
    }

    private fun digitButton(digit: String): TextButton {
        return textButton(digit) { appendDigit(digit) }
    }

    private fun textButton(label: String, onClick: () -> Unit): TextButton {
        return TextButton(label, skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) = onClick()
            })
        }
    }

    private fun appendDigit(digit: String) {
        // Digits typed after the fourth are ignored rather than replacing earlier ones.
        if (entered.length >= 4) {
            return
        }
        entered.append(digit)
        refreshLabel()
    }

    private fun backspace() {
        if (entered.isEmpty()) {
            return
        }
        entered.deleteCharAt(entered.length - 1)
        refreshLabel()
    }

    private fun refreshLabel() {
        // Example: with "37" entered this builds "3 7 _ _", and no trailing space follows the
        // fourth slot.
        val shown = buildString {
            for (i in 0 until 4) {
                append(if (i < entered.length) entered[i] else '_')
                if (i != 3) {
                    append(' ')
                }
            }
        }
        codeLabel.setText(shown)
    }

    private fun submit() {
        // With fewer than four digits, submit shows an orange warning and sends nothing.
        if (entered.length != 4) {
            statusLabel.setText(tr("Нужно 4 цифры"))
            statusLabel.color = Color(0.95f, 0.55f, 0.28f, 1f)
            return
        }
        val tid = terminalId
        if (tid < 0) {
            return
        }
        // With no hero, submit exits without changing the status label.
        val hero = gameState.hero ?: return
        val code = entered.toString()
        statusLabel.setText(tr("Проверка..."))
        statusLabel.color = Color.WHITE
        hero.submitTerminalCode(tid, code) { resp ->
            Gdx.app.postRunnable {
                if (resp is TerminalCodeResponseBin && resp == TerminalCodeResponseBin.SUCCESS) {
                    statusLabel.setText(tr("Дверь открыта"))
                    statusLabel.color = Color(0.35f, 0.92f, 0.42f, 1f)
                    hide()
                } else {
                    statusLabel.setText(tr("Неверный код"))
                    statusLabel.color = Color(0.95f, 0.32f, 0.28f, 1f)
                    // After a wrong code the digits are wiped, so the player must retype all four.
                    entered.clear()
                    refreshLabel()
                }
            }
        }
    }

    /**
     * Resets the input and status for a new terminal. Call it before showAt, because submit
     * ignores codes while terminalId is still negative.
     */
    fun openFor(terminalId: Int) {
        this.terminalId = terminalId
        entered.clear()
        refreshLabel()
        statusLabel.setText("")
    }

    fun showAt(stage: Stage) {
        show(stage)
    }
}
