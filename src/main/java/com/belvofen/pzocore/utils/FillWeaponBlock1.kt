/*
 * Fills a weapon's stat block: an ammo row, extra ammo-state rows when the viewed weapon is
 * equipped, then a three-column grid of damage, fire rate, range, reload, accuracy and magazine
 * cells. Constructor values such as rangeBonus, effReload, reloadPct and dmgBonus arrive already
 * computed and are only formatted here. The night and «Лесник» damage bonuses are derived inside
 * invoke from the hero's inventory and NightClock. A null hero skips the equipped-slot lookup and
 * the «Лесник» check, so the generic fire-rate text is used.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.ShotgunCombat
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.WeaponSkinCatalog
import com.belvofen.pzoresources.items.combatDalnostrel

internal class FillWeaponBlock1(
    private val skin: Skin,
    private val w: Template.Weapon,
    private val hero: Hero?,
    private val item: Impl.Weapon,
    private val rangeBonus: Int,
    private val effReload: Float,
    private val reloadPct: Int,
    private val contentWidth: Float,
    private val dmgBonus: Float,
) : (Table) -> Unit {
    override fun invoke(block: Table) {
        ItemInfoStatsUi.addAmmoRow(block, skin, w)
        // The viewed weapon as it sits in the primary or secondary slot, if equipped
        val viewingEquippedGun = run {
            // With no hero or no inventory, the weapon counts as not equipped; the primary slot is
            // matched before the secondary.
            val inv = hero?.inventory ?: return@run null
            val g = inv.gun
            if (g != null && g.id == item.id) return@run g
            val g2 = inv.gunSecondary
            if (g2 != null && g2.id == item.id) return@run g2
            null
        }
        if (viewingEquippedGun != null && viewingEquippedGun.id == item.id) {
            ItemInfoStatsUi.addEquippedAmmoStateRows(block, skin, viewingEquippedGun)
        }
        val baseDmgInt = WeaponStatsUi.baseDamageForDisplay(w)
        val halloweenDmgPct = ItemInfoStatsUi.halloweenNightDamagePct(hero, item)
        // For example, base 40 with a 10% night bonus gives round(40 × 1.1) = 44. The subtitle
        // then reads "(+4)", but only while NightClock reports night.
        val nightDmgInt = if (halloweenDmgPct > 0) {
            kotlin.math.round(baseDmgInt.toFloat() * (1f + halloweenDmgPct / 100f)).toInt()
        } else {
            baseDmgInt
        }
        val nightSubtitle = if (halloweenDmgPct > 0 && NightClock.isNight) {
            "(+${nightDmgInt - baseDmgInt})"
        } else {
            null
        }
        // The bonus needs all three conditions: a «Лесник» skin on this weapon, gloves of type
        // item_gloves_lesnik, and this weapon as the active gun. For example, base 40 adds
        // round(2.0) = 2 and shows "(+2)".
        val addLesnikDmg = hero != null && WeaponSkinCatalog.isLesnikSkin(item.template.typeItem, item.weaponSkin) && run {
            hero?.inventory?.gloves?.template?.typeItem == "item_gloves_lesnik" && hero?.inventory?.activeGun?.id == item.id
        }
        val lesnikBonusInt = if (addLesnikDmg) kotlin.math.round(baseDmgInt * 0.05f).toInt() else 0
        val lesnikSubtitle = if (lesnikBonusInt > 0) "(+$lesnikBonusInt)" else null
        // The accuracy fraction becomes a percent clamped to 0–100; for example, 0.873 gives 87.
        val accInt = kotlin.math.round(w.accuracy * 100f).toInt().coerceIn(0, 100)
        val dmgMain = "$baseDmgInt"
        // Subtitles are joined by single spaces in a fixed order: dmgBonus (truncated by toInt),
        // night, «Лесник», then the close-range value. If none applies, ifEmpty turns the empty
        // string into null, so the damage cell gets no subtitle.
        val dmgSub = buildString {
            if (dmgBonus > 0f) append("(+${dmgBonus.toInt()})")
            if (nightSubtitle != null) {
                if (isNotEmpty()) append(' ')
                append(nightSubtitle)
            }
            if (lesnikSubtitle != null) {
                if (isNotEmpty()) append(' ')
                append(lesnikSubtitle)
            }
            // Player HP damage at close range, shown for shotguns only
            ShotgunCombat.closeRangePlayerHpDamage(w.typeItem)?.toInt()?.let { b ->
                if (isNotEmpty()) append(' ')
                append("(<80: $b)")
            }
        }.ifEmpty { null }
        ItemInfoStatsUi.addCompactStatGrid(
            table = block, skin = skin, cells = listOf(
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/icon_combat_damage.png", dmgMain, dmgSub),
                ItemInfoStatsUi.buildIconValueCell(
                    skin, "ui/icon_combat_rof.png", if (viewingEquippedGun != null && hero != null) {
                        "${WeaponStatsUi.fireRateSecToRpm(hero.fireRateSecWithGloves(w))} в/м"
                    } else {
                        WeaponStatsUi.formatFireRateRpm(w)
                    }
                ),
                ItemInfoStatsUi.buildIconValueCell(
                    skin, "ui/icon_combat_range.png", w.combatDalnostrel().toString(),
                    if (rangeBonus > 0) "(+$rangeBonus)" else null
                ),
                ItemInfoStatsUi.buildIconValueCell(
                    skin, "ui/icon_combat_reload.png", "%.2f с".format(effReload),
                    if (reloadPct > 0) "(-$reloadPct%)" else null
                ),
                ItemInfoStatsUi.buildIconValueCell(skin, "ui/icon_combat_accuracy.png", "$accInt%"),
                ItemInfoStatsUi.buildMagazineCell(skin, w, w.oboima),
            ), columns = 3, contentWidth = contentWidth
        )
    }
}
