/*
 * Builds a modal dialog that shows another player's equipment, stats and learned perks, with
 * buttons for exchange, squad, faction and private-message actions. setWindow first fills the
 * dialog from the local Player object, clears the shared viewed-player fields in gameState and
 * sends a GetPlayerInfoRequestBin. act then checks gameState on every frame and rebuilds from the
 * richer GetPlayerInfoResponseBin once one tagged with the same player id appears. Equipment
 * slots, perk icons and the private-message window each open a small child dialog built on the
 * same stage. The height of the stats pane is derived from the dialog height and the stage size,
 * so it is recomputed after every resize and on show.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.repos.SkillsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.ItemInfoStatsUi
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzocore.utils.NicknameColors
import com.belvofen.pzocore.utils.SafeInternalTexture
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzocore.utils.WeaponStatsUi
import com.belvofen.pzoprotocol.GetPlayerInfoRequestBin
import com.belvofen.pzoprotocol.GetPlayerInfoResponseBin
import com.belvofen.pzoprotocol.postal.MessageToPlayerResponseBin
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.Template

/**
 * Просмотр экипировки, защиты, огня и перков другого игрока + действия с ним
 * (обмен, отряд, группировка, ЛС). Слоты только для просмотра.
 */
class PlayerInfoDialog(
    skin: Skin,
    private val gameState: GameState,
    private val hud: Hud,
    private val onSuggestExchange: (targetPlayerId: Int) -> Unit,
    private val onSuggestSquad: (targetPlayerId: Int) -> Unit = {},
    private val onSuggestFaction: (targetPlayerId: Int) -> Unit = {},
) : ClosableDialog("", skin) {

    // The Player passed to setWindow. All action buttons read it at click time, so they do nothing
    // while it is null.
    private var targetPlayer: Player? = null
    // Holds the character figure and the equipment cells at fixed coordinates. It is emptied and
    // refilled by both wear-block builders.
    private val wearGroup = Group()
    // childrenOnly lets clicks reach perk cells inside while the table itself does not take input.
    private val statsTable: Table = Table(skin).apply {
        top().left()
        defaults().pad(3f).left()
        touchable = Touchable.childrenOnly
    }
    // Scrolls vertically only, with the scrollbars always shown. Its height is set from outside
    // through statsScrollCell.
    private val statsScroll: ScrollPane = ScrollPane(statsTable, skin).apply {
        setFadeScrollBars(false)
        setOverscroll(false, false)
        setScrollingDisabled(true, false)
        setScrollbarsVisible(true)
    }
    // Reused across rebuilds: rebuildActionButtons clears it and adds the buttons again.
    private val buttonsTable: Table = Table(skin).apply {
        defaults().pad(3f).left()
    }
    // Id of the player being viewed. The -1 it starts with can never equal a real viewedPlayerId,
    // so act ignores responses until setWindow has run.
    private var targetId: Int = -1
    // Returned by getPrefHeight. resizeToContent overwrites it, and it never goes below
    // DIALOG_HEIGHT.
    private var dialogHeight: Float = DIALOG_HEIGHT
    // These references to the separator and the cells are kept so syncStatsPaneLayout can change
    // their heights after the layout has been built.
    private var verticalSepImage: Image? = null
    private var verticalSepCell: Cell<Image>? = null
    private var statsScrollCell: Cell<ScrollPane>? = null
    private val statIconSize = 20f

    /** Последний ответ сервера — для окна описания предмета в слоте. */
    private var lastPlayerInfoSnapshot: GetPlayerInfoResponseBin? = null

    // Clears contentTable of whatever the base dialog put there, so setWindow starts from an
    // empty, top-left aligned table.
    init {
        setModal(true)
        contentTable.clearChildren()
        contentTable.top().left()
        contentTable.defaults().pad(0f)
        contentTable.padLeft(10f)
        titleLabel.setText(tr("Игрок"))
    }

    // Returns the bottom-left corner of each slot cell in wearGroup's local coordinates, where y
    // grows upward. centerOffset centres the 96-unit figure area in the 220-unit group: (220 - 96)
    // / 2 = 62. The helmet sits above the figure, the boots below it, the two guns to its sides
    // and the four artifacts at its corners. For example, with CELL_SIZE = 40 the helmet lands at
    // (90, 164), "gun" at (164, 90) and "gunSecondary" at (16, 90).
    private fun slotPositions(): List<Pair<String, FloatArray>> {
        val centerOffset = (WEAR_GROUP_SIZE - CENTER_SIZE) / 2f
        val left = centerOffset
        val top = centerOffset
        val centerItemY = top + (CENTER_SIZE - CELL_SIZE) / 2f
        val centerItemX = left + (CENTER_SIZE - CELL_SIZE) / 2f
        return listOf(
            "helmet" to floatArrayOf(left + CENTER_SIZE / 2f - CELL_SIZE / 2f, top + CENTER_SIZE + SLOT_GAP),
            "gun" to floatArrayOf(left + CENTER_SIZE + SLOT_GAP, centerItemY),
            "gunSecondary" to floatArrayOf(left - CELL_SIZE - SLOT_GAP, centerItemY),
            "boots" to floatArrayOf(centerItemX, top - CELL_SIZE - SLOT_GAP),
            "artifact1" to floatArrayOf(left - CELL_SIZE - SLOT_GAP, top - CELL_SIZE - SLOT_GAP),
            "artifact2" to floatArrayOf(left - CELL_SIZE - SLOT_GAP, top + CENTER_SIZE + SLOT_GAP),
            "artifact3" to floatArrayOf(left + CENTER_SIZE + SLOT_GAP, top - CELL_SIZE - SLOT_GAP),
            "artifact4" to floatArrayOf(left + CENTER_SIZE + SLOT_GAP, top + CENTER_SIZE + SLOT_GAP),
        )
    }

    // A dark-gray square with a black inset one CELL_BORDER smaller on every side, which leaves a
    // one-unit frame. It ignores touches, so clicks pass through it.
    private fun makeEmptyCell(): Group {
        val group = Group()
        group.setSize(CELL_SIZE, CELL_SIZE)
        group.touchable = Touchable.disabled
        group.addActor(
            Image(DrawUtils.generateDrawableColor(Color.DARK_GRAY)).apply {
                setPosition(0f, 0f)
                setSize(CELL_SIZE, CELL_SIZE)
            }
        )
        group.addActor(
            Image(DrawUtils.generateDrawableColor(Color.BLACK)).apply {
                setPosition(CELL_BORDER, CELL_BORDER)
                setSize(CELL_SIZE - 2f * CELL_BORDER, CELL_SIZE - 2f * CELL_BORDER)
            }
        )
        return group
    }

    // Draws the same frame as makeEmptyCell and adds the item icon on top. The cell is touchable
    // only when a click handler is given.
    private fun makeCellWithIcon(typeItem: String, weaponSkin: String? = null, onClick: (() -> Unit)? = null): Group {
        val group = Group()
        group.setSize(CELL_SIZE, CELL_SIZE)
        group.touchable = if (onClick != null) Touchable.enabled else Touchable.childrenOnly
        group.addActor(
            Image(DrawUtils.generateDrawableColor(Color.DARK_GRAY)).apply {
                setPosition(0f, 0f)
                setSize(CELL_SIZE, CELL_SIZE)
            }
        )
        group.addActor(
            Image(DrawUtils.generateDrawableColor(Color.BLACK)).apply {
                setPosition(CELL_BORDER, CELL_BORDER)
                setSize(CELL_SIZE - 2f * CELL_BORDER, CELL_SIZE - 2f * CELL_BORDER)
            }
        )
        // A missing image, or a null drawable tripping the !!, is swallowed here, which leaves an
        // empty frame that can still be clicked.
        try {
            val drawable = ItemsRepo.getWeaponImage(typeItem, weaponSkin).drawable
            val icon = ItemIconUi.ofDrawable(drawable!!, ICON_SIZE, ICON_SIZE)
            icon.setPosition(CELL_PAD, CELL_PAD)
            group.addActor(icon)
        } catch (_: Exception) { }
        // The handler runs before super.clicked, so the sound and the action happen on each click.
        if (onClick != null) {
            group.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    Sounds.playClick()
                    onClick()
                    super.clicked(event, x, y)
                }
            })
        }
        return group
    }

    // Opens a read-only card for an item code, with the equipped weapon skin applied when one is
    // given. slot selects which per-slot extras from the last response are appended.
    private fun openReadOnlyItemInfo(typeItem: String, slot: String = "", weaponSkin: String? = null) {
        // Blank codes and codes that ItemsRepo cannot resolve end here without any dialog.
        if (typeItem.isBlank()) return
        val item: Template = try { ItemsRepo.getByCode(typeItem) } catch (_: Exception) { return }
        val impl = item.createItem(0)
        // Only Impl.Weapon instances take a skin. For any other item type the argument is ignored.
        if (impl is Impl.Weapon && !weaponSkin.isNullOrBlank()) impl.weaponSkin = weaponSkin
        // No card can be shown while this dialog is not attached to a stage.
        val stg = stage ?: return
        // Captured once, so the card keeps the data it opened with even if a newer response
        // arrives while it is open.
        val snap = lastPlayerInfoSnapshot
        object : ClosableDialog(item.name, skin) {
            init {
                isModal = true
                contentTable.pad(10f)
                contentTable.add(ItemIconUi.ofImpl(impl, 110f, 110f)).padBottom(8f).row()
                val body = Table(skin)
                body.left()
                ItemInfoStatsUi.fillItemInfo(body, skin, impl, null, 300f)
                // An empty result skips both the separator and the label, so non-weapon items
                // without extras show only their base stats.
                val extra = buildForeignItemExtraText(impl, snap, slot)
                if (extra.isNotBlank()) {
                    body.add(ItemInfoStatsUi.separator()).growX().height(2f).padTop(6f).padBottom(4f).row()
                    body.add(
                        Label(extra, skin).apply {
                            setWrap(true)
                            setAlignment(Align.topLeft)
                        }
                    ).width(300f).left().row()
                }
                val sp = ScrollPane(body, skin)
                sp.setFadeScrollBars(false)
                sp.setOverscroll(false, false)
                sp.setScrollingDisabled(true, false)
                contentTable.add(sp).width(300f).maxHeight(300f).row()
                // Removes the base dialog's buttons, so the card has no footer buttons.
                buttonTable.clearChildren()
            }
        }.show(stg)
    }

    // Parses a comma-separated id list and silently drops entries that are not integers. For
    // example, "3, 7,,x,12" gives [3, 7, 12], and an empty string gives an empty list.
    private fun learnedSkillIds(idsCsv: String): List<Int> {
        return idsCsv.split(',').mapNotNull { it.trim().toIntOrNull() }
    }

    /** Только иконки изученных навыков, по нескольку в ряд; клик — краткое описание. */
    private fun buildLearnedPerksGrid(idsCsv: String, rowWidth: Float): Table {
        val root = Table(skin)
        root.top().left()
        val ids = learnedSkillIds(idsCsv)
        if (ids.isEmpty()) {
            root.add(labelWithOutline("—", false)).left().row()
            return root
        }
        // Each perk cell is the icon plus 2 units of padding on each side: 32 + 4 = 36.
        val cellW = PERK_ICON_SIZE + 4f
        // Number of cells per row, never below 1. With the rowWidth used by
        // buildStatsPanelFromResponse, 492: (492 + 4) / 36 = 13.7, so 13 per row.
        val perRow = ((rowWidth + PERK_ICON_GAP) / cellW).toInt().coerceAtLeast(1)
        // If the icon map cannot be read, every perk is drawn as a plain placeholder square
        // instead.
        val icons: HashMap<Int, Texture>? = try {
            SkillsRepo.icons
        } catch (_: Exception) {
            null
        }
        // chunked splits the ids into rows of perRow, and only the last row can be shorter.
        for (rowIds in ids.chunked(perRow)) {
            val row = Table(skin)
            row.left().top()
            for (skillId in rowIds) {
                val tex = icons?.get(skillId)
                // A perk with no icon texture still gets a same-sized dark square, so the grid
                // keeps its shape and the cell stays clickable.
                val iconImg = if (tex != null) {
                    Image(TextureRegionDrawable(TextureRegion(tex))).apply {
                        setSize(PERK_ICON_SIZE, PERK_ICON_SIZE)
                        setScaling(Scaling.fit)
                        color = Color(0.92f, 0.90f, 0.85f, 1f)
                    }
                } else {
                    Image(DrawUtils.generateDrawableColor(Color(0.22f, 0.2f, 0.18f, 1f))).apply {
                        setSize(PERK_ICON_SIZE, PERK_ICON_SIZE)
                    }
                }
                // The clickable unit is this padded table, not the image, so clicks on the padding
                // also open the skill card.
                val cell = Table(skin).apply {
                    background = DrawUtils.generateDrawableColor(Color(0.12f, 0.11f, 0.1f, 1f))
                    pad(2f)
                    add(iconImg).size(PERK_ICON_SIZE, PERK_ICON_SIZE)
                    touchable = Touchable.enabled
                    addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent?, x: Float, y: Float) {
                            Sounds.playClick()
                            openReadOnlySkillInfo(skillId)
                            super.clicked(event, x, y)
                        }
                    })
                }
                row.add(cell).size(cellW, cellW).padRight(PERK_ICON_GAP).padBottom(PERK_ICON_GAP)
            }
            root.add(row).left().row()
        }
        return root
    }

    // Shows a skill's name, its optional icon and its scrollable description. It does nothing for
    // ids missing from skillsById.
    private fun openReadOnlySkillInfo(skillId: Int) {
        val s = SkillsRepo.skillsById[skillId] ?: return
        // Like the item card, it needs this dialog to be on a stage.
        val stg = stage ?: return
        object : ClosableDialog(s.name, skin) {
            init {
                isModal = true
                contentTable.pad(10f)
                val tex = try {
                    SkillsRepo.icons[skillId]
                } catch (_: Exception) {
                    null
                }
                if (tex != null) {
                    contentTable.add(
                        Image(TextureRegionDrawable(TextureRegion(tex))).apply {
                            setScaling(Scaling.fit)
                        }
                    ).size(56f, 56f).padBottom(8f).row()
                }
                val sp = ScrollPane(
                    Label(s.description, skin).apply {
                        setWrap(true)
                        setAlignment(Align.topLeft)
                        color = Color(0.88f, 0.86f, 0.8f, 1f)
                    },
                    skin,
                )
                sp.setFadeScrollBars(false)
                sp.setOverscroll(false, false)
                sp.setScrollingDisabled(true, false)
                contentTable.add(sp).width(300f).maxHeight(220f).row()
                buttonTable.clearChildren()
            }
        }.show(stg)
    }

    // Fits the stats pane and the vertical separator to the dialog height, limited by the
    // viewport. Phones keep a 36-unit margin and other layouts 56.
    private fun syncStatsPaneLayout(viewportW: Float, viewportH: Float) {
        val margin = if (MobileUi.isPhoneLayout(viewportW.toInt(), viewportH.toInt())) 36f else 56f
        val maxH = (viewportH - margin).coerceAtLeast(200f)
        // Derived from the current dialog height minus FRAME_CHROME_V and clamped to at least 160.
        // For example, on a non-phone 720-high viewport with height 480: maxH = 664, so bodyH =
        // 402. On a phone viewport 360 high: maxH = 324, the upper bound is 246, and bodyH = 246.
        val bodyH = (height - FRAME_CHROME_V).coerceIn(160f, (maxH - FRAME_CHROME_V).coerceAtLeast(160f))
        statsScrollCell?.height(bodyH)
        verticalSepCell?.height(bodyH)
        verticalSepImage?.setSize(2f, bodyH)
        // The cells were changed after layout, so the hierarchy must be laid out again for the new
        // heights to take effect.
        invalidateHierarchy()
    }

    // Maps the per-slot remaining-charge seconds to text. -2 means charging has not started, -1 an
    // empty slot, 0 an expired charge, and any other value is shown as approximate seconds left.
    private fun formatArtifactChargeRemain(sec: Int): String =
        when (sec) {
            -2 -> "Заряд не начат."
            -1 -> "Слот пуст."
            0 -> "Заряд истёк."
            else -> "Осталось заряда: ~${sec} с"
        }

    // Builds the extra text for an item card from the last response. It returns an empty string
    // when nothing applies.
    private fun buildForeignItemExtraText(
        item: Impl,
        r: GetPlayerInfoResponseBin?,
        slot: String,
    ): String {
        val sb = StringBuilder()
        when (item) {
            is Impl.Weapon -> {
                // Effective combat figures are shown only for the "gun" slot. An Impl.Weapon
                // opened from any other slot gets no extra text.
                if (r != null && slot == "gun") {
                    sb.appendLine("— У этого сталкера в бою —")
                    sb.appendLine("Урон выстрела: ${"%.0f".format(r.weaponDamageEffective)}")
                    sb.appendLine("Интервал при удержании: ${"%.2f".format(r.weaponFireRateSec)} с")
                    sb.appendLine("Радиус стрельбы: ${r.weaponRange}")
                    sb.appendLine("Перезарядка: ${"%.2f".format(r.weaponReloadSec)} с")
                    sb.appendLine("Меткость: ${"%.0f".format(r.accuracy * 100f)}%")
                    sb.appendLine("Шанс крита: ${"%.1f".format(r.critChance * 100f)}%")
                    sb.appendLine("Сила крита: ×${"%.2f".format(r.critMultiplier)}")
                }
            }
            is Impl.Armor -> {
                // The armor totals come from the response and are the same whichever armor slot
                // was clicked.
                if (r != null) {
                    sb.appendLine("— Итого на персонаже (броня + артефакты + перки) —")
                    sb.appendLine("Физ.: ${r.armorFiz}, электро: ${r.armorEll}, пули: ${r.armorPull}")
                    // Chemical, fire and radiation lines appear only when they are non-zero.
                    // Physical, electric and bullet are always listed.
                    if (r.armorChem != 0) sb.appendLine("Хим.: ${r.armorChem}")
                    if (r.armorFire != 0) sb.appendLine("Огонь: ${r.armorFire}")
                    if (r.armorRadiationProtection != 0) sb.appendLine("Радиация: ${r.armorRadiationProtection}")
                }
            }
            is Impl.Boots -> {
                if (r != null) {
                    sb.appendLine(
                        "Текущая скорость (ход/бег): ${"%.0f".format(r.walkSpeed)} / ${"%.0f".format(r.runSpeed)}",
                    )
                }
            }
            is Impl.Artifact -> {
                // Resolves null when there is no response, or when the slot key is not one of the
                // four artifact slots.
                val sec = when {
                    r == null -> null
                    slot == "artifact1" -> r.artifact1ChargeRemainSec
                    slot == "artifact2" -> r.artifact2ChargeRemainSec
                    slot == "artifact3" -> r.artifact3ChargeRemainSec
                    slot == "artifact4" -> r.artifact4ChargeRemainSec
                    else -> null
                }
                // Artifacts always add a line: either the formatted charge or a notice that the
                // data is unavailable.
                sb.append(
                    when {
                        sec == null ->
                            "Заряд: данные недоступны (обновите окно)."
                        else ->
                            formatArtifactChargeRemain(sec)
                    },
                )
            }
            else -> { }
        }
        // trim removes the trailing newline left by appendLine. It also turns an empty builder
        // into "", which the caller checks for.
        return sb.toString().trim()
    }

    // Provisional equipment view built from the local Player before the server response arrives.
    // Only the two gun slots can be filled from it, and every other slot is drawn empty.
    private fun buildWearBlock(player: Player) {
        wearGroup.clearChildren()
        wearGroup.setSize(WEAR_GROUP_SIZE, WEAR_GROUP_SIZE)
        // This local name shadows the dialog's Skin inside the method. A null player skin means no
        // figure is drawn.
        val skin = player.skin
        val idleFrame = skin?.let { gameState.getPlayerIdleFrame(it) }
        if (idleFrame != null) {
            wearGroup.addActor(
                Image(TextureRegionDrawable(idleFrame)).apply {
                    setScaling(Scaling.fit)
                    setSize(CENTER_SIZE, CENTER_SIZE)
                    setPosition((WEAR_GROUP_SIZE - CENTER_SIZE) / 2f, (WEAR_GROUP_SIZE - CENTER_SIZE) / 2f)
                }
            )
        }
        // The helmet, boots and artifact slots are fixed to null because the local Player provides
        // no data for them here.
        val values = mapOf<String, String?>(
            "helmet" to null,
            "gun" to player.gunTypeItem?.takeIf { it.isNotEmpty() },
            "gunSecondary" to player.gunSecondaryTypeItem?.takeIf { it.isNotEmpty() },
            "boots" to null,
            "artifact1" to null,
            "artifact2" to null,
            "artifact3" to null,
            "artifact4" to null,
        )
        val gunSkin = player.gunSkin?.takeIf { it.isNotEmpty() }
        val gunSecondarySkin = player.gunSecondarySkin?.takeIf { it.isNotEmpty() }
        for ((slot, pos) in slotPositions()) {
            val typeItem = values[slot]
            val weaponSkinForSlot = when (slot) {
                "gun" -> gunSkin
                "gunSecondary" -> gunSecondarySkin
                else -> null
            }
            // Failure while building a filled cell falls back to an empty cell, so every slot
            // position always gets an actor.
            val cell = if (!typeItem.isNullOrEmpty()) {
                try {
                    makeCellWithIcon(typeItem, weaponSkinForSlot) {
                        openReadOnlyItemInfo(typeItem, "gun", weaponSkinForSlot)
                    }
                } catch (_: Exception) { makeEmptyCell() }
            } else makeEmptyCell()
            cell.setPosition(pos[0], pos[1])
            wearGroup.addActor(cell)
        }
    }

    // Rebuilds the equipment view from the response, with all eight slots filled where the
    // response has a non-empty item code.
    private fun buildWearBlockFromResponse(r: GetPlayerInfoResponseBin) {
        wearGroup.clearChildren()
        wearGroup.setSize(WEAR_GROUP_SIZE, WEAR_GROUP_SIZE)
        // An empty skin id in the response falls back to "default" when looking up the idle frame.
        val skinId = if (r.skin.isNotEmpty()) r.skin else "default"
        val idleFrame = gameState.getPlayerIdleFrame(skinId)
        if (idleFrame != null) {
            wearGroup.addActor(
                Image(TextureRegionDrawable(idleFrame)).apply {
                    setScaling(Scaling.fit)
                    setSize(CENTER_SIZE, CENTER_SIZE)
                    setPosition((WEAR_GROUP_SIZE - CENTER_SIZE) / 2f, (WEAR_GROUP_SIZE - CENTER_SIZE) / 2f)
                }
            )
        }
        // takeIf maps empty codes to null, so those slots render as empty cells.
        val values = mapOf<String, String?>(
            "helmet" to r.helmetType.takeIf { it.isNotEmpty() },
            "gun" to r.gunType.takeIf { it.isNotEmpty() },
            "gunSecondary" to r.gunSecondaryType.takeIf { it.isNotEmpty() },
            "boots" to r.bootsType.takeIf { it.isNotEmpty() },
            "artifact1" to r.artifact1Type.takeIf { it.isNotEmpty() },
            "artifact2" to r.artifact2Type.takeIf { it.isNotEmpty() },
            "artifact3" to r.artifact3Type.takeIf { it.isNotEmpty() },
            "artifact4" to r.artifact4Type.takeIf { it.isNotEmpty() },
        )
        val gunSkin = r.gunSkin.takeIf { it.isNotEmpty() }
        val gunSecondarySkin = r.gunSecondarySkin.takeIf { it.isNotEmpty() }
        for ((slot, pos) in slotPositions()) {
            val typeItem = values[slot]
            val weaponSkinForSlot = when (slot) {
                "gun" -> gunSkin
                "gunSecondary" -> gunSecondarySkin
                else -> null
            }
            val cell = if (!typeItem.isNullOrEmpty()) {
                try {
                    makeCellWithIcon(typeItem, weaponSkinForSlot) {
                        // The real slot key is passed here, so artifact cards pick the matching
                        // charge and only the primary gun shows combat extras.
                        openReadOnlyItemInfo(typeItem, slot, weaponSkinForSlot)
                    }
                } catch (_: Exception) { makeEmptyCell() }
            } else makeEmptyCell()
            cell.setPosition(pos[0], pos[1])
            wearGroup.addActor(cell)
        }
    }

    // Padding on a Container shifts the label inside the Stack. A negative padLeft moves it left.
    private fun offsetLabel(label: Label, padLeft: Float, padBottom: Float) =
        Container(label).apply { padLeft(padLeft); padBottom(padBottom) }

    // Draws text with a dark outline: four black copies at 90% alpha, shifted one unit left,
    // right, down and up, with the white text stacked last so it is drawn on top. "bold" only
    // enlarges the font scale by 8%, for example 0.95 × 1.08 = 1.026.
    private fun labelWithOutline(text: String, bold: Boolean, fontScale: Float = 0.95f): Actor {
        val fs = fontScale * if (bold) 1.08f else 1f
        val main = Label(text, skin).apply {
            color = Color.WHITE
            setFontScale(fs)
        }
        val outline = Color(0f, 0f, 0f, 0.9f)
        val stack = Stack()
        stack.addActor(offsetLabel(Label(text, skin).apply { color = outline; setFontScale(fs) }, -1f, 0f))
        stack.addActor(offsetLabel(Label(text, skin).apply { color = outline; setFontScale(fs) }, 1f, 0f))
        stack.addActor(offsetLabel(Label(text, skin).apply { color = outline; setFontScale(fs) }, 0f, -1f))
        stack.addActor(offsetLabel(Label(text, skin).apply { color = outline; setFontScale(fs) }, 0f, 1f))
        // Stack draws its children in the order they were added, so this must stay the last actor
        // added.
        stack.addActor(main)
        return stack
    }

    // A bold caption followed by a regular value, both outlined. The trailing space in the caption
    // separates the two labels.
    private fun statRow(name: String, value: String): Table =
        Table(skin).apply {
            left()
            add(labelWithOutline("$name ", true)).left()
            add(labelWithOutline(value, false)).left()
        }

    // If the icon file cannot be loaded, the row shows only the value.
    private fun statRowWithIcon(iconPath: String, value: String): Table =
        Table(skin).apply {
            left()
            // Loads a texture on every call and does not dispose it here.
            val tex = SafeInternalTexture.loadOrNull(iconPath)
            if (tex != null) {
                val img = Image(TextureRegionDrawable(TextureRegion(tex))).apply {
                    setSize(statIconSize, statIconSize)
                }
                add(img).padRight(4f).left()
            }
            add(labelWithOutline(value, false)).left()
        }

    /** Подпись сероватая, значение — обычным стилем ([labelWithOutline]). */
    private fun combatStatLine(iconPath: String, caption: String, value: String): Table =
        Table(skin).apply {
            left()
            // Same icon rule as statRowWithIcon. The caption is a plain grey label at a smaller
            // scale, and the value is outlined at 0.84.
            val tex = SafeInternalTexture.loadOrNull(iconPath)
            if (tex != null) {
                add(
                    Image(TextureRegionDrawable(TextureRegion(tex))).apply {
                        setSize(statIconSize, statIconSize)
                    },
                ).padRight(3f).left()
            }
            add(
                Table(skin).apply {
                    left()
                    add(
                        Label("$caption  ", skin).apply {
                            color = Color(0.68f, 0.66f, 0.6f, 1f)
                            setFontScale(0.68f)
                        },
                    ).left()
                    add(labelWithOutline(value, false, fontScale = 0.84f)).left()
                },
            ).left()
        }

    // The fixed 292-unit height sets the separator's size between the two stats columns.
    private fun sepVerticalTall(): Image =
        Image(DrawUtils.generateDrawableColor(SEP_COLOR)).apply {
            setSize(2f, 292f)
        }

    // A 1×1 image. Its width comes from the cell's growX and its height from the cell's
    // height(1f).
    private fun sepHorizontal(): Image =
        Image(DrawUtils.generateDrawableColor(Color(0.12f, 0.12f, 0.12f, 1f))).apply {
            setSize(1f, 1f)
        }

    // Provisional stats from the local Player: name, health, stamina and a dash under the
    // protection heading. The response version replaces all of it.
    private fun buildStatsPanel(player: Player) {
        statsTable.clearChildren()
        // Health is clamped to at least 0 and max health to at least 1. For example, life -5 with
        // maxLife 0 shows "0 / 1".
        val hp = player.life.life.toInt().coerceAtLeast(0)
        val maxHp = player.life.maxLife.toInt().coerceAtLeast(1)
        val stamina = player.stamina
        statsTable.add(statRow("Имя", player.name)).left().row()
        statsTable.add(statRowWithIcon("ui/iconhp.png", "$hp / $maxHp")).left().row()
        statsTable.add(statRowWithIcon("ui/iconstamina.png", stamina.toString())).left().row()
        statsTable.add(labelWithOutline("Защита", true)).left().row()
        statsTable.add(labelWithOutline("—", false)).left().padLeft(8f).row()
    }

    // Fills the stats area from the response with two columns, general and combat, followed by a
    // separator and the perk grid. It also replaces the dialog title with the response name.
    private fun buildStatsPanelFromResponse(r: GetPlayerInfoResponseBin) {
        statsTable.clearChildren()
        titleLabel.setText(r.name)

        val colMain = Table(skin).apply {
            top().left()
            defaults().pad(2f).left()
        }
        colMain.add(labelWithOutline("Общее", true)).left().row()
        colMain.add(
            Table(skin).apply {
                left()
                add(labelWithOutline("Имя ", true)).left()
                add(labelWithOutline(r.name, false)).left()
                // The crown is shown only when premium is active and one of the crown textures
                // loaded.
                if (r.premiumActive) {
                    premiumCrownTex?.let { add(Image(TextureRegionDrawable(TextureRegion(it))).apply { setSize(14f, 14f) }).padLeft(4f).left() }
                }
            },
        ).left().row()
        colMain.add(statRow("Уровень", r.level.toString())).left().row()
        colMain.add(
            statRowWithIcon(
                "ui/iconhp.png",
                "${r.life.toInt().coerceAtLeast(0)} / ${r.maxLife.toInt().coerceAtLeast(1)}",
            ),
        ).left().row()
        colMain.add(statRowWithIcon("ui/iconstamina.png", r.stamina.toString())).left().row()
        val armorFiz = r.armorFiz
        val armorEll = r.armorEll
        val armorPull = r.armorPull
        val armorChem = r.armorChem
        val armorFire = r.armorFire
        val armorRad = r.armorRadiationProtection
        colMain.add(labelWithOutline("Защита", true)).left().padTop(2f).row()
        // If all six protection values are zero, a single dash replaces the whole block.
        if (armorFiz == 0 && armorEll == 0 && armorPull == 0 && armorChem == 0 && armorFire == 0 && armorRad == 0) {
            colMain.add(labelWithOutline("—", false)).left().padLeft(4f).row()
        } else {
            colMain.add(statRowWithIcon("ui/iconmutant.png", armorFiz.toString())).left().padLeft(4f).row()
            colMain.add(statRowWithIcon("ui/iconelectro.png", armorEll.toString())).left().padLeft(4f).row()
            colMain.add(statRowWithIcon("ui/iconpulestoy.png", armorPull.toString())).left().padLeft(4f).row()
            // As in the item-card text, only the first three protection values are always listed,
            // and the rest appear only when non-zero.
            if (armorChem != 0) colMain.add(statRowWithIcon("ui/iconhim.png", armorChem.toString())).left().padLeft(4f).row()
            if (armorFire != 0) colMain.add(statRowWithIcon("ui/iconogon.png", armorFire.toString())).left().padLeft(4f).row()
            if (armorRad != 0) colMain.add(statRowWithIcon("ui/iconrad.png", armorRad.toString())).left().padLeft(4f).row()
        }

        val colCombat = Table(skin).apply {
            top().left()
            defaults().pad(2f).left()
        }
        colCombat.add(labelWithOutline("Огонь", true)).left().row()
        colCombat.add(
            combatStatLine(
                "ui/icon_combat_damage.png",
                "Урон",
                String.format("%.0f", r.weaponDamageEffective),
            ),
        ).left().row()
        colCombat.add(
            combatStatLine("ui/icon_combat_range.png", "Дальн.", r.weaponRange.toString()),
        ).left().row()
        colCombat.add(
            combatStatLine(
                "ui/icon_combat_reload.png",
                "Перезар.",
                String.format("%.2f с", r.weaponReloadSec),
            ),
        ).left().row()
        // Clamped to 0.01 seconds, so a zero or negative interval never reaches the
        // rounds-per-minute conversion.
        val effInt = r.weaponFireRateSec.coerceAtLeast(0.01f)
        val rpmStr = WeaponStatsUi.fireRateSecToRpm(effInt)
        colCombat.add(
            combatStatLine("ui/icon_combat_rof.png", "Выстр.", "$rpmStr в/м"),
        ).left().row()
        colCombat.add(
            combatStatLine(
                "ui/icon_combat_accuracy.png",
                "Метк.",
                String.format("%.0f%%", r.accuracy * 100f),
            ),
        ).left().row()
        // Crit chance is shown as a percentage followed by the multiplier. For example, 0.15 and
        // 1.5 give "15% ×1.5". String.format uses the default locale, so the decimal separator can
        // differ.
        colCombat.add(
            combatStatLine(
                "ui/icon_combat_crit.png",
                "Крит",
                String.format("%.0f%% ×%.1f", r.critChance * 100f, r.critMultiplier),
            ),
        ).left().row()
        // The row appears only when the flag is set, and its value is always the fixed text ×0.9.
        if (r.thickSkin) {
            colCombat.add(
                combatStatLine("ui/icon_combat_thickskin.png", "Кожа", "×0.9"),
            ).left().row()
        }
        colCombat.add(
            combatStatLine(
                "ui/icon_combat_speed.png",
                "Ход/бег",
                String.format("%.0f / %.0f", r.walkSpeed, r.runSpeed),
            ),
        ).left().row()

        // Horizontal budget: 228 + 2 + 6 + 6 + 252 = 494, which fits inside STATS_INNER_W of 500.
        val statsBlock = Table(skin).apply {
            top().left()
            add(colMain).top().width(STATS_COL_GENERAL_W)
            add(sepVerticalTall()).width(2f).padLeft(6f).padRight(6f)
            add(colCombat).top().width(STATS_COL_COMBAT_W)
        }
        statsTable.add(statsBlock).growX().top().left().row()
        statsTable.add(sepHorizontal()).height(1f).growX().padTop(8f).padBottom(4f).row()
        statsTable.add(labelWithOutline("Перки", true)).left().row()
        // The grid is given 8 units less than the pane to lay out its rows and is placed in a cell
        // 4 units narrower than the pane.
        statsTable.add(buildLearnedPerksGrid(r.learnedSkillIds, STATS_INNER_W - 8f)).width(STATS_INNER_W - 4f).left().row()
    }

    // Rebuilds the action buttons. Exchange, squad and private message are always present, and the
    // faction invite appears only when the response allows it.
    private fun rebuildActionButtons(info: GetPlayerInfoResponseBin?) {
        buttonsTable.clearChildren()
        val btnExchange = TextButton(tr("Предложить обмен"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    Sounds.playClick()
                    targetPlayer?.let { p ->
                        onSuggestExchange(p.id)
                        hide()
                    }
                    super.clicked(event, x, y)
                }
            })
        }
        val btnSquad = TextButton(tr("Пригласить в отряд"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    Sounds.playClick()
                    targetPlayer?.let { p ->
                        onSuggestSquad(p.id)
                        hide()
                    }
                }
            })
        }
        buttonsTable.add(btnExchange).growX().left().row()
        buttonsTable.add(btnSquad).growX().left().row()
        // The faction check needs both the response and the local hero, so the button never
        // appears in the provisional view built with null.
        val hero = gameState.hero
        val targetFactionId = info?.factionId ?: -1
        // The hero must be the faction leader or a deputy and must belong to a faction (id > 0).
        // The target must have factionId 0 and must not be the hero. When info is null,
        // targetFactionId is -1, so the check fails.
        val canInviteToFaction = info != null &&
                hero != null &&
                (hero.factionIsLeader || gameState.factionMyIsDeputy) &&
                hero.factionId > 0 &&
                targetFactionId == 0 &&
                targetId != hero.playerId
        if (canInviteToFaction) {
            val btnFaction = TextButton(tr("Пригласить в группировку"), skin).apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        Sounds.playClick()
                        targetPlayer?.let { p ->
                            onSuggestFaction(p.id)
                            hide()
                        }
                    }
                })
            }
            buttonsTable.add(btnFaction).growX().left().row()
        }
        // Unlike the other actions, this one opens a child dialog and leaves this dialog open.
        val btnPm = TextButton(tr("Написать в ЛС"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    Sounds.playClick()
                    targetPlayer?.let { openPrivateMessageDialog(it) }
                }
            })
        }
        buttonsTable.add(btnPm).growX().left().row()
    }

    // Entry point: it points the dialog at a player, resets any earlier response, draws the
    // provisional view, requests full info and rebuilds the content layout. Call it before show,
    // and again to switch players.
    fun setWindow(player: Player) {
        targetPlayer = player
        targetId = player.id
        // The snapshot and the shared viewed-player fields are cleared before the request goes
        // out, so a response left over from another request cannot be applied in act.
        lastPlayerInfoSnapshot = null
        gameState.viewedPlayerInfo = null
        gameState.viewedPlayerId = -1
        titleLabel.setText(player.name)
        titleLabel.color = NicknameColors.color(player.name)
        buildWearBlock(player)
        buildStatsPanel(player)

        // The reply is not read here. act applies it once gameState carries info tagged with
        // targetId.
        gameState.connection.send(GetPlayerInfoRequestBin(player.id))

        contentTable.clearChildren()
        val leftTable = Table().apply {
            top().left()
            add(wearGroup).size(WEAR_GROUP_SIZE, WEAR_GROUP_SIZE).padBottom(8f).row()
            // Runs inside the apply block, so buttonsTable is already filled when it is added on
            // the next line.
            rebuildActionButtons(null)
            add(buttonsTable).left().row()
        }
        contentTable.add(leftTable).width(WEAR_GROUP_SIZE).padRight(10f).top().left()
        // The initial pane height comes from the default dialog size: 480 - 78 = 402.
        // syncStatsPaneLayout adjusts it once a stage is known.
        val bodyH = (DIALOG_HEIGHT - FRAME_CHROME_V).coerceAtLeast(200f)
        verticalSepImage = Image(DrawUtils.generateDrawableColor(SEP_COLOR)).apply {
            setSize(2f, bodyH)
        }
        // The cell references are stored so later resizes can change the heights without
        // rebuilding the layout.
        verticalSepCell = contentTable.add(verticalSepImage!!).width(2f).height(bodyH).top().padLeft(0f).padRight(0f)
        statsScrollCell = contentTable.add(statsScroll).padLeft(6f).width(STATS_INNER_W).height(bodyH).top().left()
        resizeToContent()
    }

    // Grows the dialog so the left column, made of the wear block, the gap and the buttons, fits.
    // Then it refits the stats pane when the dialog is on a stage.
    private fun resizeToContent() {
        val buttonsH = buttonsTable.prefHeight
        // For example, buttons 150 high give 220 + 8 + 150 + 78 = 456, which is raised to 480.
        // Buttons 200 high give 506.
        val totalH = (WEAR_GROUP_SIZE + 8f + buttonsH + FRAME_CHROME_V).coerceAtLeast(DIALOG_HEIGHT)
        dialogHeight = totalH
        setSize(DIALOG_WIDTH, dialogHeight)
        // Before show there is no stage, so this step is left to the show override.
        stage?.let { syncStatsPaneLayout(it.width, it.height) }
    }

    // After super.show attaches the dialog, the stage size is known and the stats pane is fitted
    // to it.
    override fun show(stage: Stage?): Dialog {
        val r = super.show(stage)
        stage?.let { syncStatsPaneLayout(it.width, it.height) }
        return r
    }

    // Polls gameState on every frame. A matching response is applied once, then both shared fields
    // are cleared so it is not applied again.
    override fun act(delta: Float) {
        super.act(delta)
        val serverInfo = gameState.viewedPlayerInfo
        // A response tagged with another id is left in gameState untouched, and the dialog keeps
        // its current view.
        if (targetId >= 0 && gameState.viewedPlayerId == targetId && serverInfo != null) {
            lastPlayerInfoSnapshot = serverInfo
            buildWearBlockFromResponse(serverInfo)
            buildStatsPanelFromResponse(serverInfo)
            rebuildActionButtons(serverInfo)
            resizeToContent()
            // Clearing happens only after the rebuild, so a failure during the rebuild leaves the
            // response in place for the next frame.
            gameState.viewedPlayerInfo = null
            gameState.viewedPlayerId = -1
        }
    }

    // Small modal window that sends a private message addressed by the target's name. It needs the
    // local hero and does nothing without one.
    private fun openPrivateMessageDialog(target: Player) {
        val hero: Hero = gameState.hero ?: return
        object : ClosableDialog("ЛС: ${target.name}", skin) {
            init {
                isModal = true
                contentTable.pad(12f)
                val field = TextField("", skin).apply {
                    messageText = "Текст сообщения…"
                }
                val send = TextButton(tr("Отправить"), skin)
                send.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        val t = field.text.trim()
                        // Text shorter than 2 characters after trimming gets a HUD notice and is
                        // not sent.
                        if (t.length < 2) {
                            hud.showMessage(tr("Слишком короткое сообщение"))
                            return
                        }
                        // Only SUCCESS closes the window. USER_NOT_FOUND shows a notice, and any
                        // other result, or a response of another type, is ignored.
                        hero.sendPrivateMessage(target.name, t) { resp ->
                            when (resp as? MessageToPlayerResponseBin) {
                                MessageToPlayerResponseBin.SUCCESS -> {
                                    hide()
                                    hud.showMessage(tr("Сообщение отправлено"))
                                }
                                MessageToPlayerResponseBin.USER_NOT_FOUND ->
                                    hud.showMessage(tr("Игрок не найден"))
                                else -> { }
                            }
                        }
                        super.clicked(event, x, y)
                    }
                })
                contentTable.add(field).width(340f).minHeight(36f).row()
                contentTable.add(send).padTop(10f).left()
                buttonTable.clearChildren()
            }
        }.show(stage)
    }

    // Layout reads the size from these overrides, so resizeToContent has to update dialogHeight as
    // well as calling setSize.
    override fun getPrefHeight(): Float = dialogHeight
    override fun getPrefWidth(): Float = DIALOG_WIDTH

    // Sizes shared by all instances. Members declared with get() are recomputed on every access,
    // so they follow the current value of MobileUi.dialogGridCellSize.
    private companion object {
        private const val CENTER_SIZE = 96f
        private const val CELL_BORDER = 1f
        /**
         * Read each time it is used, so cells built at different times can differ in size if the
         * source value changes.
         */
        val CELL_SIZE: Float get() = MobileUi.dialogGridCellSize()
        /**
         * Returns a new Color on every access, so changing one copy does not affect the others.
         */
        val SEP_COLOR: com.badlogic.gdx.graphics.Color get() = Color(0.15f, 0.15f, 0.15f, 1f)
        /**
         * The icon is 4 units smaller than the cell, but at least 26. For example, a 40 cell gives
         * 36, while a cell under 30 still gives 26 and CELL_PAD becomes negative.
         */
        val ICON_SIZE: Float get() = (CELL_SIZE - 4f).coerceAtLeast(26f)
        /**
         * Centres the icon inside the cell. For example, a 40 cell with a 36 icon gives a pad of
         * 2.
         */
        val CELL_PAD: Float get() = (CELL_SIZE - ICON_SIZE) / 2f
        private const val SLOT_GAP = 6f
        /** Ширина правого блока статов. */
        private const val STATS_INNER_W = 500f
        private const val STATS_COL_GENERAL_W = 228f
        private const val STATS_COL_COMBAT_W = 252f
        private const val WEAR_GROUP_SIZE = 220f
        private const val DIALOG_WIDTH = 880f
        private const val DIALOG_HEIGHT = 480f
        /** Доп. высота окна (заголовок, паддинг диалога). */
        private const val FRAME_CHROME_V = 78f
        private const val PERK_ICON_SIZE = 32f
        private const val PERK_ICON_GAP = 4f

        /**
         * Loaded once on first use and shared by every dialog instance. A failed load yields null,
         * and the crown is then left out.
         */
        private val premiumCrownTex: Texture? by lazy {
            when {
                // The first file wins if it exists. If it exists but fails to load, the result is
                // null and the second file is not tried.
                Gdx.files.internal("buffs/buffpremiumnick.png").exists() ->
                    try { Texture(Gdx.files.internal("buffs/buffpremiumnick.png")) } catch (_: Exception) { null }
                Gdx.files.internal("buffs/buffpremium.png").exists() ->
                    try { Texture(Gdx.files.internal("buffs/buffpremium.png")) } catch (_: Exception) { null }
                else -> null
            }
        }
    }

}
