/*
 * Shows a non-modal reputation shop for the current trader as a grid of item icons, built from a
 * JSON array of item codes. refresh() reads shops/repaShop<traderId>.json, resolves each code
 * through ItemsRepo, and rebuilds itemsTable with ten cells per row; it runs on each show and
 * after a SUCCESS reply to a purchase. Tapping a cell opens either a quantity-purchase dialog or
 * the shared item info dialog, whose buy callback sends a reputation purchase for the hero's
 * current dialog target. traderId must be set before show, and act() rewrites the reputation label
 * every frame.
 */
package com.belvofen.pzocore.ui.dialogs.trade

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Npc
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzocore.utils.TraderPrice
import com.belvofen.pzoprotocol.items.BuyRepaItemResponseBin
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.shop.ShopTradeMath
import org.json.JSONArray

class RepaTradeDialog(skin: Skin, private val gameState: GameState, val hud: Hud) : ClosableDialog("Магазин репутации", skin) {
    /**
     * Selects the shop file; while it is null, refresh returns at once and leaves the grid as it
     * was.
     */
    var traderId: Int? = null
    private val STALKER_BG = Color(0.17f, 0.15f, 0.13f, 0.98f)
    private val STALKER_CELL = Color(0.11f, 0.09f, 0.08f, 0.98f)
    /**
     * Time of the last accepted buy tap, checked against a 450 ms window; starting at 0 means the
     * first tap always passes.
     */
    private var lastRepaBuyAtMs = 0L
    private val itemsTable = Table().apply {
        top()
        pad(0f, 1f, 1f, 0f)
        background = DrawUtils.generateDrawableColor(STALKER_BG)
    }
    private val itemsScroll = ScrollPane(itemsTable, skin).apply {
        setScrollingDisabled(true, false)
        setFadeScrollBars(false)
        setOverscroll(false, false)
        setClamp(true)
    }
    private val repaTitle = Label("", skin).apply {
        setAlignment(Align.left)
        setWrap(true)
    }

    /**
     * One info dialog serves every cell. The buy lambda returns false when the tap is dropped (no
     * hero, no dialog target, or within 450 ms of the last tap) and true once the request is sent,
     * whatever the server later answers.
     */
    private val itemInfoDialog =
        TradeItemInfoDialog(
            skin,
            buy@{ buyItem ->
                val hero = gameState.hero ?: return@buy false
                val targetDialogMapObject = hero.targetDialogMapObject ?: return@buy false
                val now = System.currentTimeMillis()
                // Ignore repeated taps that arrive too quickly after the last purchase
                if (now - lastRepaBuyAtMs < 450) return@buy false
                lastRepaBuyAtMs = now
                // The answer comes back through a callback: NO_REPA, NO_SPACE and INVALID show a
                // message, SUCCESS rebuilds the grid, and any other reply is ignored.
                hero.buyRepaItem(targetDialogMapObject.id, buyItem.template.typeItem, 0) { buyResponse ->
                    if (buyResponse is BuyRepaItemResponseBin) {
                        when (buyResponse) {
                            BuyRepaItemResponseBin.NO_REPA -> hud.showMessage(tr("Недостаточно репутации"))
                            BuyRepaItemResponseBin.NO_SPACE -> hud.showMessage(tr("Нет места"))
                            BuyRepaItemResponseBin.INVALID -> hud.showMessage(tr("Покупка отклонена"))
                            BuyRepaItemResponseBin.SUCCESS -> refresh()
                            else -> {}
                        }
                    }
                }
                true
            },
            { false },
        )

    init {
        contentTable.clearChildren()
        buttonTable.clearChildren()
        contentTable.top().left()
        val phone = MobileUi.isPhoneLayout(Gdx.graphics.width, Gdx.graphics.height)
        // Phone layouts get a narrower minimum dialog width, 400 instead of 480.
        getCell(contentTable).minWidth(if (phone) 400f else 480f)

        contentTable.add(repaTitle).growX().pad(4f).left().row()
        // On phones the scroll area's minimum width comes from ten grid cells plus 24, matching
        // the ten-per-row wrap in refresh.
        contentTable
            .add(itemsScroll)
            .minWidth(if (phone) MobileUi.dialogGridCellSize() * 10f + 24f else 460f)
            .minHeight(if (phone) 260f else 280f)
            .expand()
            .fill()
            .pad(4f)
            .row()
        isModal = false
        isMovable = false
    }

    override fun closesOnStageTap(): Boolean = true

    /**
     * Refreshing after super.show rebuilds the grid on every open, so it follows the traderId set
     * before the call.
     */
    override fun show(stage: Stage?): Dialog {
        val d = super.show(stage)
        refresh()
        return d
    }

