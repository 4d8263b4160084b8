/*
 * Builds a stat grid for boots that shows only the bonuses a pair actually grants, each as an icon
 * cell with a leading plus sign. Cells are collected in a fixed order (armor types, then
 * radiation, then movement speed) and passed to the shared compact grid.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.belvofen.pzoresources.items.Template

internal class BootsStatGridBlock(
    private val boots: Template.Boots,
    private val skin: Skin,
    private val contentWidth: Float,
) : (Table) -> Unit {
    override fun invoke(block: Table) {
        // The order of the checks below sets the order of the cells in the grid, so a new check
        // placed between them shifts every cell after it.
        val cells = ArrayList<Table>()
        // Armor and radiation bonuses of zero or less add no cell. Boots with no bonuses at all
        // pass an empty list to the grid.
        if (boots.pullarmorBonus > 0) {
            cells.add(
                ItemInfoStatsUi.buildIconValueCell(
                    skin,
                    "ui/iconpulestoy.png",
                    "+${boots.pullarmorBonus}",
                ),
            )
        }
        if (boots.fizarmorBonus > 0) {
            cells.add(
                ItemInfoStatsUi.buildIconValueCell(
                    skin,
                    "ui/iconmutant.png",
                    "+${boots.fizarmorBonus}",
                ),
            )
        }
        if (boots.ellarmorBonus > 0) {
            cells.add(
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconelectro.png", "+${boots.ellarmorBonus}"),
            )
        }
        if (boots.chemarmorBonus > 0) {
            cells.add(
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconhim.png", "+${boots.chemarmorBonus}"),
            )
        }
        if (boots.firearmorBonus > 0) {
            cells.add(
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconogon.png", "+${boots.firearmorBonus}"),
            )
        }
        if (boots.radiationProtectionBonus > 0) {
            cells.add(
                ItemInfoStatsUi.buildIconValueCell(
                    skin,
                    "ui/iconrad.png",
                    "+${boots.radiationProtectionBonus}",
                ),
            )
        }
        // Speed uses a nonzero check rather than a positive one, and its cell adds a percent sign.
        // For example, a bonus of 5 shows as +5%.
        if (boots.moveSpeedBonus != 0) {
            cells.add(
                ItemInfoStatsUi.buildIconValueCell(
                    skin,
                    "ui/icon_combat_speed.png",
                    "+${boots.moveSpeedBonus}%",
                ),
            )
        }
        ItemInfoStatsUi.addCompactStatGrid(block, skin, cells, 2, contentWidth)
    }
}
