/*
 * Builds a modal three-column trade window: the hero's backpack, the hero's own offer and the
 * partner's offer, all kept in step with the shared exchange state in GameState. Every edit to
 * your offer goes through sendOffer, which sends the whole item list and money and clears both
 * ready flags, then refresh, which rebuilds nicknames, money labels and all three slot grids from
 * scratch. Server-side changes are picked up in act when exchangeUiDirty is set, and act also runs
 * a local three-second countdown while both sides are ready. Closing by any route sends at most
 * one dismiss request, guarded by dismissSent.
 */
package com.belvofen.pzocore.ui.dialogs.exchange

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.ClientLocale
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzoprotocol.exchange.DismissExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.ExchangeItemsUpdateRequestBin
import com.belvofen.pzoprotocol.exchange.ExchangeReadyRequestBin
import com.belvofen.pzoprotocol.exchange.ExchangeUnreadyRequestBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoresources.items.Impl
import java.util.Locale

/**
 * Окно обмена. Левая колонка — рюкзак, центр — ваше предложение, справа — партнёр.
 * Ники игроков вверху; «Отменить сделку» внизу слева, чекбокс «Согласен» внизу справа.
 */
class ExchangeDialog(
    val gameState: GameState,
    skin: Skin,
    val hud: Hud,
) : ClosableDialog("Обмен", skin) {

    /**
     * Fill for cells and offer panels while a side has not agreed; the ready colours below replace
     * it once that side agrees.
     */
    private val STALKER_BG = Color(0.08f, 0.09f, 0.07f, 0.98f)
    /**
     * Border of empty cells, and the base colour handed to the loot-level tier lookup for filled
     * cells.
     */
    private val STALKER_BORDER = StalkerDialogLayout.itemCellBorderColor()
    /**
     * Offer panel background once its owner has agreed; chosen in setMoney.
     */
    private val STALKER_READY = Color(0.20f, 0.45f, 0.20f, 0.95f)
    /**
     * Inner cell fill used by both offer grids once the side owning that grid has agreed.
     */
    private val STALKER_CELL_READY = Color(0.18f, 0.42f, 0.18f, 0.98f)
    /** Поле денег — зелёный тон. */
    private val INPUT_FIELD_BG = Color(0.14f, 0.18f, 0.12f, 0.95f)
    /**
     * Outline of your editable money pill; drawn as the outer table around the pill in
     * tappableAmountRow.
     */
    private val INPUT_FIELD_BORDER = Color(0.50f, 0.55f, 0.40f, 0.95f)
    /** Правая колонка (предложение партнёра) — холоднее, менее «зелёная», чем ваши поля. */
    private val PARTNER_INNER_BG = Color(0.11f, 0.11f, 0.12f, 0.92f)
    /**
     * Outline of the partner's read-only money pill in readOnlyAmountRow.
     */
    private val PARTNER_CHIP_BORDER = Color(0.28f, 0.28f, 0.30f, 0.95f)

    /** Лут из мобов на грид обмена: золотистый = выше уровень рамки → красный. */
    private val STALKER_LOOT_MID = Color(0.92f, 0.78f, 0.18f, 1f)
    private val STALKER_LOOT_HIGH = Color(0.55f, 0.12f, 0.14f, 1f)

    /** Иконки монет / аномалий (assets/ui). */
    private val moneyTex = Texture(Gdx.files.internal("ui/money.png"))
    private val donatTex = Texture(Gdx.files.internal("ui/anomalite.png"))
    /**
     * Keeps the constructor skin as a property so slot and emptySlot, which run long after
     * construction, can build count labels and level badges with it.
     */
    private val exSkin = skin

    private val itemsLabel = Label(tr("Рюкзак"), skin)
    private val yourMoneyLine = Label("", skin)
    private val yourDonatLine = Label("", skin)
    /**
     * Nickname labels centre and wrap so a long name stays inside its 180-pixel column instead of
     * widening the row.
     */
    private val nickYouLabel = Label("", skin).apply {
        setAlignment(Align.center)
        setWrap(true)
    }
    private val nickPartnerLabel = Label("", skin).apply {
        setAlignment(Align.center)
        setWrap(true)
    }
    private val itemsTable = Table(skin).apply {
        top()
        // Table.pad takes top, left, bottom, right, so the grid gets a 1-pixel left and bottom
        // margin and none on top or right, since PAD is zero.
        pad(0f, BORDER, BORDER, PAD)
        background = StalkerDialogLayout.gridPanelDrawable(skin)
    }
    private val itemsScroll = ScrollPane(itemsTable, skin).apply {
        // Only vertical scrolling is allowed; scroll bars stay visible, and there is no overscroll
        // bounce past the ends.
        setScrollingDisabled(true, false)
        setFadeScrollBars(false)
        setOverscroll(false, false)
        setClamp(true)
    }

    private val youProposedLabel = Label(tr("Ваш обмен"), skin)
    /**
     * Start as a dash; setMoney replaces them once both hero and exchange exist.
     */
    private val youProposedMoneyLabel = Label("—", skin)
    private val youProposedDonatLabel = Label("—", skin)
    private val youProposedTable = Table(skin).apply {
        top()
        pad(0f, BORDER, BORDER, PAD)
        background = StalkerDialogLayout.gridPanelDrawable(skin)
    }
    private val youProposedScroll = ScrollPane(youProposedTable, skin).apply {
        setScrollingDisabled(true, false)
        setFadeScrollBars(false)
        setOverscroll(false, false)
        setClamp(true)
    }

    /**
     * Header of the partner column; setMoney appends a check mark and turns it green when the
     * partner has agreed.
     */
    private val hisProposedLabel = Label(tr("Партнёр"), skin)
    private val hisProposedMoneyLabel = Label("—", skin)
    private val hisProposedDonatLabel = Label("—", skin)
    private val hisProposedTable = Table(skin).apply {
        top()
        pad(0f, BORDER, BORDER, PAD)
        background = StalkerDialogLayout.gridPanelDrawable(skin)
    }
    private val hisProposedScroll = ScrollPane(hisProposedTable, skin).apply {
        setScrollingDisabled(true, false)
        setFadeScrollBars(false)
        setOverscroll(false, false)
        setClamp(true)
    }

    /**
     * Its checked state mirrors ex.youSubmited and is forced back to unchecked by sendOffer and
     * show, and resynced from the server in act.
     */
    private val submit = CheckBox(tr("Согласен"), skin)
    private val cancel = TextButton(tr("Отменить сделку"), skin)

    /**
     * A single input dialog reused for every money edit; open replaces its callback each time.
     */
    private val moneyInputDialog = MoneyInputDialog(skin)

    private val donatInputDialog = MoneyInputDialog(
        skin = skin,
        title = "Аномалиты",
        prompt = "Сколько аномалитов предложить? (комиссия 5%)",
    )

    /** Обратный отсчёт до обмена, когда обе стороны нажали «Согласен». */
    private val tradeCountdownLabel = Label("", skin).apply { isVisible = false }
    /**
     * Seconds left in the displayed countdown; set to 3 on the frame both sides become ready and
     * reduced by delta each later frame.
     */
    private var tradeCountdownSec = 0f
    /**
     * Value of bothReady from the previous frame, used to detect the moment both sides become
     * ready.
     */
    private var prevBothReady = false
    /**
     * Set when a dismiss request has been sent, so cancel followed by hide sends only one.
     */
    private var dismissSent = false

    /**
     * The first callback adds an item to your offer, the second removes one. Both return false
     * when there is no exchange or you have already agreed, and true otherwise, even when nothing
     * changed.
     */
    private val exchangeItemDialog = ExchangeItemDialog(
        skin,
        gameState,
        { item ->
            val ex = gameState.exchange ?: return@ExchangeItemDialog false
            // Offer changes are refused after you agree, so the user has to uncheck the box first.
            if (ex.youSubmited) {
                hud.showMessage(tr("Сначала снимите согласие"))
                return@ExchangeItemDialog false
            }
            // Adding an item that is already offered does nothing and sends no request.
            if (!ex.youProposedItems.contains(item.id)) {
                ex.youProposedItems.add(item.id)
                sendOffer()
                refresh()
            }
            true
        },
        { item ->
            val ex = gameState.exchange ?: return@ExchangeItemDialog false
            if (ex.youSubmited) {
                hud.showMessage(tr("Сначала снимите согласие"))
                return@ExchangeItemDialog false
            }
            // remove returns false for an item not in the offer, so no request is sent and nothing
            // is rebuilt.
            if (ex.youProposedItems.remove(item.id)) {
                sendOffer()
                refresh()
            }
            true
        },
    )

    private fun exIcon(t: Texture, s: Float): Image = Image(t).apply { setSize(s, s) }

    /**
     * Builds icon plus value pill: the outer frame table carries the border colour and pads the
     * inner pill by 2 pixels, which leaves a 2-pixel outline. The listener sits on the whole row,
     * so a click on the icon or the pill opens the editor.
     */
    private fun tappableAmountRow(lead: Image, valueLabel: Label, onFieldClick: () -> Unit): Table {
        val pill = Table().apply {
            background = DrawUtils.generateDrawableColor(INPUT_FIELD_BG)
            add(valueLabel).minWidth(120f).left().pad(7f, 10f, 6f, 8f)
        }
        val frame = Table().apply {
            background = DrawUtils.generateDrawableColor(INPUT_FIELD_BORDER)
            add(pill).pad(2f)
        }
        return Table().apply {
            add(lead).size(24f, 24f).pad(0f, 2f, 0f, 7f)
            add(frame).left()
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    onFieldClick()
                }
            })
        }
    }

    /**
     * Same layout as tappableAmountRow with the partner's cooler colours and no click listener, so
     * the value can only be read.
     */
    private fun readOnlyAmountRow(lead: Image, valueLabel: Label): Table {
        val pill = Table().apply {
            background = DrawUtils.generateDrawableColor(PARTNER_INNER_BG)
            add(valueLabel).minWidth(120f).left().pad(7f, 10f, 6f, 8f)
        }
        val frame = Table().apply {
            background = DrawUtils.generateDrawableColor(PARTNER_CHIP_BORDER)
            add(pill).pad(2f)
        }
        return Table().apply {
            add(lead).size(24f, 24f).pad(0f, 2f, 0f, 7f)
            add(frame).left()
        }
    }

    /** Одна строка: иконка и число, без подписи. */
    private fun partnerMoneyBlock(moneyIcon: Image, money: Label): Table =
        Table().apply {
            add(readOnlyAmountRow(moneyIcon, money)).left()
        }

    /**
     * Negative amounts show as 0. Thousands are grouped by reversing the digits, chunking by
     * three, joining with spaces and reversing back: 1234567 becomes "7654321", then "765 432 1",
     * then "1 234 567 ₽". Values with up to three digits skip grouping.
     */
    private fun formatMoney(v: Int): String {
        val n = v.coerceAtLeast(0)
        val s = n.toString()
        return if (s.length <= 3) "$s ₽"
        else s.reversed().chunked(3).joinToString(" ").reversed() + " ₽"
    }

    /**
     * Same grouping as formatMoney without the currency suffix, so 1000 becomes "1 000" and -5
     * becomes "0".
     */
    private fun formatDonat(v: Int): String {
        val n = v.coerceAtLeast(0)
        val s = n.toString()
        if (s.length <= 3) return s
        return s.reversed().chunked(3).joinToString(" ").reversed()
    }

    init {
        setModal(true)
        isMovable = false
        isResizable = false
        this.isTransform = true
        setClip(false)
        // Dialog attaches a change listener to buttonTable that hides the window when a registered
        // button fires; removing it and clearing the table leaves closing to the cancel listener
        // and the hide override.
        buttonTable.getListeners().forEach { buttonTable.removeListener(it) }

        contentTable.clearChildren()
        contentTable.center()
        buttonTable.clearChildren()

        // Every row has three cells, one per column; the empty middle cell keeps the two nicknames
        // above the outer columns.
        contentTable.add(nickYouLabel).width(180f).expandX().center().padBottom(2f)
        contentTable.add().width(180f).expandX()
        contentTable.add(nickPartnerLabel).width(180f).expandX().center().padBottom(2f).row()

        contentTable.add(itemsLabel).width(180f).expandX().center()
        contentTable.add(youProposedLabel).width(180f).expandX().center()
        contentTable.add(hisProposedLabel).width(180f).expandX().center().row()

        // Each grid is 180 pixels wide (five 36-pixel slots) and 144 high (four rows), so a grid
        // with more than four rows scrolls vertically.
        contentTable.add(itemsScroll).width(180f).height(144f).expandX().center().top().padRight(6f)
        contentTable.add(youProposedScroll).width(180f).height(144f).expandX().center().top().padRight(6f)
        contentTable.add(hisProposedScroll).width(180f).height(144f).expandX().center().top()
        contentTable.row()

        /** Иконка у поля суммы, не в шапке с заголовком. */
        val yourMoneyIcon = exIcon(moneyTex, 14f)
        val yourYouProposedMoneyIcon = exIcon(moneyTex, 22f)
        val hisYouProposedMoneyIcon = exIcon(moneyTex, 22f)

        // Shows the hero's current money under a small caption; it is not clickable.
        val wrapYourMoneyLabel = Table(skin).apply {
            center()
           add(Label(tr("Сейчас у вас"), skin).apply { setFontScale(0.7f) }).center().row()
            add(Table().apply {
                center()
                add(yourMoneyIcon).size(14f, 14f).padRight(4f)
                add(yourMoneyLine).left()
            }).center()
        }
        val wrapYouProposedMoneyLabel = Table().apply {
            center()
            add(tappableAmountRow(yourYouProposedMoneyIcon, youProposedMoneyLabel) {
                val ex = gameState.exchange ?: return@tappableAmountRow
                // Editing money is refused while either side has agreed, a stricter check than the
                // item callbacks, which look only at your own flag.
                if (ex.youSubmited || ex.hisSubmited) {
                    hud.showMessage(tr("Сначала снимите согласие"))
                    return@tappableAmountRow
                }
                // open stores the callback and prefills the current amount; on OK the new value is
                // written into the exchange, sent and redrawn.
                moneyInputDialog.open(ex.youProposedMoney) { newValue ->
                    ex.youProposedMoney = newValue
                    sendOffer()
                    refresh()
                }
                // Shown after open so the dialog has already been packed around the prefilled
                // text.
                moneyInputDialog.show(stage)
            }).center()
        }
        val wrapHisProposedMoneyLabel = Table().apply {
            center()
            add(partnerMoneyBlock(hisYouProposedMoneyIcon, hisProposedMoneyLabel)).center()
        }

        contentTable.add(wrapYourMoneyLabel).expandX().center().top()
        contentTable.add(wrapYouProposedMoneyLabel).expandX().center().top()
        contentTable.add(wrapHisProposedMoneyLabel).expandX().center().top()
        contentTable.row()

        // The countdown label spans all three columns and stays hidden until act finds both sides
        // ready.
        contentTable.add(tradeCountdownLabel).colspan(3).center().pad(4f, 2f, 2f, 2f).row()

        // Без «Готов / Отмена»: только слева «Отменить сделку», справа «Согласен».
        contentTable.add(cancel).expandX().left().padTop(6f)
        // Empty middle cell pushes cancel and submit to the two outer columns.
        contentTable.add().expandX()
        contentTable.add(submit).expandX().right().padTop(6f)

        cancel.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Marked before hide runs so the hide override does not send a second dismiss
                // request.
                dismissSent = true
                gameState.connection.send(DismissExchangeRequestBin())
                hide()
                super.clicked(event, x, y)
            }
        })

        // The checkbox's own click handling is registered when it is constructed and runs before
        // this listener, so isChecked already holds the new state here. Only your own ready flag
        // is changed locally; the partner's comes from the server.
        submit.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                val ex = gameState.exchange ?: return
                if (submit.isChecked) {
                    ex.youSubmited = true
                    gameState.connection.send(ExchangeReadyRequestBin())
                } else {
                    ex.youSubmited = false
                    gameState.connection.send(ExchangeUnreadyRequestBin())
                }
                refresh()
                super.clicked(event, x, y)
            }
        })

        // Most of the refresh steps return early until a hero and an exchange exist, so the first
        // call may leave the dash placeholders in place.
        refresh()
    }

    override fun alignFramedBody(body: Table) {
        body.top().center()
    }

    /**
     * Sends a dismiss only if an exchange is still active and none was sent yet, then clears the
     * guard after closing. For example, cancel sets the guard and sends, this skips sending, and
     * the guard is false again for the next opening.
     */
    override fun hide() {
        if (gameState.exchange != null && !dismissSent) {
            dismissSent = true
            gameState.connection.send(DismissExchangeRequestBin())
        }
        super.hide()
        dismissSent = false
    }

    override fun act(delta: Float) {
        moneyInputDialog.act(delta)
        // The dirty flag is consumed here, and the checkbox is synced to the ready flag before the
        // rebuild so both agree.
        if (gameState.exchangeUiDirty) {
            gameState.exchangeUiDirty = false
            submit.isChecked = gameState.exchange?.youSubmited == true
            refresh()
        }
        val ex = gameState.exchange
        val bothReady = ex != null && ex.youSubmited && ex.hisSubmited
        // On the first ready frame the timer jumps to 3; on later frames it counts down and stops
        // at 0.
        if (bothReady) {
            if (!prevBothReady) {
                tradeCountdownSec = 3f
            } else {
                tradeCountdownSec = (tradeCountdownSec - delta).coerceAtLeast(0f)
            }
            tradeCountdownLabel.isVisible = true
            // Adds 0.05 and clamps to 0..3.5 before formatting with one decimal in Locale.US,
            // which gives a dot separator: 2.96 becomes 3.01 and shows "3.0", and 1.23 becomes
            // 1.28 and shows "1.3".
            val round = ((tradeCountdownSec + 0.05f).coerceIn(0f, 3.5f))
            val secStr = String.format(Locale.US, "%.1f", round)
            tradeCountdownLabel.setText(ClientLocale.format("Обмен через  %s  c", secStr))
            tradeCountdownLabel.setColor(0.55f, 0.90f, 0.50f, 1f)
            tradeCountdownLabel.setFontScale(0.80f)
        } else {
            // Resetting here means the next ready transition starts again from 3.
            tradeCountdownSec = 0f
            tradeCountdownLabel.isVisible = false
        }
        // Stored after the branch so the next frame can tell a new ready transition from a
        // continuing one.
        prevBothReady = bothReady
        super.act(delta)
    }

    /**
     * Sends the whole current offer, not a difference. Afterwards it clears both local ready flags
     * and unchecks the box, so after any change to your offer both sides show as not agreed until
     * they confirm again.
     */
    private fun sendOffer() {
        val ex = gameState.exchange ?: return
        gameState.connection.send(
            ExchangeItemsUpdateRequestBin(
                itemsList = ex.youProposedItems,
                money = ex.youProposedMoney,
                donatMoney = 0,
            ),
        )
        ex.youSubmited = false
        ex.hisSubmited = false
        submit.isChecked = false
    }

    private fun refresh() {
        // Each step below clears and rebuilds its part from the current state, so the order only
        // sets the drawing sequence.
        refreshNicks()
        setMoney()
        setUpItemsBlock()
        setUpYouProposedItemsBlock()
        setUpHisProposedItemsBlock()
    }

    /** Цвет рамки ячейки по уровню лута (палитра [LootSlotLevelUi]). */
    private fun borderColorForLootLevel(levelInt: Int): Color =
        LootSlotLevelUi.borderColorTier(levelInt, STALKER_BORDER, STALKER_LOOT_MID, STALKER_LOOT_HIGH)

    /** Уровень только для [Impl.Item], для остальных предметов — 0. */
    private fun lootLevelFromBinItem(bin: ItemBin): Int {
        // Builds a throwaway item from the type code with id -1 only to check its class; any
        // exception during lookup counts as unknown and yields level 0. For Impl.Item the level is
        // durMax clamped to 0..10, so durMax 14 gives 10. Your own items instead use lootMobLevel
        // clamped to 0..15.
        val ref = try {
            ItemsRepo.getByCode(bin.type).createItem(-1)
        } catch (_: Exception) {
            null
        }
        if (ref !is Impl.Item) return 0
        return runCatching { bin.durMax.coerceIn(0, 10) }.getOrDefault(0)
    }

    /**
     * Your name comes from the remote object behind the hero's playerId when it is a Player with a
     * non-blank name; otherwise, like an empty partner name, it shows a dash. Without a hero the
     * labels keep their previous text.
     */
    private fun refreshNicks() {
        val me = gameState.hero ?: return
        val youName = (gameState.remoteObjectProcessor.getObject(me.playerId) as? Player)?.name?.trim()
            ?.takeIf { it.isNotEmpty() } ?: "—"
        val partnerName = gameState.exchangeRequestPlayerName.trim().ifEmpty { "—" }
        nickYouLabel.setText(
            ClientLocale.format("Вы:  %s", youName),
        )
        nickPartnerLabel.setText(
            ClientLocale.format("Партнёр:  %s", partnerName),
        )
    }

    /**
     * Without a hero or an exchange every label keeps its previous text. Headers gain a check mark
     * and turn green for a side that has agreed, and the offer panel backgrounds switch to the
     * ready colour.
     */
    private fun setMoney() {
        val hero = gameState.hero ?: return
        val ex = gameState.exchange ?: return

        yourMoneyLine.setText(formatMoney(hero.money))
        youProposedMoneyLabel.setText(formatMoney(ex.youProposedMoney))
        hisProposedMoneyLabel.setText(formatMoney(ex.hisProposedMoney))

        yourDonatLine.setText(formatDonat(hero.donatMoney))
        youProposedDonatLabel.setText(formatDonat(ex.youProposedDonat))
        hisProposedDonatLabel.setText(formatDonat(ex.hisProposedDonat))

        youProposedLabel.setText(tr(if (ex.youSubmited) "Ваш обмен  ✓" else "Ваш обмен"))
        if (ex.youSubmited) youProposedLabel.setColor(0.5f, 0.9f, 0.5f, 1f)
        else youProposedLabel.setColor(0.9f, 0.9f, 0.9f, 1f)

        hisProposedLabel.setText(tr(if (ex.hisSubmited) "Партнёр  ✓" else "Партнёр"))
        if (ex.hisSubmited) hisProposedLabel.setColor(0.5f, 0.9f, 0.5f, 1f)
        else hisProposedLabel.setColor(0.9f, 0.9f, 0.9f, 1f)

        // New drawables are generated on every refresh rather than reused.
        val youChipBg = DrawUtils.generateDrawableColor(if (ex.youSubmited) STALKER_READY else STALKER_BG)
        val hisChipBg = DrawUtils.generateDrawableColor(if (ex.hisSubmited) STALKER_READY else STALKER_BG)
        youProposedTable.background = youChipBg
        hisProposedTable.background = hisChipBg
    }

    /**
     * Fills up to itemSlots cells and starts a new row after every COLS cells, then pads with
     * empty slots up to itemSlots. With 12 slots and 7 items this gives 7 item cells and 5 empty
     * ones in rows of 5, 5 and 2; items beyond itemSlots are not shown.
     */
    private fun setUpItemsBlock() {
        val hero = gameState.hero ?: return
        itemsTable.clear()
        val maxSlots = hero.inventory.itemSlots
        var count = 0
        for (item in hero.inventory.items) {
            if (count >= maxSlots) break
            val drawable = ItemsRepo.getItemImage(item).drawable
            // Only Impl.Item carries a loot level, clamped to 0..15; every other item counts as
            // level 0.
            val lvl = (item as? Impl.Item)?.lootMobLevel?.coerceIn(0, 15) ?: 0
            val cellGroup = slot(drawable, item.count, lvl)
            // A tap opens the item dialog for that item, and its callbacks decide whether the item
            // is added or removed.
            cellGroup.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    exchangeItemDialog.setWindow(item, drawable)
                    exchangeItemDialog.show(this@ExchangeDialog.stage)
                    super.clicked(event, x, y)
                }
            })
            itemsTable.add(cellGroup).size(SLOT, SLOT).pad(PAD)
            count++
            if (count % COLS == 0) itemsTable.row()
        }
        while (count < maxSlots) {
            itemsTable.add(emptySlot()).size(SLOT, SLOT).pad(PAD)
            count++
            if (count % COLS == 0) itemsTable.row()
        }
        itemsTable.pack()
    }

    /**
     * Walks the offered ids in order and looks each up in the inventory; an id no longer in the
     * inventory is skipped without taking a slot. The grid is sized by the hero's own itemSlots.
     */
    private fun setUpYouProposedItemsBlock() {
        val hero = gameState.hero ?: return
        val ex = gameState.exchange ?: return
        youProposedTable.clear()
        val cellBg = if (ex.youSubmited) STALKER_CELL_READY else STALKER_BG
        val maxSlots = hero.inventory.itemSlots
        var count = 0
        for (id in ex.youProposedItems) {
            if (count >= maxSlots) break
            val item = hero.inventory.items.find { id == it.id } ?: continue
            val drawable = ItemsRepo.getItemImage(item).drawable
            val lvl = (item as? Impl.Item)?.lootMobLevel?.coerceIn(0, 15) ?: 0
            val cellGroup = slot(drawable, item.count, lvl, cellInnerBg = cellBg)
            cellGroup.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    exchangeItemDialog.setWindow(item, drawable)
                    exchangeItemDialog.show(this@ExchangeDialog.stage)
                    super.clicked(event, x, y)
                }
            })
            youProposedTable.add(cellGroup).size(SLOT, SLOT).pad(PAD)
            count++
            if (count % COLS == 0) youProposedTable.row()
        }
        while (count < maxSlots) {
            youProposedTable.add(emptySlot(cellInnerBg = cellBg)).size(SLOT, SLOT).pad(PAD)
            count++
            if (count % COLS == 0) youProposedTable.row()
        }
        youProposedTable.pack()
    }

    /**
     * The partner's items arrive as ItemBin records rather than inventory items, so the cells get
     * no click listener and stay read-only. The slot count is also taken from the hero's
     * itemSlots.
     */
    private fun setUpHisProposedItemsBlock() {
        val hero = gameState.hero ?: return
        val ex = gameState.exchange ?: return
        hisProposedTable.clear()
        val cellBg = if (ex.hisSubmited) STALKER_CELL_READY else STALKER_BG
        val maxSlots = hero.inventory.itemSlots
        var count = 0
        for (bin in ex.hisProposedBinItems) {
            if (count >= maxSlots) break
            val cellGroup = slot(
                ItemsRepo.drawableFromItemBin(bin),
                bin.count,
                lootLevelFromBinItem(bin),
                cellInnerBg = cellBg,
            )
            hisProposedTable.add(cellGroup).size(SLOT, SLOT).pad(PAD)
            count++
            if (count % COLS == 0) hisProposedTable.row()
        }
        while (count < maxSlots) {
            hisProposedTable.add(emptySlot(cellInnerBg = cellBg)).size(SLOT, SLOT).pad(PAD)
            count++
            if (count % COLS == 0) hisProposedTable.row()
        }
        hisProposedTable.pack()
    }

    /**
     * Layers a slot as a Group: a full-size image in the loot-level border colour, an inner fill
     * inset by BORDER, the icon inset by 2*BORDER, an optional stack count and a level badge. With
     * SLOT 36 and BORDER 1 the inner fill is 34x34 at (1,1), and the 32-pixel icon sits at (2,2),
     * leaving a 1-pixel margin inside the fill.
     */
    private fun slot(
        drawable: Drawable?,
        count: Int,
        lootMobLevel: Int,
        cellInnerBg: Color = STALKER_BG,
    ): Group = Group().apply {
        setSize(SLOT, SLOT)

        val bg = Image(DrawUtils.generateDrawableColor(borderColorForLootLevel(lootMobLevel))).apply {
            setPosition(0f, 0f)
            setSize(SLOT, SLOT)
        }
        addActor(bg)
        val innerBg = Image(DrawUtils.generateDrawableColor(cellInnerBg)).apply {
            setPosition(BORDER, BORDER)
            setSize(SLOT - 2f * BORDER, SLOT - 2f * BORDER)
        }
        addActor(innerBg)

        // A null drawable leaves a framed cell with no icon.
        drawable?.let {
            val icon = ItemIconUi.ofDrawable(it, ICON, ICON).apply { setPosition(BORDER * 2, BORDER * 2) }
            addActor(icon)
        }

        // The stack count is drawn only for stacks of two or more.
        if (count > 1) {
            val countLabel = Label(count.toString(), exSkin).apply {
                setFontScale(0.55f)
                color = Color.WHITE
            }
            addActor(countLabel)
            LootSlotLevelUi.layoutStackCountBottomRight(countLabel, SLOT)
        }

        LootSlotLevelUi.addLevelBadgeTopLeft(this, SLOT, lootMobLevel, exSkin, fontScale = 0.48f)
    }

    /**
     * Same framing as slot, but the border always uses the neutral colour and there is no icon,
     * count or badge.
     */
    private fun emptySlot(cellInnerBg: Color = STALKER_BG): Group = Group().apply {
        setSize(SLOT, SLOT)
        addActor(
            Image(DrawUtils.generateDrawableColor(STALKER_BORDER)).apply {
                setPosition(0f, 0f)
                setSize(SLOT, SLOT)
            },
        )
        addActor(
            Image(DrawUtils.generateDrawableColor(cellInnerBg)).apply {
                setPosition(BORDER, BORDER)
                setSize(SLOT - 2f * BORDER, SLOT - 2f * BORDER)
            },
        )
    }

    /**
     * Each opening resets the countdown, the checkbox, the dismiss guard and both local ready
     * flags, then sizes the window to the stage minus a 56-pixel margin, clamped to 200..980 wide
     * and 200..560 high. On a 1280x720 stage this gives 980x560, placed at (150, 80).
     */
    override fun show(stage: Stage?): Dialog {
        val out = super.show(stage)
        prevBothReady = false
        tradeCountdownSec = 0f
        tradeCountdownLabel.isVisible = false
        submit.isChecked = false
        dismissSent = false
        gameState.exchange?.let { ex ->
            ex.youSubmited = false
            ex.hisSubmited = false
        }
        stage?.let {
            setSize(
                (it.width - 56f).coerceAtMost(980f).coerceAtLeast(200f),
                (it.height - 56f).coerceAtMost(560f).coerceAtLeast(200f),
            )
            setPosition((it.width - width) / 2f, (it.height - height) / 2f)
        }
        refresh()
        return out
    }

    /** Клик мимо окна не закрывает обмен. */
    override fun closesOnOutsideClick(): Boolean = false

    /**
     * COLS is the number of slots per grid row, SLOT the edge of a cell, BORDER the frame width
     * and ICON the icon edge, all in pixels; PAD is zero, so cells touch.
     */
    private companion object {
        const val COLS = 5
        const val VISIBLE_ROWS = 4
        const val SLOT = 36f
        const val BORDER = 1f
        const val PAD = 0f
        const val ICON = 32f
    }

    /** Диалог ввода целого числа (денег или аномалитов). */
    private class MoneyInputDialog(
        skin: Skin,
        title: String = "Деньги",
        prompt: String = "Сколько денег предложить?"
    ) : ClosableDialog(title, skin) {
        private val input = TextField("", skin)
        /**
         * Replaced on every call to open and invoked by OK; it stays null until the first open.
         */
        private var onApply: ((Int) -> Unit)? = null

        init {
            isModal = true
            isMovable = true
            contentTable.add(Label(tr(prompt), skin)).padBottom(6f).row()
            contentTable.add(input).width(160f).row()
            val ok = TextButton(tr("ОК"), skin)
            val cancel = TextButton(tr("Отмена"), skin)
            ok.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // Empty, non-numeric or out-of-Int-range text becomes 0, and negative numbers
                    // are clamped to 0: "abc" gives 0, "-5" gives 0 and " 250 " gives 250.
                    val v = input.text.trim().toIntOrNull() ?: 0
                    onApply?.invoke(v.coerceAtLeast(0))
                    hide()
                    super.clicked(event, x, y)
                }
            })
            cancel.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    hide()
                    super.clicked(event, x, y)
                }
            })
            buttonTable.add(ok)
            buttonTable.add(cancel)
        }

        /**
         * Call this before show: it sets the callback that OK will invoke, prefills the field with
         * the current amount and packs the dialog around it.
         */
        fun open(current: Int, onApply: (Int) -> Unit) {
            this.onApply = onApply
            input.text = current.toString()
            pack()
        }
    }
}
