/*
 * Fills a table with a glove item's six protection values as a three-column icon grid, each value
 * first passed through ItemInfoStatsUi.gloveStat together with the item. It is a function object
 * over Table: a caller builds it with a skin, the item and a content width, then invokes it on the
 * block to fill. For the item type "item_halloween_gloves" only, a caption row follows the grid,
 * and its text and colour depend on NightClock.isNight at the moment of the call.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.belvofen.pzoresources.items.Template

internal class FillGlovesBlock1(
    private val skin: Skin,
    private val item: Template.Item,
    private val contentWidth: Float,
) : (Table) -> Unit {
    override fun invoke(it: Table) {
        val pullStat = ItemInfoStatsUi.gloveStat(item, item.pullarmorBonus)
        val fizStat = ItemInfoStatsUi.gloveStat(item, item.fizarmorBonus)
        val ellStat = ItemInfoStatsUi.gloveStat(item, item.ellarmorBonus)
        val chemStat = ItemInfoStatsUi.gloveStat(item, item.chemarmorBonus)
        val fireStat = ItemInfoStatsUi.gloveStat(item, item.firearmorBonus)
        val radStat = ItemInfoStatsUi.gloveStat(item, item.radiationProtectionBonus)
        ItemInfoStatsUi.addCompactStatGrid(
            table = it, skin = skin, cells = listOf(
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconpulestoy.png", pullStat),
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconmutant.png", fizStat),
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconelectro.png", ellStat),
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconhim.png", chemStat),
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconogon.png", fireStat),
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/iconrad.png", radStat),
            ), columns = 3, contentWidth = contentWidth
        )

        // The caption text and colour are fixed when the label is created, so the shown state
        // stays as it was until the block is filled again, even if night begins or ends.
        if (item.typeItem == "item_halloween_gloves") {
            val night = NightClock.isNight
            val lbl = Label(
                if (night) {
                    "Ночь: защита перчаток действует"
                } else {
                    "Защита действует только ночью (18:00–06:00)"
                }, skin
            )
            lbl.setFontScale(0.78f)
            lbl.color = if (night) {
                Color(0.55f, 0.85f, 0.55f, 1f)
            } else {
                ItemInfoStatsUi.MUTED
            }
            it.add(lbl).left().padTop(2f).row()
        }
    }
}
