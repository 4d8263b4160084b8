/*
 * Renders only the buff column of an armor item by passing an empty debuff list to the shared buff
 * and debuff layout.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table

internal class ArmorBuffsOnlyBlock(
    private val skin: Skin,
    private val buffs: List<ItemInfoStatsUi.ArtifactStatChip>,
    private val contentWidth: Float,
) : (Table) -> Unit {
    override fun invoke(block: Table) {
        ItemInfoStatsUi.addArtifactBuffDebuffColumns(block, skin, buffs, emptyList(), contentWidth)
    }
}
