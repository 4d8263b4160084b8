/*
 * Shows a non-modal grid of purchase cards built from the barman token shop offers, and sends buy
 * requests for the hero. Each show rebuilds the grid, then sizes and centres the dialog on the
 * stage. Every frame the header recounts the hero's tokens from the inventory. A buy click goes
 * through buy(), which needs a hero and a non-negative traderId, drops rapid repeat clicks and
 * reports the server answer through the HUD inside the game-state context.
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
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzoprotocol.items.BuyItemResponseBin
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.WeaponSkinCatalog
import com.belvofen.pzoresources.shop.BarmanTokenShop

/**
 * Окно товаров бармена: карточки предметов с ценой в бирках ПЗО.
 */
class BarmanGoodsDialog(
    skin: Skin,
    private val gameState: GameState,
    internal val hud: Hud,
) : ClosableDialog("Товары", skin) {

    /** ID персонажа бармена на карте. */
    var traderId: Int = -1

    private val cardColor = Color(0.09f, 0.09f, 0.10f, 0.98f)
    private val bgColor = Color(0.13f, 0.13f, 0.15f, 0.98f)
    private val headerLabel = Label("", skin).apply {
        setAlignment(Align.left)
        setFontScale(0.85f)
    }
    private val gridTable = Table().apply {
        top().left()
        pad(6f)
        background = DrawUtils.generateDrawableColor(bgColor)
    }
    /**
     * Only vertical scrolling is allowed. Scrollbars stay visible and are drawn over the cards,
     * and scrolling is clamped with no overscroll.
     */
    private val gridScroll = ScrollPane(gridTable, skin).apply {
        setScrollingDisabled(true, false)
        setFadeScrollBars(false)
        setScrollbarsOnTop(true)
        setOverscroll(false, false)
        setClamp(true)
    }

    init {
        // The default Dialog rows are emptied so that only the header and the scrolling grid
        // remain.
        contentTable.clearChildren()
        buttonTable.clearChildren()
        contentTable.top().left()
        contentTable.add(headerLabel).growX().pad(6f).left().row()
        contentTable.add(gridScroll).grow().pad(4f)
        setModal(false)
        isMovable = false
    }

    override fun show(stage: Stage?): Dialog {
        // The grid is rebuilt before super.show so its layout includes the current offers; fit
        // runs afterwards because it needs the stage and sets the final size.
        refresh()
        val d = super.show(stage)
        stage?.let { fit(it) }
        return d
    }

    override fun act(delta: Float) {
        super.act(delta)
        // Set on every frame, so the token count follows inventory changes while the dialog is
        // open.
        headerLabel.setText("Бирки ПЗО: ${tokenCount()}    Цены на кнопках — в бирках")
    }

    private fun fit(st: Stage) {
        val edge = if (MobileUi.isPhoneLayout(st.viewport.screenWidth, st.viewport.screenHeight)) 24f else 48f
        invalidateHierarchy()
        pack()
        // The packed size is capped at the stage size minus the edge margin, but the cap never
        // drops below 280 by 240. With a stage 1000 wide and a 48 margin, width is capped at 952;
        // with a stage 300 wide, the cap is 280.
        setSize(
            width.coerceAtMost(maxOf(st.width - edge, 280f)),
            height.coerceAtMost(maxOf(st.height - edge, 240f)),
        )
        setPosition((st.width - width) / 2f, (st.height - height) / 2f)
    }

    private fun refresh() {
        gridTable.clear()
        val phone = MobileUi.isPhoneLayout(Gdx.graphics.width, Gdx.graphics.height)
        val columns = if (phone) 2 else 4
        val cardW = if (phone) 150f else 168f
        BarmanTokenShop.offers.forEachIndexed { index, offer ->
            gridTable.add(buildCard(offer, cardW)).size(cardW, 196f).pad(6f)
            // A row ends after every columns-th card, so 10 offers in 4 columns give rows of 4, 4
            // and 2.
            if ((index + 1) % columns == 0) {
                gridTable.row()
            }
        }
        gridTable.pack()
    }

    private fun buildCard(offer: BarmanTokenShop.Offer, cardW: Float): Table {
        // An unknown item code still gets a card, showing the raw itemId and a buy button.
        val template = ItemsRepo.getByCodeOrNull(offer.itemId)
        val cell = Table(skin).apply {
            background = DrawUtils.generateDrawableColor(cardColor)
            top()
            pad(4f)
        }
        if (template != null) {
            // A weapon-skin item with a non-empty target takes its icon from the skin catalog
            // label; every other template uses the image for its typeItem.
            val megaSkinTarget = (template as? Template.Item)
                ?.weaponSkinTarget
                ?.takeIf { it.isNotEmpty() }
            val skinIconLabel = if (megaSkinTarget != null) {
                WeaponSkinCatalog.iconLabel(megaSkinTarget, (template as Template.Item).weaponSkinId)
            } else {
                null
            }
            val image = if (skinIconLabel != null) ItemsRepo.getImageByLabel(skinIconLabel) else ItemsRepo.getImage(template.typeItem)
            // Throws if the repository image has no drawable.
            val drawable = image.drawable!!
            val icon = ItemIconUi.ofDrawable(drawable, 64f, 64f)
            val isArmourItem = template is Template.Armor || template is Template.Boots || (template as? Template.Item)?.equipSlot == "gloves"
            icon.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    val st = stage ?: return
                    // The info dialog gets a fresh item created from the template with id -1, plus
                    // the current hero and the card's drawable.
                    ItemInfoDialogHelper.show(
                        st,
                        skin,
                        template.createItem(-1),
                        gameState.hero,
                        drawable,
                    )
                }
            })
            cell.add(icon).size(64f, 64f).padBottom(4f).row()
            val name = Label(template.name, skin).apply {
                setFontScale(0.52f)
                setWrap(true)
                setAlignment(Align.center)
                color = Color(0.86f, 0.86f, 0.86f, 1f)
            }
            cell.add(name).width(cardW - 12f).growY().top().padBottom(4f).row()
        } else {
            cell.add(Label(offer.itemId, skin).apply { setFontScale(0.5f) }).growY().row()
        }

        val buyBtn = TextButton("${offer.price}", skin).apply {
            setStyle(ItemInfoDialogHelper.greenActionButtonStyle(skin))
            label.setFontScale(0.7f)
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // Clicking a TextButton toggles its checked state, so it is cleared here to
                    // keep the button from staying pressed.
                    isChecked = false
                    buy(offer.itemId)
                }
            })
        }
        cell.add(buyBtn).width(cardW - 16f).height(26f).bottom().row()
        return cell
    }

    /**
     * Time of the last accepted buy click. Clicks within 450 ms of it are dropped: after a click
     * at 1000, a click at 1300 is ignored and one at 1500 is sent.
     */
    private var lastBuyAtMs = 0L
    internal fun buy(itemId: String) {
        val hero = gameState.hero ?: return
        val tid = traderId
        if (tid < 0) return
        val now = System.currentTimeMillis()
        if (now - lastBuyAtMs < 450L) return
        lastBuyAtMs = now
        hero.buyItem(tid, itemId, 0) { response ->
            if (response is BuyItemResponseBin) {
                // The HUD message is posted inside contextCall. A response that is not a
                // BuyItemResponseBin shows nothing.
                gameState.contextCall {
                    when (response) {
                        BuyItemResponseBin.NO_MONEY -> hud.showMessage("Недостаточно бирок")
                        BuyItemResponseBin.NO_SPACE -> hud.showMessage("Нет места")
                        BuyItemResponseBin.SUCCESS -> hud.showMessage("Куплено")
                        else -> hud.showMessage("Покупка отклонена")
                    }
                }
            }
        }
    }

    /**
     * Adds up the counts of all non-null stacks whose typeItem is the token type, and gives 0 when
     * there is no hero.
     */
    private fun tokenCount(): Int {
        val hero = gameState.hero ?: return 0
        var sum = 0
        for (item in hero.inventory.items) {
            if (item != null && item.template.typeItem == "item_pzo_token") {
                sum += item.count
            }
        }
        return sum
    }

    /**
     * A tap elsewhere on the stage closes this dialog.
     */
    override fun closesOnStageTap(): Boolean = true
}
