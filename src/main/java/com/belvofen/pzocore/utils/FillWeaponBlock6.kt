/*
 * This is the weapon-skin counterpart of FillGlovesBlock3, with the same «Лесной камуфляж» title
 * and header. Its text says the +5% damage applies only while the matching gloves are worn.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table

internal class FillWeaponBlock6(
    private val skin: Skin,
    private val contentWidth: Float,
) : (Table) -> Unit {
    override fun invoke(block: Table) {
        ItemInfoStatsUi.addNamedPerkTitle(block, skin, contentWidth, "Лесной камуфляж", ItemInfoStatsUi.LESNIK_PERK_HEADER, "+5% к урону, пока этот скин на оружии в руках и надеты перчатки «Лесной камуфляж». Без перчаток бонус не действует. Время суток не важно.")
    }
}
