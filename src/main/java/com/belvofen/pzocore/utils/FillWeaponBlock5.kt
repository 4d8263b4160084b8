/*
 * Adds one fixed night-hunter title to a weapon block, with text describing a +10% night damage
 * bonus that stacks with another suit to +20%.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table

internal class FillWeaponBlock5(
    private val skin: Skin,
    private val contentWidth: Float,
) : (Table) -> Unit {
    override fun invoke(block: Table) {
        ItemInfoStatsUi.addNightHunterTitle(block, skin, contentWidth, "Ночью (18:00–06:00) +10% к урону по всему живому, пока оружие в руках. Не зависит от ивента. Суммируется с костюмом Жнеца (вместе +20%).")
    }
}
