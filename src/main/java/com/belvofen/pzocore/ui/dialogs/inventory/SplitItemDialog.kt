/*
 * Lets the player pick how many units to split off an item stack, from 1 up to one less than the
 * stack size, and asks the hero to perform that split. The stack size is read from the hero's
 * inventory entry with the same id when one exists, and falls back to the item passed in
 * otherwise, so the limits follow stack changes while the dialog is open. Every value change goes
 * through clampSplit and then refreshUi, which clamps again and enables or greys each button.
 * While a split request is pending, requestInFlight blocks every click and greys all buttons until
 * the response callback clears it.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzoresources.items.Impl

/**
 * onSuccess is called only for a SUCCESS response, just before the dialog hides.
 */
class SplitItemDialog(
    skin: Skin,
    private val gameState: GameState,
    private val hud: Hud,
    private val item: Impl,
    private val onSuccess: () -> Unit
) : ClosableDialog("Разделить", skin) {
    /**
     * Every write keeps this value within 1..maxSplit().
     */
    private var splitValue = 1
    /**
     * Set just before hero.splitItem and cleared first thing in its callback; while it is true, no
     * button does anything.
     */
    private var requestInFlight = false

    private val valueLabel = Label("1", skin).apply {
        setFontScale(1.3f)
        color = Color.WHITE
    }

    private lateinit var okButton: TextButton
    private lateinit var cancelButton: TextButton

    /**
     * Returns null when there is no hero, no entry with a matching id, or a match that is not an
     * Impl.
     */
    private fun liveBagItem(): Impl? {
        val hero = gameState.hero ?: return null
        return hero.inventory.items.find { it.id == item.id } as? Impl
    }

    /**
     * Example: the item passed in says 10 but the bag entry now says 4, so this returns 4.
     */
    private fun currentStackCount(): Int = liveBagItem()?.count ?: item.count

    /**
     * A count of 5 gives 4. A count of 1 or 0 gives 1, so the range 1..max is never empty and
     * coerceIn cannot throw.
     */
    private fun maxSplit(): Int = (currentStackCount() - 1).coerceAtLeast(1)

    fun clampSplit(v: Int): Int = v.coerceIn(1, maxSplit())

    /**
     * The grey tint is the only visual sign that a button is disabled.
     */
    private fun setButtonEnabled(button: TextButton, enabled: Boolean) {
        button.isDisabled = !enabled
        button.color = if (enabled) Color.WHITE else Color(0.45f, 0.45f, 0.45f, 1f)
    }

    /**
     * The limits are recomputed from the live count on each call, so a stack that shrank pulls
     * splitValue down.
     */
    private fun refreshUi(
        minusBtns: ArrayList<Pair<Int, TextButton>>,
        plusBtns: ArrayList<Pair<Int, TextButton>>
    ) {
        val count = currentStackCount()
        val maxSplit = (count - 1).coerceAtLeast(1)
        splitValue = splitValue.coerceIn(1, maxSplit)
        valueLabel.setText("$splitValue")
        val busy = requestInFlight
        val current = splitValue
        // A minus step stays enabled only while current - step would still be at least 1. With
        // current 10, only -1 is enabled, because 10 > 10 is false for -10.
        minusBtns.forEach { (step, btn) -> setButtonEnabled(btn, !busy && current > step) }
        // With a count of 50 (max 49) and current 40, +1 is enabled and +10 and +100 are not.
        plusBtns.forEach { (step, btn) -> setButtonEnabled(btn, !busy && current + step <= maxSplit) }
        // For a count of 1, splitValue is still clamped to 1, but 1 until 1 is empty, so OK stays
        // disabled.
        val canConfirm = count > 1 && current in 1 until count
        setButtonEnabled(okButton, !busy && canConfirm)
        setButtonEnabled(cancelButton, !busy)
    }

    private fun updateValue(
        minusBtns: ArrayList<Pair<Int, TextButton>>,
        plusBtns: ArrayList<Pair<Int, TextButton>>,
        newValue: Int
    ) {
        splitValue = clampSplit(newValue)
        refreshUi(minusBtns, plusBtns)
    }

    init {
        // Clamps at construction, so the label is correct even before the first refresh.
        splitValue = clampSplit(splitValue)
        valueLabel.setText("$splitValue")

        isModal = true
        isMovable = false
        isResizable = false
        isTransform = true
        contentTable.clear()

        val minusRow = Table()
        val plusRow = Table()
        val minusBtns = ArrayList<Pair<Int, TextButton>>()
        val plusBtns = ArrayList<Pair<Int, TextButton>>()
        // Each step gets a -step button in the top row and a +step button in the bottom row, in
        // the same order.
        val steps = intArrayOf(1, 10, 100)
        val btnW = 78f
        val btnH = 34f
        steps.forEach { step ->
            TextButton("-$step", skin).apply {
                label.setFontScale(0.82f)
                minusBtns.add(step to this)
                minusRow.add(this).size(btnW, btnH).pad(3f)
            }
            TextButton("+$step", skin).apply {
                label.setFontScale(0.82f)
                plusBtns.add(step to this)
                plusRow.add(this).size(btnW, btnH).pad(3f)
            }
        }

        contentTable.add(minusRow).padBottom(6f).row()
        contentTable.add(valueLabel).padBottom(6f).row()
        contentTable.add(plusRow).padBottom(8f).row()
        // A 2-pixel-high colour strip that stretches across the dialog as a separator.
        contentTable.add(Image(DrawUtils.generateDrawableColor(Color(0.32f, 0.32f, 0.29f, 1f))).apply {
            height = 2f
        }).growX().padTop(4f).padBottom(10f).row()

        val buttonRow = Table()
        okButton = TextButton(tr("Ок"), skin)
        cancelButton = TextButton(tr("Отмена"), skin)
        buttonRow.add(okButton).size(110f, 34f)
        buttonRow.add(cancelButton).size(110f, 34f).padLeft(10f)
        contentTable.add(buttonRow).row()

        // Each listener checks both guards itself, because a disabled Button still passes clicks
        // to listeners added to it.
        minusBtns.forEach { (step, btn) ->
            btn.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    if (!requestInFlight && !btn.isDisabled) {
                        updateValue(minusBtns, plusBtns, splitValue - step)
                        super.clicked(event, x, y)
                    }
                }
            })
        }
        plusBtns.forEach { (step, btn) ->
            btn.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    if (!requestInFlight && !btn.isDisabled) {
                        updateValue(minusBtns, plusBtns, splitValue + step)
                        super.clicked(event, x, y)
                    }
                }
            })
        }

        cancelButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Cancel is ignored while a request is pending, so the dialog stays open until the
                // response arrives.
                if (!requestInFlight) hide()
                super.clicked(event, x, y)
            }
        })

        okButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                if (requestInFlight || okButton.isDisabled) return
                val hero = gameState.hero ?: return
                val count = currentStackCount()
                // Checks again against the live count, which may have changed since the last
                // refresh, then refreshes so the buttons show the new limits.
                if (count <= 1 || splitValue <= 0 || splitValue >= count) {
                    hud.showMessage(tr("Неверное количество для разделения"))
                    refreshUi(minusBtns, plusBtns)
                    return
                }
                // The flag is set before the call, so a second click cannot send another request.
                // The refresh greys every button at once.
                requestInFlight = true
                refreshUi(minusBtns, plusBtns)
                // The callback clears the flag and refreshes before it handles the result, so the
                // buttons are usable again on every failure outcome.
                hero.splitItem(item.id, splitValue) { result ->
                    requestInFlight = false
                    refreshUi(minusBtns, plusBtns)
                    // Results that are not a SplitItemResponseBin, and enum values not listed
                    // here, change nothing and leave the dialog open.
                    when (result) {
                        is com.belvofen.pzoprotocol.items.SplitItemResponseBin -> {
                            when (result) {
                                com.belvofen.pzoprotocol.items.SplitItemResponseBin.SUCCESS -> {
                                    onSuccess()
                                    hide()
                                }
                                com.belvofen.pzoprotocol.items.SplitItemResponseBin.NO_SPACE -> {
                                    hud.showMessage(tr("Нет места в рюкзаке"))
                                }
                                com.belvofen.pzoprotocol.items.SplitItemResponseBin.INVALID_COUNT -> {
                                    hud.showMessage(tr("Нельзя разделить: неверное количество"))
                                    // Clamps again against the current live count after the
                                    // rejection.
                                    splitValue = clampSplit(splitValue)
                                    refreshUi(minusBtns, plusBtns)
                                }
                                com.belvofen.pzoprotocol.items.SplitItemResponseBin.NO_ITEM -> {
                                    hud.showMessage(tr("Предмет не найден"))
                                    hide()
                                }
                                else -> {}
                            }
                        }
                    }
                }
                super.clicked(event, x, y)
            }
        })

        // The first refresh sets the button states, then pack sizes the dialog to its content.
        refreshUi(minusBtns, plusBtns)
        pack()
    }
}
