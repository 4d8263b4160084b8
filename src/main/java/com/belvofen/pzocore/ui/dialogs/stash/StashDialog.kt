/*
 * Shows the contents of the world stash the player has open as a grid of item cells inside a
 * modal, movable dialog. `refresh` reads the stash id and item list from `GameState`, picks a
 * title, rebuilds one cell per item in rows of `COLS`, then rebuilds and packs the content table.
 * `show` calls `refresh` first, so the dialog opens with current contents. Clicking a cell sends a
 * take request over the game connection; the grid is not changed locally, so it only updates on
 * the next `refresh`.
 */
package com.belvofen.pzocore.ui.dialogs.stash

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.SpawnerLootBox
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzoprotocol.stash.TakeFromWorldStashRequestBin
import com.belvofen.pzoresources.items.StackCountFormat

class StashDialog(
        private val skin: Skin,
        private val gameState: GameState,
) : ClosableDialog("Тайник", skin) {

    private val gridTable = Table(skin).apply {
        top().left()
        pad(4f)
        background = StalkerDialogLayout.gridPanelDrawable(skin)
    }
    private val scroll = ScrollPane(gridTable, skin).apply {
        // Horizontal scrolling is disabled so the grid stays within the dialog width and only
        // scrolls vertically.
        setScrollingDisabled(true, false)
        setFadeScrollBars(false)
        setOverscroll(false, false)
    }
    private val hintLabel = Label("", skin).apply {
        color = StalkerDialogLayout.STAT_LABEL
        setFontScale(0.72f)
    }

    init {
        isModal = true
        isMovable = true
        contentTable.pad(6f, 8f, 8f, 8f)
    }

    override fun show(stage: Stage?): Dialog {
        refresh()
        return super.show(stage)
    }

    fun refresh() {
        // The object may be null or any type; only a `SpawnerLootBox` changes the title and the
        // empty-state label.
        val obj = gameState.remoteObjectProcessor.getObject(gameState.currentWorldStashId)
        val items = gameState.currentWorldStashItems.toList()
        val types = items.map { it.template.typeItem }.distinct()
        val isLootBox = obj is SpawnerLootBox
        // A non-loot-box is always titled "Тайник". A loot box whose items all share one
        // `typeItem` takes the first item's name. Two items of one type give that item's name,
        // while an empty loot box or mixed types fall to `lootContainerTitle`.
        val windowTitle = when {
            !isLootBox -> "Тайник"
            items.isNotEmpty() && types.size == 1 ->
                items.first().template.name
            else -> (obj as SpawnerLootBox).lootContainerTitle()
        }
        titleLabel.setText(windowTitle)
        // Old cells are removed so repeated refreshes do not stack duplicates.
        gridTable.clearChildren()

        val cellFill = StalkerDialogLayout.itemCellFillColor()
        val cellBorder = StalkerDialogLayout.itemCellBorderColor()
        val cellHover = StalkerDialogLayout.itemCellHoverColor()

        items.forEachIndexed { i, impl ->
            val drawable = ItemsRepo.getItemImage(impl).drawable
            // Actors are drawn in the order they are added: the full-size border, then the fill
            // inset by `BORDER`, then the icon, then any badges on top.
            val cell = Group().apply { setSize(CELL, CELL) }
            val borderImage = Image(DrawUtils.generateDrawableColor(cellBorder)).apply {
                setPosition(0f, 0f)
                setSize(CELL, CELL)
            }
            cell.addActor(borderImage)
            val fillImage = Image(DrawUtils.generateDrawableColor(cellFill)).apply {
                setPosition(BORDER, BORDER)
                // If `CELL` is 64, the fill is 62x62 at (1,1) and the icon box is 56x56 at (4,4).
                setSize(CELL - 2f * BORDER, CELL - 2f * BORDER)
            }
            cell.addActor(fillImage)
            val pad = ICON_PAD
            val innerSize = CELL - 2f * pad
            val image = Image(drawable).apply {
                setScaling(Scaling.fit)
                setSize(innerSize, innerSize)
                setPosition(pad, pad)
            }
            cell.addActor(image)
            val lootLv = LootSlotLevelUi.lootLevelOf(impl)
            if (LootSlotLevelUi.shouldShowLevelBadge(impl)) {
                LootSlotLevelUi.addLevelBadgeTopLeft(cell, CELL, lootLv, skin, 0.48f)
            }
            if (StackCountFormat.useStackOverlay(impl.count, impl.template.typeItem)) {
                LootSlotLevelUi.addStackCountOverlay(
                        cell,
                        CELL,
                        CELL,
                        StackCountFormat.format(impl.count),
                        skin,
                )
            }
            cell.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // The stash id is read at click time, not when the cell was built; an id of 0
                    // sends nothing.
                    val sid = gameState.currentWorldStashId
                    if (sid != 0) {
                        gameState.connection.send(TakeFromWorldStashRequestBin(sid, impl.id))
                    }
                }

                override fun enter(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
                    fillImage.color = cellHover
                }

                override fun exit(event: InputEvent?, x: Float, y: Float, pointer: Int, toActor: Actor?) {
                    // Leaving the cell resets the tint and swaps in a freshly generated fill
                    // drawable.
                    fillImage.color = com.badlogic.gdx.graphics.Color.WHITE
                    fillImage.drawable = DrawUtils.generateDrawableColor(cellFill)
                }
            })
            gridTable.add(cell).size(CELL, CELL).pad(2f)
            // A row ends after every `COLS`-th cell: with i = 4 the fifth cell closes the first
            // row.
            if ((i + 1) % COLS == 0) gridTable.row()
        }

        // `visualStyle` 1 or 2 suppresses the "Пусто" label, even when the box is empty.
        val showPucinoBin = isLootBox && (
                (obj as SpawnerLootBox).visualStyle == 1 || obj.visualStyle == 2
                )
        if (items.isEmpty() && !showPucinoBin) {
            gridTable.add(Label("Пусто", skin).apply {
                color = StalkerDialogLayout.STAT_LABEL
                setFontScale(0.8f)
            }).pad(12f)
        }

        hintLabel.setText("Нажми предмет — взять")

        // The content is rebuilt on every refresh, and `pack` resizes the dialog to the new grid.
        contentTable.clear()
        contentTable.add(StalkerDialogLayout.columnHeaderBand(skin, windowTitle)).growX().row()
        contentTable.add(scroll).pad(4f, 0f, 4f, 0f).fill().expand().row()
        contentTable.add(hintLabel).left().pad(0f, 2f, 0f, 0f)
        pack()
    }

    private companion object {
        /**
         * A getter, so the size is fetched from `MobileUi` on each access rather than fixed once.
         */
        val CELL get() = MobileUi.dialogGridCellSize()
        const val COLS = 5
        const val BORDER = 1f
        const val ICON_PAD = 4f
    }
}
