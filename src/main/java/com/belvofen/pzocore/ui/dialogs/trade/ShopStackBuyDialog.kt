/*
 * Shows a modal dialog for buying a stack of one item template from a trader: the player steps a
 * quantity with ±1, ±10 and ±100 buttons, sees the running total, and sends one purchase request.
 * The mutable qty drives both labels through refresh and the enabled state of the step buttons
 * through refreshButtons, and every step click calls both in that order. The buy handler throttles
 * clicks, marks a request in flight, clamps the quantity, and chooses a reputation or money
 * purchase by isRepa. The response callback clears the flag and then either shows an error message
 * or closes the dialog.
 */
package com.belvofen.pzocore.ui.dialogs.trade

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzocore.utils.TraderPrice
import com.belvofen.pzoprotocol.items.BuyItemResponseBin
import com.belvofen.pzoprotocol.items.BuyRepaItemResponseBin
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.shop.ShopTradeMath

/**
 * Покупка стака: кнопки ±1, ±10, ±100, максимум количества задаётся при открытии диалога.
 */
class ShopStackBuyDialog(
    skin: Skin,
    private val gameState: GameState,
    private val hud: Hud,
    private val tpl: Template,
    private val traderMapObjectId: Int,
    private val traderNpcType: String?,
    private val isRepa: Boolean
) : ClosableDialog("Покупка", skin) {

    /**
     * The starting quantity is the default batch for this item and trader type; it is not coerced
     * into 1..maxQty here, so it is only brought into range when a step button is clicked.
     */
    private var qty = ShopTradeMath.defaultBatchCount(tpl.typeItem, tpl.packSize, traderNpcType)
    /**
     * lastBuyAtMs and requestInFlight together keep the buy button from sending overlapping
     * requests; both are read and set only in the buy handler and its callbacks.
     */
    private var lastBuyAtMs: Long = 0L
    private var requestInFlight = false

    private val qtyLabel = Label("", skin).apply {
        setFontScale(0.95f)
        setAlignment(Align.center)
        color = Color.WHITE
    }
    private val sumLabel = Label("", skin).apply {
        setFontScale(0.88f)
        setAlignment(Align.center)
        color = Color(0.85f, 0.82f, 0.7f, 1f)
    }

    /**
     * Property initializers and init run in textual order, so this must stay above init, which
     * reads maxQty in refreshButtons and the click handlers.
     */
    private val maxQty = ShopTradeMath.maxQuantityForPicker(tpl.typeItem, tpl.packSize)

    init {
        isModal = true
        isMovable = false

        contentTable.clear()

        // The total is recomputed from the current qty on every call, and the currency suffix
        // follows isRepa; it runs once right away so both labels have text before layout.
        fun refresh() {
            qtyLabel.setText("Количество: $qty шт.")
            val hero = gameState.hero
            val sum = TraderPrice.totalForQuantity(tpl, hero, qty, traderNpcType)
            val cur = if (isRepa) "реп." else "р."
            sumLabel.setText("Итого: $sum $cur")
        }
        refresh()

        fun setBtn(btn: TextButton, enabled: Boolean) {
            btn.isDisabled = !enabled
            btn.color = if (enabled) Color.WHITE else Color(0.45f, 0.45f, 0.45f, 1f)
        }

        val minusBtns = mutableListOf<Pair<Int, TextButton>>()
        val plusBtns = mutableListOf<Pair<Int, TextButton>>()

        // A minus button is enabled only if subtracting its step keeps qty at least 1, and a plus
        // button only if adding it stays within maxQty. All are disabled while a request is in
        // flight. For example, with qty 5 and maxQty 100, -1 and +1 and +10 are enabled, while
        // -10, -100 and +100 are not.
        fun refreshButtons() {
            val busy = requestInFlight
            val q = qty
            for ((step, btn) in minusBtns) {
                setBtn(btn, !busy && q - step >= 1)
            }
            for ((step, btn) in plusBtns) {
                setBtn(btn, !busy && q + step <= maxQty)
            }
        }

        val rowMinus = Table()
        val rowPlus = Table()
        val steps = intArrayOf(1, 10, 100)
        // Each step is stored with its button so that both the handlers and refreshButtons know
        // how far that button moves qty.
        for (step in steps) {
            val minusBtn = TextButton("-$step", skin).apply { label.setFontScale(0.82f) }
            minusBtns.add(step to minusBtn)
            rowMinus.add(minusBtn).size(70f, 32f).pad(2f)

            val plusBtn = TextButton("+$step", skin).apply { label.setFontScale(0.82f) }
            plusBtns.add(step to plusBtn)
            rowPlus.add(plusBtn).size(70f, 32f).pad(2f)
        }

        contentTable.add(Label(tpl.name, skin).apply { setAlignment(Align.center) }).width(260f).padBottom(4f).row()
        contentTable.add(rowMinus).padBottom(4f).row()
        contentTable.add(qtyLabel).width(260f).padBottom(4f).row()
        contentTable.add(rowPlus).padBottom(6f).row()
        contentTable.add(sumLabel).width(260f).padBottom(10f).row()

        val sep = Image(DrawUtils.generateDrawableColor(Color(0.32f, 0.32f, 0.29f, 1f)))
        sep.height = 2f
        contentTable.add(sep).growX().padBottom(8f).row()

        for ((step, btn) in minusBtns) {
            btn.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // coerceIn keeps qty inside 1..maxQty even when a step would overshoot, such
                    // as -10 from 5, which gives 1.
                    qty = (qty - step).coerceIn(1, maxQty)
                    refresh()
                    refreshButtons()
                }
            })
        }
        for ((step, btn) in plusBtns) {
            btn.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    qty = (qty + step).coerceIn(1, maxQty)
                    refresh()
                    refreshButtons()
                }
            })
        }

        val buyBtn = TextButton(tr("Купить"), skin).apply {
            style = ItemInfoDialogHelper.greenActionButtonStyle(skin)
        }
        val cancelBtn = TextButton(tr("Отмена"), skin)
        val btnRow = Table()
        btnRow.add(buyBtn).size(120f, 36f)
        btnRow.add(cancelBtn).size(120f, 36f).padLeft(10f)
        getCell(contentTable).minWidth(280f)
        getCell(contentTable).maxWidth(320f)
        contentTable.add(btnRow)

        cancelBtn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                hide()
            }
        })

        buyBtn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // Clicks are ignored without a hero, within 450 ms of the last accepted click, or
                // while a request is pending; the timestamp and flag are set only after all three
                // checks pass.
                val hero = gameState.hero ?: return
                val now = System.currentTimeMillis()
                if (now - lastBuyAtMs < 450) return
                if (requestInFlight) return
                lastBuyAtMs = now
                requestInFlight = true
                refreshButtons()
                // The quantity sent is clamped again by ShopTradeMath, so it may differ from the
                // qty shown in the label.
                val quantityToSend = ShopTradeMath.clampRequestedQuantity(tpl.typeItem, tpl.packSize, qty)
                if (isRepa) {
                    hero.buyRepaItem(traderMapObjectId, tpl.typeItem, quantityToSend) { rep ->
                        requestInFlight = false
                        refreshButtons()
                        if (rep is BuyRepaItemResponseBin) {
                            when (rep) {
                                // Error codes show a message and keep the dialog open so the
                                // player can change the quantity; any other code closes it.
                                BuyRepaItemResponseBin.NO_REPA -> hud.showMessage(tr("Недостаточно репутации"))
                                BuyRepaItemResponseBin.NO_SPACE -> hud.showMessage(tr("Нет места"))
                                BuyRepaItemResponseBin.INVALID -> hud.showMessage(tr("Покупка отклонена"))
                                else -> hide()
                            }
                        }
                    }
                } else {
                    hero.buyItem(traderMapObjectId, tpl.typeItem, quantityToSend) { rep ->
                        requestInFlight = false
                        refreshButtons()
                        if (rep is BuyItemResponseBin) {
                            when (rep) {
                                BuyItemResponseBin.NO_MONEY -> hud.showMessage(tr("Недостаточно денег"))
                                BuyItemResponseBin.NO_SPACE -> hud.showMessage(tr("Нет места"))
                                BuyItemResponseBin.INVALID -> hud.showMessage(tr("Покупка отклонена"))
                                else -> hide()
                            }
                        }
                    }
                }
            }
        })

        // This sets the initial enabled state once every step button has been built and
        // registered.
        refreshButtons()
    }
}
