/*
 * Checks the hero's inventory against a fixed recipe, shows the ingredients in a two-column grid,
 * and enables the craft button only when every amount is met and the backpack has room for the
 * resulting weapon. Pressing the button starts a client-side timer that act() advances each frame,
 * and moving the player too far from the start position cancels it. When the timer runs out, one
 * request goes out through hero.vssBlueprintCraft, and its response is handled on the render
 * thread by finishSuccess or finishFail. The flags isInProgress, craftCompleted and requestSent
 * link these methods, and show() resets them before each opening.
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
import com.belvofen.pzoprotocol.items.VssBlueprintCraftResponseBin
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.inventorySlotCells
import kotlin.math.hypot

/**
 * [ClosableDialog]: компактная сетка ингредиентов и анимация сборки «на месте».
 */
class VssBlueprintCraftDialog(
    private val skin: Skin,
    private val gameState: GameState
) : ClosableDialog("Сборка оружия по чертежу", skin) {

    private val stalkerBg = Color(0.17f, 0.15f, 0.13f, 0.98f)
    /**
     * Background colour shared by the big weapon cell and every ingredient row built in renderRow.
     */
    private val stalkerCell = Color(0.11f, 0.09f, 0.08f, 0.98f)

    private val PAD = 3f
    private val ROW_PAD = 3f
    private val ING_ICON = 34f
    /**
     * The weapon cell is 140 wide and the image inside it is 130 with a 4f pad on each side, so
     * 130 + 8 = 138 fits the cell.
     */
    private val WEAPON_ICON_CELL = 140f
    private val WEAPON_ICON_INNER = 130f
    /**
     * Width of one ingredient row; two rows side by side plus PAD give the ingredients table its
     * width of 2 × 232 + 3 = 467.
     */
    private val ING_COL_WIDTH = 232f

    private val BLUEPRINT = "item_blueprint_vss"
    private val DETAILS = "item_detail_vss"
    private val OIL = "item_maslenka"
    private val SPRING = "item_pruzhina"
    private val AS_VAL = "weapon_val"
    private val RESULT_WEAPON = "weapon_vss"
    /**
     * Required amounts used both for the row labels and dimming and for the gating checks in
     * refreshUi and startCraft, so changing one value changes all of these together.
     */
    private val N_BLUEPRINT = 1
    private val N_DETAILS = 325
    private val N_OIL = 25
    private val N_SPRING = 30
    private val N_AS_VAL = 1

    private val ingredientsTable = Table()
    private var statusLabel: Label? = null
    private var progressBar: ProgressBar? = null
    private var progressWidget: Table? = null
    private var craftButton: TextButton? = null

    /**
     * isInProgress holds from startCraft until a cancel or finish; craftCompleted stays true after
     * a success until show() clears it, which keeps the button disabled.
     */
    private var isInProgress = false
    private var craftCompleted = false

    /**
     * Ensures the server request fires once, even though act keeps running past the time limit
     * until the response arrives.
     */
    private var requestSent = false
    /**
     * Player position recorded when the craft starts, used as the origin of the movement check; it
     * is 0 if the player object is not found.
     */
    private var progressStartX = 0f
    private var progressStartY = 0f
    private var progressAcc = 0f
    /**
     * The bar shows progressAcc / 25, so after 12.5 seconds it reads 0.5.
     */
    private val CRAFT_DURATION_SEC = 25f
    /**
     * Maximum straight-line distance, in the same units as Player x/y, that the hero may move
     * before the craft is cancelled.
     */
    private val CRAFT_CANCEL_DISTANCE = 8f

    init {
        isModal = true
        isMovable = false
        // Removes the dialog's default buttons; the craft button is added to contentTable instead.
        buttonTable.clearChildren()

        contentTable.pad(10f)
        // Initial size only; refreshUi ends with pack(), which resizes the dialog to its content.
        setSize(660f, 420f)

        val bigCell = Table().apply {
            setBackground(DrawUtils.generateDrawableColor(stalkerCell))
        }
        val weaponImg = Image(ItemsRepo.getImage(RESULT_WEAPON).drawable).apply {
            setScaling(Scaling.fit)
            setSize(WEAPON_ICON_INNER, WEAPON_ICON_INNER)
        }
        bigCell.add(weaponImg).size(WEAPON_ICON_INNER, WEAPON_ICON_INNER).pad(4f).center()

        // Clicking the weapon picture opens the info popup for the result weapon.
        bigCell.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                showWeaponInfo()
            }
        })

        val sep = Image(DrawUtils.generateDrawableColor(Color(0.22f, 0.2f, 0.18f, 1f))).apply {
            setSize(10f, 2f)
        }

        ingredientsTable.top().left()

        statusLabel = Label("", skin).apply {
            setAlignment(Align.center)
            setFontScale(1.05f)
            setWrap(true)
        }

        val pbStyle = ProgressBar.ProgressBarStyle().apply {
            background = DrawUtils.generateDrawableColor(Color(0.2f, 0.2f, 0.2f, 0.9f))
            knobBefore = DrawUtils.generateDrawableColor(Color(0.4f, 0.7f, 0.95f, 0.95f))
        }
        // The range is 0 to 1, so act passes elapsed time as a fraction of the craft duration.
        progressBar = ProgressBar(0f, 1f, 0.01f, false, pbStyle).apply {
            setSize(360f, 22f)
        }
        progressWidget = Table().apply {
            add(progressBar).width(360f).height(22f)
            // Hidden until startCraft shows it; every finish or cancel path hides it again.
            isVisible = false
        }

        craftButton = TextButton(tr("Собрать"), skin).apply {
            // Starts disabled; the refreshUi call in show() decides whether it becomes enabled.
            isDisabled = true
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    startCraft()
                }
            })
        }

        val topRow = Table().apply {
            add(bigCell).size(WEAPON_ICON_CELL, WEAPON_ICON_CELL).padRight(14f).top()
            // Ровно две колонки ингредиентов (2×232 + зазор)
            add(ingredientsTable).width(ING_COL_WIDTH * 2 + PAD).height(133f).top().left()
        }

        // 621 equals the weapon cell (140) plus its right pad (14) plus the ingredients width
        // (467).
        contentTable.add(topRow).width(621f).padBottom(6f).row()
        contentTable.add(sep).growX().height(2f).padBottom(6f).row()
        contentTable.add(statusLabel).growX().width(620f).padTop(2f).row()
        contentTable.add(progressWidget).center().padTop(4f).row()
        contentTable.add(craftButton).minWidth(220f).padTop(4f)
    }

    private fun showWeaponInfo() {
        // Does nothing if the dialog is not attached to a stage.
        val st = stage ?: return
        ItemInfoDialogHelper.showByType(st, skin, RESULT_WEAPON, gameState.hero, 340f)
    }

    /**
     * Sums count over matching stacks in both inv.items and inv.equip; for example, stacks of 200
     * and 125 details give 325, which meets N_DETAILS.
     */
    private fun totalCount(typeItem: String): Int {
        val inv = gameState.hero?.inventory ?: return 0
        var n = 0
        for (i in 0 until inv.items.size) {
            val impl = inv.items[i] as Impl
            if (impl.template.typeItem == typeItem) n += impl.count
        }
        for (i in 0 until inv.equip.size) {
            val impl = inv.equip[i] as Impl
            if (impl.template.typeItem == typeItem) n += impl.count
        }
        // The held gun is counted only for the AS-VAL ingredient, and it counts as at least 1 even
        // if its count is 0.
        if (typeItem == AS_VAL) {
            inv.gun?.let { g ->
                if (g.template.typeItem == AS_VAL) n += g.count.coerceAtLeast(1)
            }
        }
        return n
    }

    /** Свободные ячейки рюкзака (только [backpackCellsUsed], без надетого). */
    private fun freeBagCells(): Int {
        val inv = gameState.hero?.inventory ?: return 0
        // For example, 30 slots with 27 used leaves 3 free, and crafting needs at least the
        // weapon's footprint in cells.
        return inv.itemSlots - inv.backpackCellsUsed()
    }

    private fun vssWeaponFootprintCells(): Int =
        ItemsRepo.getByCode(RESULT_WEAPON).inventorySlotCells()

    private fun refreshUi() {
        ingredientsTable.clearChildren()
        val rows = listOf(
            Triple(BLUEPRINT, N_BLUEPRINT, "Чертёж ВСС"),
            Triple(DETAILS, N_DETAILS, "Детали ВСС"),
            Triple(OIL, N_OIL, "Масленка"),
            Triple(SPRING, N_SPRING, "Пружина"),
            Triple(AS_VAL, N_AS_VAL, "АС-ВАЛ")
        )
        // Две колонки ингредиентов
        var lastRow: Table? = null
        // An even index starts a new row, so indices 0–1, 2–3 and 4 produce three rows, the last
        // holding one item.
        rows.forEachIndexed { i, (type, need, name) ->
            val have = totalCount(type)
            if (i % 2 == 0) {
                lastRow = Table()
                ingredientsTable.add(lastRow).left().row()
            }
            // Never null here, because index 0 always creates the first row before any cell is
            // added.
            val cell = lastRow!!
            cell.add(renderRow(type, need, have, name)).width(ING_COL_WIDTH).padRight(PAD).padBottom(PAD)
        }

        // Calls totalCount again for each ingredient instead of reusing the counts computed in the
        // loop above.
        val ready = totalCount(BLUEPRINT) >= N_BLUEPRINT &&
            totalCount(DETAILS) >= N_DETAILS &&
            totalCount(OIL) >= N_OIL &&
            totalCount(SPRING) >= N_SPRING &&
            totalCount(AS_VAL) >= N_AS_VAL
        val bagHasRoom = freeBagCells() >= vssWeaponFootprintCells()
        val canStart = ready && bagHasRoom
        // Enabled only when materials and space suffice and no craft is running or already
        // completed.
        craftButton?.isDisabled = !canStart || isInProgress || craftCompleted
        // Keeps the progress or success message from being overwritten while a craft runs or after
        // it completes; a cancel or failure sets its message after this refresh.
        if (!isInProgress && !craftCompleted) {
            statusLabel?.setText(
                when {
                    // When both checks fail, the message about bag space wins over the one about
                    // missing materials.
                    !bagHasRoom -> "Нужно место в рюкзаке под оружие."
                    !ready -> "Не хватает материалов для сборки."
                    else -> ""
                }
            )
            statusLabel?.setColor(if (canStart) Color.WHITE else Color(0.95f, 0.35f, 0.28f, 1f))
        }
        ingredientsTable.invalidateHierarchy()
        invalidateHierarchy()
        pack()
    }

    private fun renderRow(typeItem: String, need: Int, have: Int, itemName: String): Table {
        return Table(skin).apply {
            setBackground(DrawUtils.generateDrawableColor(stalkerCell))
            pad(ROW_PAD)

            val icon = Image(ItemsRepo.getImage(typeItem).drawable).apply {
                setScaling(Scaling.fit)
                setSize(ING_ICON, ING_ICON)
            }
            val nameLabel = Label("$itemName  —  $need", skin).apply {
                setFontScale(0.62f)
                setWrap(true)
            }
            add(icon).size(ING_ICON, ING_ICON).padRight(6f).top()
            add(nameLabel).growX().left()
            // A row whose ingredient is short is drawn with a faded icon and grey text.
            if (have < need) {
                icon.color = Color(1f, 1f, 1f, 0.28f)
                nameLabel.color = Color(0.55f, 0.52f, 0.5f, 1f)
            } else {
                icon.color = Color.WHITE
                nameLabel.color = Color(0.88f, 0.9f, 0.86f, 1f)
            }
        }
    }

    /**
     * The button state comes from the last refreshUi, which runs only on show and at the end of a
     * craft, so every condition is checked again here at click time.
     */
    private fun startCraft() {
        if (isInProgress) return
        val hero = gameState.hero ?: return
        if (totalCount(BLUEPRINT) < N_BLUEPRINT) return
        if (totalCount(DETAILS) < N_DETAILS) return
        if (totalCount(OIL) < N_OIL) return
        if (totalCount(SPRING) < N_SPRING) return
        if (totalCount(AS_VAL) < N_AS_VAL) return
        if (freeBagCells() < vssWeaponFootprintCells()) return

        // Saves the hero's current position as the origin for the movement cancel check in act.
        val selfObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        progressStartX = selfObj?.x ?: 0f
        progressStartY = selfObj?.y ?: 0f

        isInProgress = true
        requestSent = false
        progressAcc = 0f
        progressBar?.setValue(0f)
        progressWidget?.isVisible = true
        craftButton?.isDisabled = true
        statusLabel?.setText(tr("Сборка ВСС… не двигайтесь"))
        statusLabel?.setColor(Color.WHITE)
    }

    private fun finishSuccess() {
        isInProgress = false
        // Set before refreshUi so that the refresh keeps the success text and leaves the button
        // disabled.
        craftCompleted = true
        progressWidget?.isVisible = false
        statusLabel?.setText(tr("Готово — ВСС в рюкзаке."))
        statusLabel?.setColor(Color(0.35f, 0.95f, 0.35f, 1f))
        craftButton?.isDisabled = true
        requestSent = false
        refreshUi()
    }

    private fun finishFail() {
        isInProgress = false
        craftCompleted = false
        progressWidget?.isVisible = false
        requestSent = false
        refreshUi()
        statusLabel?.setText(tr("Сборка не удалась — проверьте материалы и место."))
        statusLabel?.setColor(Color(0.95f, 0.3f, 0.25f, 1f))
    }

    /**
     * Resets all craft state and recounts the inventory, so each opening starts with no craft
     * running.
     */
    override fun show(stage: Stage?): Dialog {
        isInProgress = false
        craftCompleted = false
        requestSent = false
        progressAcc = 0f
        progressBar?.setValue(0f)
        progressWidget?.isVisible = false
        refreshUi()
        return super.show(stage)
    }

    override fun act(delta: Float) {
        super.act(delta)
        // A dialog that is not on a stage neither advances nor cancels a craft.
        if (stage == null) return

        if (isInProgress) {
            val hero = gameState.hero ?: return
            val selfObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            // If the player object cannot be found, the movement check is skipped but the timer
            // still advances.
            if (selfObj != null) {
                // For example, starting at (10,10) and now at (16,18) gives a distance of 10,
                // which is more than 8, so the craft is cancelled.
                val dist = hypot(
                    selfObj.x - progressStartX,
                    selfObj.y - progressStartY
                ).toFloat()
                if (dist > CRAFT_CANCEL_DISTANCE) {
                    isInProgress = false
                    progressWidget?.isVisible = false
                    requestSent = false
                    refreshUi()
                    statusLabel?.setText(tr("Сборка прервана (движение)."))
                    statusLabel?.setColor(Color(0.9f, 0.7f, 0.2f, 1f))
                    return
                }
            }
            progressAcc += delta
            progressBar?.setValue((progressAcc / CRAFT_DURATION_SEC).coerceIn(0f, 1f))
            // After the threshold, progressAcc keeps growing but the bar stays clamped at 1 while
            // the response is awaited.
            if (progressAcc >= CRAFT_DURATION_SEC && !requestSent) {
                requestSent = true
                // The response is handled through Gdx.app.postRunnable, so the UI updates in
                // finishSuccess or finishFail run on the render thread.
                hero.vssBlueprintCraft { r ->
                    Gdx.app.postRunnable {
                        // Any response that is not SUCCESS, including one of another type, is
                        // treated as a failure.
                        val ok = (r as? VssBlueprintCraftResponseBin) == VssBlueprintCraftResponseBin.SUCCESS
                        if (ok) finishSuccess() else finishFail()
                    }
                }
            }
        }
    }
}
