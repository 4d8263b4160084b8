/*
 * Lays out an armor item's six protection values as icon-and-value cells in a compact grid. The
 * cells run from bullet armor first to radiation protection last, and the grid is sized to the
 * given content width.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.belvofen.pzoresources.items.Template

internal class ArmorIconGridBlock(
    private val skin: Skin,
    private val armor: Template.Armor,
    private val isReaperSuit: Boolean,
    private val suitNightPull: Int,
    private val contentWidth: Float,
) : (Table) -> Unit {
    override fun invoke(it: Table) {
        // NightClock.isNight is read each time the block is invoked, so the night suffix reflects
        // the moment the panel is built, not later changes. The six cells go to the grid in this
        // fixed order, together with 3 and the content width.
        ItemInfoStatsUi.addCompactStatGrid(
            it,
            skin,
            listOf(
                // The reaper suit shows its extra night bullet armor next to the base value
                ItemInfoStatsUi.buildIconValueCell(
                    skin,
                    "ui/iconpulestoy.png",
                    armor.pullarmor.toString(),
                    if (isReaperSuit && NightClock.isNight) "(+$suitNightPull)" else null,
                ),
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconmutant.png", armor.fizarmor.toString()),
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconelectro.png", armor.ellarmor.toString()),
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconhim.png", armor.chemarmor.toString()),
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconogon.png", armor.firearmor.toString()),
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconrad.png", armor.radiationProtection.toString()),
            ),
            3,
            contentWidth,
        )
    }
}
