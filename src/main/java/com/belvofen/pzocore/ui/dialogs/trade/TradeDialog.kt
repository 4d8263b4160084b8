/*
 * Shows a modal trade window with two grids: the goods of the current shop on the left and the
 * hero's backpack on the right, plus the hero's two balances. The shop grid is built from
 * shops/shop<traderId>.json, so traderId must be set before show for that grid to fill. Clicking a
 * slot fills and opens one shared TradeItemInfoDialog, whose buy and sell callbacks send requests
 * through the hero and rebuild the backpack grid. Each frame, act compares the hero's inventory
 * and balances with stored snapshots and rebuilds whatever changed. show sizes the cells,
 * assembles the layout and scales the window to the viewport.
 */
package com.belvofen.pzocore.ui.dialogs.trade

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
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
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Npc
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzocore.utils.SellPricePreview
import com.belvofen.pzocore.utils.TraderPrice
import com.belvofen.pzoprotocol.items.BuyItemResponseBin
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.StackCountFormat
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.shop.BarmanTokenShop
import com.belvofen.pzoresources.shop.ShopTradeMath
import kotlin.math.min
import org.json.JSONArray

class TradeDialog(
    skin: Skin,
    val gameState: GameState,
    val hud: Hud,
): ClosableDialog("Торговец", skin) {

    companion object {
        @Volatile
        private var moneyIconTex: Texture? = null

        @Volatile
        private var anomaliteIconTex: Texture? = null

        /**
         * Returns the cached texture, or loads ui/money.png and caches it on the first call;
         * anomaliteTex does the same for its own file.
         */
        private fun moneyTex(): Texture {
            val t = moneyIconTex
            if (t != null) return t
            val n = Texture(Gdx.files.internal("ui/money.png"))
            moneyIconTex = n
            return n
        }

        private fun anomaliteTex(): Texture {
            val t = anomaliteIconTex
            if (t != null) return t
            val n = Texture(Gdx.files.internal("ui/anomalite.png"))
            anomaliteIconTex = n
            return n
        }
    }

    /**
     * Fill and border colours for every slot; the mid and high colours are handed to
     * LootSlotLevelUi as the border tiers for higher loot levels.
     */
    private val STALKER_CELL = StalkerDialogLayout.itemCellFillColor()
    private val STALKER_BORDER = StalkerDialogLayout.itemCellBorderColor()
    private val STALKER_LOOT_MID = Color(0.92f, 0.78f, 0.18f, 1f)
    private val STALKER_LOOT_HIGH = Color(0.55f, 0.12f, 0.14f, 1f)

    /**
     * itemsTable holds the backpack grid and sellerTable the shop grid; both are cleared and
     * rebuilt from scratch on every refresh.
     */
    private val itemsTable = Table().apply { top(); pad(4f) }
    private val sellerTable = Table().apply { top(); pad(4f) }
    private val moneyTitle = Label("", skin)
    private val donatTitle = Label("", skin)

    /** Сторона ячейки в слоте (px); при открытии диалога — от размера окна. */
    private var gridCellSize = 44f
    /**
     * Placeholder only; show replaces it and gridCellSize from StalkerDialogLayout before any grid
     * is built.
     */
    private var gridPanelWidth = 460f
    /**
     * Assigned in init because its callbacks read traderId, lastBuyRequestAtMs and this dialog's
     * refresh methods.
     */
    private val itemInfoDialog: TradeItemInfoDialog
    /**
     * Snapshots taken at construction and compared in act; a null money snapshot (no hero yet)
     * makes the first act with a hero refresh the labels.
     */
    private var beforeMoney: Int? = gameState.hero?.money
    private var beforeDonat: Int? = gameState.hero?.donatMoney
    private var beforeState: Hero.Inventory? = gameState.hero?.inventory
    /** Номер магазина, напр. 1 → shops/shop1.json. */
    var traderId: Int? = null
    /** Время последнего запроса покупки — против спама. */
    private var lastBuyRequestAtMs: Long = 0L
    /**
     * Vertical scrolling only (x is disabled), with bars always visible, no overscroll and clamped
     * scroll positions; sellerScroll is set up the same way.
     */
    private val itemsScroll = ScrollPane(itemsTable, skin).apply {
        setScrollingDisabled(true, false)
        setFadeScrollBars(false)
        setScrollbarsOnTop(true)
        setOverscroll(false, false)
        setClamp(true)
    }
    private val sellerScroll = ScrollPane(sellerTable, skin).apply {
        setScrollingDisabled(true, false)
        setFadeScrollBars(false)
        setScrollbarsOnTop(true)
        setOverscroll(false, false)
        setClamp(true)
    }

    init {
        this.setModal(true)
        this.setMovable(false)
        this.setResizable(false)
        // Масштаб от viewport (см. show).
        setTransform(true)
        setClip(false)
        // Strips every listener already attached to buttonTable, so clicks there run none of the
        // handlers added before this point.
        buttonTable.listeners.forEach { buttonTable.removeListener(it) }
        // Each callback returns true once it has sent a request and false when it refused or had
        // no hero, trader or target.
        itemInfoDialog = TradeItemInfoDialog(
            skin,
            onBuyButton = {
                val traderId = traderId
                val target = gameState.hero?.targetDialogMapObject
                if (traderId != null && target != null) {
                    val now = System.currentTimeMillis()
                    // Throttle: a click within 450 ms of the last sent request is refused.
                    // Example: last request at 1000 ms, click at 1300 ms gives 300 < 450 and is
                    // refused; a click at 1500 ms is sent and becomes the new stamp. The stamp is
                    // set before any response arrives.
                    if (now - lastBuyRequestAtMs < 450L) return@TradeItemInfoDialog false
                    lastBuyRequestAtMs = now
                    // Only SUCCESS rebuilds the backpack grid; the balances follow through the
                    // polling in act.
                    gameState.hero?.buyItem(target.id, it.template.typeItem, 0) { msg ->
                        if (msg is BuyItemResponseBin) {
                            when (msg) {
                                BuyItemResponseBin.SUCCESS -> {
                                    setUpItemsBlock()
                                }
                                BuyItemResponseBin.NO_MONEY -> {
                                    // Items priced in tokens (item_container_art_3 or anything
                                    // BarmanTokenShop prices) get the token-shortage message
                                    // instead of the money one.
                                    val tokenOnly = it.template.typeItem == "item_container_art_3" ||
                                        BarmanTokenShop.priceOf(it.template.typeItem) != null
                                    hud.showMessage(
                                        tr(
                                            if (tokenOnly) "Недостаточно бирок" else "Недостаточно денег",
                                        ),
                                    )
                                }
                                BuyItemResponseBin.NO_SPACE -> {
                                    hud.showMessage(tr("Нет места"))
                                }
                                BuyItemResponseBin.INVALID -> {
                                    hud.showMessage(tr("Покупка отклонена"))
                                }
                                else -> {}
                            }
                        }
                    }
                    // True means only that the request was sent; the outcome arrives later in the
                    // response handler.
                    true
                } else {
                    false
                }
            },
            onSellButton = {
                val hero = gameState.hero
                val target = hero?.targetDialogMapObject
                if (hero == null || target == null) {
                    false
                } else {
                    // When the target is not an Npc, npc is null, the refusal check below fails
                    // and the sale goes ahead.
                    val npc = target as? Npc
                    // A fort_trader on map-battle-3 refuses sales from heroes at level 20 or
                    // above; a level-19 hero still sells. A refusal shows a message and sends
                    // nothing.
                    if (npc?.npcType == "fort_trader" && gameState.currentMapId == "map-battle-3" &&
                        hero.level >= 20
                    ) {
                        hud.showMessage(tr("С опытных вроде тебя я уже ничего не беру — только продаю."))
                        false
                    } else {
                        // The backpack grid is rebuilt right away without waiting for a response;
                        // act rebuilds it again once the inventory object changes.
                        hero.sellItem(target.id, it.id, onResponse = {})
                        setUpItemsBlock()
                        true
                    }
                }
            },
        )
    }

    /**
     * Rebuilds the whole layout on every call, so reopening never stacks old rows.
     */
    override fun show(stage: Stage?): Dialog {
        // While there is no hero the dialog is returned without showing.
        if (gameState.hero == null) return this
        buttonTable.clearChildren()

        // Cell size must be known before the grids are built, because both builders read
        // gridCellSize.
        gridPanelWidth = StalkerDialogLayout.tradePanelWidth()
        gridCellSize = StalkerDialogLayout.tradeCellSizeForPanel(gridPanelWidth)
        setUpItemsBlock()
        setUpSellerItemsBlock()
        setMoney()

        sellerTable.background = StalkerDialogLayout.gridPanelDrawable(skin)
        itemsTable.background = StalkerDialogLayout.gridPanelDrawable(skin)
        val sellerHeader = StalkerDialogLayout.columnHeaderBand(skin, tr("Продавец:"))
        val backpackHeader = StalkerDialogLayout.columnHeaderBand(skin, tr("В рюкзаке:"))
        // Grid height is six rows of cells plus 24, clamped to 200..360. Example: cell 44 gives
        // 288; cell 20 gives 144, raised to 200; cell 60 gives 384, cut to 360.
        val panelGridH = (gridCellSize * 6f + 24f).coerceIn(200f, 360f)

        // Two columns: a header row, a grid row, then an empty cell under the shop grid and the
        // balances under the backpack.
        val mainRow = Table(skin)
        mainRow.top()
        mainRow.add(sellerHeader).left().width(gridPanelWidth).pad(0f, 2f, 4f, 2f)
        mainRow.add(backpackHeader).left().width(gridPanelWidth).pad(0f, 2f, 4f, 2f)
        mainRow.row()
        mainRow.add(sellerScroll).width(gridPanelWidth).height(panelGridH).pad(0f, 4f, 2f, 6f).top().left()
        mainRow.add(itemsScroll).width(gridPanelWidth).height(panelGridH).pad(0f, 0f, 2f, 4f).top().right()
        mainRow.row()

        val mIcon = Image(moneyTex()).apply { setSize(16f, 16f) }
        val dIcon = Image(anomaliteTex()).apply { setSize(16f, 16f) }

        val moneyRow = Table().apply {
            add(mIcon).size(16f, 16f).padRight(4f)
            add(moneyTitle)
        }
        val donatRow = Table().apply {
            add(dIcon).size(16f, 16f).padRight(4f)
            add(donatTitle)
        }

        val moneyStack = Table().apply {
            add(moneyRow).right()
            row()
            add(donatRow).right().padTop(2f)
        }

        // Слева пустая ячейка, справа — деньги.
        mainRow.add().left().pad(0f, 4f, 2f, 0f).fill(false, true).expand(true, true).top()
        mainRow.add(moneyStack).right().pad(0f, 4f, 2f, 4f).fill(true, true).expand(true, true).top()

        // Clears the previous content so that repeated show calls do not append a second layout.
        contentTable.clear()
        contentTable.clearChildren()
        contentTable.pad(6f, 8f, 8f, 8f)
        contentTable.add(mainRow).grow().fill().align(Align.top)

        pack()
        // The dialog is packed and shown first; its size, scale and position are then overridden
        // below.
        val shown = super.show(stage)
        if (stage != null) {
            val sw = stage.viewport.worldWidth
            val sh = stage.viewport.worldHeight
            val baseW = 1040f
            val baseH = 540f
            // Масштаб окна — по отношению размеров мира к базовым.
            val s = min(1f, min(sw / baseW, sh / baseH)).coerceAtLeast(0.01f)
            setTransform(true)
            // With the origin at the bottom-left corner, the scaled size is simply width * s,
            // which the centering below relies on. Example: (600 - 540 * 0.769) / 2 ≈ 92 for y.
            setOrigin(0f, 0f)
            setSize(baseW, baseH)
            setScale(s)
            setPosition((sw - width * s) / 2f, (sh - height * s) / 2f)
        }
        return shown
    }

    /**
     * With no hero the labels keep their previous text.
     */
    fun setMoney() {
        val hero = gameState.hero ?: return
        moneyTitle.setText(hero.money.toString())
        donatTitle.setText(hero.donatMoney.toString())
    }

    /**
     * Polls every frame. The inventory is compared with != (equals), and any difference rebuilds
     * both grids. The balances are compared with their snapshots and only the labels are updated.
     * The shared item dialog is also advanced here.
     */
    override fun act(delta: Float) {
        val heroInventory = gameState.hero?.inventory
        if (beforeState != heroInventory) {
            beforeState = gameState.hero?.inventory
            setUpItemsBlock()
            setUpSellerItemsBlock()
        }
        gameState.hero?.let {
            if (beforeMoney == null || beforeMoney != it.money || beforeDonat == null || beforeDonat != it.donatMoney) {
                beforeMoney = it.money
                beforeDonat = it.donatMoney
                setMoney()
            }
        }
        itemInfoDialog.act(delta)
        super.act(delta)
    }

    private fun borderColorForLootLevel(lootLev: Int): Color {
        return LootSlotLevelUi.borderColorTier(lootLev, STALKER_BORDER, STALKER_LOOT_MID, STALKER_LOOT_HIGH)
    }

    /**
     * Draws exactly itemSlots cells, 10 per row: the items first, in inventory order, then empty
     * cells. Extra items beyond itemSlots are not drawn.
     */
    internal fun setUpItemsBlock() {
        val inventory = gameState.hero?.inventory ?: return
        itemsTable.clear()
        val maxItems = inventory.itemSlots
        val target = gameState.hero?.targetDialogMapObject
        // For a simonov npc only items whose type starts with "art_" are shown. Skipped items take
        // no cell, so empty cells fill the rest. Example: 30 slots and 12 items, 4 of them art_,
        // give 4 item cells and 26 empty ones.
        val isSimonov = (target as? Npc)?.let { npc ->
            npc.npcType == "simonov"
        } ?: false
        val cellSize = gridCellSize
        // Отступ значка в ячейке (доля стороны).
        val iconPad = (cellSize * 0.12f).coerceIn(4f, 7f)
        var itemsCount = 0
        var count = 0
        while (count < inventory.items.size && itemsCount < maxItems) {
            // Every inventory entry is expected to be an Impl; any other type makes this cast
            // throw.
            val item = inventory.items[count] as Impl
            if (isSimonov && !item.template.typeItem.startsWith("art_")) {
                count++
                continue
            }
            val drawable = ItemsRepo.getItemImage(item).drawable
            val lootLev = LootSlotLevelUi.lootLevelOf(item)
            // A mutant-part colour, when present, takes priority over the loot-tier colour.
            val borderColor = LootSlotLevelUi.mutantPartBorderColor(item)
                ?: borderColorForLootLevel(lootLev)
            val slot = Group()
            slot.setSize(cellSize, cellSize)
            // Layers: a full-size border image, a fill inset by 1 px on each side that leaves a 1
            // px frame, then the icon inset by iconPad.
            val b = Image(DrawUtils.generateDrawableColor(borderColor)).apply {
                setPosition(0f, 0f)
                setSize(cellSize, cellSize)
            }
            slot.addActor(b)
            val inner = Image(DrawUtils.generateDrawableColor(STALKER_CELL)).apply {
                setPosition(1f, 1f)
                setSize(cellSize - 2f, cellSize - 2f)
            }
            slot.addActor(inner)
            val innerSpan = cellSize - iconPad * 2f
            val icon = ItemIconUi.ofDrawable(drawable, innerSpan, innerSpan).apply {
                setPosition(iconPad, iconPad)
            }
            slot.addActor(icon)
            // Opens the item dialog in sell mode (false) with a price preview for the current npc
            // type.
            slot.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    val hero = gameState.hero
                    val target = hero?.targetDialogMapObject
                    val shopId = (target as? Npc)?.npcType
                    val preview = SellPricePreview.preview(item, hero, shopId)
                    itemInfoDialog.setWindow(
                        false,
                        item,
                        drawable,
                        preview.titleLine,
                        preview.detailLine,
                        hero = hero,
                    )
                    itemInfoDialog.show(this@TradeDialog.stage)
                    super.clicked(event, x, y)
                }
            })
            val itemType = item.template.typeItem
            val countText = StackCountFormat.format(item.count)
            if (LootSlotLevelUi.shouldShowLevelBadge(item)) {
                LootSlotLevelUi.addLevelBadgeTopLeft(
                    group = slot,
                    cell = cellSize,
                    level = lootLev,
                    skin = skin,
                    fontScale = 0.52f,
                )
            }
            if (StackCountFormat.useStackOverlay(item.count, itemType)) {
                LootSlotLevelUi.addStackCountOverlay(
                    group = slot,
                    cellW = cellSize,
                    cellH = cellSize,
                    countText = countText,
                    skin = skin,
                )
            }

            itemsTable.add(slot).size(cellSize, cellSize).pad(2f)
            itemsCount++
            if (itemsCount % 10 == 0) {
                itemsTable.row()
            }
            count++
        }
        while (itemsCount < maxItems) {
            val slot = Group()
            slot.setSize(cellSize, cellSize)
            val b = Image(DrawUtils.generateDrawableColor(STALKER_BORDER)).apply {
                setPosition(0f, 0f)
                setSize(cellSize, cellSize)
            }
            slot.addActor(b)
            val inner = Image(DrawUtils.generateDrawableColor(STALKER_CELL)).apply {
                setPosition(1f, 1f)
                setSize(cellSize - 2f, cellSize - 2f)
            }
            slot.addActor(inner)
            itemsTable.add(slot).size(cellSize, cellSize).pad(2f)
            itemsCount++
            if (itemsCount % 10 == 0) {
                itemsTable.row()
            }
        }
        // Packing and re-laying out let the scroll pane pick up the new table size.
        itemsTable.pack()
        itemsScroll.layout()
    }

    /**
     * Reads shops/shop<traderId>.json as a JSON array of item codes and draws them in file order,
     * 10 per row. Without traderId the grid is left as it is; a missing or unparsable file is
     * logged and leaves the grid empty.
     */
    private fun setUpSellerItemsBlock() {
        val shopId = traderId ?: return
        val handle = Gdx.files.internal("shops/shop$shopId.json")
        if (!handle.exists()) {
            Gdx.app.error("TradeDialog", "Нет файла магазина: shops/shop$shopId.json")
            sellerTable.clear()
            sellerTable.pack()
            return
        }
        val arr = try {
            JSONArray(handle.readString("UTF-8"))
        } catch (e: Exception) {
            Gdx.app.error("TradeDialog", "Ошибка чтения shops/shop$shopId.json: ${e.message}", e)
            sellerTable.clear()
            sellerTable.pack()
            return
        }

        val templates = mutableListOf<Template>()
        for (i in 0 until arr.length()) {
            // Non-string or absent entries come back as "" and are skipped like blank ones; codes
            // unknown to ItemsRepo are logged and dropped.
            val code = arr.optString(i, "")
            if (code.isBlank()) continue
            val tpl = ItemsRepo.getByCodeOrNull(code)
            if (tpl == null) {
                Gdx.app.error(
                    "TradeDialog",
                    "В магазине shops/shop$shopId.json нет предмета в items/: $code — строка пропущена",
                )
                continue
            }
            templates.add(tpl)
        }

        // Cleared only after parsing succeeds, so the early returns above clear the grid
        // themselves.
        sellerTable.clear()
        val cellSize = gridCellSize
        val iconPad = (cellSize * 0.12f).coerceIn(4f, 7f)
        var itemsCount = 0
        val target = gameState.hero?.targetDialogMapObject
        val shopIdNpc = (target as? Npc)?.npcType
        for (tpl in templates) {
            val drawable = ItemsRepo.getImage(tpl.typeItem).drawable
            val slot = Group()
            slot.setSize(cellSize, cellSize)
            val b = Image(DrawUtils.generateDrawableColor(STALKER_BORDER)).apply {
                setPosition(0f, 0f)
                setSize(cellSize, cellSize)
            }
            slot.addActor(b)
            val inner = Image(DrawUtils.generateDrawableColor(STALKER_CELL)).apply {
                setPosition(1f, 1f)
                setSize(cellSize - 2f, cellSize - 2f)
            }
            slot.addActor(inner)
            val innerSpan = cellSize - iconPad * 2f
            val icon = ItemIconUi.ofDrawable(drawable, innerSpan, innerSpan).apply {
                setPosition(iconPad, iconPad)
            }
            slot.addActor(icon)
            slot.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // A click does nothing without a stage, a hero or a dialog target.
                    val st = this@TradeDialog.stage ?: return
                    val hero = gameState.hero ?: return
                    val buyTarget = hero.targetDialogMapObject ?: return
                    // Items that allow a chosen quantity open ShopStackBuyDialog instead of the
                    // shared item dialog.
                    if (ShopTradeMath.isQuantityPurchaseAllowed(tpl.typeItem)) {
                        ShopStackBuyDialog(
                            skin,
                            gameState,
                            hud,
                            tpl,
                            buyTarget.id,
                            shopIdNpc,
                            isRepa = false,
                        ).show(st)
                        return
                    }
                    // Builds a preview item with id -1, sets its count to the default batch count,
                    // and opens the item dialog in buy mode. Buying is enabled only when the hero
                    // meets the item's minimum level.
                    val itemForDialog = tpl.createItem(-1)
                    itemForDialog.count = ShopTradeMath.defaultBatchCount(tpl.typeItem, tpl.packSize, shopIdNpc)
                    itemInfoDialog.setWindow(
                        true,
                        itemForDialog,
                        drawable,
                        TraderPrice.buyPriceRubLine(tpl, gameState.hero, shopIdNpc),
                        hero = gameState.hero,
                        buyEnabled = TraderPrice.meetsMinLevel(tpl, gameState.hero, shopIdNpc),
                    )
                    itemInfoDialog.show(st)
                    super.clicked(event, x, y)
                }
            })
            // Only pack items (packSize > 1) get a count label, which shows the default batch
            // count for this npc type.
            val countStack = if (tpl.packSize > 1) {
                ShopTradeMath.defaultBatchCount(tpl.typeItem, tpl.packSize, shopIdNpc)
            } else {
                1
            }
            if (tpl.packSize > 1) {
                val countLabel = Label(countStack.toString(), skin).apply {
                    setPosition(2f, 1f)
                    setFontScale(0.8f)
                    setColor(Color.WHITE)
                }
                slot.addActor(countLabel)
            }
            sellerTable.add(slot).size(cellSize, cellSize).pad(2f)
            itemsCount++
            if (itemsCount % 10 == 0) {
                sellerTable.row()
            }
        }
        // Packing and re-laying out let sellerScroll pick up the new table size.
        sellerTable.pack()
        sellerScroll.layout()
    }

}
