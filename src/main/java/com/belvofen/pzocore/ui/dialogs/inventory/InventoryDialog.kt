/*
 * Builds and maintains a modal inventory window with three columns: combat stats with a strip of
 * active-effect icons, an equipment panel laid out around a body silhouette with a quick-use row
 * below it, and a scrollable backpack grid with a carry-weight bar. Each frame, act compares
 * string signatures of the hero's inventory and combat state with the last ones applied, and
 * rebuilds only the blocks that changed. It holds those rebuilds back while a drag is in progress.
 * Every rebuild path here calls setUpItemsBlock, setUpWearBlock and setUpFastUseBlock in that
 * order, because the last one rewires drag and drop from the cells the first two just created.
 * Actions chosen in InventoryItemInfoDialog come back through callbacks that call Hero methods and
 * then rebuild the same blocks.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.ClientLocale
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.screens.GameCameraView
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.ui.dialogs.dialogs.ConfirmDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.ItemWeight
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzocore.utils.NightClock
import com.belvofen.pzocore.utils.SafeInternalTexture
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzocore.utils.WeaponStatsUi
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.ArtifactContainerCatalog
import com.belvofen.pzoresources.items.ConsumableCdRules
import com.belvofen.pzoresources.items.GearEquipRules
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.QuickSlotItemRules
import com.belvofen.pzoresources.items.StackCountFormat
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.WeaponSkinCatalog
import com.belvofen.pzoresources.items.combatDalnostrel
import com.belvofen.pzoresources.items.inventoryGridH
import com.belvofen.pzoresources.items.inventoryGridW
import com.belvofen.pzoresources.items.inventorySlotCells
import kotlin.math.abs
import kotlin.math.min

/**
 * The title bar is collapsed and the built-in frame is turned off, so everything visible is
 * assembled by show into contentTable. After that, content is rebuilt wholesale when a signature
 * changes instead of being patched in place.
 */
