/*
 * Builds a framed view of a weapon's icon with empty module slot cells around it. build fills one
 * outer table row by row: spacer, slot, spacer; slot, gun frame, slot; and, unless gunType is
 * "pistol", spacer, slot, spacer. Each call creates new drawables and tables.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzoresources.items.Impl

/**
 * Оружие и пустые слоты модулей вокруг него (сетка 3×3).
 */
object WeaponModuleInspectUi {

    private const val SLOT = 44f
    private const val GUN_W = 220f
    private const val GUN_H = 110f

    /**
     * The corner cells are empty spacers sized SLOT, which keeps the top and bottom slots lined up
     * over the gun column.
     */
    fun build(skin: Skin, weapon: Impl.Weapon): Table {
        val emptyCellBlue = DrawUtils.generateDrawableColor(Color(0.42f, 0.22f, 0.18f, 0.55f))
        val emptyCellBg = DrawUtils.generateDrawableColor(Color(0.16f, 0.16f, 0.16f, 0.95f))
        val gunIcon = ItemsRepo.getItemImage(weapon).apply {
            setScaling(Scaling.fit)
        }

        fun emptySlot(): Table {
            return Table(skin).apply {
                background = emptyCellBlue
            }
        }

        val gunFrame = Table(skin).apply {
            background = DrawUtils.generateDrawableColor(Color(0.12f, 0.12f, 0.12f, 0.9f))
            // The icon is inset by 4 on each side, so it is drawn at 212×102 inside the 220×110
            // frame.
            add(gunIcon).size(GUN_W - 8f, GUN_H - 8f).pad(4f)
        }

        val twoRowGun = isPistolOrSmg(weapon)

        return Table(skin).apply {
            background = emptyCellBg
            pad(8f)
            // Верхний ряд: один слот по центру
            add().size(SLOT, SLOT)
            add(emptySlot()).size(SLOT, SLOT).padBottom(6f)
            add().size(SLOT, SLOT).row()

            // Средний ряд: левый слот | оружие | правый слот
            add(emptySlot()).size(SLOT, SLOT).padRight(8f)
            add(gunFrame).size(GUN_W, GUN_H)
            add(emptySlot()).size(SLOT, SLOT).padLeft(8f)

            if (!twoRowGun) {
                row()
                // Нижний ряд (не для пистолетов): один слот по центру
                add().size(SLOT, SLOT).padTop(6f)
                add(emptySlot()).size(SLOT, SLOT).padTop(6f)
                add().size(SLOT, SLOT).padTop(6f).padLeft(8f)
            }
        }
    }


    /**
     * Only compares gunType with "pistol", ignoring case, so "PISTOL" counts too. Any other value
     * gives three rows.
     */
    private fun isPistolOrSmg(weapon: Impl.Weapon): Boolean = weapon.template.gunType.equals("pistol", ignoreCase = true)
}
