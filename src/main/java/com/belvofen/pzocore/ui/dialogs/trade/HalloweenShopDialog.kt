/*
 * Shows a seasonal exchange window that lists every offer in HalloweenShopCatalog.OFFERS as a card
 * in a scrollable grid, with a header showing the hero's token count. refresh rebuilds the cards
 * from the hero's current state; it runs when the dialog is shown and after a successful exchange.
 * A card's button calls exchange, which first starts the offer's quest with beginQuest and then,
 * in that callback, completes it with endQuest. The busy flag stays set from beginQuest until one
 * of these callbacks finishes, so only one exchange runs at a time.
 */
package com.belvofen.pzocore.ui.dialogs.trade

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzoprotocol.quests.EndQuestResponseBin
import com.belvofen.pzoprotocol.quests.QuestRepeatability
import com.belvofen.pzoprotocol.quests.StartQuestResponseBin
import com.belvofen.pzoresources.shop.HalloweenShopCatalog

/**
 * Сезонный обмен на Хэллоуин: карточки в сетке, обмен жетонов на предметы.
 * Бесплатные офферы (cost=0) выдаются сразу. Одноразовые офферы покупаются один раз.
 */
class HalloweenShopDialog(
    skin: Skin,
    private val gameState: GameState,
    private val hud: Hud,
) : ClosableDialog("Обмен жетонов", skin) {

    /**
     * Affordable cards get cardColor and cards that cannot be bought get cardLockedColor, so
     * locked offers look darker.
     */
    private val bgColor = Color(0.13f, 0.13f, 0.15f, 0.98f)
    private val cardColor = Color(0.09f, 0.09f, 0.10f, 0.98f)
    private val cardLockedColor = Color(0.06f, 0.06f, 0.07f, 0.98f)

    // Тап по иконке/названию предмета — открывает окно информации о предмете.
    private fun itemClick(itemId: String) = object : com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
        override fun clicked(event: com.badlogic.gdx.scenes.scene2d.InputEvent, x: Float, y: Float) {
            // If the dialog is not on a stage, nothing opens, but the click is still passed on to
            // super.
            stage?.let { ItemInfoDialogHelper.showByType(it, skin, itemId, gameState.hero) }
            super.clicked(event, x, y)
        }
    }

    private val headerLabel = Label("", skin).apply { setAlignment(Align.left) }
    private val gridTable = Table().apply {
        top().left()
        pad(6f)
        background = DrawUtils.generateDrawableColor(bgColor)
    }
    // Сетка в ScrollPane: высота ограничена высотой сцены, чтобы карточки не вылезали за экран.
    private val scroll = object : ScrollPane(gridTable, skin) {
        override fun getPrefHeight(): Float {
            // The grid may use the stage height minus 200, but never less than 180, or 420 while
            // off-stage. For example, a stage 600 high allows 400, so a 700-high grid is cut to
            // 400 and scrolls.
            val avail = stage?.let { (it.height - 200f).coerceAtLeast(180f) } ?: 420f
            return gridTable.prefHeight.coerceAtMost(avail)
        }
    }.apply { setScrollingDisabled(true, false); setFadeScrollBars(false); setOverscroll(false, false); setClamp(true) }

    // 3 карточки в ряд; на узком экране (телефон) — 1 в ряд.
    private val colGap = 6f
    /**
     * The layout values below are computed once, when the dialog is constructed, from the screen
     * size at that moment.
     */
    private val phone = MobileUi.isPhoneLayout(Gdx.graphics.width, Gdx.graphics.height)
    private val columns = if (phone) 1 else 3
    /**
     * Phone card width follows the screen within 240..340. A 400-wide screen gives 320, a 300-wide
     * screen gives 240, and a 1000-wide screen gives 340.
     */
    private val cardW = if (phone) (Gdx.graphics.width - 80f).coerceIn(240f, 340f) else 336f
    private val cardH = 56f

    /**
     * Set just before beginQuest and cleared in each branch of its callbacks, so clicks made while
     * a request is pending are ignored.
     */
    private var busy = false

    init {
        contentTable.clearChildren()
        buttonTable.clearChildren()
        contentTable.top().left()
        // On desktop the minimum width is 3*336 + 2*6 + 24 = 1044, capped at the screen width
        // minus 40.
        getCell(contentTable).minWidth(
            (columns * cardW + (columns - 1) * colGap + 24f).coerceAtMost(Gdx.graphics.width - 40f)
        )

        headerLabel.setFontScale(1.1f)
        contentTable.add(headerLabel).pad(4f).left().row()
        contentTable.add(scroll).pad(4f).left().row()

        isModal = false
        isMovable = false
    }

    override fun show(stage: Stage?): Dialog {
        refresh()
        return super.show(stage)
    }

    override fun act(delta: Float) {
        super.act(delta)
        // Recomputed every frame, so the header follows inventory changes even when the cards are
        // not rebuilt.
        headerLabel.setText(tr("Жетонов") + ": " + tokenCount(gameState.hero))
    }

    private fun refresh() {
        gridTable.clear()
        val hero = gameState.hero
        // Cards fill rows left to right. With 3 columns, indices 0 and 1 get a right gap, and
        // index 2 gets none and ends the row.
        HalloweenShopCatalog.OFFERS.forEachIndexed { index, offer ->
            val card = buildCard(offer, hero)
            gridTable.add(card).size(cardW, cardH).padBottom(6f).let { cell ->
                if (index % columns != columns - 1) cell.padRight(colGap)
            }
            if (index % columns == columns - 1) gridTable.row()
        }
        // The grid is packed and the layout invalidated so the scroll pane recomputes its capped
        // preferred height for the new grid.
        gridTable.pack()
        scroll.invalidateHierarchy()
        contentTable.invalidateHierarchy()
    }

    /** Предмет уже куплен (оффер-одноразовый квест выполнен). */
    private fun isBought(offer: HalloweenShopCatalog.Offer, hero: com.belvofen.pzocore.entities.Hero?): Boolean =
        hero != null && QuestRepeatability.isOneTimeQuest(offer.questId) && offer.questId in hero.oneTimeQuestsDone

    // Карточка: иконка + название + цена (или «Бесплатно» / «Куплено») + кнопка действия.
    private fun buildCard(offer: HalloweenShopCatalog.Offer, hero: com.belvofen.pzocore.entities.Hero?): Table {
        val template = ItemsRepo.getByCodeOrNull(offer.itemId)
        val bought = isBought(offer, hero)
        // A free offer (cost 0) is buyable even with zero tokens, because 0 >= 0.
        val canBuy = !bought && tokenCount(hero) >= offer.cost

        val card = Table(skin).apply {
            background = DrawUtils.generateDrawableColor(if (canBuy) cardColor else cardLockedColor)
            left()
            pad(4f)
        }

        // Тап по иконке или названию — окно информации о предмете.
        val itemInfoClick = itemClick(offer.itemId)
        template?.let {
            val img = ItemIconUi.ofDrawable(ItemsRepo.getImage(it.typeItem).drawable, 36f, 36f)
            card.add(img).size(36f, 36f).padRight(6f)
            img.addListener(itemInfoClick)
        }

        // Название предмета + цена.
        val info = Table(skin).apply { left() }
        // If the item code is unknown, the raw itemId is shown as the name and the icon is left
        // out.
        val nameText = template?.name ?: offer.itemId
        info.add(Label(nameText, skin).apply {
            setFontScale(0.6f)
            setWrap(true)
            color = if (canBuy || bought) Color.WHITE else Color(0.6f, 0.55f, 0.5f, 1f)
            addListener(itemInfoClick)
        }).left().growX().row()
        info.add(Table(skin).apply {
            left()
            // Bought is checked before free, so a claimed free one-time offer shows "bought".
            when {
                bought -> add(Label(tr("Куплено"), skin).apply { setFontScale(0.56f); color = Color(0.5f, 0.85f, 0.5f, 1f) })
                offer.cost == 0 -> add(Label(tr("Бесплатно"), skin).apply { setFontScale(0.56f); color = Color(0.5f, 0.85f, 0.5f, 1f) })
                else -> {
                    add(ItemIconUi.ofDrawable(ItemsRepo.getImage("item_halloween_token").drawable, 14f, 14f)).size(14f, 14f).padRight(4f)
                    add(Label(offer.cost.toString(), skin).apply {
                        setFontScale(0.56f)
                        color = if (canBuy) Color(0.95f, 0.65f, 0.20f, 1f) else Color(0.9f, 0.35f, 0.3f, 1f)
                    })
                }
            }
        }).left()
        card.add(info).left().growX().padRight(6f)

        val actionLabel = when {
            bought -> tr("Куплено")
            offer.cost == 0 -> tr("Забрать")
            else -> tr("Обменять")
        }
        val button = TextButton(actionLabel, skin).apply {
            setStyle(ItemInfoDialogHelper.greenActionButtonStyle(skin))
            label.setFontScale(0.58f)
            // canBuy is captured when the card is built and only changes on the next refresh.
            // exchange rechecks the current state anyway.
            setDisabled(!canBuy)
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    if (canBuy) exchange(offer)
                    super.clicked(event, x, y)
                }
            })
        }
        card.add(button).width(84f).height(28f)
        return card
    }

    private fun exchange(offer: HalloweenShopCatalog.Offer) {
        // Tokens and bought status are checked again against the hero as it is now, not as it was
        // when the card was drawn.
        if (busy) return
        val hero = gameState.hero ?: return
        if (tokenCount(hero) < offer.cost) {
            hud.showMessage(tr("Не хватает жетонов"))
            return
        }
        if (isBought(offer, hero)) {
            hud.showMessage(tr("Уже куплено"))
            return
        }
        busy = true
        hero.beginQuest(offer.questId) { code ->
            if (code == StartQuestResponseBin.QUEST_ALREADY_EXIST &&
                QuestRepeatability.isOneTimeQuest(offer.questId) &&
                offer.questId !in hero.quests
            ) {
                // The server reports the quest already exists, but the hero has no such active
                // quest. For a one-time offer this is treated as already done: it is recorded
                // locally and the cards are redrawn.
                busy = false
                hero.oneTimeQuestsDone.add(offer.questId)
                hud.showMessage(tr("Уже куплено"))
                refresh()
                return@beginQuest
            }
            // When QUEST_ALREADY_EXIST refers to a quest the hero still holds, the code goes on to
            // endQuest, so a started but unfinished exchange gets completed.
            if (code != StartQuestResponseBin.SUCCESS && code != StartQuestResponseBin.QUEST_ALREADY_EXIST) {
                busy = false
                hud.showMessage(tr(when (code) {
                    StartQuestResponseBin.CANT_TAKE -> "Лавочка закрыта"
                    else -> "Обмен недоступен"
                }))
                return@beginQuest
            }
            // busy is cleared before the result is handled, so the user can try again after any
            // outcome.
            hero.endQuest(offer.questId) { endCode ->
                busy = false
                when (endCode) {
                    EndQuestResponseBin.SUCCESS -> {
                        // Recording the one-time quest locally makes isBought true at once, so the
                        // redraw shows the card as bought.
                        if (QuestRepeatability.isOneTimeQuest(offer.questId)) hero.oneTimeQuestsDone.add(offer.questId)
                        hud.showMessage(tr(if (offer.cost == 0) "Получено" else "Обмен выполнен"))
                        refresh()
                    }
                    EndQuestResponseBin.NO_NEEDED_ITEMS -> {
                        // The quest that was started is abandoned so it does not stay active after
                        // the exchange fails, and its result is ignored.
                        hero.abandonQuest(offer.questId) { }
                        hud.showMessage(tr("Не хватает жетонов"))
                    }
                    EndQuestResponseBin.NO_STASH_SLOTS -> {
                        hero.abandonQuest(offer.questId) { }
                        hud.showMessage(tr("Нет места в рюкзаке"))
                    }
                    else -> hud.showMessage(tr("Обмен недоступен"))
                }
            }
        }
    }

    private fun tokenCount(hero: com.belvofen.pzocore.entities.Hero?): Int {
        if (hero == null) return 0
        // Counts are summed over all inventory stacks of the token type, so split stacks add up to
        // one total.
        return hero.inventory.items.filter { it.template.typeItem == "item_halloween_token" }.sumOf { it.count }
    }
}
