/*
 * Adds up to three icon rows for a glove's combat bonuses: crit, reload and rate of fire, each
 * shown only when its value is positive.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table

internal class FillGlovesBlock2(
    private val crit: Float,
    private val skin: Skin,
    private val reloadPct: Float,
    private val reload: Float,
    private val rof: Float,
) : (Table) -> Unit {
    override fun invoke(block: Table) {
        if (crit > 0f) {
            // Fractions become whole percents through kotlin.math.round, which rounds halves to
            // even; for example, crit 0.12 shows "+12%".
            val p = kotlin.math.round(crit * 100f).toInt()
            ItemInfoStatsUi.addIconValueRow(block, skin, "ui/icon_combat_crit.png", "+$p%")
        }
        // A positive reloadPct takes precedence, and the flat seconds value is shown only when
        // reloadPct is not positive; for example, reload 1.5 shows "−1.5 с".
        if (reloadPct > 0f) {
            val p = kotlin.math.round(reloadPct * 100f).toInt()
            ItemInfoStatsUi.addIconValueRow(block, skin, "ui/icon_combat_reload.png", "+$p% скорости перезарядки")
        } else if (reload > 0f) {
            ItemInfoStatsUi.addIconValueRow(block, skin, "ui/icon_combat_reload.png", "−${"%.1f".format(reload)} с")
        }
        if (rof > 0f) {
            val p = kotlin.math.round(rof * 100f).toInt()
            ItemInfoStatsUi.addIconValueRow(block, skin, "ui/icon_combat_rof.png", "+$p% к скорострельности")
        }
    }
}
