/*
 * Builds and runs a modal workbench window in which the player picks a weapon from the hero's
 * inventory and upgrades it by a fixed recipe. On construction, a static table maps each source
 * weapon type to its recipe. Clicking a weapon tile stores the selection, and refreshSlots redraws
 * the source preview, the ingredient rows, the result preview and the enabled state of the modify
 * button from current inventory counts. Pressing the button only starts a timed phase: act fills
 * the progress bar each frame, cancels if the player walks too far, and after the full duration
 * sends one request through the hero, whose reply ends the phase as success or failure. show
 * clears every selection and progress flag before each opening, so state from an earlier session
 * does not carry over.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzoprotocol.items.WeaponModifyResponseBin
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.inventorySlotCells
import kotlin.math.roundToInt

/**
 * Окно "Верстак: модификация".
 */
class WeaponModifyDialogSimple(
    private val skin: Skin,
    private val gameState: GameState,
) : ClosableDialog("Верстак: модификация", skin) {

    /**
     * One recipe step: the weapon type produced, the kind of parts it consumes and how many. The
     * blueprint, OIL_TYPE and SPRING_TYPE amounts are fixed constants and are not stored here.
     */
    private data class RecipeOption(
        val targetTypeItem: String,
        val detailsTypeItem: String,
        val detailsCount: Int,
    )

    private val stalkerBg = Color(0.17f, 0.15f, 0.13f, 0.98f)
    /**
     * Background of every slot, inventory tile and ingredient cell.
     */
    private val stalkerCell = Color(0.11f, 0.09f, 0.08f, 0.98f)
    /**
     * Full white RGB with 0.32 alpha, so tinting an image with it fades the image instead of
     * recolouring it; used to mark empty, inactive or unusable slots.
     */
    private val dimColor = Color(1f, 1f, 1f, 0.32f)

    /**
     * Current selection: id of the chosen inventory item, its type, and the recipe looked up for
     * that type. A tile click sets all three together and show clears them together; refreshSlots
     * treats a null id or type as nothing selected.
     */
    private var selectedPreId: Int? = null
    private var selectedPreTypeItem: String? = null
    private var selectedRecipeOption: RecipeOption? = null

    /**
     * Built once during construction. Kotlin runs property initializers in declaration order, so
     * this map is ready before the init block wires the tile clicks that read it.
     */
    private val optionsByPreTypeItem: Map<String, List<RecipeOption>> = buildOptionsByPreTypeItem()

    private val inventoryScroll: ScrollPane

    private var preSlotImage: Image? = null
    private val detailsTable = Table()
    private var resultSlotImage: Image? = null
    private val resultInfoTarget = Label("", skin).apply { setWrap(true) }

    private var statusLabel: Label? = null

    private var progressBar: ProgressBar? = null
    private var progressWidget: Table? = null

    private var modifyButton: TextButton? = null

    /**
     * State for the timed phase. isInProgress gates tile clicks and the button. The start
     * coordinates anchor the movement check in act, and progressAcc sums frame deltas in seconds.
     * requestSent keeps the request to one per phase even though act keeps running after the
     * duration is reached.
     */
    private var isInProgress: Boolean = false
    private var progressStartX: Float = 0f
    private var progressStartY: Float = 0f
    private var progressAcc: Float = 0f
    private var requestSent: Boolean = false

    init {
        setModal(true)
        setMovable(false)
        // The base dialog's button row is emptied; the modify and recipes buttons are placed
        // inside contentTable instead.
        buttonTable.clearChildren()
        contentTable.pad(12f)
        setSize(700f, 500f)

        // Инвентарь (ScrollPane) с фиксированным размером
        val invTable = Table().apply { defaults().pad(2f) }
        // Only vertical scrolling is allowed, so the eight-column grid built by refreshInventory
        // never scrolls sideways.
        inventoryScroll = ScrollPane(invTable, skin).apply {
            setScrollingDisabled(true, false)
            setFadeScrollBars(false)
            setOverscroll(false, false)
            setSize(560f, 138f)
        }

        // ЛЕВАЯ панель: фикс размеры блоков
        val cellSize = WEAPON_SLOT_SIZE

        // Starts with the blueprint icon, faded, as a placeholder; refreshSlots swaps in the
        // chosen weapon's icon at full colour.
        preSlotImage = Image(getImageSafe(BLUEPRINT_TYPE).drawable).apply {
            setScaling(Scaling.fit)
            setSize(100f, 100f)
            setPosition(2f, 2f)
            color = dimColor
        }

        val preSlot = Table().apply {
            setSize(cellSize, cellSize)
            background = DrawUtils.generateDrawableColor(stalkerCell)
            add(preSlotImage).size(104f, 104f).pad(2f)
        }

        // Иконки рецепта с количеством (в вёрстку не добавляются)
        val icChertezh = Image(ItemsRepo.getImage(BLUEPRINT_TYPE).drawable).apply {
            setScaling(Scaling.fit); setSize(44f, 44f)
        }
        val lblChertezh = Label("1", skin).apply { setFontScale(1.1f) }
        val icMas = Image(ItemsRepo.getImage(OIL_TYPE).drawable).apply {
            setScaling(Scaling.fit); setSize(44f, 44f)
        }
        val lblMas = Label(OIL_COUNT.toString(), skin).apply { setFontScale(1.1f) }
        val icPruzhina = Image(ItemsRepo.getImage(SPRING_TYPE).drawable).apply {
            setScaling(Scaling.fit); setSize(44f, 44f)
        }
        val lblPruzhina = Label(SPRING_COUNT.toString(), skin).apply { setFontScale(1.1f) }

        val arrow = Label("→", skin).apply {
            setFontScale(1.6f)
            color = Color(0.85f, 0.82f, 0.75f, 1f)
        }

        val resultSlot = Table().apply {
            setSize(cellSize, cellSize)
            background = DrawUtils.generateDrawableColor(stalkerCell)
            // Empty until a recipe is chosen; refreshSlots sets the target's icon or clears it
            // again.
            resultSlotImage = Image().apply {
                setScaling(Scaling.fit)
                setSize(100f, 100f)
                color = dimColor
            }
            add(resultSlotImage).size(100f, 100f).center()
            addListener(
                object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        // Clicks on an empty result slot do nothing; with a recipe chosen they
                        // open the item info for its target type.
                        selectedRecipeOption?.let { showResultInfo(it.targetTypeItem) }
                    }
                }
            )
        }

        // Детали: строки ингредиентов
        detailsTable.defaults().pad(6f)
        detailsTable.top().left()

        // Layout: предмет | детали | стрелка | результат
        // В detailsTable: 4 строки (чертёж/детали/масло/пружина).
        val preWrap = Table()
        // Empty rows above and below push the slot down from the top of the row, closer to the
        // middle of the ingredient column beside it.
        preWrap.add().height(58f).row()
        preWrap.add(preSlot).size(cellSize, cellSize).center().row()
        preWrap.add().height(50f)

        val resultWrap = Table()
        resultWrap.add().height(58f).row()
        resultWrap.add(resultSlot).size(cellSize, cellSize).center().row()
        resultWrap.add().height(50f)

        // [preSlot] [detailsTable] [arrow] [resultSlot]
        val upper = Table().apply {
            defaults().left()
            add(preWrap).padRight(12f).top()
            // The fixed width keeps the arrow and result slot from shifting when ingredient rows
            // are rebuilt or cleared.
            add(detailsTable).width(240f).minWidth(240f).top()
            add(arrow).padLeft(14f).padRight(14f).top()
            add(resultWrap).top()
        }

        statusLabel = Label("", skin).apply {
            setAlignment(Align.center)
            setFontScale(1.1f)
            color = Color.WHITE
        }

        val barStyle = ProgressBar.ProgressBarStyle().apply {
            background = DrawUtils.generateDrawableColor(Color(0.2f, 0.2f, 0.2f, 0.9f))
            knobBefore = DrawUtils.generateDrawableColor(Color(0.4f, 0.7f, 0.95f, 0.95f))
        }
        // Range 0 to 1 with step 0.01; act sets it to elapsed time divided by MODIFY_DURATION_SEC.
        progressBar = ProgressBar(0f, 1f, 0.01f, false, barStyle).apply {
            width = 280f
            height = 24f
        }
        progressWidget = Table().apply {
            add(progressBar).width(280f).height(24f)
            // Hidden until startModification shows it; act on cancel, both finish handlers and
            // show hide it again.
            isVisible = false
        }

        modifyButton = TextButton(tr("Модифицировать"), skin).apply {
            // Disabled from the start. refreshSlots enables it only when every ingredient and the
            // backpack space check pass and no phase is running, and finishFail also re-enables
            // it.
            isDisabled = true
            addListener(
                object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        // Only starts the timed phase; the request itself is sent later from act.
                        startModification()
                        super.clicked(event, x, y)
                    }
                }
            )
        }

        // Собираем контент
        contentTable.clearChildren()
        contentTable.add(Label(tr("Выберите оружие для модификации (клик только по оружию)"), skin)).left().row()
        contentTable.add(inventoryScroll).minHeight(128f).maxHeight(148f).growX().fill().padBottom(8f).row()
        // Разделитель + отступ до блока рецепта (верхние слоты)
        val separator = Image(DrawUtils.generateDrawableColor(Color(0.22f, 0.2f, 0.18f, 1f))).apply {
            setSize(10f, 2f)
        }
        contentTable.add(separator).growX().height(2f).padTop(6f).padBottom(6f).row()
        contentTable.add(upper).growX().fill().padBottom(6f).row()
        statusLabel?.setWrap(true)
        contentTable.add(statusLabel).growX().padTop(4f).width(560f).row()
        contentTable.add(progressWidget).center().padTop(2f).row()

        val recipesButton = TextButton(tr("Рецепты"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // The recipes list opens on the same stage as this dialog; with no stage the
                    // click is ignored.
                    val st = stage ?: return
                    WeaponModifyRecipesDialog(skin).show(st)
                    super.clicked(event, x, y)
                }
            })
        }
        val bottomRow = Table().apply {
            defaults().pad(4f)
            add(modifyButton).minWidth(220f)
            add(recipesButton).minWidth(220f)
        }
        contentTable.add(bottomRow).center().padTop(6f)

        // inventoryScroll must already be assigned here, because refreshInventory reads its
        // widget; show calls both methods again on every opening.
        refreshInventory()
        refreshSlots()
    }

    // ---------- Inventory ----------

    private fun getImageSafe(typeItem: String): Image {
        // Any failure while loading the requested icon falls back to the blueprint icon instead of
        // throwing out of the constructor.
        return try {
            ItemsRepo.getImage(typeItem)
        } catch (_: Throwable) {
            ItemsRepo.getImage(BLUEPRINT_TYPE)
        }
    }

    private var lastInventoryRefreshFrames: Int = 0

    private fun refreshInventory() {
        // With no hero, or if the scroll pane's widget is not a Table, the grid is left as it was.
        val inv = gameState.hero?.inventory ?: return
        val invTable = inventoryScroll.widget as? Table ?: return

        invTable.clearChildren()

        // Tiles are laid out in this order: backpack items, equipped items, then the gun and armor
        // slots when they are occupied.
        val all = mutableListOf<Impl>()
        inv.items.forEach { all.add(it) }
        inv.equip.forEach { all.add(it) }
        inv.gun?.let { all.add(it) }
        inv.armor?.let { all.add(it) }

        var col = 0
        for (impl in all) {
            // The counter is raised before the row check, so a row ends after every eighth tile:
            // col 8 ends row one, col 16 ends row two.
            col++
            val isWeapon = impl.template.typeItem.startsWith("weapon_")

            val tile = Table().apply {
                setSize(48f, 48f)
                background = DrawUtils.generateDrawableColor(stalkerCell)
            }
            val img = Image(ItemsRepo.getItemImage(impl).drawable).apply {
                setScaling(Scaling.fit)
                setSize(44f, 44f)
                setPosition(2f, 2f)
            }
            tile.addActor(img)

            // Only types starting with weapon_ are selectable; all other tiles are faded and get
            // no click listener.
            if (!isWeapon) {
                img.color = dimColor
            } else {
                img.color = Color.WHITE
                tile.addListener(
                    object : ClickListener() {
                        override fun clicked(event: InputEvent, x: Float, y: Float) {
                            // The selection is frozen while a phase runs, so the weapon and recipe
                            // cannot change under a running timer.
                            if (isInProgress) return
                            selectedPreId = impl.id
                            selectedPreTypeItem = impl.template.typeItem
                            // buildOptionsByPreTypeItem registers one recipe per source type, so
                            // firstOrNull yields that recipe. It yields null for a weapon with no
                            // upgrade, such as weapon_rpd.
                            selectedRecipeOption = optionsByPreTypeItem[impl.template.typeItem]?.firstOrNull()
                            refreshSlots()
                            super.clicked(event, x, y)
                        }
                    }
                )
            }

            invTable.add(tile).size(CELL, CELL).pad(1f)
            if (col % INV_COLS == 0) invTable.row()
        }

        lastInventoryRefreshFrames = 0
    }

    // ---------- Recipes ----------

    private fun totalCountForType(typeItem: String): Int {
        // Sums stack counts across backpack and equipped items only; the gun and armor slots are
        // not counted. With no hero it returns 0, which makes every requirement fail.
        val inv = gameState.hero?.inventory ?: return 0
        var n = 0
        inv.items.forEach { if (it.template.typeItem == typeItem) n += it.count }
        inv.equip.forEach { if (it.template.typeItem == typeItem) n += it.count }
        return n
    }

    /**
     * Simulates the swap: the source weapon's cells are freed and the target's cells are taken.
     * Example: 30 used, source 2, target 3 and itemSlots 31 gives 30 - 2 + 3 = 31, which fits;
     * with itemSlots 30 it does not.
     */
    private fun backpackHasSpaceAfterBenchCraft(
        inv: Hero.Inventory,
        preId: Int,
        targetTypeItem: String,
    ): Boolean {
        // The source must be a backpack item. A weapon picked from the equipped list or the gun
        // slot is not found here and the check returns false, so its modify button stays disabled.
        val preImpl = inv.items.firstOrNull { it.id == preId } ?: return false
        val preCells = preImpl.template.inventorySlotCells()
        val targetCells = ItemsRepo.getByCode(targetTypeItem).inventorySlotCells()
        val used = inv.backpackCellsUsed()
        return used - preCells + targetCells <= inv.itemSlots
    }

    private fun refreshSlots() {
        val gs = gameState
        // With no hero the button is disabled and the panels keep whatever they last showed.
        val hero = gs.hero ?: run {
            modifyButton?.isDisabled = true
            return
        }

        val preId = selectedPreId
        val preTypeItem = selectedPreTypeItem
        val option = selectedRecipeOption

        // если оружие не выбрано — показываем только превью с приглушением и текст "Выберите оружие"
        if (preId == null || preTypeItem == null) {
            preSlotImage?.drawable
            preSlotImage?.color = dimColor
            detailsTable.clearChildren()

            resultSlotImage?.color = dimColor
            resultSlotImage?.setDrawable(null)

            modifyButton?.isDisabled = true
            statusLabel?.setText(tr("Выберите оружие"))
            return
        }

        // оружие выбрано: превью активно
        preSlotImage?.setDrawable(ItemsRepo.getImage(preTypeItem).drawable)
        preSlotImage?.color = Color.WHITE

        // Case of a weapon with no registered recipe: the source preview stays lit, but
        // ingredients and result are cleared and the button is locked.
        if (option == null) {
            detailsTable.clearChildren()
            resultSlotImage?.setDrawable(null)
            resultSlotImage?.color = dimColor
            modifyButton?.isDisabled = true
            statusLabel?.setText(tr("Для этого оружия модификации нет"))
            return
        }

        // Counts are read from the inventory on every refresh, so reselecting or reopening shows
        // the current stock.
        val haveBlueprint = totalCountForType(BLUEPRINT_TYPE)
        val haveDetails = totalCountForType(option.detailsTypeItem)
        val haveOil = totalCountForType(OIL_TYPE)
        val haveSpring = totalCountForType(SPRING_TYPE)

        detailsTable.clearChildren()
        // Fixed row order: blueprint with a need of 1, the recipe's part type and count, then
        // OIL_COUNT and SPRING_COUNT.
        detailsTable.add(renderIngredientCell(BLUEPRINT_TYPE, 1, haveBlueprint)).row()
        detailsTable.add(renderIngredientCell(option.detailsTypeItem, option.detailsCount, haveDetails)).row()
        detailsTable.add(renderIngredientCell(OIL_TYPE, OIL_COUNT, haveOil)).row()
        detailsTable.add(renderIngredientCell(SPRING_TYPE, SPRING_COUNT, haveSpring)).row()

        // превью результата
        resultSlotImage?.setDrawable(ItemsRepo.getImage(option.targetTypeItem).drawable)
        resultSlotImage?.color = Color.WHITE

        val enoughBlueprint = haveBlueprint >= 1
        val enoughDetails = haveDetails >= option.detailsCount
        val enoughOil = haveOil >= OIL_COUNT
        val enoughSpring = haveSpring >= SPRING_COUNT
        val hasSpace = backpackHasSpaceAfterBenchCraft(hero.inventory, preId, option.targetTypeItem)

        val can = enoughBlueprint && enoughDetails && enoughOil && enoughSpring && hasSpace
        // Even with everything in stock, the button stays locked while a phase runs.
        modifyButton?.isDisabled = !(can && !isInProgress)
        // The message does not say which requirement failed. Faded rows show shortages; if every
        // row is lit and this message still appears, the backpack space check is the one that
        // failed.
        statusLabel?.setText(if (can) "" else "Не хватает ингредиентов или места в рюкзаке")
        statusLabel?.setColor(if (can) Color.WHITE else Color(0.95f, 0.3f, 0.25f, 1f))
    }

    /**
     * Draws one ingredient row that shows only the required amount. When stock is below it, the
     * icon fades to 0.28 alpha and the number turns red. Example: need 53 with 40 in stock is
     * faded, while 53 in stock is full colour.
     */
    private fun renderIngredientCell(typeItem: String, need: Int, have: Int): Table {
        val cell = Table().apply {
            background = DrawUtils.generateDrawableColor(stalkerCell)
            pad(2f)
            setSize(220f, 48f)
        }
        val img = Image(ItemsRepo.getImage(typeItem).drawable).apply {
            setScaling(Scaling.fit)
            setSize(36f, 36f)
        }
        val txt = Label("$need", skin).apply {
            setFontScale(1.1f)
            color = Color(0.9f, 0.92f, 0.9f, 1f)
        }
        cell.add(img).size(36f, 36f).pad(2f)
        cell.add(txt).left().padLeft(10f)

        if (have < need) {
            img.color = Color(1f, 1f, 1f, 0.28f)
            txt.color = Color(1f, 0.35f, 0.35f, 0.85f)
        } else {
            img.color = Color.WHITE
        }
        return cell
    }

    // ---------- Modification flow ----------

    private fun startModification() {
        // Re-checks the selection and ingredient stock in case the inventory changed since the
        // last refresh. The backpack space check is not repeated here; it only gates the button.
        // Any failed check returns silently with nothing changed.
        val gs = gameState
        if (isInProgress) return
        val hero = gs.hero ?: return
        val preId = selectedPreId ?: return
        val option = selectedRecipeOption ?: return

        if (totalCountForType(BLUEPRINT_TYPE) < 1) return
        if (totalCountForType(option.detailsTypeItem) < option.detailsCount) return
        if (totalCountForType(OIL_TYPE) < OIL_COUNT) return
        if (totalCountForType(SPRING_TYPE) < SPRING_COUNT) return

        val player = gs.remoteObjectProcessor.getObject(hero.playerId) as? Player
        // The player's position at the start anchors the movement check. If the player object is
        // not found, 0,0 is stored, and act treats the phase as not moved while the object stays
        // missing.
        progressStartX = player?.x ?: 0f
        progressStartY = player?.y ?: 0f

        isInProgress = true
        requestSent = false
        progressAcc = 0f
        progressBar?.setValue(0f)
        progressWidget?.isVisible = true
        modifyButton?.isDisabled = true

        statusLabel?.setText(tr("Идёт модификация оружия"))
        statusLabel?.setColor(Color.WHITE)
    }

    /**
     * Every opening starts with no selection and no running phase, so a phase left unfinished when
     * the dialog closed does not resume.
     */
    override fun show(stage: Stage?): Dialog {
        selectedPreId = null
        selectedPreTypeItem = null
        selectedRecipeOption = null

        isInProgress = false
        requestSent = false
        progressAcc = 0f
        progressBar?.setValue(0f)
        progressWidget?.isVisible = false

        statusLabel?.setText(tr("Выберите оружие"))
        statusLabel?.setColor(Color.WHITE)

        // The inventory grid is rebuilt because items may have changed while the dialog was
        // closed.
        refreshInventory()
        refreshSlots()
        return super.show(stage)
    }

    /**
     * On success the button stays disabled and the slots are not refreshed, so a new selection or
     * reopening is needed before another upgrade.
     */
    private fun finishSuccess() {
        isInProgress = false
        progressWidget?.isVisible = false
        statusLabel?.setText(tr("Успех"))
        statusLabel?.setColor(Color(0.35f, 0.95f, 0.35f, 1f))
        modifyButton?.isDisabled = true
        requestSent = false
    }

    /**
     * Failure re-enables the button right away without calling refreshSlots. The next press goes
     * straight to startModification, which re-checks the ingredients.
     */
    private fun finishFail() {
        isInProgress = false
        progressWidget?.isVisible = false
        statusLabel?.setText(tr("Модификация не удалась"))
        statusLabel?.setColor(Color(0.95f, 0.3f, 0.25f, 1f))
        modifyButton?.isDisabled = false
        requestSent = false
    }

    // ---------- Info ----------

    private fun showResultInfo(typeItem: String) {
        // Needs the dialog to be on a stage; the info window opens on that same stage.
        val st = stage ?: return
        ItemInfoDialogHelper.showByType(st, skin, typeItem, gameState.hero, contentWidth = 320f)
    }

    override fun act(delta: Float) {
        super.act(delta)
        // The timer and movement checks run only while the dialog is attached to a stage.
        if (stage == null) return

        if (isInProgress) {
            // Without a hero the frame is skipped and progress does not advance.
            val hero = gameState.hero ?: return
            val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            // Cancel rule: straight-line distance from the start position above
            // WORKBENCH_CANCEL_DISTANCE. Example: moving 6 on x and 6 on y gives about 8.49, which
            // exceeds 8 and cancels; moving 5 and 5 gives about 7.07 and does not.
            val moved = if (player != null) {
                kotlin.math.hypot(
                    (player.x - progressStartX).toDouble(),
                    (player.y - progressStartY).toDouble()
                ).toFloat() > WORKBENCH_CANCEL_DISTANCE
            } else false

            if (moved) {
                isInProgress = false
                progressWidget?.isVisible = false
                statusLabel?.setText(tr("Модификация прервана (движение)"))
                statusLabel?.setColor(Color(0.9f, 0.7f, 0.2f, 1f))
                requestSent = false
                // Refreshing after a cancel re-enables the button if the recipe is still
                // affordable.
                refreshSlots()
                return
            }

            progressAcc += delta
            // The bar shows elapsed time over duration, clamped. After 6 s it shows 6 / 15 = 0.4,
            // and it holds at 1 after 15 s while the reply is awaited.
            progressBar?.setValue((progressAcc / MODIFY_DURATION_SEC).coerceIn(0f, 1f))

            // requestSent is set before the call, so later frames, which still pass the
            // elapsed-time test, do not send again. The flag is cleared only by the finish
            // handlers, a cancel or show.
            if (progressAcc >= MODIFY_DURATION_SEC && !requestSent) {
                requestSent = true
                val option = selectedRecipeOption ?: return
                val preId = selectedPreId ?: return

                // The reply is passed to postRunnable so the widgets are updated on the libGDX
                // rendering thread, not on whatever thread delivers the response.
                hero.weaponWorkbenchModify(preId, option.targetTypeItem) { response: BincoInterface ->
                    Gdx.app.postRunnable {
                        when (response) {
                            is WeaponModifyResponseBin -> {
                                // Only the SUCCESS value counts as success; any other
                                // WeaponModifyResponseBin value, or any other response type, ends
                                // as failure.
                                if (response == WeaponModifyResponseBin.SUCCESS) {
                                    finishSuccess()
                                } else {
                                    finishFail()
                                }
                            }
                            else -> finishFail()
                        }
                    }
                }
            }
        }
    }

    // ---------- Recipe table ----------

    companion object {
        /**
         * The player must stay within WORKBENCH_CANCEL_DISTANCE, in the same units as Player x and
         * y, for this many seconds.
         */
        private const val MODIFY_DURATION_SEC = 15f
        private const val WORKBENCH_CANCEL_DISTANCE = 8f

        private const val BLUEPRINT_TYPE = "item_chertezh"
        private const val OIL_TYPE = "item_maslenka"
        private const val SPRING_TYPE = "item_pruzhina"
        /**
         * Fixed per-recipe amounts, the same for every weapon; each recipe also consumes one
         * blueprint.
         */
        private const val OIL_COUNT = 5
        private const val SPRING_COUNT = 10

        /**
         * Growth factor for automatic rifle part counts: each step uses the previous count times
         * 3.5, rounded.
         */
        private const val DETAILS_COUNT_MULT = 3.5f

        private const val AUTO_DETAILS_FIRST = 15

        /**
         * Pistol part counts for each upgrade step, written out rather than derived.
         */
        private const val PISTOL_D_TO_M1 = 10
        private const val PISTOL_D_M1_TO_M2 = 75
        private const val PISTOL_D_M2_TO_M3 = 139
        private const val PISTOL_D_M3_TO_PP = 214

        private const val EMPTY_STRING = BLUEPRINT_TYPE
        private const val CELL = 48f
        /**
         * Columns in the inventory grid; refreshInventory starts a new row after each multiple of
         * this.
         */
        private const val INV_COLS = 8

        private const val WEAPON_SLOT_SIZE = 112f
        private const val PAD = 2f
    }

    /**
     * Builds the recipe map keyed by source weapon type. Each key receives exactly one entry, but
     * several sources can share a target: the three final AK107 steps all produce
     * weapon_ak107_hexagon.
     */
    private fun buildOptionsByPreTypeItem(): Map<String, List<RecipeOption>> {
        val res = mutableMapOf<String, MutableList<RecipeOption>>()

        // roundToInt rounds halves up, so 15 becomes 52.5 and then 53, and 53 becomes 185.5 and
        // then 186.
        fun nextDetails(prev: Int): Int = (prev.toFloat() * DETAILS_COUNT_MULT).roundToInt()

        fun add(pre: String, target: String, detailsType: String, detailsCount: Int) {
            res.getOrPut(pre) { mutableListOf() }.add(
                RecipeOption(
                    targetTypeItem = target,
                    detailsTypeItem = detailsType,
                    detailsCount = detailsCount
                )
            )
        }

        // Пистолет_1
        add("weapon_pistolet_1", "weapon_pistolet_1_mod", "item_detail_p1", PISTOL_D_TO_M1)
        add("weapon_pistolet_1_mod", "weapon_pistolet_1_mod_2", "item_detail_p1", PISTOL_D_M1_TO_M2)
        add("weapon_pistolet_1_mod_2", "weapon_pistolet_1_mod_3", "item_detail_p1", PISTOL_D_M2_TO_M3)
        add("weapon_pistolet_1_mod_3", "weapon_vityaz", "item_detail_p1", PISTOL_D_M3_TO_PP)

        // Пистолет_4
        add("weapon_pistolet_4", "weapon_pistolet_4_mod", "item_detail_p4", PISTOL_D_TO_M1)
        add("weapon_pistolet_4_mod", "weapon_pistolet_4_mod_2", "item_detail_p4", PISTOL_D_M1_TO_M2)
        add("weapon_pistolet_4_mod_2", "weapon_pistolet_4_mod_3", "item_detail_p4", PISTOL_D_M2_TO_M3)
        add("weapon_pistolet_4_mod_3", "weapon_sr3m", "item_detail_p4", PISTOL_D_M3_TO_PP)

        // Автоматы
        // Автоматы 1-го класса
        val a1_d1 = AUTO_DETAILS_FIRST
        // Rifle chains use 15, 53 and 186 parts for the first three steps; the forest and city
        // variants reuse the same numbers with the same part type.
        val a1_d2 = nextDetails(a1_d1)
        val a1_d3 = nextDetails(a1_d2)
        add("weapon_avtomat_1", "weapon_avtomat_1_mod", "item_detail_a1", a1_d1)
        add("weapon_avtomat_1_mod", "weapon_avtomat_1_mod_2", "item_detail_a1", a1_d2)
        add("weapon_avtomat_1_mod_2", "weapon_avtomat_1_mod_3", "item_detail_a1", a1_d3)
        // Only this class and the AK107 group have a fourth step, with a fixed count of 579 parts.
        add("weapon_avtomat_1_mod_3", "weapon_rpd", "item_detail_a1", 579)

        // Автоматы 2-го класса
        val a2_d1 = AUTO_DETAILS_FIRST
        val a2_d2 = nextDetails(a2_d1)
        val a2_d3 = nextDetails(a2_d2)
        add("weapon_avtomat_2", "weapon_avtomat_2_mod", "item_detail_a2", a2_d1)
        add("weapon_avtomat_2_mod", "weapon_avtomat_2_mod_2", "item_detail_a2", a2_d2)
        add("weapon_avtomat_2_mod_2", "weapon_avtomat_2_mod_3", "item_detail_a2", a2_d3)
        // Лес
        add("weapon_avtomat_2_forest", "weapon_avtomat_2_forest_mod", "item_detail_a2", a2_d1)
        add("weapon_avtomat_2_forest_mod", "weapon_avtomat_2_forest_mod_2", "item_detail_a2", a2_d2)
        add("weapon_avtomat_2_forest_mod_2", "weapon_avtomat_2_forest_mod_3", "item_detail_a2", a2_d3)
        // Город
        add("weapon_avtomat_2_city", "weapon_avtomat_2_city_mod", "item_detail_a2", a2_d1)
        add("weapon_avtomat_2_city_mod", "weapon_avtomat_2_city_mod_2", "item_detail_a2", a2_d2)
        add("weapon_avtomat_2_city_mod_2", "weapon_avtomat_2_city_mod_3", "item_detail_a2", a2_d3)

        // Автоматы 3-го класса
        val a3_d1 = AUTO_DETAILS_FIRST
        val a3_d2 = nextDetails(a3_d1)
        val a3_d3 = nextDetails(a3_d2)
        add("weapon_avtomat_3", "weapon_avtomat_3_mod", "item_detail_a3", a3_d1)
        add("weapon_avtomat_3_mod", "weapon_avtomat_3_mod_2", "item_detail_a3", a3_d2)
        add("weapon_avtomat_3_mod_2", "weapon_avtomat_3_mod_3", "item_detail_a3", a3_d3)
        // Лес
        add("weapon_avtomat_3_forest", "weapon_avtomat_3_forest_mod", "item_detail_a3", a3_d1)
        add("weapon_avtomat_3_forest_mod", "weapon_avtomat_3_forest_mod_2", "item_detail_a3", a3_d2)
        add("weapon_avtomat_3_forest_mod_2", "weapon_avtomat_3_forest_mod_3", "item_detail_a3", a3_d3)
        // Город
        add("weapon_avtomat_3_city", "weapon_avtomat_3_city_mod", "item_detail_a3", a3_d1)
        add("weapon_avtomat_3_city_mod", "weapon_avtomat_3_city_mod_2", "item_detail_a3", a3_d2)
        add("weapon_avtomat_3_city_mod_2", "weapon_avtomat_3_city_mod_3", "item_detail_a3", a3_d3)

        // АК107
        val ak_d1 = AUTO_DETAILS_FIRST
        val ak_d2 = nextDetails(ak_d1)
        val ak_d3 = nextDetails(ak_d2)
        add("weapon_ak107", "weapon_ak107_mod_1", "item_detail_107", ak_d1)
        add("weapon_ak107_mod_1", "weapon_ak107_mod_2", "item_detail_107", ak_d2)
        add("weapon_ak107_mod_2", "weapon_ak107_mod_3", "item_detail_107", ak_d3)
        // Финальная модификация АК107
        val ak107FinalDetails = 579
        add("weapon_ak107_mod_3", "weapon_ak107_hexagon", "item_detail_107", ak107FinalDetails)
        // Лесная группа АК107
        add("weapon_ak107_forest", "weapon_ak107_forest_mod_1", "item_detail_107", ak_d1)
        add("weapon_ak107_forest_mod_1", "weapon_ak107_forest_mod_2", "item_detail_107", ak_d2)
        add("weapon_ak107_forest_mod_2", "weapon_ak107_forest_mod_3", "item_detail_107", ak_d3)
        add("weapon_ak107_forest_mod_3", "weapon_ak107_hexagon", "item_detail_107", ak107FinalDetails)
        // Городская группа АК107
        add("weapon_ak107_city", "weapon_ak107_city_mod_1", "item_detail_107", ak_d1)
        add("weapon_ak107_city_mod_1", "weapon_ak107_city_mod_2", "item_detail_107", ak_d2)
        add("weapon_ak107_city_mod_2", "weapon_ak107_city_mod_3", "item_detail_107", ak_d3)
        add("weapon_ak107_city_mod_3", "weapon_ak107_hexagon", "item_detail_107", ak107FinalDetails)

        return res
    }
}
