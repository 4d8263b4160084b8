/*
 * Chooses, based only on the armor's type string, between a fixed night-hunter title text and the
 * usual buff and debuff columns.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.belvofen.pzoresources.items.Template

internal class ArmorTitleOrBuffsBlock(
    private val armor: Template.Armor,
    private val skin: Skin,
    private val contentWidth: Float,
    private val buffs: List<ItemInfoStatsUi.ArtifactStatChip>,
    private val debuffs: List<ItemInfoStatsUi.ArtifactStatChip>,
) : (Table) -> Unit {
    override fun invoke(block: Table) {
        // For the skeleton armor, the buffs and debuffs passed in are never shown, because the
        // title text takes their place.
        if (armor.typeItem == "armor_halloween_skeleton") {
            ItemInfoStatsUi.addNightHunterTitle(
                block,
                skin,
                contentWidth,
                "Ночью (18:00–06:00): +10% к урону по всему живому и +15% к пулестойкости. Урон суммируется с камуфляжем Жнеца на оружии (вместе +20%), защита с перчатками Жнеца.",
            )
        } else {
            ItemInfoStatsUi.addArtifactBuffDebuffColumns(block, skin, buffs, debuffs, contentWidth)
        }
    }
}
