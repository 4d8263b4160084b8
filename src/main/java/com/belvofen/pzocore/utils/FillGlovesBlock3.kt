/*
 * Adds one fixed named-perk title to a glove block, using LESNIK_PERK_HEADER and a description
 * saying the +5% damage bonus needs a «Лесник» weapon skin in hand.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table

internal class FillGlovesBlock3(
    private val skin: Skin,
    private val contentWidth: Float,
) : (Table) -> Unit {
    override fun invoke(block: Table) {
        ItemInfoStatsUi.addNamedPerkTitle(block, skin, contentWidth, "Лесной камуфляж", ItemInfoStatsUi.LESNIK_PERK_HEADER, "+5% к урону, пока на руках эти перчатки и на оружии в руках скин серии «Лесник». Без скина бонус не действует. Время суток не важно.")
    }
}
