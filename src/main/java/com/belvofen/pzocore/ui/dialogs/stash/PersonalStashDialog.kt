/*
 * Shows a modal two-pane dialog with the hero's rucksack and the personal stash, each drawn as a
 * fixed-size slot grid that refresh rebuilds from game state. Clicking a filled cell sends a put
 * or take request on the current stash channel. It also sets a lock that ignores further clicks
 * until unlockClicks is called. show restarts the watchdog and refreshes. While the dialog is
 * locked, act resends the open-stash request every 12 seconds, up to four times, for channels 1 to
 * 3, and then unlocks and redraws.
 */
package com.belvofen.pzocore.ui.dialogs.stash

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
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzoprotocol.stash.OpenStashRequestBin
import com.belvofen.pzoprotocol.stash.PutToStashRequestBin
import com.belvofen.pzoprotocol.stash.TakeFromStashRequestBin
import com.belvofen.pzoresources.items.Impl

/** Rucksack vs personal stash. */
class PersonalStashDialog(
  private val skin: Skin,
  private val gameState: GameState,
) : ClosableDialog("Хранилище", skin) {
  /**
   * Set by a cell click or lockClicks and cleared by unlockClicks or the watchdog; while it is
   * true, both grids' click handlers return early.
   */
  private var locked = false

  /** Watchdog: if [OpenStashRequestBin] gets no response, clicks are not blocked forever. */
  private var openedAtMs: Long = 0L
  /**
   * Once true, act stops checking until the next show.
   */
  private var stashLockWatchdogDone = false

  /**
   * Counts open-stash resends since show and is capped at 4.
   */
  private var stashSyncResendCount = 0

  private companion object {
    /** Columns in each grid (rucksack and stash). */
    const val GRID_COLS = 5
  }

  private val bagLabel = Label(tr("Рюкзак"), skin)
  private val stashLabel = Label(tr("Хранилище"), skin)
  private val bagTable = Table(skin)
  private val stashTable = Table(skin)
  /**
   * Only vertical scrolling is enabled, because the grid width is fixed at GRID_COLS cells.
   */
  private val bagScroll = ScrollPane(bagTable, skin).apply { setScrollingDisabled(true, false) }
  private val stashScroll = ScrollPane(stashTable, skin).apply { setScrollingDisabled(true, false) }

  init {
    isModal = true
    isMovable = true
    buttonTable.clearChildren()

    // The extra 4 covers the 2-pixel pad that buildGrid puts on each side of a cell.
    val cell = MobileUi.dialogGridCellSize() + 4f
    // 5 columns plus padding around cells.
    val innerW = cell * GRID_COLS.toFloat() + 28f
    // Leaves room for about six and a half rows plus the label, clamped to 320..500; for example,
    // a cell of 48 gives 48 * 6.5 + 52 = 364.
    val gridViewportH = (cell * 6.5f + 52f).coerceIn(320f, 500f)

    val row = Table()
    val bagBlock =
      Table(skin).apply {
        background = StalkerDialogLayout.gridPanelDrawable(skin)
        add(bagLabel).left().pad(6f).row()
        add(bagScroll).width(innerW).height(gridViewportH).pad(6f)
      }
    val stashBlock =
      Table(skin).apply {
        background = StalkerDialogLayout.gridPanelDrawable(skin)
        add(stashLabel).left().pad(6f).row()
        add(stashScroll).width(innerW).height(gridViewportH).pad(6f)
      }
    row.add(bagBlock).pad(6f)
    row.add(stashBlock).pad(6f)

    contentTable.add(row).pad(8f)
  }

  /**
   * Resetting these values on every show gives a reopened dialog a fresh 12-second window and a
   * fresh resend budget.
   */
  override fun show(stage: Stage?): Dialog {
    openedAtMs = System.currentTimeMillis()
    stashLockWatchdogDone = false
    stashSyncResendCount = 0
    val d = super.show(stage)
    refresh()
    return d
  }

  override fun act(delta: Float) {
    super.act(delta)
    if (!locked || stashLockWatchdogDone || stage == null) return
    // openedAtMs doubles as the timer start, and each resend resets it, so the longest wait before
    // unlocking is five 12-second windows, about 60 seconds.
    if (System.currentTimeMillis() - openedAtMs <= 12_000L) return
    val ch = gameState.personalStashChannel
    // A channel outside 1..3, or a fifth expiry, falls through to the forced unlock.
    if (ch in 1..3 && stashSyncResendCount < 4) {
      stashSyncResendCount++
      openedAtMs = System.currentTimeMillis()
      gameState.connection.sendPriority(OpenStashRequestBin(ch))
      return
    }
    // Marking the watchdog done makes the forced unlock run once per show.
    stashLockWatchdogDone = true
    unlockClicks()
    refresh()
  }

  fun lockClicks() {
    locked = true
  }

  fun unlockClicks() {
    locked = false
  }

  fun refresh() {
    // Without a hero, nothing is relabelled or rebuilt.
    val hero = gameState.hero ?: return
    bagLabel.setText("Рюкзак (${hero.inventory.backpackCellsUsed()}/${hero.inventory.itemSlots})")
    stashLabel.setText("Хранилище (${gameState.personalStashItems.size}/${gameState.personalStashMaxSlots})")

    // Sorting by id keeps the cell order stable across refreshes whatever the list order.
    val bagSorted = hero.inventory.items.sortedBy { it.id }
    val cell = MobileUi.dialogGridCellSize()
    buildGrid(bagTable, hero.inventory.itemSlots, GRID_COLS, cell, bagSorted) { item ->
      if (locked) return@buildGrid
      // The lock is set before sending, so a second click cannot send a duplicate request.
      locked = true
      gameState.connection.send(PutToStashRequestBin(item.id, gameState.personalStashChannel))
    }

    val stSorted = gameState.personalStashItems.sortedBy { it.id }
    buildGrid(stashTable, gameState.personalStashMaxSlots, GRID_COLS, cell, stSorted) { item ->
      if (locked) return@buildGrid
      locked = true
      gameState.connection.send(TakeFromStashRequestBin(item.id, gameState.personalStashChannel))
    }

    // pack sizes the dialog to its new content before it is centred; the position is truncated to
    // whole pixels.
    pack()
    stage?.let { st ->
      val px = ((st.width - width) / 2f).toInt().toFloat()
      val py = ((st.height - height) / 2f).toInt().toFloat()
      setPosition(px, py)
    }
  }

  private fun buildGrid(
    table: Table,
    slots: Int,
    cols: Int,
    cellSize: Float,
    items: List<Impl>,
    onClick: (Impl) -> Unit,
  ) {
    // The whole grid is rebuilt on each refresh, so old cells must be removed first.
    table.clearChildren()
    table.background = skin.getDrawable("gray_bg_tiled")
    table.pad(6f)

    val border = Color(0.38f, 0.35f, 0.32f, 1f)
    val gold = Color(0.92f, 0.78f, 0.18f, 1f)
    val red = Color(0.55f, 0.12f, 0.14f, 1f)
    val slotBg = Color(0.07f, 0.07f, 0.08f, 0.96f)
    val gridPad = 2f
    val imageSize = (cellSize - gridPad * 2f).coerceAtLeast(8f)
    // Scales relative to a 44-pixel base cell; for example, cellSize 44 gives a badge scale of
    // 0.48 and a count font scale of 0.68, each clamped to its range.
    val gridScale = cellSize / 44f
    val lootBadgeScale = (0.48f * gridScale).coerceIn(0.4f, 0.6f)
    val qtyLabelScale = (gridScale * 0.68f).coerceIn(0.55f, 0.86f)
    // Slots past the item count are drawn empty, and items past the slot count are not drawn.
    for (i in 0 until slots) {
      if (i < items.size) {
        val it = items[i]
        val lo = LootSlotLevelUi.lootLevelOf(it)
        // A mutant-part colour takes precedence over the level-tier colour.
        val tierBorder =
          LootSlotLevelUi.mutantPartBorderColor(it)
            ?: LootSlotLevelUi.borderColorTier(lo, border, gold, red)
        val cellGroup = Group().apply { setSize(cellSize, cellSize) }
        // The border image fills the cell, and the face is inset by 1 pixel so that a 1-pixel
        // frame shows.
        cellGroup.addActor(Image(DrawUtils.generateDrawableColor(tierBorder)).apply { setSize(cellSize, cellSize) })
        val face =
          Image(DrawUtils.generateDrawableColor(slotBg)).apply {
            setPosition(1f, 1f)
            setSize(cellSize - 2f, cellSize - 2f)
          }
        cellGroup.addActor(face)
        val icon = ItemsRepo.getItemImage(it).apply {
          setPosition(gridPad, gridPad)
          setSize(imageSize, imageSize)
        }
        cellGroup.addActor(icon)
        if (LootSlotLevelUi.shouldShowLevelBadge(it)) {
          LootSlotLevelUi.addLevelBadgeTopLeft(cellGroup, cellSize, lo, skin, lootBadgeScale)
        }
        if (it.count > 1) {
          val c = Label(it.count.toString(), skin).apply {
            setFontScale(qtyLabelScale)
            color = Color.WHITE
          }
          cellGroup.addActor(c)
          LootSlotLevelUi.layoutStackCountBottomRight(c, cellSize)
        }
        cellGroup.addListener(
          object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
              // The item callback runs before the listener's own click handling.
              onClick(it)
              super.clicked(event, x, y)
            }
          },
        )
        table.add(cellGroup).size(cellSize, cellSize).pad(2f)
      } else {
        val cellGroup = Group().apply { setSize(cellSize, cellSize) }
        cellGroup.addActor(Image(DrawUtils.generateDrawableColor(border)).apply { setSize(cellSize, cellSize) })
        cellGroup.addActor(
          Image(DrawUtils.generateDrawableColor(slotBg)).apply {
            setPosition(1f, 1f)
            setSize(cellSize - 2f, cellSize - 2f)
          },
        )
        table.add(cellGroup).size(cellSize, cellSize).pad(2f)
      }
      // Starts a new row after every cols cells; with 5 columns that is after indices 4, 9, 14 and
      // so on.
      if ((i + 1) % cols == 0) table.row()
    }
    // Forces the enclosing scroll pane and panels to re-measure the rebuilt grid.
    table.invalidateHierarchy()
  }
}
