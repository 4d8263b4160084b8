/*
 * Decorates inventory loot slots by reading a trophy level from Impl.Item.lootMobLevel, picking a
 * border color from the item's type id, and adding non-touchable label or table actors to a slot
 * Group. Non-Item entries and level 0 produce no badge and an empty info line. The stack count
 * overlay sizes its dark background to the text and shrinks the font when the badge would be wider
 * than the slot allows.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.belvofen.pzoresources.items.Impl

/**
 * Trophy slot [Impl.Item.lootMobLevel] — рамка и бейдж уровня.
 */
object LootSlotLevelUi {

    private const val STACK_COUNT_FONT_SCALE = 0.52f

    private val TIER_BONES = setOf("item_bones")
    private val TIER_MEAT = setOf("item_kaban_meat", "item_zombie_meat", "item_dog_meat")
    private val TIER_CLAW = setOf("item_kaban_claw")
    private val TIER_RAREST = setOf("item_kaban_eye", "item_zombie_eye", "item_dog_tail")

    private val TIER_BONES_COLOR = Color(0.35f, 0.78f, 0.32f, 1f)
    private val TIER_MEAT_COLOR = Color(0.82f, 0.78f, 0.20f, 1f)
    private val TIER_CLAW_COLOR = Color(0.88f, 0.52f, 0.16f, 1f)
    private val TIER_RAREST_COLOR = Color(0.82f, 0.16f, 0.16f, 1f)

    /**
     * Clamps the level to 0..15, so 20 becomes 15 and -3 becomes 0, and any non-Item gives 0.
     */
    fun lootLevelOf(item: Impl): Int =
        (item as? Impl.Item)?.lootMobLevel?.coerceIn(0, 15) ?: 0

    /** Цвет рамки только для частей мутантов; иначе — null (без рамки). */
    fun mutantPartBorderColor(item: Impl): Color? =
        borderColorForMutantPart(item.template.typeItem)

    /**
     * The sets are checked in order, and a type id found in none of them gives null, meaning no
     * border.
     */
    fun borderColorForMutantPart(typeItem: String): Color? = when {
        typeItem in TIER_BONES -> TIER_BONES_COLOR
        typeItem in TIER_MEAT -> TIER_MEAT_COLOR
        typeItem in TIER_CLAW -> TIER_CLAW_COLOR
        typeItem in TIER_RAREST -> TIER_RAREST_COLOR
        else -> null
    }

    fun shouldShowLevelBadge(item: Impl): Boolean = lootLevelOf(item) > 0

    /**
     * Uses the raw level without the clamp in lootLevelOf, so a level of 20 is shown as 20.
     */
    fun gradeInfoLine(item: Impl): String {
        val it = item as? Impl.Item ?: return ""
        return if (it.lootMobLevel > 0) {
            "Источник: трофей с моба ур.${it.lootMobLevel}"
        } else {
            ""
        }
    }

    fun addLevelBadgeTopLeft(group: Group, cell: Float, level: Int, skin: Skin, fontScale: Float = 0.52f) {
        // Zero or negative levels add nothing to the group.
        if (level <= 0) return
        val lbl = Label("ур.$level", skin).apply {
            setFontScale(fontScale)
            color = Color(1f, 0.94f, 0.62f, 1f)
            touchable = Touchable.disabled
        }
        lbl.pack()
        // With Align.topLeft the point (2, cell - 2) is the label's top-left corner, 2 units in
        // from the cell's top-left in y-up coordinates.
        lbl.setPosition(2f, cell - 2f, Align.topLeft)
        group.addActor(lbl)
    }

    /**
     * Количество стака в нижнем правом углу слота.
     */
    fun addStackCountOverlay(
        group: Group,
        cellW: Float,
        cellH: Float,
        countText: String,
        skin: Skin,
    ) {
        if (countText.isEmpty()) return

        val gap = 2f
        val inset = 5f
        // Width the badge may take. For cellW 48 this is 41, and it never drops below 10 on tiny
        // cells.
        val maxW = (cellW - inset - gap).coerceAtLeast(10f)

        // Фон по размеру текста + padding (не по всей ячейке).
        val badge = Table(skin).apply {
            touchable = Touchable.disabled
            background = DrawUtils.generateDrawableColor(Color(0.02f, 0.03f, 0.02f, 0.85f))
        }
        val lbl = Label(countText, skin).apply {
            setFontScale(STACK_COUNT_FONT_SCALE)
            color = Color.WHITE
            touchable = Touchable.disabled
        }
        badge.add(lbl).pad(1f, 2f, 1f, 2f)
        badge.pack()
        // Scales the font by the overflow ratio. For a badge 60 wide with maxW 41, the scale is
        // 0.52 × 41 / 60 ≈ 0.355. The padding is not scaled, so the result can end slightly under
        // maxW.
        if (badge.width > maxW) {
            lbl.setFontScale(STACK_COUNT_FONT_SCALE * (maxW / badge.width))
            // Re-adding the label rebuilds its cell so that pack measures the smaller text.
            badge.clearChildren()
            badge.add(lbl).pad(1f, 2f, 1f, 2f)
            badge.pack()
        }
        // For cellW 48 and a badge 20 wide, x = 48 - 20 - 5 = 23, inside 2..27. If cellW -
        // badge.width - 1 falls below 2, coerceIn throws IllegalArgumentException.
        val bx = (cellW - badge.width - inset).coerceIn(2f, cellW - badge.width - 1f)
        val by = 3f
        badge.setPosition(bx, by)
        group.addActor(badge)
    }

    fun layoutStackCountBottomRight(label: Label, cellW: Float, cellH: Float = cellW) {
        // Packing first sizes the label to its text. x = cellW - prefWidth - 3, floored at 2.
        label.pack()
        label.setPosition(
            (cellW - label.prefWidth - 3f).coerceAtLeast(2f),
            3f,
            Align.bottomLeft,
        )
        label.touchable = Touchable.disabled
    }

    /** Цвет рамки по уровню: до 4 — нейтральный, 5–7 — средний, выше — высокий. */
    fun borderColorTier(level: Int, neutral: Color, mid: Color, high: Color): Color = when {
        // Levels up to 4, including 0 and below, map to neutral. For example, 6 gives mid and 8
        // gives high.
        level <= 0 -> neutral
        level <= 4 -> neutral
        level <= 7 -> mid
        else -> high
    }
}
