/*
 * A modal workbench dialog that turns a weapon into the next weapon in a fixed upgrade chain,
 * using a blueprint, weapon parts, oil and springs. The init block builds the whole layout once: a
 * scrollable list of recipes and a column holding ingredient rows, the result icon, a status
 * label, a progress bar and the action button. Choosing a recipe calls refreshRecipeUI, which
 * recounts the hero's inventory and enables or disables the button. The button starts a local
 * 15-second timer that act advances each frame, and moving away from the start position cancels
 * it. When the timer completes, one request goes to hero.weaponWorkbenchModify, and its response
 * is handled on the render thread to end the run.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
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
 * Nearly every method reads gameState.hero and returns early when it is null, so the dialog does
 * nothing useful until a hero exists.
 */
class WeaponModifyDialog(
    private val skin: Skin,
    private val gameState: GameState
) : ClosableDialog("Верстак: модификация", skin) {

    /**
     * One upgrade step: a weapon of type preTypeItem is replaced by targetTypeItem, at a cost of
     * detailsCount items of detailsTypeItem. The blueprint, oil and spring costs are the same for
     * every step and live in the companion object.
     */
    private data class ModOption(
        val targetTypeItem: String,
        val preTypeItem: String,
        val detailsTypeItem: String,
        val detailsCount: Int
    ) {
        /**
         * Falls back to the raw type code when ItemsRepo.getByCode throws. It is computed on first
         * access, which happens when init builds the list buttons.
         */
        val targetName: String by lazy { runCatching { ItemsRepo.getByCode(targetTypeItem).name }.getOrDefault(targetTypeItem) }
    }

    companion object {
        /**
         * Every recipe needs one blueprint, in addition to the step's own parts.
         */
        private const val BLUEPRINT_TYPE = "item_chertezh"

        private const val OIL_TYPE = "item_maslenka"
        private const val SPRING_TYPE = "item_pruzhina"

        /**
         * Fixed oil and spring costs, checked in both refreshRecipeUI and startModification.
         */
        private const val OIL_COUNT = 5
        private const val SPRING_COUNT = 10

        /**
         * Icon cell size and padding for the ingredient rows built in refreshRecipeUI.
         */
        private const val CELL = 48f
        private const val PAD = 2f

        /**
         * Part cost of the first step of every rifle chain. Later steps are derived through
         * nextDetails.
         */
        private const val AUTO_DETAILS_FIRST = 15
        private const val DETAILS_COUNT_MULT = 3.5f

        /**
         * Rounds to the nearest integer, so 15 gives 52.5, which becomes 53, and 53 gives 185.5,
         * which becomes 186. Every rifle chain therefore costs 15, then 53, then 186 parts.
         */
        private fun nextDetails(prev: Int): Int = (prev * DETAILS_COUNT_MULT).roundToInt()

        // Детали для пистолетов: 10 -> 75 -> 139 -> 214
        private const val PISTOL_D_TO_M1 = 10
        /**
         * The pistol costs are fixed values and do not follow the DETAILS_COUNT_MULT progression.
         * The last pistol step produces a different weapon type.
         */
        private const val PISTOL_D_M1_TO_M2 = 75
        private const val PISTOL_D_M2_TO_M3 = 139
        private const val PISTOL_D_M3_TO_PP = 214

        /**
         * Seconds that act must accumulate before the request is sent. The cancel distance is
         * compared against the straight-line distance from the position recorded at start.
         */
        private const val MODIFY_DURATION_SEC = 15f
        private const val WORKBENCH_CANCEL_DISTANCE = 8f
    }

    private val stalkerBg = Color(0.17f, 0.15f, 0.13f, 0.98f)
    private val stalkerCell = Color(0.11f, 0.09f, 0.08f, 0.98f)
    private val dimColor = Color(0.4f, 0.4f, 0.4f, 0.7f)

    /**
     * Built once in init, and its order is the order of the buttons on screen. selected points
     * into this list and stays null only when the list is empty.
     */
    private val options: List<ModOption>
    private var selected: ModOption? = null

    /**
     * Both are assigned in init before the final refreshRecipeUI call, which is the first code
     * that reads them.
     */
    private lateinit var recipeTable: Table
    private lateinit var resultImage: Image
    private var statusLabel: Label? = null
    private var actionButton: TextButton? = null

    /**
     * isInProgress is true from startModification until success, failure or cancellation. While it
     * is true, recipe selection changes are ignored and a second start is refused. requestSent
     * keeps act from sending more than one request while it keeps running and waiting for a
     * response.
     */
    private var isInProgress = false
    private var requestSent = false
    /**
     * progressAcc holds the seconds elapsed in the current run. The start coordinates are the
     * player's position when the run began.
     */
    private var progressAcc = 0f
    private var progressStartX = 0f
    private var progressStartY = 0f
    private val progressBar: ProgressBar
    private val progressStyle: ProgressBar.ProgressBarStyle
    private val progressWidget: Table

    init {
        setModal(true)
        setMovable(false)

        // The options must exist before the loop below creates one button per option.
        options = buildOptions()

        // Шкала прогресса модификации
        progressStyle = ProgressBar.ProgressBarStyle().apply {
            background = DrawUtils.generateDrawableColor(Color(0.2f, 0.2f, 0.2f, 0.9f))
            knobBefore = DrawUtils.generateDrawableColor(Color(0.4f, 0.7f, 0.95f, 0.95f))
        }
        progressBar = ProgressBar(0f, 1f, 0.01f, false, progressStyle).apply {
            setSize(280f, 24f)
        }
        progressWidget = Table().apply {
            add(progressBar).width(280f).height(24f)
            // Hidden until startModification shows it, and hidden again by every path that ends a
            // run.
            isVisible = false
        }

        // The default dialog children are removed, so the only action button is the one placed
        // inside the content table.
        buttonTable.clearChildren()
        contentTable.pad(12f)
        contentTable.clearChildren()

        val root = Table().apply {
            background = DrawUtils.generateDrawableColor(stalkerBg)
            pad(10f)
        }

        // Список вариантов модификации
        val leftList = Table().apply {
            defaults().pad(6f)
        }
        options.forEach { opt ->
            val btn = TextButton(opt.targetName, skin).apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        // act reads selected when the timer ends to decide what to send, so the
                        // selection is frozen while a run is in progress.
                        if (isInProgress) return
                        selected = opt
                        refreshRecipeUI()
                        super.clicked(event, x, y)
                    }
                })
            }
            leftList.add(btn).growX().row()
        }
        val leftScroll = ScrollPane(leftList, skin).apply {
            // Scrolling is vertical only, and the scroll bars stay visible.
            setScrollingDisabled(true, false)
            setFadeScrollBars(false)
            setOverscroll(false, false)
        }

        // Рецепт, прогресс и кнопка
        recipeTable = Table().apply {
            defaults().padBottom(6f)
        }

        val resultCell = Table().apply {
            setSize(98f, 98f)
            background = DrawUtils.generateDrawableColor(stalkerCell)
        }
        resultImage = Image().apply {
            setScaling(Scaling.fit)
            color = Color.WHITE
            setSize(90f, 90f)
        }
        resultCell.add(resultImage).size(90f, 90f).center()
        resultCell.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // Does nothing when no option is selected. Otherwise it opens the item info for
                // the target weapon.
                val opt = selected ?: return
                showResultInfo(opt.targetTypeItem)
                super.clicked(event, x, y)
            }
        })

        statusLabel = Label("", skin).apply {
            setAlignment(Align.center)
            setFontScale(1.1f)
        }

        actionButton = TextButton(tr("Модифицировать"), skin).apply {
            isDisabled = true
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // startModification repeats the ingredient checks and returns early while a
                    // run is in progress, so the disabled state is not the only guard.
                    startModification()
                    super.clicked(event, x, y)
                }
            })
        }

        val rightCol = Table().apply {
            defaults().pad(6f)
            add(Label(tr("Ингредиенты и рецепт"), skin)).row()
            add(recipeTable).growX().minHeight(160f).row()
            add(Label("→", skin).apply { setFontScale(1.6f); color = Color(0.85f, 0.82f, 0.75f, 1f) }).center().row()
            add(resultCell).padTop(6f).center().row()
            add(statusLabel).growX().padTop(6f).row()
            add(progressWidget).center().row()
            val btnRow = Table().apply {
                add(actionButton!!).minWidth(260f)
            }
            add(btnRow).center()
        }

        // The row() after the list puts the right column below the list, not beside it.
        root.add(leftScroll).width(260f).height(260f).grow().padRight(8f).row()
        root.add(rightCol).grow().fillX()

        contentTable.add(root).grow().fill()

        // With an empty options list, selected stays null and refreshRecipeUI returns at once, so
        // the button keeps the disabled state it was created with.
        selected = options.firstOrNull()
        refreshRecipeUI()
    }

    /**
     * Gathers backpack items, equipped items and the gun and armor slots into one list. The extra
     * 2 in the initial capacity accounts for those two slots.
     */
    private fun allInventoryItems(): List<Impl> {
        val inv = gameState.hero?.inventory ?: return emptyList()
        val out = ArrayList<Impl>(inv.items.size + inv.equip.size + 2)

        inv.items.forEach { out.add(it) }
        inv.equip.forEach { out.add(it) }
        inv.gun?.let { out.add(it) }
        inv.armor?.let { out.add(it) }
        return out
    }

    /**
     * Sums stack counts over backpack items and equipped items only; the gun and armor slots are
     * not included. Several stacks of one type add up, and the result is 0 when there is no hero.
     */
    private fun totalCountForType(typeItem: String): Int {
        return gameState.hero?.inventory?.let { inv ->
            var sum = 0
            inv.items.forEach { it -> if (it.template.typeItem == typeItem) sum += it.count }
            inv.equip.forEach { it -> if (it.template.typeItem == typeItem) sum += it.count }
            sum
        } ?: 0
    }

    /**
     * Searches the gun slot first, then the backpack, then equipped items, and returns the first
     * match. If the base weapon is both held and carried, the held one is chosen.
     */
    private fun findPreWeaponId(preTypeItem: String): Int? {
        val inv = gameState.hero?.inventory ?: return null

        inv.gun?.takeIf { it.template.typeItem == preTypeItem }?.let { return it.id }
        inv.items.firstOrNull { it.template.typeItem == preTypeItem }?.let { return it.id }
        inv.equip.firstOrNull { it.template.typeItem == preTypeItem }?.let { return it.id }

        return null
    }

    /**
     * Rebuilds the recipe rows from scratch and recomputes the button and status text. It returns
     * without changing anything when there is no selection or no hero.
     */
    private fun refreshRecipeUI() {
        val opt = selected ?: return
        val hero = gameState.hero ?: return

        // Строка ингредиента: иконка и требуемое количество
        fun reqRow(typeItem: String, need: Int): Table {
            return Table().apply {
                background = DrawUtils.generateDrawableColor(stalkerCell)
                pad(PAD)
                val img = Image(ItemsRepo.getImage(typeItem).drawable).apply {
                    setScaling(Scaling.fit)
                    setSize(44f, 44f)
                }
                add(img).size(CELL, CELL).pad(PAD)
                add(Label("$need", this@WeaponModifyDialog.skin).apply { setFontScale(1.1f) }).padLeft(8f)
            }
        }

        // Example for the second rifle step: the run can start only with at least 1 blueprint, 53
        // parts, 5 oil and 10 springs, plus the base weapon found anywhere findPreWeaponId looks.
        val haveBlueprint = totalCountForType(BLUEPRINT_TYPE)
        val haveDetails = totalCountForType(opt.detailsTypeItem)
        val haveOil = totalCountForType(OIL_TYPE)
        val haveSpring = totalCountForType(SPRING_TYPE)
        val hasPreWeapon = findPreWeaponId(opt.preTypeItem) != null

        // Clearing first keeps repeated calls from appending duplicate rows.
        recipeTable.clearChildren()
        recipeTable.add(reqRow(BLUEPRINT_TYPE, 1)).row()
        recipeTable.add(reqRow(opt.detailsTypeItem, opt.detailsCount)).row()
        recipeTable.add(reqRow(OIL_TYPE, OIL_COUNT)).row()
        recipeTable.add(reqRow(SPRING_TYPE, SPRING_COUNT)).row()

        // pre_weapon
        val preRow = Table().apply {
            background = DrawUtils.generateDrawableColor(stalkerCell)
            pad(PAD)
            val img = Image(ItemsRepo.getImage(opt.preTypeItem).drawable).apply {
                setScaling(Scaling.fit)
                setSize(44f, 44f)
            }
            add(img).size(CELL, CELL).pad(PAD)
            add(Label("1", this@WeaponModifyDialog.skin).apply { setFontScale(1.1f) }).padLeft(8f).left()
        }
        recipeTable.add(preRow).row()

        // result
        resultImage.drawable = ItemsRepo.getImage(opt.targetTypeItem).drawable

        val canStart = haveBlueprint >= 1 &&
            haveDetails >= opt.detailsCount &&
            haveOil >= OIL_COUNT &&
            haveSpring >= SPRING_COUNT &&
            hasPreWeapon

        // Хватит ли места в рюкзаке после замены исходного оружия результатом
        fun hasCapacityAfterModification(): Boolean {
            val inv = hero.inventory
            val preTypeItem = opt.preTypeItem
            val preSlotCells = inv.items.firstOrNull { it.template.typeItem == preTypeItem }
                ?.template
                ?.let { it.inventorySlotCells() }
                ?: 0
            val resultTemplate = ItemsRepo.getByCode(opt.targetTypeItem)
            val resultSlotCells = resultTemplate.inventorySlotCells()
            val usedAfter = inv.backpackCellsUsed() - preSlotCells + resultSlotCells
            return usedAfter <= inv.itemSlots
        }

        val capacityAfterOk = hasCapacityAfterModification()
        // The button is enabled only when ingredients are sufficient, no run is active and the
        // result will fit.
        actionButton?.isDisabled = !(canStart && !isInProgress && capacityAfterOk)

        // Missing ingredients take priority over missing space. When both checks pass, the status
        // text is cleared.
        if (!canStart) {
            statusLabel?.setText(tr("Нужно ещё ингредиентов"))
            statusLabel?.color = Color(0.9f, 0.7f, 0.2f, 1f)
        } else if (!capacityAfterOk) {
            statusLabel?.setText(tr("Нет места в рюкзаке"))
            statusLabel?.color = Color(0.95f, 0.3f, 0.25f, 1f)
        } else {
            statusLabel?.setText("")
        }
    }

    private fun showResultInfo(typeItem: String) {
        // Needs the dialog to be attached to a stage, because the info dialog is shown on that
        // stage.
        val currentStage = stage ?: return
        ItemInfoDialogHelper.showByType(
            stage = currentStage,
            skin = skin,
            typeItem = typeItem,
            hero = gameState.hero,
            contentWidth = 320f
        )
    }

    /**
     * The id found here only confirms the weapon is present. act looks the weapon up again when
     * the timer ends.
     */
    private fun startModification() {
        if (isInProgress) return
        val hero = gameState.hero ?: return
        val opt = selected ?: return

        val preWeaponId = findPreWeaponId(opt.preTypeItem) ?: return
        if (totalCountForType(BLUEPRINT_TYPE) < 1) return
        if (totalCountForType(opt.detailsTypeItem) < opt.detailsCount) return
        if (totalCountForType(OIL_TYPE) < OIL_COUNT) return
        if (totalCountForType(SPRING_TYPE) < SPRING_COUNT) return

        // Запоминаем позицию к началу модификации для условия "переместился -> отмена"
        progressStartX = 0f
        progressStartY = 0f
        (gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player)?.let {
            progressStartX = it.x
            progressStartY = it.y
        }

        // Resets the timer and the one-request flag so that each run starts clean.
        isInProgress = true
        requestSent = false
        progressAcc = 0f
        progressBar.value = 0f
        progressWidget.isVisible = true
        actionButton?.isDisabled = true

        statusLabel?.setText(tr("Идёт модификация оружия"))
        statusLabel?.color = Color.WHITE
    }

    /**
     * The button stays disabled after success. Only a later refreshRecipeUI call, for example from
     * selecting a recipe, recomputes it.
     */
    private fun finishSuccess() {
        isInProgress = false
        progressWidget.isVisible = false
        statusLabel?.setText(tr("Успех"))
        statusLabel?.color = Color(0.35f, 0.95f, 0.35f, 1f)
        actionButton?.isDisabled = true
        requestSent = false
    }

    /**
     * Re-enables the button directly, without recounting ingredients.
     */
    private fun finishFail() {
        isInProgress = false
        progressWidget.isVisible = false
        statusLabel?.setText(tr("Модификация не удалась"))
        statusLabel?.color = Color(0.95f, 0.3f, 0.25f, 1f)
        actionButton?.isDisabled = false
        requestSent = false
    }

    /**
     * Runs every frame. Timing and the movement check happen only while a run is active and the
     * dialog is on a stage.
     */
    override fun act(delta: Float) {
        super.act(delta)
        if (stage == null) return
        if (!isInProgress) return

        val hero = gameState.hero ?: return
        val playerObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player

        // When the player object cannot be resolved this frame, movement is treated as false and
        // the run continues. Example: a start of (100,100) and a current position of (105,107)
        // give hypot(5,7) ≈ 8.6, which is more than 8, so the run is cancelled.
        val moved = playerObj != null && Math.hypot(
            (playerObj.x - progressStartX).toDouble(),
            (playerObj.y - progressStartY).toDouble()
        ).toFloat() > WORKBENCH_CANCEL_DISTANCE

        if (moved) {
            isInProgress = false
            progressWidget.isVisible = false
            statusLabel?.setText(tr("Модификация прервана (движение)"))
            statusLabel?.color = Color(0.9f, 0.7f, 0.2f, 1f)
            requestSent = false
            // Recomputes the button and status from the current inventory after the cancellation.
            refreshRecipeUI()
            return
        }

        progressAcc += delta
        // Example: after 7.5 seconds the bar shows 0.5. Clamping keeps it at 1 while act waits for
        // the response.
        val prog = (progressAcc / MODIFY_DURATION_SEC).coerceIn(0f, 1f)
        progressBar.value = prog

        if (progressAcc >= MODIFY_DURATION_SEC && !requestSent) {
            // Set before the lookups below, so this block runs at most once per run even if a
            // lookup returns early.
            requestSent = true

            val opt = selected ?: return
            val weaponId = findPreWeaponId(opt.preTypeItem) ?: return

            hero.weaponWorkbenchModify(
                preWeaponId = weaponId,
                targetTypeItem = opt.targetTypeItem
            ) { response ->
                Gdx.app.postRunnable {
                    if (response is WeaponModifyResponseBin) {
                        if (response == WeaponModifyResponseBin.SUCCESS) finishSuccess()
                        else finishFail()
                    } else {
                        finishFail()
                    }
                }
            }
        }
    }

    /**
     * Each option's preTypeItem is the targetTypeItem of the previous step, which forms chains
     * from a base weapon to mod_3 and beyond. Variants that share a parts type share the same
     * costs.
     */
    private fun buildOptions(): List<ModOption> {
        // Для автоматов каждый следующий уровень требует в DETAILS_COUNT_MULT раз больше деталей
        val a1Mod2 = nextDetails(AUTO_DETAILS_FIRST)
        val a1Mod3 = nextDetails(a1Mod2)
        val a2Mod2 = nextDetails(AUTO_DETAILS_FIRST)
        val a2Mod3 = nextDetails(a2Mod2)
        val a3Mod2 = nextDetails(AUTO_DETAILS_FIRST)
        val a3Mod3 = nextDetails(a3Mod2)
        val ak107Mod2 = nextDetails(AUTO_DETAILS_FIRST)
        val ak107Mod3 = nextDetails(ak107Mod2)

        // The final hexagon step has a fixed cost of 579 parts and is not derived from
        // nextDetails.
        val d107Hexagon = 579

        // weapon_ak107_hexagon appears three times, reachable from three different mod_3 weapons
        // at the same cost, so the list shows three buttons with the same name.
        return listOf(
            // Пистолет #1
            ModOption("weapon_pistolet_1_mod", "weapon_pistolet_1", "item_detail_p1", PISTOL_D_TO_M1),
            ModOption("weapon_pistolet_1_mod_2", "weapon_pistolet_1_mod", "item_detail_p1", PISTOL_D_M1_TO_M2),
            ModOption("weapon_pistolet_1_mod_3", "weapon_pistolet_1_mod_2", "item_detail_p1", PISTOL_D_M2_TO_M3),
            ModOption("weapon_vityaz", "weapon_pistolet_1_mod_3", "item_detail_p1", PISTOL_D_M3_TO_PP),

            // Пистолет #4
            ModOption("weapon_pistolet_4_mod", "weapon_pistolet_4", "item_detail_p4", PISTOL_D_TO_M1),
            ModOption("weapon_pistolet_4_mod_2", "weapon_pistolet_4_mod", "item_detail_p4", PISTOL_D_M1_TO_M2),
            ModOption("weapon_pistolet_4_mod_3", "weapon_pistolet_4_mod_2", "item_detail_p4", PISTOL_D_M2_TO_M3),
            ModOption("weapon_sr3m", "weapon_pistolet_4_mod_3", "item_detail_p4", PISTOL_D_M3_TO_PP),

            // Автомат #1
            ModOption("weapon_avtomat_1_mod", "weapon_avtomat_1", "item_detail_a1", AUTO_DETAILS_FIRST),
            ModOption("weapon_avtomat_1_mod_2", "weapon_avtomat_1_mod", "item_detail_a1", a1Mod2),
            ModOption("weapon_avtomat_1_mod_3", "weapon_avtomat_1_mod_2", "item_detail_a1", a1Mod3),

            // Автомат #2
            ModOption("weapon_avtomat_2_mod", "weapon_avtomat_2", "item_detail_a2", AUTO_DETAILS_FIRST),
            ModOption("weapon_avtomat_2_mod_2", "weapon_avtomat_2_mod", "item_detail_a2", a2Mod2),
            ModOption("weapon_avtomat_2_mod_3", "weapon_avtomat_2_mod_2", "item_detail_a2", a2Mod3),

            // Автомат #2 (лес)
            ModOption("weapon_avtomat_2_forest_mod", "weapon_avtomat_2_forest", "item_detail_a2", AUTO_DETAILS_FIRST),
            ModOption("weapon_avtomat_2_forest_mod_2", "weapon_avtomat_2_forest_mod", "item_detail_a2", a2Mod2),
            ModOption("weapon_avtomat_2_forest_mod_3", "weapon_avtomat_2_forest_mod_2", "item_detail_a2", a2Mod3),

            // Автомат #2 (город)
            ModOption("weapon_avtomat_2_city_mod", "weapon_avtomat_2_city", "item_detail_a2", AUTO_DETAILS_FIRST),
            ModOption("weapon_avtomat_2_city_mod_2", "weapon_avtomat_2_city_mod", "item_detail_a2", a2Mod2),
            ModOption("weapon_avtomat_2_city_mod_3", "weapon_avtomat_2_city_mod_2", "item_detail_a2", a2Mod3),

            // Автомат #3
            ModOption("weapon_avtomat_3_mod", "weapon_avtomat_3", "item_detail_a3", AUTO_DETAILS_FIRST),
            ModOption("weapon_avtomat_3_mod_2", "weapon_avtomat_3_mod", "item_detail_a3", a3Mod2),
            ModOption("weapon_avtomat_3_mod_3", "weapon_avtomat_3_mod_2", "item_detail_a3", a3Mod3),

            // Автомат #3 (лес)
            ModOption("weapon_avtomat_3_forest_mod", "weapon_avtomat_3_forest", "item_detail_a3", AUTO_DETAILS_FIRST),
            ModOption("weapon_avtomat_3_forest_mod_2", "weapon_avtomat_3_forest_mod", "item_detail_a3", a3Mod2),
            ModOption("weapon_avtomat_3_forest_mod_3", "weapon_avtomat_3_forest_mod_2", "item_detail_a3", a3Mod3),

            // Автомат #3 (город)
            ModOption("weapon_avtomat_3_city_mod", "weapon_avtomat_3_city", "item_detail_a3", AUTO_DETAILS_FIRST),
            ModOption("weapon_avtomat_3_city_mod_2", "weapon_avtomat_3_city_mod", "item_detail_a3", a3Mod2),
            ModOption("weapon_avtomat_3_city_mod_3", "weapon_avtomat_3_city_mod_2", "item_detail_a3", a3Mod3),

            // AK-107
            ModOption("weapon_ak107_mod_1", "weapon_ak107", "item_detail_107", AUTO_DETAILS_FIRST),
            ModOption("weapon_ak107_mod_2", "weapon_ak107_mod_1", "item_detail_107", ak107Mod2),
            ModOption("weapon_ak107_mod_3", "weapon_ak107_mod_2", "item_detail_107", ak107Mod3),

            // AK-107 (лес)
            ModOption("weapon_ak107_forest_mod_1", "weapon_ak107_forest", "item_detail_107", AUTO_DETAILS_FIRST),
            ModOption("weapon_ak107_forest_mod_2", "weapon_ak107_forest_mod_1", "item_detail_107", ak107Mod2),
            ModOption("weapon_ak107_forest_mod_3", "weapon_ak107_forest_mod_2", "item_detail_107", ak107Mod3),
            ModOption("weapon_ak107_hexagon", "weapon_ak107_forest_mod_3", "item_detail_107", d107Hexagon),

            // AK-107 (город)
            ModOption("weapon_ak107_city_mod_1", "weapon_ak107_city", "item_detail_107", AUTO_DETAILS_FIRST),
            ModOption("weapon_ak107_city_mod_2", "weapon_ak107_city_mod_1", "item_detail_107", ak107Mod2),
            ModOption("weapon_ak107_city_mod_3", "weapon_ak107_city_mod_2", "item_detail_107", ak107Mod3),
            ModOption("weapon_ak107_hexagon", "weapon_ak107_city_mod_3", "item_detail_107", d107Hexagon),

            // AK-107 (гексагон / финал)
            ModOption("weapon_ak107_hexagon", "weapon_ak107_mod_3", "item_detail_107", d107Hexagon)
        )
    }
}