    override fun act(delta: Float) {
        super.act(delta)
        val hero = gameState.hero
        // Shows 0 while there is no hero.
        repaTitle.setText("Репутация: ${hero?.repaBar ?: 0}")
    }

    fun refresh() {
        val traderId = traderId ?: return
        val path = "shops/repaShop$traderId.json"
        val handle = Gdx.files.internal(path)
        // A missing file and a parse error both clear and pack the grid, so items from a
        // previously shown trader do not stay visible.
        if (!handle.exists()) {
            Gdx.app.error("RepaTradeDialog", "Нет файла: $path")
            itemsTable.clear()
            itemsTable.pack()
            return
        }

        val arr = try {
            JSONArray(handle.readString("UTF-8"))
        } catch (e: Exception) {
            Gdx.app.error("RepaTradeDialog", "Ошибка чтения $path: ${e.message}", e)
            itemsTable.clear()
            itemsTable.pack()
            return
        }

        val items = ArrayList<Template>()
        // Blank entries are skipped, and codes with no template are logged and skipped. The rest
        // keep file order, and duplicate codes give duplicate cells.
        for (i in 0 until arr.length()) {
            val typeItem = arr.optString(i, "")
            if (typeItem.isBlank()) continue
            val template = ItemsRepo.getByCodeOrNull(typeItem)
            if (template == null) {
                Gdx.app.error("RepaTradeDialog", "В repaShop$traderId.json нет предмета в items/: $typeItem")
                continue
            }
            items.add(template)
        }

        itemsTable.clear()

        val size = MobileUi.dialogGridCellSize()
        val hero = gameState.hero
        // The NPC type is read once per refresh and shared by every cell's price and batch count;
        // it is null when the dialog target is not an Npc.
        val npc = hero?.targetDialogMapObject as? Npc
        val shopNpcType = npc?.npcType
        var i = 0
        items.forEach { template ->
            val drawable = ItemsRepo.getImage(template.typeItem).drawable

            val cell = Group().apply {
                setSize(size, size)
            }
            val bg = Image(DrawUtils.generateDrawableColor(STALKER_CELL)).apply {
                setPosition(0f, 0f)
                setSize(size, size)
            }
            cell.addActor(bg)

            // The icon is inset 4 on each side, so a 64 cell holds a 56 by 56 icon.
            val icon = ItemIconUi.ofDrawable(drawable, size - 8f, size - 8f)
            icon.setPosition(4f, 4f)
            cell.addActor(icon)

            cell.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    val h = gameState.hero ?: return
                    val d = h.targetDialogMapObject ?: return
                    // Items that allow quantity purchase open a separate stack-buy dialog and skip
                    // the info dialog.
                    val stackShopTemplate = ShopTradeMath.isQuantityPurchaseAllowed(template.typeItem)
                    if (stackShopTemplate) {
                        ShopStackBuyDialog(
                            skin,
                            gameState,
                            hud,
                            template,
                            d.id,
                            shopNpcType,
                            true,
                        ).show(stage)
                        return
                    }
                    val item = template.createItem(-1)
                    // The preview item's count is the default batch size for this item, pack size
                    // and NPC type, so the info dialog shows the amount one purchase gives.
                    item.count = ShopTradeMath.defaultBatchCount(
                        template.typeItem,
                        template.packSize,
                        shopNpcType,
                    )
                    itemInfoDialog.setWindow(
                        true,
                        item,
                        drawable,
                        TraderPrice.buyPriceRepaLine(template, gameState.hero, shopNpcType),
                        null,
                        false,
                        gameState.hero,
                    )
                    itemInfoDialog.show(stage)
                    super.clicked(event, x, y)
                }
            })
            val countVal = if (template.packSize > 1) {
                ShopTradeMath.defaultBatchCount(template.typeItem, template.packSize, shopNpcType)
            } else {
                1
            }
            // Only items whose pack size is above 1 get a count badge in the corner.
            if (template.packSize > 1) {
                Label(countVal.toString(), skin).apply {
                    setPosition(2f, 1f)
                    setFontScale(0.55f)
                    color = Color.WHITE
                }.also { cell.addActor(it) }
            }

            itemsTable.add(cell).size(size, size).pad(4f)
            // i counts the cells added so far, and every tenth cell ends a row; for example, 23
            // items give rows of 10, 10 and 3.
            i++
            if (i % 10 == 0) itemsTable.row()
        }

        // Packing resizes the table to the new cells so the scroll pane measures the new content.
        itemsTable.pack()
    }
}
