/*
 * Shows a consumable's effects as buff and debuff columns, leaving all layout to the shared helper
 * with the panel's content width.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table

internal class ConsumableStatsBlock(
    private val skin: Skin,
    private val buffs: List<ItemInfoStatsUi.ArtifactStatChip>,
    private val debuffs: List<ItemInfoStatsUi.ArtifactStatChip>,
    private val contentWidth: Float,
) : (Table) -> Unit {
    override fun invoke(block: Table) {
        ItemInfoStatsUi.addArtifactBuffDebuffColumns(block, skin, buffs, debuffs, contentWidth)
    }
}
