/*
 * Builds the ammo section of an item info panel as a function applied to a Table. It appends
 * labeled rows through ItemInfoStatsUi in a fixed order: caliber, variant type, a variant-specific
 * effect line, and finally which equipped gun the ammo fits. Rows are added to the block as invoke
 * runs, so the order on screen follows the order of the steps.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.Impl

internal class AmmoItemStatsBlock(
    private val typeItem: String,
    private val skin: Skin,
    private val hero: Hero?,
    private val item: Impl.Item,
) : (Table) -> Unit {
    override fun invoke(block: Table) {
        // The caliber row is left out when the catalog returns no caliber for this type string.
        AmmoCatalog.caliberOfAmmo(typeItem)?.let { c ->
            ItemInfoStatsUi.addLabeledTextRow(
                block,
                skin,
                "Калибр: ${AmmoCatalog.displayCaliberLabel(c)}",
                Color.WHITE
            )
        }
        val variantLabel = AmmoCatalog.displayVariantLabel(AmmoCatalog.variantOf(typeItem))
        // Ammo without a variant label still gets a type row, shown in the muted color, so a type
        // line always appears.
        if (variantLabel != null) {
            ItemInfoStatsUi.addLabeledTextRow(block, skin, "Тип: $variantLabel", Color.WHITE)
        } else {
            ItemInfoStatsUi.addLabeledTextRow(
                block,
                skin,
                "Тип: обычные",
                ItemInfoStatsUi.MUTED
            )
        }
        val accent = Color(0.55f, 0.85f, 0.55f, 1f)
        when (AmmoCatalog.variantOf(typeItem)) {
            AmmoCatalog.Variant.BB,
            AmmoCatalog.Variant.WOLFRAM,
            AmmoCatalog.Variant.BUCKSHOT,
            -> {
                // Multiplying by 100 and truncating with toInt gives a whole percent. For example,
                // a fraction of 0.333 becomes 33.3 and shows as 33.
                val pct = (AmmoCatalog.armorIgnoreFraction(typeItem) * 100f).toInt()
                ItemInfoStatsUi.addLabeledTextRow(
                    block,
                    skin,
                    "Игнорирует $pct% брони цели",
                    accent,
                )
            }

            AmmoCatalog.Variant.EXP -> {
                ItemInfoStatsUi.addLabeledTextRow(
                    block,
                    skin,
                    "+20% урона по мутантам и бандитам",
                    accent,
                )
            }
            else -> Unit
        }
        val equippedGun = hero?.inventory?.activeGun
        // The compatibility row needs a hero with an active gun that the hero reports as matching
        // this stack's caliber. A null hero or an empty gun slot skips the row.
        if (hero != null && equippedGun != null && hero.ammoStackMatchesCaliber(item, equippedGun)) {
            ItemInfoStatsUi.addLabeledTextRow(
                block,
                skin,
                "Подходят к: ${equippedGun.template.name}",
                Color(0.75f, 0.82f, 0.55f, 1f),
            )
        }
    }
}