class InventoryDialog(
    val gameState: GameState,
    skin: Skin,
    val hud: Hud,
) : ClosableDialog("Рюкзак", skin) {

    /**
     * Grid of backpack cells, wrapped by itemsScroll; the scroll pane itself is also the drop
     * target that takes worn or quick-slot items off.
     */
    private val itemsTable: Table
    private val itemsScroll: ScrollPane

    /**
     * Both header labels stay null until show builds them, so refreshMoneyDonatHeader does nothing
     * before the first show.
     */
    private var headerMoneyLabel: Label? = null
    private var headerDonatLabel: Label? = null

    /**
     * Sheet of empty-slot placeholder art; TextureRegion.split cuts it into 32×32 cells indexed as
     * [row][column], and the wear panel reads cells from row 0.
     */
    private val textureItemTemplates: Texture
    private val textureRegionsItemTemplates: kotlin.Array<kotlin.Array<TextureRegion>>

    private val weightLabel: Label
    private val weightBar: ProgressBar
    /** Только вес носимого (без контейнера на поясе). */
    private val weightPanel: Table

    /**
     * Slots inside wearGroup are positioned absolutely in layout pixels, and each slot Group
     * carries a WearSlotTag that wireInventoryDragDrop scans for.
     */
    private val wearGroup: Group
    /**
     * Holds one Group per quick-use slot, filled items first and then empty placeholders up to
     * fastUseSlots.
     */
    private val fastUseTable: Table
    /**
     * Backpack cells that hold an item; setUpItemsBlock refills this list and
     * wireInventoryDragDrop turns each entry into a drag source, so the two must run in that
     * order.
     */
    private val backpackDnDCells = Array<Group>(false, 32)

    /**
     * One DragAndDrop instance is shared by all three panels; wireInventoryDragDrop clears it and
     * re-registers every source and target after each rebuild.
     */
    private val inventoryDragDrop: DragAndDrop

    private val combatStatsTable: Table
    private val statsBuffTable: Table
    /** Кэш текстур, загруженных через [SafeInternalTexture] (иконки баффов, силуэт). */
    private val invBuffTexCache = HashMap<String, Texture>()
    /**
     * Side of the icon shown in each combat stat row; the buff icons below use the next field.
     */
    private val statIconSize = 20f
    private val statsBuffIconSize = 28f
    /**
     * Signature of the last inventory state drawn by act; a different value from
     * inventoryContentSig triggers a full rebuild.
     */
    internal var lastInventorySig: String = ""
    /**
     * Last combat-stats signature applied, compared in act so the stats block is rebuilt only when
     * combatStatsSig changes.
     */
    private var lastCombatStatsSig: String = ""
    /**
     * Starts at -1 so the first act after construction always counts heroDataApplyVersion as
     * changed.
     */
    private var lastHeroDataApplyVersion: Int = -1

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block runs
     * before itemInfoDialog is created and the second init block runs after it.
     */
    init {
        isModal = true
        isMovable = true
        isResizable = false
        setTransform(true)
        setClip(false)
        // Detaches every listener from buttonTable; show then clears its children, so the dialog
        // has no stock buttons.
        buttonTable.listeners.forEach { buttonTable.removeListener(it) }
        // Корень диалога без фона.
        style.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0f))
        // The frame built in show supplies the visual border, so the content table only keeps
        // small side padding.
        contentTable.pad(0f, 10f, 4f, 10f)

        // The texture is loaded once per dialog instance; with 32-pixel cells, a sheet 224 pixels
        // wide gives seven regions per row.
        textureItemTemplates = Texture(Gdx.files.internal("ui/inventory.png"))
        textureRegionsItemTemplates = TextureRegion.split(textureItemTemplates, EQUIP_SLOT_TEMPLATE_PX, EQUIP_SLOT_TEMPLATE_PX)
    }

    /**
     * Each callback returns whether the action took effect and, on success, rebuilds the backpack,
     * wear and quick-use blocks and the weight bar. Container actions instead rebuild from the
     * completion lambda they hand to Hero.
     */
    internal val itemInfoDialog: InventoryItemInfoDialog = InventoryItemInfoDialog(
        skin,
        gameState,
        hud,
        { item ->
            val hero = gameState.hero!!
            // Starts true and is cleared by each refusal branch, so a rebuild happens only when an
            // action was really applied.
            var used = true
            // A blueprint item of this type opens a craft dialog instead of being consumed through
            // Hero.useItem.
            if (item.template.typeItem == "item_blueprint_vss") {
                hud.openVssBlueprintCraftDialog()
            } else if (item is Impl.Container && ArtifactContainerCatalog.isManaged(item.template.typeItem)) {
                val now = System.currentTimeMillis()
                // Excludes the item's own id, so the container being checked never counts as
                // occupying the belt.
                val beltOccupied: Boolean = hero.inventory.items.any { it is Impl.Container && it.onBelt && it.id != item.id }
                if (item.onBelt) {
                    hud.showMessage("С пояса — кнопкой «В рюкзак»")
                    used = false
                } else if (!ArtifactContainerCatalog.solutionActive(item, now)) {
                    hud.showMessage("На пояс — пока в контейнере активен раствор")
                    used = false
                } else if (beltOccupied) {
                    hud.showMessage("Слот пояса занят")
                    used = false
                } else {
                    hero.wearItem(item)
                }
            } else if (Hero.isConsumableWithCd(item)) {
                if (!hero.useConsumable(item)) {
                    val g = ConsumableCdRules.groupOf(item.template.typeItem)
                    // For example, consumableCdLeft of 2.7 seconds gives 2 + 1 = 3, so the message
                    // reads "(3 сек)"; without a known group it falls back to 1 second and the
                    // word "предмет".
                    val left = if (g != null) hero.consumableCdLeft(g).toInt() + 1 else 1
                    val label = if (g != null) ConsumableCdRules.groupLabelRu(g) else "предмет"
                    hud.showMessage("$label: не готово ($left сек)")
                    used = false
                }
            } else {
                hero.useItem(item.id)
            }

            if (used) {
                setUpItemsBlock()
                setUpWearBlock()
                setUpFastUseBlock()
                updateWeightDisplay()
            }
            used
        },
        { item ->
            val id = item.id
            // The confirmation only opens while this dialog is on a stage; with no stage the
            // request is silently dropped.
            stage?.let {
                ConfirmDialog(tr("Подтверждение"), tr("Точно хотите выбросить?"), skin, tr("Нет"),
                    DropItemConfirmation(this@InventoryDialog, id)).show(it)
            }
            // Returns false at once; the drop happens later inside the confirmation callback, only
            // on a yes answer, and that callback rebuilds the view.
            false
        },
        { item ->
            val id = item.id
            // Same pattern as the drop callback: it returns false at once, and
            // DestroyItemConfirmation acts on the item id only after a yes answer.
            stage?.let {
                ConfirmDialog(tr("Подтверждение"), tr("Точно хотите уничтожить?"), skin, tr("Нет"),
                    DestroyItemConfirmation(this@InventoryDialog, id)).show(it)
            }
            false
        },
        { item ->
            val hero = gameState.hero!!
            // Taking off needs free backpack space, measured in cells. With 30 of 32 cells used, a
            // 2-cell item fits (30 + 2 ≤ 32) but a 3-cell item does not.
            val inv = hero.inventory
            if (inv.backpackCellsUsed() + item.template.inventorySlotCells() <= inv.itemSlots) {
                gameState.hero!!.takeOffItem(item.id)
                setUpItemsBlock()
                setUpWearBlock()
                setUpFastUseBlock()
                updateWeightDisplay()
                true
            } else {
                hud.showMessage(tr("нет места"))
                false
            }
        },
        { item ->
            val hero = gameState.hero
            // Gear that GearEquipRules allows from the backpack is equipped directly. Anything
            // else is tried as a quick-slot item, and if it qualifies for neither a message
            // explains why.
            if (hero == null) {
                false
            } else if (GearEquipRules.canEquipFromBackpackButton(item)) {
                // Как «Надеть»: пороги навыков и свободный слот
                if (item is Impl.Artifact && !canWearArtifactLikeButton(hero)) {
                    // Artifacts go through the same skill and free-slot checks as the wear button,
                    // and canWearArtifactLikeButton shows its own message on refusal.
                    false
                } else {
                    hero.wearItem(item)
                    setUpItemsBlock()
                    setUpWearBlock()
                    setUpFastUseBlock()
                    updateWeightDisplay()
                    true
                }
            } else if (canPutInFastUseBar(item)) {
                // The quick-use bar is full when equip already holds fastUseSlots entries; for
                // example, 4 items with 4 slots is refused.
                if (hero.inventory.equip.size < hero.inventory.fastUseSlots) {
                    hero.wearItem(item)
                    setUpItemsBlock()
                    setUpWearBlock()
                    setUpFastUseBlock()
                    updateWeightDisplay()
                    true
                } else {
                    hud.showMessage(tr("все слоты заняты"))
                    false
                }
            } else {
                hud.showMessage(tr("Нельзя поместить в быстрый слот"))
                false
            }
        },
        { item ->
            val hero = gameState.hero
            // Reloading needs an active gun and an ammo stack whose caliber matches it; any
            // missing piece returns false without a message.
            val gun = hero?.inventory?.activeGun
            if (hero == null || gun == null || !hero.ammoStackMatchesCaliber(item, gun)) {
                false
            } else {
                hero.reloadWithAmmoStack(item.id)
                hud.showMessage("Перезарядка: ${AmmoCatalog.displayAmmoTypeShort(item.template.typeItem)}")
                true
            }
        },
        { artifactItem, containerItem ->
            val hero = gameState.hero
            if (hero == null) {
                false
            } else {
                // The put is handed to Hero with a completion lambda, so the view refreshes when
                // Hero runs it, while this callback reports success straight away.
                hero.containerPutArtifact(containerItem.id, artifactItem.id) {
                    setUpItemsBlock()
                    setUpWearBlock()
                    setUpFastUseBlock()
                    updateWeightDisplay()
                }
                true
            }
        },
        { container ->
            val hero = gameState.hero
            if (hero == null) {
                false
            } else {
                // Mirrors the put callback: the artifact is taken out through Hero and the view is
                // rebuilt inside the completion lambda.
                hero.containerTakeArtifact(container.id) {
                    setUpItemsBlock()
                    setUpWearBlock()
                    setUpFastUseBlock()
                    updateWeightDisplay()
                }
                true
            }
        },
        { container, solution ->
            val hero = gameState.hero
            if (hero != null) {
                // The pour runs through Hero with the same rebuild lambda, and the callback
                // returns false whether or not a hero exists.
                hero.containerPour(container.id, solution.id) {
                    setUpItemsBlock()
                    setUpWearBlock()
                    setUpFastUseBlock()
                    updateWeightDisplay()
                }
            }
            false
        },
        {
            // Refresh-only callback with no return value; the info dialog calls it when it needs
            // the inventory panels redrawn.
            setUpItemsBlock()
            setUpWearBlock()
            setUpFastUseBlock()
            updateWeightDisplay()
        }
    )

    /**
     * Small popup that shows the title and description of an effect icon when it is tapped in the
     * stats strip.
     */
    private val buffInfoDialog = BuffInfoDialog(skin)

    init {
        itemsTable = Table(skin).apply { top(); pad(0f) }
        // Scrolls only vertically, with bars always shown and no overscroll bounce, so the grid
        // stays aligned to its top edge.
        itemsScroll = ScrollPane(itemsTable, skin).apply {
            setScrollingDisabled(true, false)
            setFadeScrollBars(false)
            setScrollbarsOnTop(false)
            setOverscroll(false, false)
            setClamp(true)
        }

        // The initial text and the 0–48 range are placeholders; updateWeightDisplay replaces both
        // with the hero's real values.
        weightLabel = Label("0 / 48 кг", skin).apply {
            setFontScale(0.72f)
            color = Color(0.9f, 0.9f, 0.85f, 1f)
        }
        // The bar's knobBefore drawable is swapped on each weight update to show the overload
        // colour.
        weightBar = ProgressBar(0f, 48f, 0.1f, false,
            ProgressBar.ProgressBarStyle().apply {
                background = DrawUtils.generateDrawableColor(Color(0.1f, 0.12f, 0.08f, 0.95f))
                knobBefore = DrawUtils.generateDrawableColor(Color(0.35f, 0.7f, 0.3f, 0.95f))
            }
        ).apply {
            setSize(100f, 8f)
        }
        // Stacks the weight label above the bar; the weight row in show places this panel on the
        // left.
        weightPanel = Table(skin).apply {
            pad(1f, 2f, 1f, 2f)
            add(weightLabel).left().padBottom(2f).row()
            add(weightBar).left().width(110f).height(8f)
        }

        wearGroup = Group()
        fastUseTable = Table().apply { top(); pad(0f) }
        // A drag time of zero makes a drag start right away, and the 3-pixel tap square lets a
        // small movement still count as a tap, so a cell's click listener can open the item info.
        inventoryDragDrop = DragAndDrop().apply {
            setDragTime(0)
            setTapSquareSize(3f)
        }
        combatStatsTable = Table(skin).apply {
            top().left()
            pad(1f)
        }
        // Holds rows of up to four effect icons, rebuilt by rebuildStatsBuffStrip.
        statsBuffTable = Table().apply {
            top().left()
            defaults().pad(2f)
        }
    }

    /**
     * Empties the title bar and gives its cell zero height, padding and spacing, so the custom
     * frame built in show starts at the very top of the dialog.
     */
    override fun rebuildTitleBar() {
        titleLabel.setText("")
        titleLabel.setVisible(false)
        titleTable.clear()
        titleTable.pad(0f)
        titleTable.setVisible(false)
        getCell(titleTable)?.height(0f)?.pad(0f)?.space(0f)
    }

    /**
     * Refreshes only the two header numbers, without rebuilding the layout; it returns early when
     * there is no hero.
     */
    fun refreshMoneyDonatHeader() {
        val hero = gameState.hero ?: return
        headerMoneyLabel?.setText(hero.money.toString())
        headerDonatLabel?.setText(hero.donatMoney.toString())
    }

    /**
     * With CELL_SIZE 48, a wear slot is 48 × 1.28 = 61.44 pixels, the icon 57.44 and the icon pad
     * 2.
     */
    private fun wearSlotSize(): Float = CELL_SIZE * WEAR_SLOT_SCALE

    private fun wearIconSize(): Float = (wearSlotSize() - 4f).coerceAtLeast(26f)

    private fun wearIconPad(): Float = (wearSlotSize() - wearIconSize()) / 2f

    /**
     * Scale from the 192-pixel-wide design space of WearPos to real pixels; a CELL_SIZE of 48
     * gives 1.28.
     */
    private fun wearRawScale(): Float = CELL_SIZE / 48f * WEAR_SLOT_SCALE

    /**
     * Raises the whole layout so the artifact belt, which sits at a negative design y, stays
     * inside the group; at scale 1.28 the lift is 20.48.
     */
    private fun wearLayoutYLift(): Float = wearRawScale() * 16f

    /**
     * The height covers the top row at design y 196, the lift, one slot height and 10 pixels of
     * margin; at scale 1.28 that is 250.88 + 20.48 + 61.44 + 10 = 342.8.
     */
    private fun wearEquipmentAreaHeight(): Float = wearRawScale() * 196f + wearLayoutYLift() + wearSlotSize() + 10f

    /**
     * 192 design units wide. Because SPINE_X is 96, half of 192, wearEquipOffsetX comes out as
     * zero at every scale.
     */
    private fun wearEquipmentAreaWidth(): Float = wearRawScale() * 192f

    /** Сдвиг, чтобы ось макета (x = [WearPos.SPINE_X]) совпала с центром панели. */
    private fun wearEquipOffsetX(): Float = wearEquipmentAreaWidth() / 2f - WearPos.SPINE_X * wearRawScale()

    /**
     * Slot anchors in design units. The left column sits at x = 1 and the right column at x = 143,
     * with rows at y = 196, 146, 96 and 46 from top to bottom.
     */
    sealed class WearPos(val x: Int, val y: Int) {
        object Helmet : WearPos(1, 196)
        object Reserve1 : WearPos(1, 46)
        object Gun : WearPos(143, 196)
        object Armor : WearPos(1, 146)
        object GunSecondary : WearPos(143, 146)
        object Gloves : WearPos(1, 96)
        object Boots : WearPos(143, 96)
        object Reserve2 : WearPos(143, 46)

        companion object {
            /**
             * Design x of the vertical axis between the two slot columns; setUpWearBlock uses it
             * to tell which side a slot is on when drawing connectors.
             */
            const val SPINE_X = 96

            /**
             * Lists the left column first, then the right; setUpWearBlock filters out both reserve
             * slots before drawing connectors to the silhouette.
             */
            fun columnSlots(): List<WearPos> =
                listOf(Helmet, Armor, Gloves, Reserve1, Gun, GunSecondary, Boots, Reserve2)
        }
    }

    /**
     * At scale 1.28 the helmet lands at x 1.28, y 196 × 1.28 + 20.48 = 271.36, and the gun at x
     * 183.04, which still ends inside the 245.76-pixel width.
     */
    private fun wearPosX(wp: WearPos): Float = wp.x * wearRawScale() + wearEquipOffsetX()
    private fun wearPosY(wp: WearPos): Float = wp.y * wearRawScale() + wearLayoutYLift()

    /** Артефакты (до 5) — у основания колонок, по центру. */
    private fun wearArtBeltRawY(): Float = -6f
    /**
     * Belt cells are 76% of a wear slot; at CELL_SIZE 48 that is about 46.69 pixels.
     */
    private fun wearBeltCellSize(): Float = wearSlotSize() * 0.76f
    /**
     * Centres count cells with 2-pixel gaps. For 4 cells at CELL_SIZE 48, the step is 48.69 and
     * the total width 192.78, so index 0 starts at 122.88 − 96.39 ≈ 26.49.
     */
    private fun wearBeltSlotX(index: Int, count: Int): Float {
        val gap = 2f
        val step = wearBeltCellSize() + gap
        val totalW = count * step - gap
        return wearEquipmentAreaWidth() / 2f - totalW / 2f + index * step
    }
    /**
     * At scale 1.28 the belt row sits at −6 × 1.28 + 20.48 = 12.8 pixels above the group bottom.
     */
    private fun wearBeltSlotY(): Float = wearArtBeltRawY() * wearRawScale() + wearLayoutYLift()

    /**
     * Identity, type and count, plus container state for containers. For example, item 12 of type
     * T with count 30 gives "12:T:30", and a belted container appends ":1:" followed by its
     * solution and charge fields.
     */
    private fun itemSig(item: Impl): String {
        val containerSig = when (item) {
            is Impl.Container ->
                ":" + (if (item.onBelt) "1" else "0") + ":" +
                    item.solutionKind + ":" + item.solutionEndMs + ":" +
                    item.storedArtifactChargeRemainingMs + ":" + item.extraStored
            else -> ""
        }
        return "${item.id}:${item.template.typeItem}:${item.count}$containerSig"
    }

    /**
     * An empty slot contributes "-" so that, for example, moving an item between gloves and boots
     * still changes the joined signature.
     */
    private fun inventorySlotSig(slot: Impl?): String = slot?.let(::itemSig) ?: "-"

    /**
     * Joins every worn slot, the backpack list and the quick-use list with "|" separators; a null
     * inventory gives an empty string, which act compares like any other value.
     */
    internal fun inventoryContentSig(inv: Hero.Inventory?): String {
        if (inv == null) return ""
        val itemsSig = (0 until inv.items.size).joinToString(",") { itemSig(inv.items[it]) }
        val equipSig = (0 until inv.equip.size).joinToString(",") { idx -> itemSig(inv.equip[idx]) }
        return listOf(
            inventorySlotSig(inv.gun), inventorySlotSig(inv.armor), inventorySlotSig(inv.helmet),
            inventorySlotSig(inv.gloves), inventorySlotSig(inv.boots), inventorySlotSig(inv.artifact1),
            inventorySlotSig(inv.artifact2), inventorySlotSig(inv.artifact3), inventorySlotSig(inv.artifact4),
            itemsSig, equipSig,
        ).joinToString("|")
    }

    /** Подпись боевых статов: оружие, инвентарь, навыки, версия данных героя, броня и бафы. */
    private fun combatStatsSig(): String {
        // Any change in this string makes act rebuild the stats block. It covers the active gun
        // with its ammo, the whole inventory signature, skills, the hero-data version, armour
        // fields of the Player object, worn item ids and every flag the effect strip reads.
        val hero = gameState.hero ?: return ""
        val gun = hero.inventory.activeGun
        val gunSig = if (gun == null) "no_gun:${hero.inventory.activeGunSlot}" else
            "${gun.id}:${gun.template.typeItem}:${gun.bullets}:${hero.inventory.activeGunSlot}"
        val invSig = inventoryContentSig(hero.inventory)
        val skillsSig = hero.skills.joinToString(",")
        // Armour values and effect flags live on the Player object found by playerId; when it is
        // missing, the appended values print as "null" or -1.
        val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        val syncSig = buildString {
            append(gameState.heroDataApplyVersion).append('|')
            append(player?.fizarmor).append('|')
            append(player?.ellarmor).append('|')
            append(player?.pullarmor).append('|')
            append(hero.combatWalkSpeed).append('|')
            append(hero.combatWeaponDamage).append('|')
            append(hero.combatAccuracy).append('|')
            append(hero.inventory.helmet?.id).append('|')
            append(hero.inventory.armor?.id).append('|')
            append(hero.inventory.boots?.id).append('|')
            append(hero.inventory.gloves?.id)
        }
        val overloadLevel = ItemWeight.getOverloadLevel(hero)
        val buffSync = buildString {
            append(overloadLevel).append('|')
            append(player?.hasHealBuff).append('|')
            append(player?.hasCampfireDefenseBuff).append('|')
            append(player?.hasRaguRegenBuff).append('|')
            append(player?.hasBrusnikovkaBuff).append('|')
            append(player?.hasChertovkaBuff).append('|')
            append(player?.hasSatietyBuff).append('|')
            // Truncated to whole units, so the signature changes only when the value crosses an
            // integer and does not trigger a rebuild every frame.
            append(player?.golod?.toInt() ?: -1).append('|')
            append(player?.radiation?.toInt() ?: -1).append('|')
            append(player?.hasWoundedDebuff).append('|')
            append(player?.hasH2oDebuff).append('|')
            append(player?.hasDrunkDebuff)
        }
        return "$gunSig|$invSig|${hero.combatReloadSec}|${hero.combatThickSkin}|${hero.weaponRangeBonus}|$skillsSig|$syncSig|$buffSync"
    }

    /**
     * An inventory change rebuilds everything and refreshes an open item info dialog; a stats-only
     * change, or a new hero-data version, rebuilds only the stats block.
     */
    override fun act(delta: Float) {
        val hero = gameState.hero
        val invSig = inventoryContentSig(hero?.inventory)
        val invDirty = invSig != lastInventorySig
        val statsSig = combatStatsSig()
        val statsDirty = statsSig != lastCombatStatsSig
        val versionBumped = gameState.heroDataApplyVersion != lastHeroDataApplyVersion
        // Rebuilding during a drag would remove the source actors that the drag is using; the
        // stored signatures stay stale, so the rebuild happens on the first frame after the drag
        // ends.
        if (invDirty && !inventoryDragDrop.isDragging) {
            lastInventorySig = invSig
            lastHeroDataApplyVersion = gameState.heroDataApplyVersion
            // The stats block is rebuilt on this branch anyway, so the stats signature and version
            // are updated with it and the else branch does not repeat the work.
            lastCombatStatsSig = statsSig
            rebuildCombatStatsBlock()
            setUpItemsBlock()
            setUpWearBlock()
            setUpFastUseBlock()
            updateWeightDisplay()
            // Only refreshes the info popup while it is on a stage, so a closed popup is not
            // touched.
            if (itemInfoDialog.stage != null) {
                itemInfoDialog.refreshFromHeroInventory()
            }
        } else if ((statsDirty || versionBumped) && !inventoryDragDrop.isDragging) {
            lastCombatStatsSig = statsSig
            lastHeroDataApplyVersion = gameState.heroDataApplyVersion
            rebuildCombatStatsBlock()
        }
        // Both child dialogs are driven from this dialog's act as well.
        itemInfoDialog.act(delta)
        buffInfoDialog.act(delta)
        super.act(delta)
    }

    /**
     * Adds the weight of backpack items and quick-use items, skipping a container worn on the
     * belt. Worn slot fields such as gun or armor are not read here.
     */
    private fun getCarryWeightKg(): Float {
        val hero = gameState.hero ?: return 0f
        var total = 0f
        for (i in 0 until hero.inventory.items.size) {
            val it = hero.inventory.items[i]
            if (it is Impl.Container && it.onBelt) continue
            total += ItemWeight.getWeightKg(it)
        }
        for (i in 0 until hero.inventory.equip.size) {
            total += ItemWeight.getWeightKg(hero.inventory.equip[i])
        }
        return total
    }

    /**
     * Falls back to a 48 kg limit when there is no hero, which matches the placeholder range of
     * the bar.
     */
    private fun getMaxCarryKg(): Float {
        val hero = gameState.hero ?: return 48f
        return ItemWeight.maxCarryKg(hero)
    }

    /**
     * The label shows the real weight with one decimal and the limit with none, while the bar
     * value is clamped to the limit, so an overloaded bar just reads full.
     */
    internal fun updateWeightDisplay() {
        val weight = getCarryWeightKg()
        val max = getMaxCarryKg()
        weightLabel.setText(ClientLocale.format("Вес: %s / %s кг", "%.1f".format(weight), "%.0f".format(max)))
        weightBar.setRange(0f, max)
        weightBar.setValue(weight.coerceIn(0f, max))
        // Colour thresholds sit above the limit. With a 48 kg limit, 55 kg stays green, 58 kg
        // turns yellow and 68 kg turns red.
        val fillColor = when {
            weight >= max + 20f -> Color(0.85f, 0.25f, 0.2f, 0.95f)
            weight >= max + 10f -> Color(0.9f, 0.75f, 0.2f, 0.95f)
            else -> Color(0.35f, 0.7f, 0.35f, 0.95f)
        }
        weightBar.style.knobBefore = DrawUtils.generateDrawableColor(fillColor)
    }

    /**
     * Rebuilds the whole layout on each call, measures it, shows it through the superclass, and
     * then resizes and centres it on the stage.
     */
    override fun show(stage: Stage?): Dialog {
        Sounds.playOpenInventory()
        buttonTable.clearChildren()

        // The stats signature is recorded right after the rebuild, so the next act does not
        // rebuild stats again unless something changes; lastInventorySig is left as it is here.
        rebuildCombatStatsBlock()
        lastCombatStatsSig = combatStatsSig()
        setUpItemsBlock()
        setUpWearBlock()
        setUpFastUseBlock()

        // Requires a hero; unlike the block builders, which return quietly, this throws when
        // gameState.hero is null.
        val hero = gameState.hero!!
        // Header icon textures are loaded again from internal files on each show.
        val moneyIcon = Image(Texture(Gdx.files.internal("ui/money.png"))).apply { setSize(16f, 16f) }
        val moneyValue = Label(hero.money.toString(), skin).apply { setFontScale(0.72f) }
        headerMoneyLabel = moneyValue
        val moneyHeaderRow = Table().apply {
            add(moneyIcon).size(16f, 16f).padRight(4f)
            add(moneyValue)
        }
        val donatIcon = Image(Texture(Gdx.files.internal("ui/anomalite.png"))).apply { setSize(16f, 16f) }
        val donatValue = Label(hero.donatMoney.toString(), skin).apply { setFontScale(0.72f) }
        headerDonatLabel = donatValue
        val plusBtn = TextButton("+", skin).apply {
            setSize(20f, 20f)
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // The plus button opens the donate tab of the PDA dialog on the HUD stage.
                    hud.pdaDialog.showDonateTab(hud.stage)
                }
            })
        }
        val donatHeaderRow = Table().apply {
            add(donatIcon).size(16f, 16f).padRight(4f)
            add(donatValue).padRight(4f)
            add(plusBtn).size(20f, 20f)
        }
        /** Деньги и анома — справа, в два ряда. */
        val goldBlock = Table().apply {
            align(Align.right)
            add(moneyHeaderRow).right()
            row()
            add(donatHeaderRow).right().padTop(2f)
        }
        val weightWrap = Table(skin).apply {
            pad(1f, 2f, 1f, 2f)
            add(goldBlock).right()
        }
        val combatPanelTitle = plainColumnTitle(tr("Статы"))
        val wearPanelTitle = plainColumnTitle(tr("Экипировка"))
        val backpackPanelTitle = plainColumnTitle(tr("Рюкзак"))

        // Five-column grid: the stats column, a divider, the wear column, a divider and the
        // backpack column, with a title row above a body row.
        val root = Table().apply {
            setTransform(true)
            setClip(false)
        }

        // Backpack area in pixels; with CELL_SIZE 48 it is 8 × 48 = 384 wide and 384 tall, so the
        // ninth row onwards is reached by scrolling.
        val backpackW = CELL_SIZE * ITEMS_COLS
        val backpackH = CELL_SIZE * VISIBLE_ROWS
        val wearWpx = wearEquipmentAreaWidth()
        val wearHpx = wearEquipmentAreaHeight()

        val wearEquipTable = Table(skin).apply {
            defaults().pad(0f)
            top().center()
            // An empty growing row separates the slots from the quick-use row, pushing the
            // quick-use row to the bottom of the column.
            add(wearGroup).top().size(wearWpx, wearHpx).padBottom(16f).expandX().center().row()
            add().growY().minHeight(0f).row()
            add(fastUseTable).bottom().center().width(wearWpx).padTop(6f).padBottom(0f)
        }
        val wearTitleRow = Table(skin).apply {
            add().expandX()
            add(wearPanelTitle).pad(0f, 2f, 1f, 2f).top().center()
            add().expandX()
        }

        // The stats column is 12 pixels wider than statsPanelW, which leaves room for the icons
        // and their padding.
        val statsColW = statsPanelW() + 12f
        val combatColumn = Table(skin).apply {
            top()
            defaults().top().left()
            add(combatStatsTable).width(statsColW).top().left().growY().pad(0f, 0f, 2f, 0f).row()
            add(Image(StalkerDialogLayout.columnDividerDrawable())).height(2f).growX().pad(2f, 0f, 4f, 0f).row()
            add(statsBuffTable).growX().left().row()
        }

        root.add(combatPanelTitle).width(statsColW).pad(0f).top().left()
        root.add(Image(StalkerDialogLayout.columnDividerDrawable())).width(2f).growY().pad(0f, 3f, 0f, 3f)
        root.add(wearTitleRow).growX().top()
        root.add(Image(StalkerDialogLayout.columnDividerDrawable())).width(2f).growY().pad(0f, 3f, 0f, 3f)
        root.add(backpackPanelTitle).width(backpackW).pad(0f).top().left()
        root.row()

        // The weight row is one cell tall plus 4 pixels, so its height tracks the cell size.
        val weightRowH = CELL_SIZE + 4f
        val weightBarTable = Table().apply {
            add(weightPanel).height(weightRowH).top().left()
            add(Image(StalkerDialogLayout.columnDividerDrawable())).width(2f).height(weightRowH).padLeft(8f).padRight(8f)
            add(weightWrap).height(weightRowH).top().expandX().right()
        }
        // All three body columns share this height. With CELL_SIZE 48 it is 48 + 6 + 384 = 438.
        val equipColFullH = CELL_SIZE + 6f + backpackH

        val backpackColumn = Table(skin).apply {
            defaults().pad(0f)
            top()
            add(itemsScroll).width(backpackW).height(backpackH).pad(2f).top().row()
            add().growY().minHeight(0f).row()
            add(weightBarTable).width(backpackW).pad(0f, 2f, 0f, 2f).bottom().right()
        }

        val statsCol = Table(skin).apply {
            defaults().pad(0f)
            top()
            add(combatColumn).width(statsColW).height(equipColFullH).top().left()
        }
        val wearCol = Table(skin).apply {
            defaults().top()
            add().expandX().fillX()
            add(wearEquipTable).width(wearWpx).height(equipColFullH).pad(0f, 0f, 1f, 0f).top().center()
            add().expandX().fillX()
        }

        root.add(statsCol).width(statsColW).height(equipColFullH).top().left()
        root.add(Image(StalkerDialogLayout.columnDividerDrawable())).width(2f).growY().pad(0f, 3f, 0f, 3f)
        root.add(wearCol).growX().height(equipColFullH).top()
        root.add(Image(StalkerDialogLayout.columnDividerDrawable())).width(2f).growY().pad(0f, 3f, 0f, 3f)
        root.add(backpackColumn).width(backpackW).height(equipColFullH).top()

        contentTable.clear()
        contentTable.clearChildren()

        // The close button sits in a full-size overlay stacked over the content, so it floats in
        // the top-right corner without taking a grid column.
        val closeOverlay = Table(skin).apply {
            setFillParent(true)
            top().right()
            pad(4f, 6f, 0f, 4f)
            add(StalkerDialogLayout.dialogCloseButton(skin, 42f, false) { hide() }).right()
        }
        val stack = Stack().apply {
            add(root.pad(2f, 0f, 0f, 4f))
            add(closeOverlay)
        }
        val frame = Table(skin).apply {
            background = StalkerDialogLayout.windowFrameDrawable(skin)
            pad(2f, 8f, 6f, 8f)
            add(stack).grow().fill()
        }
        contentTable.add(frame).grow().fill()

        // The weight bar is filled before packing, so the measured size already includes the final
        // label text.
        updateWeightDisplay()
        contentTable.pack()
        pack()
        // The packed size is captured before super.show, and the enlarged size below is computed
        // from these values.
        val intrinsicW = width
        val intrinsicH = height
        val out = super.show(stage)
        stage?.let {
            // The size is clamped to 1240 × 680, or to the stage minus 20 pixels, but never below
            // 200. For example, a packed width of 900 becomes 900 + 56 + 88 = 1044, and on an
            // 800-pixel stage it is cut to 780.
            val maxFitW = minOf(1240f, it.width - 20f).coerceAtLeast(200f)
            val maxFitH = minOf(680f, it.height - 20f).coerceAtLeast(200f)
            val outW = (intrinsicW + 56f + INV_DIALOG_EXTRA_WIDTH_FOR_CENTER).coerceAtMost(maxFitW)
            val outH = (intrinsicH + 8f).coerceAtMost(maxFitH)
            setSize(outW, outH)
            // Centres the dialog after resizing, because the size set on the line above changes
            // where the centre falls.
            setPosition((it.width - width) / 2f, (it.height - height) / 2f)
            titleTable.invalidate()
            invalidate()
        }
        return out
    }

    /**
     * A padded section title of fixed 22-pixel height, used for all three column headers.
     */
    private fun plainColumnTitle(text: String): Table = Table(skin).apply {
        pad(4f, 6f, 4f, 6f)
        add(StalkerDialogLayout.sectionTitle(skin, text))
            .expandX()
            .left()
            .minHeight(18f)
            .height(22f)
    }

    override fun hide(fadeOut: Action?) {
        Sounds.playCloseInventory()
        super.hide(fadeOut)
    }

    /**
     * Ends by refreshing the HUD's own quick-use bar and by rewiring drag and drop, so it must run
     * after setUpItemsBlock and setUpWearBlock have made their cells.
     */
    fun setUpFastUseBlock() {
        val hero = gameState.hero ?: return
        fastUseTable.clear()
        val s = wearSlotSize()

        hero.inventory.equip.forEach { item ->
            val cell = createFastCell(item)
            fastUseTable.add(cell).size(s, s).pad(0f)
        }
        // Pads with empty cells from the current item count up to fastUseSlots; if equip already
        // holds that many or more, no empty cell is added.
        for (i in hero.inventory.equip.size until hero.inventory.fastUseSlots) {
            fastUseTable.add(createFastCell(null)).size(s, s).pad(0f)
        }
        fastUseTable.pack()
        hud.setUpFastUseBlock()
        wireInventoryDragDrop()
    }

    /**
     * Weapons report loaded bullets and other items report their stack count; createFastCell uses
     * this for the item types matched by isMzaDevice.
     */
    private fun mzaChargeText(impl: Impl): String {
        return if (impl is Impl.Weapon) impl.bullets.toString() else impl.count.toString()
    }

    /**
     * The WearSlotTag marks the cell as a FAST target and, when an item is present, as a drag
     * source. The tag is set even on empty cells, so they still accept drops.
     */
    private fun createFastCell(impl: Impl?): Group {
        val s = wearSlotSize()
        val pad = wearIconPad()
        val iconSz = wearIconSize()
        return Group().apply {
            setSize(s, s)
            userObject = WearSlotTag(InventoryDropSlot.FAST, impl)
            val r = CELL_BORDER
            // Plain dark grey from slotBorderColor is replaced by the layout's standard border
            // colour, so only mutant parts and items from higher-level loot mobs get a coloured
            // frame.
            val borderColor = slotBorderColor(impl).let { if (it == Color.DARK_GRAY) StalkerDialogLayout.itemCellBorderColor() else it }
            val borderBg = Image(DrawUtils.generateDrawableColor(borderColor)).apply {
                setPosition(0f, 0f)
                setSize(s, s)
            }
            addActor(borderBg)
            val innerBg = Image(DrawUtils.generateDrawableColor(StalkerDialogLayout.itemCellFillColor())).apply {
                setPosition(r, r)
                setSize(s - 2 * r, s - 2 * r)
            }
            addActor(innerBg)

            // Empty cells stop after the background, so they have no icon, badge or click
            // listener.
            if (impl == null) return@apply

            val drawable = ItemsRepo.getItemImage(impl).drawable
            val itemImage = ItemIconUi.ofDrawable(drawable, iconSz, iconSz).apply {
                setPosition(pad, pad)
            }
            addActor(itemImage)

            val lvl = LootSlotLevelUi.lootLevelOf(impl)
            if (LootSlotLevelUi.shouldShowLevelBadge(impl)) {
                LootSlotLevelUi.addLevelBadgeTopLeft(this, s, lvl, skin, 0.48f)
            }
            val typeItem = impl.template.typeItem
            val mza = isMzaDevice(typeItem)
            // Item types matched by isMzaDevice always get a count overlay, showing their charge
            // value; other items show it only when StackCountFormat asks for it.
            val stackText = if (mza) mzaChargeText(impl) else StackCountFormat.format(impl.count)
            if (StackCountFormat.useStackOverlay(impl.count, typeItem) || mza) {
                LootSlotLevelUi.addStackCountOverlay(this, s, s, stackText, skin)
            }

            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    itemInfoDialog.setWindow(impl, drawable)
                    itemInfoDialog.show(stage)
                    super.clicked(event, x, y)
                }
            })
        }
    }

    /** Цвет рамки по уровню моба-источника лута: до 4 — серая, 5–7 — жёлтая, от 8 — красная. */
    private companion object {
        /**
         * Border thickness in pixels, used when cells inset their inner fill from their outer
         * edge.
         */
        const val CELL_BORDER = 1f
        /** Размер клетки шаблонов пустых слотов в `ui/inventory.png`. */
        private const val EQUIP_SLOT_TEMPLATE_PX = 32
        /** Запас по ширине окна при центрировании. */
        private const val INV_DIALOG_EXTRA_WIDTH_FOR_CENTER = 88f
        const val ITEMS_COLS = 8
        /**
         * Base width of the stats column. statsPanelW scales it by CELL_SIZE / 48 once cells are
         * larger than 50 pixels and clamps the result to 172–228; for example, 56-pixel cells give
         * about 200.7.
         */
        const val STATS_PANEL_W = 172f
        /** Ряды видимой области рюкзака (прокрутка). */
        const val VISIBLE_ROWS = 8
        /** Слот экипировки крупнее клетки рюкзака. */
        const val WEAR_SLOT_SCALE = 1.28f

        /**
         * Read again on every access, so layouts built later follow the current MobileUi cell
         * size, capped at 56 pixels.
         */
        val CELL_SIZE: Float get() = MobileUi.dialogGridCellSize().coerceAtMost(56f)

        /**
         * Icon side is the cell minus 4 pixels but never below 26; at CELL_SIZE 48 it is 44 and
         * CELL_PAD is 2.
         */
        val ICON_SIZE: Float get() = (CELL_SIZE - 4f).coerceAtLeast(26f)

        val CELL_PAD: Float get() = (CELL_SIZE - ICON_SIZE) / 2f

        /** Статы шире, когда крупные ячейки. */
        private fun statsPanelW(): Float =
            if (CELL_SIZE > 50f) {
                (CELL_SIZE * STATS_PANEL_W / 48f).coerceIn(STATS_PANEL_W, 228f)
            } else {
                STATS_PANEL_W
            }

        /**
         * For example, level 3 stays dark grey, level 6 turns yellow and level 9 turns dark red;
         * zero and negative levels are dark grey too.
         */
        fun lootMobBorderColor(lootMobLevel: Int): Color = when {
            lootMobLevel <= 0 -> Color.DARK_GRAY
            lootMobLevel <= 4 -> Color.DARK_GRAY
            lootMobLevel <= 7 -> Color(0.92f, 0.78f, 0.18f, 1f)
            else -> Color(0.55f, 0.12f, 0.14f, 1f)
        }

        /**
         * A mutant-part colour from LootSlotLevelUi wins first, then a loot-mob level colour for
         * Impl.Item. Anything else is DARK_GRAY, which some callers then replace with their own
         * border colour.
         */
        fun slotBorderColor(item: Impl?): Color {
            if (item == null) return Color.DARK_GRAY
            val mutant = LootSlotLevelUi.borderColorForMutantPart(item.template.typeItem)
            if (mutant != null) return mutant
            val lootMob = if (item is Impl.Item) {
                lootMobBorderColor(item.lootMobLevel)
            } else {
                Color.DARK_GRAY
            }
            if (lootMob != Color.DARK_GRAY) return lootMob
            return Color.DARK_GRAY
        }
    }

    /**
     * Builds one equipment cell: a border, an optional inner fill, a centred icon that may be
     * rotated, a click listener that opens the item info, a level badge and a durability bar. The
     * WearSlotTag set here is what drag wiring reads later.
     */
    private fun buildWearSlotCore(
        szW: Float,
        szH: Float,
        icon: Image,
        item: Impl?,
        locked: Boolean = false,
        dropSlot: InventoryDropSlot,
        iconRotationDeg: Float = 0f,
        solidInner: Boolean = true,
    ): Group {
        // Sizes come from the inner area minus 4 pixels, at least 22; a 61.44-pixel slot gives an
        // inner area of 59.44 and an icon of 55.44.
        val innerW = szW - 2f * CELL_BORDER
        val iconW = (innerW - 4f).coerceAtLeast(22f)
        val innerH = szH - 2f * CELL_BORDER
        val iconH = (innerH - 4f).coerceAtLeast(22f)
        return Group().apply {
            setSize(szW, szH)
            userObject = WearSlotTag(dropSlot, item)
            val bColor = slotBorderColor(item)
            val borderBg = Image(DrawUtils.generateDrawableColor(bColor)).apply {
                setPosition(0f, 0f)
                setSize(szW, szH)
            }
            addActor(borderBg)
            if (solidInner) {
                // Locked slots get a darker fixed fill and, further down, a grey icon tint, so
                // they read as unavailable.
                val fill = if (locked) Color(0.1f, 0.11f, 0.08f, 1f) else StalkerDialogLayout.itemCellFillColor()
                val innerBg = Image(DrawUtils.generateDrawableColor(fill)).apply {
                    setPosition(CELL_BORDER, CELL_BORDER)
                    setSize(innerW, innerH)
                }
                addActor(innerBg)
            }

            // При повороте ближе к 90° меняем стороны рамки иконки местами.
            val swapped = iconRotationDeg != 0f && abs(iconRotationDeg % 180f) > 45f
            // When the rotation is near 90°, for example 90 % 180 = 90 > 45, width and height are
            // swapped, so a wide weapon icon turned upright still fits the cell.
            val drawW = if (swapped) iconH else iconW
            val drawH = if (swapped) iconW else iconH
            // The centre is fixed at 3 pixels plus half of the unrotated icon box, so a swapped
            // icon turns about the same point as an unswapped one.
            val cx = 3f + iconW * 0.5f
            val cy = 3f + iconH * 0.5f
            icon.setScaling(Scaling.fit)
            icon.setSize(drawW, drawH)
            icon.setPosition(cx - drawW * 0.5f, cy - drawH * 0.5f)
            if (locked) {
                icon.color = Color(0.45f, 0.45f, 0.45f, 1f)
            }
            // Rotation is applied about the icon centre; with the default corner origin, the icon
            // would swing out of the cell.
            if (iconRotationDeg != 0f) {
                icon.setOrigin(Align.center)
                icon.rotation = iconRotationDeg
            }

            // Only a filled slot opens the item info, passing the drawable already shown in the
            // slot.
            if (item != null) {
                icon.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        itemInfoDialog.setWindow(item, icon.drawable)
                        itemInfoDialog.show(icon.stage)
                        super.clicked(event, x, y)
                    }
                })
            }

            addActor(icon)

            if (item != null && LootSlotLevelUi.shouldShowLevelBadge(item)) {
                LootSlotLevelUi.addLevelBadgeTopLeft(this, szH, LootSlotLevelUi.lootLevelOf(item), skin, 0.42f)
            }

            // Called last so the bar draws on top of the icon and badge.
            addDurabilityBar(this, szW, szH, item)
        }
    }

    /** Полоска прочности у нижнего края клетки (оружие, броня, обувь); без `durMax` не рисуется. */
    private fun addDurabilityBar(parent: Group, szW: Float, szH: Float, impl: Impl?) {
        // Only weapons, armour and boots carry durability; other types return before anything is
        // drawn.
        val cur: Int
        val maxD: Int
        when (impl) {
            is Impl.Weapon -> {
                cur = impl.dur
                maxD = impl.durMax
            }
            is Impl.Armor -> {
                cur = impl.dur
                maxD = impl.durMax
            }
            is Impl.Boots -> {
                cur = impl.dur
                maxD = impl.durMax
            }
            else -> return
        }
        // A zero or negative maximum means no durability is tracked, and returning here also
        // avoids dividing by zero.
        if (maxD <= 0) return
        // Green above 50%, yellow above 22%, red otherwise; for example 30 of 100 gives 0.3, which
        // is yellow.
        val frac = (cur.toFloat() / maxD).coerceIn(0f, 1f)
        // The bar is 7% of the cell height, kept between 3 and 5 pixels; a 61.44-pixel slot gets
        // about 4.3.
        val barH = (szH * 0.07f).coerceIn(3f, 5f)
        val barW = (szW - 4f).coerceAtLeast(6f)
        val bg = Image(DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0.60f))).apply {
            // The bars ignore touches, so taps and drags reach the cell beneath them.
            setTouchable(Touchable.disabled)
            setSize(barW, barH)
            setPosition(2f, 2f)
        }
        parent.addActor(bg)
        val fillColor = when {
            frac > 0.5f -> Color(0.35f, 0.82f, 0.32f, 1f)
            frac > 0.22f -> Color(0.95f, 0.78f, 0.18f, 1f)
            else -> Color(0.92f, 0.26f, 0.2f, 1f)
        }
        val fill = Image(DrawUtils.generateDrawableColor(fillColor)).apply {
            setTouchable(Touchable.disabled)
            setSize((barW * frac).coerceAtLeast(1f), barH)
            setPosition(2f, 2f)
        }
        parent.addActor(fill)
    }

    /**
     * Draws a 1.5-pixel horizontal line between two x positions in either order; gaps under 2
     * pixels are skipped.
     */
    private fun connector(x1: Float, x2: Float, y: Float) {
        val rx = min(x1, x2)
        val w = abs(x2 - x1)
        if (w < 2f) return
        val line = Image(DrawUtils.generateDrawableColor(StalkerDialogLayout.itemCellBorderColor())).apply {
            setSize(w, 1.5f)
            setPosition(rx, y - 0.75f)
        }
        wearGroup.addActor(line)
    }

    private fun addColumnCell(
        pos: WearPos,
        innerIcon: Image,
        item: Impl?,
        locked: Boolean,
        slot: InventoryDropSlot,
        iconRotationDeg: Float = 0f,
    ) {
        // All column slots use the square wear-slot size and are placed from their WearPos design
        // coordinates.
        val s = wearSlotSize()
        val cell = buildWearSlotCore(s, s, innerIcon, item, locked, slot, iconRotationDeg)
        cell.setPosition(wearPosX(pos), wearPosY(pos))
        wearGroup.addActor(cell)
    }

    /** Широкое оружие высотой в одну клетку поворачиваем в слоте на 90°. */
    private fun weaponIconRot(w: Impl.Weapon): Float {
        // A weapon at least two cells wide and exactly one cell tall, for example 3×1, is turned
        // 90°; a 2×2 weapon is not rotated.
        val gw = w.template.inventoryGridW().coerceAtLeast(1)
        val gh = w.template.inventoryGridH().coerceAtLeast(1)
        return if (gw >= 2 && gh == 1) 90f else 0f
    }

    /**
     * Rebuilds the equipment panel from scratch: silhouette, connector lines, the spine segment,
     * the eight column slots and the artifact belt.
     */
    fun setUpWearBlock() {
        val hero = gameState.hero ?: return
        wearGroup.clear()
        val gw = wearEquipmentAreaWidth()
        val gh = wearEquipmentAreaHeight()
        wearGroup.setSize(gw, gh)
        val s = wearSlotSize()
        // When the silhouette texture cannot load, a 0.34 aspect ratio keeps the geometry and
        // connectors in place even though no image is drawn.
        val outline = invBuffTexture("ui/inv_body_silhouette.png")
        val ar = if (outline != null && outline.height > 0) {
            outline.width.toFloat() / outline.height
        } else {
            0.34f
        }
        // The silhouette spans from the top of the helmet slot to 15% of a slot above the bottom
        // of Reserve1. At CELL_SIZE 48 that is 332.8 down to about 88.58, a span of about 244.2.
        val portraitTop = wearPosY(WearPos.Helmet) + s
        // Нижняя граница силуэта — чуть выше слота Reserve1.
        val portraitBottom = wearPosY(WearPos.Reserve1) + s * 0.15f
        val portraitSpan = portraitTop - portraitBottom
        // The height is kept between 140 and 270 pixels; the 244.2 span above gives 238.2, and
        // with a 0.34 ratio the width is about 81.
        var portraitH = (portraitSpan - 6f).coerceIn(140f, 270f)
        var portraitW = portraitH * ar
        val maxPortraitW = gw - s * 2f + 20f
        // If the silhouette would be wider than the gap between the two columns plus 20 pixels, it
        // is shrunk at the same aspect ratio.
        if (portraitW > maxPortraitW) {
            portraitH = maxPortraitW / ar
            portraitW = maxPortraitW
        }
        val cx = gw / 2f
        val px = cx - portraitW / 2f
        val py = portraitBottom + (portraitSpan - portraitH) / 2f
        if (outline != null) {
            Image(TextureRegionDrawable(TextureRegion(outline))).apply {
                setScaling(Scaling.fit)
                setSize(portraitW, portraitH)
                setPosition(px, py)
                setTouchable(Touchable.disabled)
                color = Color(1f, 1f, 1f, 0.92f)
            }.also { wearGroup.addActor(it) }
        }

        val spine = WearPos.SPINE_X
        WearPos.columnSlots().filter { it !is WearPos.Reserve1 && it !is WearPos.Reserve2 }.forEach { wp ->
            val sx = wearPosX(wp)
            val sy = wearPosY(wp)
            // Left-column connectors run from the slot's right edge to the silhouette's left edge,
            // and right-column ones the other way. At CELL_SIZE 48 each line is about 19.7 pixels
            // long.
            if (wp.x < spine) {
                connector(sx + s, px, sy + s / 2f)
            } else {
                connector(px + portraitW, sx, sy + s / 2f)
            }
        }
        val beltY = wearBeltSlotY()
        val beltS = wearBeltCellSize()
        // Короткий сегмент позвоночника у основания артефактов (не под головой).
        val vTop = beltY + beltS
        // The spine runs from just above the layout lift to the top of the belt row; at CELL_SIZE
        // 48 that is from 22.48 to about 59.49, so it is about 37 pixels long.
        val vLift = wearLayoutYLift() + 2f
        val vLen = vTop - vLift
        if (vLen > 2f) {
            Image(DrawUtils.generateDrawableColor(StalkerDialogLayout.itemCellBorderColor())).apply {
                setSize(1.5f, vLen)
                setPosition(cx - 0.75f, vLift)
            }.also { wearGroup.addActor(it) }
        }

        // Empty slots show a placeholder from row 0 of the template sheet and carry a null item,
        // so they are drop targets but not drag sources.
        hero.inventory.helmet?.let { addColumnCell(WearPos.Helmet, ItemsRepo.getImage(it.template.typeItem), it, false, InventoryDropSlot.HELMET) }
            ?: addColumnCell(WearPos.Helmet, Image(textureRegionsItemTemplates[0][5]), null, false, InventoryDropSlot.HELMET)
        hero.inventory.armor?.let { addColumnCell(WearPos.Armor, ItemsRepo.getImage(it.template.typeItem), it, false, InventoryDropSlot.ARMOR) }
            ?: addColumnCell(WearPos.Armor, Image(textureRegionsItemTemplates[0][0]), null, false, InventoryDropSlot.ARMOR)
        hero.inventory.gloves?.let { addColumnCell(WearPos.Gloves, ItemsRepo.getImage(it.template.typeItem), it, false, InventoryDropSlot.GLOVES) }
            ?: addColumnCell(WearPos.Gloves, Image(textureRegionsItemTemplates[0][1]), null, false, InventoryDropSlot.GLOVES)
        // Both weapon slots use the full item image, so weapon skins show, plus the rotation from
        // weaponIconRot. An empty weapon slot shows a greyed placeholder.
        hero.inventory.gun?.let { w ->
            addColumnCell(WearPos.Gun, ItemsRepo.getItemImage(w), w, false, InventoryDropSlot.GUN, weaponIconRot(w))
        } ?: addColumnCell(WearPos.Gun, Image(TextureRegionDrawable(textureRegionsItemTemplates[0][3])).apply { color = Color(0.55f, 0.55f, 0.55f, 1f) }, null, false, InventoryDropSlot.GUN)
        hero.inventory.gunSecondary?.let { w ->
            addColumnCell(WearPos.GunSecondary, ItemsRepo.getItemImage(w), w, false, InventoryDropSlot.GUN_SECONDARY, weaponIconRot(w))
        } ?: addColumnCell(WearPos.GunSecondary, Image(TextureRegionDrawable(textureRegionsItemTemplates[0][3])).apply { color = Color(0.55f, 0.55f, 0.55f, 1f) }, null, false, InventoryDropSlot.GUN_SECONDARY)
        hero.inventory.boots?.let { addColumnCell(WearPos.Boots, ItemsRepo.getImage(it.template.typeItem), it, false, InventoryDropSlot.BOOTS) }
            ?: addColumnCell(WearPos.Boots, Image(textureRegionsItemTemplates[0][2]), null, false, InventoryDropSlot.BOOTS)

        // Only the first belted container in the backpack list is shown in Reserve1; with none, a
        // greyed container image marks the empty slot.
        val invCont = hero.inventory.items.filterIsInstance<Impl.Container>().firstOrNull { it.onBelt }
        if (invCont != null) {
            addColumnCell(WearPos.Reserve1, ItemsRepo.getImage(invCont.template.typeItem), invCont, false, InventoryDropSlot.ART_CONTAINER)
        } else {
            addColumnCell(WearPos.Reserve1, ItemsRepo.getImage("item_container_ksza1").apply { color = Color(0.55f, 0.55f, 0.55f, 1f) }, null, false, InventoryDropSlot.ART_CONTAINER)
        }
        // Reserve2 is locked, has no item and is tagged NONE, so it is never registered as a drop
        // target.
        addColumnCell(WearPos.Reserve2, Image(), null, true, InventoryDropSlot.NONE)

        // Four belt cells are shown, or five when the hero has the fifth artifact slot.
        val beltCount = if (hero.hasArtifact5Slot()) 5 else 4
        val beltArtifacts: List<Impl.Artifact?> = listOf(
            hero.inventory.artifact1,
            hero.inventory.artifact2,
            hero.inventory.artifact3,
            hero.inventory.artifact4,
            hero.inventory.artifact5,
        )
        for (i in 0 until beltCount) {
            val impl = beltArtifacts[i]
            // Belt indices 2 and 3 are locked unless the hero has skills 31 and 32 respectively.
            val askLocked = when (i) {
                2 -> !hero.skills.contains(31)
                3 -> !hero.skills.contains(32)
                else -> false
            }
            val imageToUse = if (impl != null) {
                ItemsRepo.getImage(impl.template.typeItem)
            } else {
                Image(textureRegionsItemTemplates[0][4])
            }
            // A locked empty cell is tagged NONE so it refuses drops, while a locked cell that
            // still holds an artifact keeps ARTIFACT and stays draggable.
            val slot = if (askLocked && impl == null) InventoryDropSlot.NONE else InventoryDropSlot.ARTIFACT
            val cell = buildWearSlotCore(beltS, beltS, imageToUse, impl, askLocked, slot)
            cell.setPosition(wearBeltSlotX(i, beltCount), beltY)
            wearGroup.addActor(cell)
        }
    }

    /** Блок «Статы»: урон, дальность, перезарядка, скорострельность, меткость, крит, скорость и защита. */
    private fun rebuildCombatStatsBlock() {
        // Values come from the active gun's template when there is one, and otherwise from the
        // hero's base combat fields.
        val hero = gameState.hero ?: return
        combatStatsTable.clearChildren()
        combatStatsTable.top().left()
        combatStatsTable.defaults().pad(0f).left()
        combatStatsTable.add(outlineLabel("Огонь", true, 0.84f)).left().padBottom(2f).row()
        val gActive = hero.inventory.activeGun
        val wt = gActive?.template as? Template.Weapon
        var dmgStr = if (wt != null) {
            WeaponStatsUi.effectiveDamageRounded(wt, hero.skills).toString()
        } else {
            "%.0f".format(hero.combatWeaponDamage)
        }
        val reloadStr = if (wt != null) {
            "%.2f с".format(hero.effectiveReloadSec(wt.perezaradka))
        } else {
            "%.2f с".format(hero.combatReloadSec)
        }
        val rofStr = if (wt != null) {
            "${WeaponStatsUi.fireRateSecToRpm(hero.fireRateSecWithGloves(wt))} в/м"
        } else {
            // Seconds per shot are kept at no less than 0.01 before conversion to rounds per
            // minute.
            val sec = hero.combatFireRateSec.coerceAtLeast(0.01f)
            "${WeaponStatsUi.fireRateSecToRpm(sec)} в/м"
        }
        // Weapon accuracy is multiplied by the hero factor and capped at 100%; for example 0.8 ×
        // 1.1 = 0.88 shows "88%".
        val accStr = if (wt != null) {
            "%.0f%%".format((wt.accuracy * hero.combatAccuracy).coerceIn(0f, 1f) * 100f)
        } else {
            "%.0f%%".format(hero.combatAccuracy * 100f)
        }
        // For example, a 0.15 crit chance with a 1.5 multiplier shows "15% ×1.5".
        val critStr = "%.0f%% ×%.1f".format(hero.displayCritChanceWithGloves() * 100f, hero.combatCritMultiplier)
        val walkStr = "%.0f / %.0f".format(hero.combatWalkSpeed, hero.combatRunSpeed)
        // A Halloween weapon skin and the Halloween skeleton armour each add 10 points; this
        // percentage is shown only at night.
        val damageBonusPct = run {
            val gHalloween = hero.inventory.activeGun?.let { g ->
                WeaponSkinCatalog.isHalloweenSkin(g.template.typeItem, g.weaponSkin)
            } == true
            val bHalloween = hero.inventory.armor?.template?.typeItem == "armor_halloween_skeleton"
            (if (gHalloween) 10 else 0) + (if (bHalloween) 10 else 0)
        }
        run {
            val dPct = damageBonusPct
            // The number is re-parsed from the formatted text, with any comma turned into a point,
            // so the locale's decimal separator does not make parsing fail.
            val base = dmgStr.replace(',', '.').toFloatOrNull()
            val gActive = hero.inventory.activeGun
            val gLesnikskin = gActive?.let { WeaponSkinCatalog.isLesnikSkin(it.template.typeItem, it.weaponSkin) } == true
            val lesnikGloves = hero.inventory.gloves?.template?.typeItem == "item_gloves_lesnik"
            val extraLesnikVisualPct = if (gLesnikskin && lesnikGloves) 5 else 0
            // The night bonus takes precedence over the Lesnik bonus. For example, a base of 40
            // with 20% at night appends " (+8)"; by day, a Lesnik skin with Lesnik gloves adds 5%,
            // shown as " (+2)".
            if (dPct > 0 && base != null && NightClock.isNight) {
                val nightExtra = (base * dPct / 100f)
                dmgStr += " (+${kotlin.math.round(nightExtra).toInt()})"
            } else if (extraLesnikVisualPct > 0 && base != null) {
                val bonusByLesnikPct = (base * extraLesnikVisualPct / 100f)
                dmgStr += " (+${kotlin.math.round(bonusByLesnikPct).toInt()})"
            }
        }
        combatStatsTable.add(combatStatRow("ui/icon_combat_damage.png", "Урон", dmgStr)).left().row()
        // With a weapon, the range is its template range plus the hero bonus; otherwise it is the
        // hero's base range.
        val rangeStr = if (wt != null) {
            (wt.combatDalnostrel() + hero.weaponRangeBonus).toString()
        } else {
            hero.combatWeaponRange.toString()
        }
        combatStatsTable.add(combatStatRow("ui/icon_combat_range.png", "Дальн.", rangeStr)).left().row()
        combatStatsTable.add(combatStatRow("ui/icon_combat_reload.png", "Перезар.", reloadStr)).left().row()
        combatStatsTable.add(combatStatRow("ui/icon_combat_rof.png", "Выстр.", rofStr)).left().row()
        combatStatsTable.add(combatStatRow("ui/icon_combat_accuracy.png", "Метк.", accStr)).left().row()
        run {
            val gActive = hero.inventory.activeGun
            val gt = gActive?.template?.typeItem
            // An extra viewport scale for the active gun type becomes a percentage of at least 1;
            // for example 0.25 becomes "+25%". Guns without one add no row.
            val sniperOverviewPlusPct = GameCameraView.sniperViewportExtraScale(gt)?.let { s ->
                kotlin.math.round(s * 100f).toInt().coerceAtLeast(1)
            }
            if (sniperOverviewPlusPct != null) {
                combatStatsTable.add(
                    combatStatRow("ui/icon_combat_range.png", "Обзор (снайпер)", "+$sniperOverviewPlusPct%"),
                ).left().row()
            }
        }
        combatStatsTable.add(combatStatRow("ui/icon_combat_crit.png", "Крит", critStr)).left().row()
        if (hero.combatThickSkin) {
            combatStatsTable.add(combatStatRow("ui/icon_combat_thickskin.png", "Кожа", "×0.9")).left().row()
        }
        combatStatsTable.add(combatStatRow("ui/icon_combat_speed.png", "Ход/бег", walkStr)).left().row()

        // The protection section needs the live Player object; without it, the section is skipped.
        val p = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        if (p != null) {
            val f = p.fizarmor
            val e = p.ellarmor
            val h = p.chemarmor
            val ogonArmor = p.firearmor
            val pu = p.pullarmor
            val r = p.radiationProtection
            // The section appears only when at least one of the six values is non-zero. Physical,
            // electric and bullet rows then always show, and the other three only when non-zero.
            if (f != 0 || e != 0 || h != 0 || ogonArmor != 0 || pu != 0 || r != 0) {
                combatStatsTable.add(outlineLabel("Защита", true, 0.78f)).left().padTop(4f).padBottom(2f).row()
                combatStatsTable.add(combatStatRow("ui/iconmutant.png", "Физ.", f.toString())).left().row()
                combatStatsTable.add(combatStatRow("ui/iconelectro.png", "Электро", e.toString())).left().row()
                if (h != 0) combatStatsTable.add(combatStatRow("ui/iconhim.png", "Хим.", h.toString())).left().row()
                if (ogonArmor != 0) combatStatsTable.add(combatStatRow("ui/iconogon.png", "Огонь", ogonArmor.toString())).left().row()
                combatStatsTable.add(combatStatRow("ui/iconpulestoy.png", "Пули", pu.toString())).left().row()
                if (r != 0) combatStatsTable.add(combatStatRow("ui/iconrad.png", "Радиация", r.toString())).left().row()
            }
        }

        // The effect strip is rebuilt together with the stats, so both follow the same signature
        // check in act.
        rebuildStatsBuffStrip()
    }

    /**
     * Loads each path once and reuses it; a failed load returns null and is not cached, so the
     * next call tries again.
     */
    private fun invBuffTexture(path: String): Texture? {
        val cached = invBuffTexCache[path]
        if (cached != null) return cached
        val t = SafeInternalTexture.loadOrNull(path) ?: return null
        invBuffTexCache[path] = t
        return t
    }

    private data class InvBuffStripEntry(
        val texturePath: String,
        val title: String,
        val description: String,
    )

    /**
     * Four dark copies shifted by one pixel left, right, down and up sit under a white copy,
     * giving the text a dark outline; bold just enlarges the scale by 6%.
     */
    private fun outlineLabel(text: String, bold: Boolean, fontScale: Float = 0.82f): Actor {
        val s = fontScale * (if (bold) 1.06f else 1f)
        val dark = Color(0f, 0f, 0f, 0.90f)
        val stack = Stack().apply {
            addActor(Label(text, skin).apply { color = dark; setFontScale(s) }.let { l ->
                Container(l).apply { padLeft(-1f); padBottom(0f) }
            })
            addActor(Label(text, skin).apply { color = dark; setFontScale(s) }.let { l ->
                Container(l).apply { padLeft(1f); padBottom(0f) }
            })
            addActor(Label(text, skin).apply { color = dark; setFontScale(s) }.let { l ->
                Container(l).apply { padLeft(0f); padBottom(-1f) }
            })
            addActor(Label(text, skin).apply { color = dark; setFontScale(s) }.let { l ->
                Container(l).apply { padLeft(0f); padBottom(1f) }
            })
            addActor(Label(text, skin).apply { color = Color.WHITE; setFontScale(s) })
        }
        return stack
    }

    /**
     * The icon is skipped when its texture fails to load, so the row starts with the caption.
     */
    private fun combatStatRow(iconPath: String, caption: String, value: String): Table {
        val row = Table(skin).apply { left() }
        invBuffTexture(iconPath)?.let { tex ->
            row.add(
                Image(TextureRegionDrawable(TextureRegion(tex))).apply {
                    setSize(statIconSize, statIconSize)
                },
            ).padRight(3f).left()
        }
        val stat = Table(skin).apply { left() }
        stat.add(
            Label("$caption  ", skin).apply {
                color = Color(0.68f, 0.66f, 0.6f, 1f)
                setFontScale(0.56f)
            },
        ).left()
        stat.add(outlineLabel(value, false, 0.72f)).left()
        row.add(stat).left()
        return row
    }

    /** Ряд иконок активных бафов/дебафов в блоке «Статы» — тап показывает короткое описание. */
    private fun rebuildStatsBuffStrip() {
        // Builds one entry per active effect in a fixed order, then lays the icons out four per
        // row; tapping an icon opens its title and description in buffInfoDialog.
        statsBuffTable.clearChildren()
        val hero = gameState.hero ?: return
        val p = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player ?: return
        val ol = ItemWeight.getOverloadLevel(hero)
        val entries = ArrayList<InvBuffStripEntry>(16)
        // Overload levels are exclusive: level 2 or higher shows only the heavy icon, and level 1
        // only the light one.
        if (ol >= 2) {
            entries += InvBuffStripEntry(
                "buffs/buffoverload2.png",
                "Тяжёлый перегруз",
                "Ноша превышает запас более чем на 20 кг — персонаж не может идти. Разгрузите рюкзак или выпейте настойку/используйте перки носильщика.",
            )
        } else if (ol >= 1) {
            entries += InvBuffStripEntry(
                "buffs/buffoverload1.png",
                "Лёгкий перегруз",
                "Ноша от +10 кг сверх лимита: замедление и стамина почти не восстанавливается, пока не сбросите вес.",
            )
        }
        if (p.hasCampfireDefenseBuff) {
            entries += InvBuffStripEntry(
                "buffs/buffcampfiredef.png",
                "Жаркое",
                "Временный бонус ко всем видам брони после еды с полевого костра.",
            )
        }
        if (p.hasRaguRegenBuff) {
            entries += InvBuffStripEntry(
                "buffs/bufffoodregen.png",
                "Рагу с костра",
                "Регенерация здоровья после рагу с костра.",
            )
        }
        if (p.hasBrusnikovkaBuff) {
            entries += InvBuffStripEntry(
                "buffs/buffbrusnikovka.png",
                "Брусниковка",
                "+1 HP каждые 5 с.",
            )
        }
        if (p.hasChertovkaBuff) {
            entries += InvBuffStripEntry(
                "buffs/buffchertovka.png",
                "Чертовка",
                "+7 к защите от пуль на 18 мин.",
            )
        }
        if (p.hasHealBuff) {
            entries += InvBuffStripEntry(
                "buffs/buffheal.png",
                "Лечение",
                "Регенерация от аптечки, артефакта или костра.",
            )
        }
        // Satiety adds two icons, but only while the golod value is above zero.
        if (p.hasSatietyBuff && p.golod > 0f) {
            entries += InvBuffStripEntry(
                "buffs/buffeatup.png",
                "Сытость",
                "Бонус от еды: голод тратится медленнее.",
            )
            entries += InvBuffStripEntry(
                "buffs/buffstaminaup.png",
                "Запас сил",
                "Бонус от еды: стамина тратится медленнее.",
            )
        }
        if (p.golod >= 50f) {
            entries += InvBuffStripEntry(
                "buffs/buffgolodeasy.png",
                "Голод",
                "Первый порог: голод от 50 — пора поесть.",
            )
        }
        // From 80 the strip shows the first-threshold icon too, since that check at 50 also
        // passed, plus two more, so three hunger-related icons appear.
        if (p.golod >= 80f) {
            entries += InvBuffStripEntry(
                "buffs/buffgolodhard.png",
                "Сильный голод",
                "Голод от 80 — сильный дебафф, нужна еда.",
            )
            entries += InvBuffStripEntry(
                "buffs/buffstaminalost.png",
                "Истощение",
                "При сильном голоде стамина восстанавливается хуже.",
            )
        }
        if (p.radiation > 0f) {
            entries += InvBuffStripEntry(
                "buffs/effrad.png",
                "Радиация",
                "Накопленная доза: нужны антирады или выйти из облака.",
            )
        }
        if (p.hasWoundedDebuff) {
            entries += InvBuffStripEntry(
                "buffs/effwounded.png",
                "Ранен",
                "После подъёма союзника: лимит на лечение и медленнее стамина, пока не отыграете.",
            )
        }
        if (p.hasH2oDebuff) {
            entries += InvBuffStripEntry(
                "buffs/effvoda.png",
                "H2O",
                "Мокрый: ×2.5 урона от электрических аномалий. У костра 15 с (можно ходить) или ждать 5 мин.",
            )
        }
        if (p.hasDrunkDebuff) {
            entries += InvBuffStripEntry(
                "items/item_vodka.png",
                "Пьяный",
                "Скорость снижена, лёгкая синяя маска и покачивание камеры. 15 с.",
            )
        }
        // With no active effects, a grey placeholder label is shown in place of icons.
        if (entries.isEmpty()) {
            statsBuffTable.add(
                Label(tr("Нет активных эффектов"), skin).apply {
                    setFontScale(0.58f)
                    color = Color(0.55f, 0.53f, 0.48f, 1f)
                },
            ).left()
            return
        }
        var row = Table().apply { defaults().pad(2f) }
        var inRow = 0
        // Each tap target is 10 pixels larger than the 28-pixel icon, so the icon is easier to
        // hit.
        val iconCellW = statsBuffIconSize + 10f
        for (e in entries) {
            // Entries whose texture fails to load are skipped and do not count toward the four per
            // row.
            val tex = invBuffTexture(e.texturePath) ?: continue
            val img = Image(TextureRegionDrawable(TextureRegion(tex))).apply {
                setSize(statsBuffIconSize, statsBuffIconSize)
            }
            Container(img).apply {
                setSize(iconCellW, iconCellW)
                touchable = Touchable.enabled
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        buffInfoDialog.present(this@InventoryDialog.stage, e.title, e.description)
                    }
                })
            }.also { c ->
                row.add(c).size(iconCellW, iconCellW).pad(1f, 3f, 1f, 0f)
            }
            // For example, six shown icons make a full row of four, and the last two are added
            // after the loop.
            inRow++
            if (inRow >= 4) {
                statsBuffTable.add(row).left().row()
                row = Table().apply { defaults().pad(2f) }
                inRow = 0
            }
        }
        if (inRow > 0) statsBuffTable.add(row).left().row()
    }

    /**
     * Stored as the slot Group's userObject; wiring treats the slot type as a drop target and a
     * non-null item as a drag source.
     */
    private data class WearSlotTag(val slot: InventoryDropSlot, val equippedItem: Impl?)

    private fun slotTagOf(group: Group): WearSlotTag? = group.userObject as? WearSlotTag

    enum class InvDragFrom { BACKPACK, FAST_USE, WORN }

    /**
     * Carries only the id and the origin panel; the item is looked up again at drop time.
     */
    data class InvDragPayload(val itemId: Int, val from: InvDragFrom)

    /**
     * NONE marks slots that must never accept drops, such as Reserve2 and locked empty belt cells.
     */
    enum class InventoryDropSlot {
        NONE,
        ARMOR,
        HELMET,
        BOOTS,
        GLOVES,
        GUN,
        GUN_SECONDARY,
        ARTIFACT,
        FAST,
        ART_CONTAINER,
    }

    /**
     * Lays items out row by row across eight columns, skipping a belted container. Then it pads
     * with empty cells until the counted cells reach the backpack's itemSlots.
     */
    fun setUpItemsBlock() {
        val hero = gameState.hero ?: return
        itemsTable.clear()
        backpackDnDCells.clear()

        val slots = hero.inventory.itemSlots
        val cols = ITEMS_COLS
        var placed = 0
        var col = 0
        val bgEmpty = StalkerDialogLayout.itemCellFillColor()
        val bgHover = StalkerDialogLayout.itemCellHoverColor()
        val bgBorder = StalkerDialogLayout.itemCellBorderColor()

        fun newRow() { itemsTable.row(); col = 0 }

        /** Предметы не должны перелезать границу 8 колонок: при нехватке места — добить строку пустыми и начать новую. */
        fun ensureRoomForItem(wCells: Int) {
            // An item that would cross column 8 is pushed to the next row, and the rest of the
            // current row is filled with empty cells. For example, at column 7 a 2-wide item gets
            // one filler cell, then the row wraps and the item starts at column 0.
            while (col > 0 && col + wCells > cols) {
                itemsTable.add(createCell(bgBorder, bgEmpty, null))
                    .size(CELL_SIZE, CELL_SIZE)
                    .pad(0f)
                placed++
                col++
                if (col >= cols) newRow()
            }
            if (col + wCells > cols) newRow()
        }

        for (i in 0 until hero.inventory.items.size) {
            val item = hero.inventory.items[i]
            if (item is Impl.Container && item.onBelt) continue
            val w = item.template.inventoryGridW()
            // Height is at least one cell, and multi-column items take colspan(w) in the table.
            val h = item.template.inventoryGridH().coerceAtLeast(1)
            ensureRoomForItem(w)
            val cell = createCell(bgBorder, bgEmpty, item, w * CELL_SIZE, h * CELL_SIZE)
            itemsTable.add(cell).size(w * CELL_SIZE, h * CELL_SIZE).pad(0f).apply {
                if (w > 1) colspan(w)
            }
            col += w
            // Counts width times height, so a 2×2 item uses four of the itemSlots.
            placed += w * h
            if (col >= cols) newRow()
        }

        // For example, with 32 slots and items counting 10 cells, 22 empty cells are appended.
        while (placed < slots) {
            if (col >= cols) newRow()
            itemsTable.add(createCell(bgBorder, bgEmpty, null)).size(CELL_SIZE, CELL_SIZE).pad(0f)
            placed++
            col++
        }
        itemsTable.pack()
    }

    /**
     * Only cells with an item are tagged with the item, added to backpackDnDCells and given a
     * click listener; empty cells are plain backgrounds.
     */
    private fun createCell(borderColor: Color, fillColor: Color, item: Impl?, w: Float = CELL_SIZE, h: Float = CELL_SIZE): Group {
        return Group().apply {
            setSize(w, h)
            // As in the quick-use cell, dark grey from slotBorderColor is swapped for the border
            // colour passed in.
            val drawBorder = slotBorderColor(item).let { if (it == Color.DARK_GRAY) borderColor else it }
            val borderBg = Image(DrawUtils.generateDrawableColor(drawBorder)).apply {
                setPosition(0f, 0f)
                setSize(w, h)
            }
            addActor(borderBg)
            val innerBg = Image(DrawUtils.generateDrawableColor(fillColor)).apply {
                setPosition(CELL_BORDER, CELL_BORDER)
                setSize(w - 2 * CELL_BORDER, h - 2 * CELL_BORDER)
            }
            addActor(innerBg)

            if (item != null) {
                userObject = item
                backpackDnDCells.add(this)
                val drawable = ItemsRepo.getItemImage(item).drawable
                val iw = (w - 2 * CELL_BORDER - 4f).coerceAtLeast(22f)
                val ih = (h - 2 * CELL_BORDER - 4f).coerceAtLeast(22f)
                val itemImage = Image(drawable).apply {
                    setScaling(Scaling.fit)
                    setSize(iw, ih)
                    setPosition(3f, 3f)
                }
                addActor(itemImage)
                val lvl = LootSlotLevelUi.lootLevelOf(item)
                if (LootSlotLevelUi.shouldShowLevelBadge(item)) {
                    LootSlotLevelUi.addLevelBadgeTopLeft(this, h, lvl, skin, 0.48f)
                }
                val typeItem = item.template.typeItem
                val mza = isMzaDevice(typeItem)
                val stackLabel = StackCountFormat.format(item.count)
                if (StackCountFormat.useStackOverlay(item.count, typeItem) || mza) {
                    LootSlotLevelUi.addStackCountOverlay(this, w, h, stackLabel, skin)
                }
                // A managed container holding a solution shows its charge percentage; a value of 0
                // or less is shown as a red "0".
                if (item is Impl.Container && ArtifactContainerCatalog.isManaged(item.template.typeItem) && item.solutionKind != null) {
                    val now = System.currentTimeMillis()
                    val pct = ArtifactContainerCatalog.chargePercent(item, now)
                    val pctLabel = Label(if (pct <= 0) "0" else "$pct%", skin).apply {
                        setFontScale(0.42f)
                        color = if (pct <= 0) Color.RED else Color.WHITE
                        setPosition(3f, 1f)
                    }
                    addActor(pctLabel)
                }
                addDurabilityBar(this, w, h, item)
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        itemInfoDialog.setWindow(item, drawable)
                        itemInfoDialog.show(stage)
                    }
                })
            }
        }
    }

    private fun createItemCell(item: Impl): Group {
        val drawable = ItemsRepo.getItemImage(item).drawable
        return Group().apply {
            setSize(CELL_SIZE, CELL_SIZE)

            val borderBg = Image(DrawUtils.generateDrawableColor(Color.BLACK)).apply {
                setSize(CELL_SIZE, CELL_SIZE)
            }
            addActor(borderBg)

            val itemImage = ItemIconUi.ofDrawable(drawable, ICON_SIZE, ICON_SIZE).apply {
                setPosition((CELL_SIZE - ICON_SIZE) / 2f, (CELL_SIZE - ICON_SIZE) / 2f)
            }
            addActor(itemImage)

            val typeItem = item.template.typeItem
            if (LootSlotLevelUi.shouldShowLevelBadge(item)) {
                LootSlotLevelUi.addLevelBadgeTopLeft(this, CELL_SIZE, LootSlotLevelUi.lootLevelOf(item), skin, 0.48f)
            }
            if (StackCountFormat.useStackOverlay(item.count, typeItem)) {
                LootSlotLevelUi.addStackCountOverlay(
                    this,
                    CELL_SIZE,
                    CELL_SIZE,
                    StackCountFormat.format(item.count),
                    skin,
                )
            }

            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    itemInfoDialog.setWindow(item, drawable)
                    itemInfoDialog.show(this@InventoryDialog.stage)
                }
            })
        }
    }

    private fun createEmptyCell(): Group {
        return Group().apply {
            setSize(CELL_SIZE, CELL_SIZE)
            val emptyBg = Image(DrawUtils.generateDrawableColor(Color.BLACK)).apply {
                setSize(CELL_SIZE, CELL_SIZE)
            }
            addActor(emptyBg)
        }
    }

    /**
     * Linear scan of the backpack list by id, returning the first match or null.
     */
    internal fun findBackpackItem(hero: Hero, id: Int): Impl? {
        for (i in 0 until hero.inventory.items.size) {
            if (hero.inventory.items[i].id == id) return hero.inventory.items[i]
        }
        return null
    }

    /**
     * Checks every worn slot and then a belted container in the backpack list, returning the first
     * item whose id matches.
     */
    private fun findWornById(hero: Hero, id: Int): Impl? {
        val inv = hero.inventory
        inv.gun?.let { if (it.id == id) return it }
        inv.gunSecondary?.let { if (it.id == id) return it }
        inv.armor?.let { if (it.id == id) return it }
        inv.helmet?.let { if (it.id == id) return it }
        inv.gloves?.let { if (it.id == id) return it }
        inv.boots?.let { if (it.id == id) return it }
        inv.artifact1?.let { if (it.id == id) return it }
        inv.artifact2?.let { if (it.id == id) return it }
        inv.artifact3?.let { if (it.id == id) return it }
        inv.artifact4?.let { if (it.id == id) return it }
        inv.artifact5?.let { if (it.id == id) return it }
        inv.items.firstOrNull { it is Impl.Container && it.onBelt && it.id == id }?.let { return it }
        return null
    }

    /**
     * The payload holds only an id, so the item is looked up again in the panel it came from; if
     * it has since left that panel, the result is null and the drop is ignored.
     */
    internal fun resolveInvDragItem(hero: Hero, dp: InvDragPayload): Impl? {
        return when (dp.from) {
            InvDragFrom.BACKPACK -> findBackpackItem(hero, dp.itemId)
            InvDragFrom.FAST_USE -> {
                for (i in 0 until hero.inventory.equip.size) {
                    if (hero.inventory.equip[i].id == dp.itemId) return hero.inventory.equip[i]
                }
                null
            }
            InvDragFrom.WORN -> findWornById(hero, dp.itemId)
        }
    }

    /**
     * Returns null for a null payload or a payload object of any other type, so foreign drags are
     * refused.
     */
    internal fun parseInvDragPayload(payload: DragAndDrop.Payload?): InvDragPayload? {
        return payload?.getObject() as? InvDragPayload
    }

    /**
     * The drag tile follows the source cell's size minus 4 pixels, at least 22. The drag actor
     * offsets are set from half the tile's width and height, and the touch offset is zero.
     */
    internal fun fillInventoryDragActor(pl: DragAndDrop.Payload, drawable: Drawable, sizeFrom: Group) {
        val dragTile = Image(drawable).apply {
            setScaling(Scaling.fit)
            val iw = (sizeFrom.width - 4f).coerceAtLeast(22f)
            val ih = (sizeFrom.height - 4f).coerceAtLeast(22f)
            setSize(iw, ih)
        }
        pl.dragActor = dragTile
        val w = dragTile.width
        val h = dragTile.height
        inventoryDragDrop.setDragActorPosition(w * 0.5f, -h * 0.5f)
        inventoryDragDrop.setTouchOffset(0f, 0f)
    }

    /**
     * Passes when the backpack's used cells plus the item's cell count fit within itemSlots, for a
     * belted container as for any other item; otherwise it shows "нет места" and returns false.
     */
    internal fun canTakeOffIntoBackpack(hero: Hero, item: Impl): Boolean {
        val inv = hero.inventory
        if (item is Impl.Container && item.onBelt) {
            val w = item.template.inventorySlotCells()
            if (inv.backpackCellsUsed() + w <= inv.itemSlots) return true
            hud.showMessage(tr("нет места"))
            return false
        }
        val w = item.template.inventorySlotCells()
        if (inv.backpackCellsUsed() + w <= inv.itemSlots) return true
        hud.showMessage(tr("нет места"))
        return false
    }

    /**
     * Slots 1 and 2 are always open, slots 3 and 4 need skills 31 and 32, and slot 5 needs
     * hasArtifact5Slot.
     */
    private fun hasFreeArtifactSlot(hero: Hero): Boolean {
        if (hero.inventory.artifact1 == null) return true
        if (hero.inventory.artifact2 == null) return true
        if (hero.skills.contains(31) && hero.inventory.artifact3 == null) return true
        if (hero.skills.contains(32) && hero.inventory.artifact4 == null) return true
        if (hero.hasArtifact5Slot() && hero.inventory.artifact5 == null) return true
        return false
    }

    /**
     * Delegates to QuickSlotItemRules, which both the callbacks and the drag handler use as the
     * quick-slot test.
     */
    internal fun canPutInFastUseBar(item: Impl): Boolean = QuickSlotItemRules.canWearInFastSlot(item)

    /** Те же проверки, что у кнопки «Надеть»: навыки для слотов артефактов и свободный слот. */
    internal fun canWearArtifactLikeButton(hero: Hero, showMsg: Boolean = true): Boolean {
        // A free fifth slot allows the action at once. Otherwise the occupied count of slots 1–4
        // decides: with 2 occupied, skill 31 is required, and with 3 occupied, skill 32.
        if (hero.hasArtifact5Slot() && hero.inventory.artifact5 == null) return true
        val occ = listOf(
            hero.inventory.artifact1,
            hero.inventory.artifact2,
            hero.inventory.artifact3,
            hero.inventory.artifact4,
        ).count { it != null }
        if (occ >= 2 && !hero.skills.contains(31)) {
            if (showMsg) hud.showMessage(tr("Недостаточный навык"))
            return false
        }
        if (occ >= 3 && !hero.skills.contains(32)) {
            if (showMsg) hud.showMessage(tr("Недостаточный навык"))
            return false
        }
        if (!hasFreeArtifactSlot(hero)) {
            if (showMsg) hud.showMessage(tr("Нет свободного слота"))
            return false
        }
        return true
    }

    /**
     * Checks that the dropped item's type matches the target slot and then equips it. Helmet and
     * body armour are told apart by equipLayer, and gloves by equipSlot.
     */
    internal fun handleWearFromBackpackDrag(item: Impl, target: InventoryDropSlot): Boolean {
        val hero = gameState.hero ?: return false
        val ok = when (target) {
            InventoryDropSlot.NONE -> return false
            InventoryDropSlot.ARMOR -> item is Impl.Armor && item.template.equipLayer != "helmet"
            InventoryDropSlot.HELMET -> item is Impl.Armor && item.template.equipLayer == "helmet"
            InventoryDropSlot.BOOTS -> item is Impl.Boots
            InventoryDropSlot.GLOVES -> item is Impl.Item && item.template.equipSlot == "gloves"
            InventoryDropSlot.GUN, InventoryDropSlot.GUN_SECONDARY -> item is Impl.Weapon
            InventoryDropSlot.ARTIFACT -> item is Impl.Artifact
            // A full quick-use bar returns false straight away with a message; an item that does
            // not qualify for it is refused without one.
            InventoryDropSlot.FAST -> {
                if (!canPutInFastUseBar(item)) {
                    false
                } else if (hero.inventory.equip.size < hero.inventory.fastUseSlots) true
                else {
                    hud.showMessage(tr("все слоты заняты"))
                    return false
                }
            }
            // The belt container slot accepts only managed containers whose solution is active
            // right now.
            InventoryDropSlot.ART_CONTAINER -> {
                if (item is Impl.Container) {
                    if (!ArtifactContainerCatalog.isManaged(item.template.typeItem)) {
                        false
                    } else {
                        val now = System.currentTimeMillis()
                        ArtifactContainerCatalog.solutionActive(item, now)
                    }
                } else {
                    false
                }
            }
        }
        if (!ok) return false
        // An artifact also has to pass the same skill and free-slot checks as the wear button,
        // which show their own messages.
        if (item is Impl.Artifact && !canWearArtifactLikeButton(hero)) return false
        hero.wearItem(item)
        setUpItemsBlock()
        setUpWearBlock()
        setUpFastUseBlock()
        updateWeightDisplay()
        return true
    }

    /**
     * Registers a worn or quick-use slot as a drag source carrying its item id and origin.
     */
    private fun addWearFastDragSource(group: Group, item: Impl, fromType: InvDragFrom) {
        inventoryDragDrop.addSource(object : DragAndDrop.Source(group) {
            override fun dragStart(event: InputEvent?, x: Float, y: Float, pointer: Int): DragAndDrop.Payload? {
                val payload = DragAndDrop.Payload()
                payload.setObject(InvDragPayload(item.id, fromType))
                fillInventoryDragActor(payload, ItemsRepo.getItemImage(item).drawable, group)
                return payload
            }
        })
    }

    /**
     * Wear and quick-use targets accept only drags that come from the backpack.
     */
    private fun addDropTarget(hero: Hero, actor: Actor, slot: InventoryDropSlot) {
        inventoryDragDrop.addTarget(object : DragAndDrop.Target(actor) {
            override fun drag(source: DragAndDrop.Source, payload: DragAndDrop.Payload, x: Float, y: Float, pointer: Int): Boolean =
                parseInvDragPayload(payload)?.from == InvDragFrom.BACKPACK

            override fun drop(source: DragAndDrop.Source, payload: DragAndDrop.Payload, x: Float, y: Float, pointer: Int) {
                val dp = parseInvDragPayload(payload) ?: return
                if (dp.from != InvDragFrom.BACKPACK) return
                val item = resolveInvDragItem(hero, dp) ?: return
                handleWearFromBackpackDrag(item, slot)
            }
        })
    }

    /**
     * Clears every old source and target first, because the previous ones point at actors that the
     * rebuild just removed. Then it registers backpack sources, worn and quick-use sources, slot
     * targets and the backpack target.
     */
    private fun wireInventoryDragDrop() {
        inventoryDragDrop.clear()
        val hero = gameState.hero ?: return

        for (ci in 0 until backpackDnDCells.size) {
            val cell = backpackDnDCells[ci]
            (cell.userObject as? Impl)?.let { item ->
                inventoryDragDrop.addSource(object : DragAndDrop.Source(cell) {
                    override fun dragStart(event: InputEvent?, x: Float, y: Float, pointer: Int): DragAndDrop.Payload? {
                        val payload = DragAndDrop.Payload()
                        payload.setObject(InvDragPayload(item.id, InvDragFrom.BACKPACK))
                        fillInventoryDragActor(payload, ItemsRepo.getItemImage(item).drawable, cell)
                        return payload
                    }
                })
            }
        }

        // Only child Groups with a tag and a non-null item become sources, so empty slots cannot
        // be dragged.
        for (ci in 0 until wearGroup.children.size) {
            val ch = wearGroup.getChild(ci)
            if (ch !is Group) continue
            val tag = slotTagOf(ch) ?: continue
            val eq = tag.equippedItem ?: continue
            addWearFastDragSource(ch, eq, InvDragFrom.WORN)
        }
        for (ci in 0 until fastUseTable.children.size) {
            val ch = fastUseTable.getChild(ci)
            if (ch !is Group) continue
            val tag = slotTagOf(ch) ?: continue
            val eq = tag.equippedItem ?: continue
            addWearFastDragSource(ch, eq, InvDragFrom.FAST_USE)
        }

        // Every tagged slot except NONE becomes a target, including empty ones, so an item can be
        // dropped into a vacant slot.
        for (ci in 0 until wearGroup.children.size) {
            val ch = wearGroup.getChild(ci)
            if (ch !is Group) continue
            val tag = slotTagOf(ch) ?: continue
            if (tag.slot == InventoryDropSlot.NONE) continue
            addDropTarget(hero, ch, tag.slot)
        }
        for (ci in 0 until fastUseTable.children.size) {
            val ch = fastUseTable.getChild(ci)
            if (ch !is Group) continue
            val tag = slotTagOf(ch) ?: continue
            if (tag.slot == InventoryDropSlot.FAST) {
                addDropTarget(hero, ch, InventoryDropSlot.FAST)
            }
        }

        // The backpack scroll accepts only worn or quick-use items. A drop takes the item off only
        // if canTakeOffIntoBackpack finds room, and then rebuilds the view.
        inventoryDragDrop.addTarget(object : DragAndDrop.Target(itemsScroll) {
            override fun drag(source: DragAndDrop.Source, payload: DragAndDrop.Payload, x: Float, y: Float, pointer: Int): Boolean {
                val dp = parseInvDragPayload(payload) ?: return false
                return dp.from != InvDragFrom.BACKPACK
            }

            override fun drop(source: DragAndDrop.Source, payload: DragAndDrop.Payload, x: Float, y: Float, pointer: Int) {
                val dp = parseInvDragPayload(payload) ?: return
                if (dp.from == InvDragFrom.BACKPACK) return
                val it = resolveInvDragItem(hero, dp) ?: return
                if (canTakeOffIntoBackpack(hero, it)) {
                    hero.takeOffItem(it.id)
                    setUpItemsBlock()
                    setUpWearBlock()
                    setUpFastUseBlock()
                    updateWeightDisplay()
                }
            }
        })
    }

    /**
     * Exact match against three type strings; these types always show a count overlay, as used by
     * createCell and createFastCell.
     */
    private fun isMzaDevice(typeItem: String): Boolean =
        typeItem == "device_mza" || typeItem == "device_mza_1" || typeItem == "device_mza_donat"

    /**
     * The dialog sets its own font scales, so the adaptive content font scaling of the base dialog
     * is turned off.
     */
    override fun shouldApplyAdaptiveContentFontScale(): Boolean = false

    /** Рамка и кнопка закрытия строятся в [show] через [StalkerDialogLayout]. */
    override fun usesBuiltInFrame(): Boolean = false
}
