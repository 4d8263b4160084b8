/*
 * Renders an artifact's buffs and debuffs side by side through the shared column layout, sized to
 * the given content width.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table

internal class ArtifactBuffDebuffBlock(
    private val skin: Skin,
    private val buffs: List<ItemInfoStatsUi.ArtifactStatChip>,
    private val debuffs: List<ItemInfoStatsUi.ArtifactStatChip>,
    private val contentWidth: Float,
) : (Table) -> Unit {
    override fun invoke(block: Table) {
        ItemInfoStatsUi.addArtifactBuffDebuffColumns(block, skin, buffs, debuffs, contentWidth)
    }
}
