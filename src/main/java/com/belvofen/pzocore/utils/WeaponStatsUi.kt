package com.belvofen.pzocore.utils

import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.LimitedWeaponEffects
import com.belvofen.pzoresources.items.ShotgunCombat
import com.belvofen.pzoresources.items.SmgCombat
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.combatDalnostrel
import kotlin.math.round

/** Форматирование характеристик оружия для UI. */
object WeaponStatsUi {

    private const val HUNTER_SKILL_ID = 10
    /**
     * Each listed perk adds its fraction to the damage multiplier, so holding all four gives 1.11.
     */
    private val MUTANT_DMG_MULT = mapOf(14 to 0.02f, 52 to 0.02f, 53 to 0.03f, 54 to 0.04f)
    private val recipeAccuracyDecimalLine = Regex("""(?m)Точность\s*[—\-]\s*0?\.\d+""")

    /** Минимальный интервал между выстрелами, с. */
    const val MIN_FIRE_INTERVAL_SEC: Float = 0.05f

    /** Интервал между выстрелами в секундах, не меньше [MIN_FIRE_INTERVAL_SEC]. */
    fun effectiveFireRateSec(template: Template.Weapon): Float {
        return LimitedWeaponEffects
            .effectiveFireRateSec(template.typeItem, template.fireRate, template.gunType)
            .coerceAtLeast(MIN_FIRE_INTERVAL_SEC)
    }

    fun fireRateSecToRpm(fireRateSec: Float): Int {
        // A zero or negative interval gives 0 instead of dividing by zero.
        if (fireRateSec <= 0f) return 0
        // For example, 0.05 s gives 1200 shots per minute, and very long intervals still show at
        // least 1.
        return round(60f / fireRateSec).toInt().coerceAtLeast(1)
    }

    /** Скорострельность в выстрелах в минуту. */
    fun formatFireRateRpm(template: Template.Weapon): String =
        "${fireRateSecToRpm(effectiveFireRateSec(template))} в/м"

    /** Бонус к базовому урону для типов «авт*». */
    fun automatBonus(typeItem: String): Float =
        when {
            // Only these prefixes and the exact "weapon_val" get the +2. Any other type gets 0.
            typeItem.startsWith("weapon_avtomat_") ||
                typeItem.startsWith("weapon_ak107") ||
                typeItem == "weapon_val" -> 2f
            else -> 0f
        }

    /**
     * Сырой бонус к урону от перка «Охотник».
     * Прибавляется к базовому урону из шаблона **до** скидки SMG.
     */
    fun rawDamageBonusFromSkills(skills: Collection<Int>): Float =
        if (skills.contains(HUNTER_SKILL_ID)) 2f else 0f

    /** Множитель урона от пассивных мутантских перков. */
    fun damageMultFromSkills(skills: Collection<Int>): Float =
        MUTANT_DMG_MULT.entries.sumOf { (id, add) ->
            if (skills.contains(id)) add.toDouble() else 0.0
        }.toFloat()

    /** Число мутантских перков, дающих **+плоский** урон к каждому выстрелу. */
    fun mutantFlatDamageBonusFromSkills(skills: Collection<Int>): Int =
        MUTANT_DMG_MULT.keys.count { skills.contains(it) }

    fun caliberShortLabel(weapon: Template.Weapon): String =
        AmmoCatalog.displayCaliberLabel(AmmoCatalog.caliberForWeapon(weapon))

    /** Ярлык калибра по **gunType** (без полного [Template.Weapon]). */
    fun caliberShortLabel(gunType: String): String = when (gunType) {
        "machine_gun" -> "7,62×39"
        "pistol"      -> "9×19"
        "shotgun"     -> "12×76"
        else          -> "—"
    }

    /** Строка с калибром патронов. */
    fun caliberLine(weapon: Template.Weapon): String =
        "Калибр патронов ${caliberShortLabel(weapon)}"

    /**
     * Keeps only the leading flavour text: lines are copied trimmed until the first one starting
     * with a stat keyword, or the first blank line after some text.
     */
    fun weaponFlavorBeforeLegacyStats(description: String): String {
        val statKeys = listOf(
            "калибр",
            "урон",
            "скорострельность",
            "радиус",
            "обойма",
            "скорость перезарядки",
            "перезарядка",
            "интервал",
            "дальность",
            "меткость",
        )
        return buildString {
            var wroteAny = false
            for (line in description.lineSequence()) {
                val t = line.trim()
                if (t.isEmpty()) {
                    // Пустая строка после текста завершает описание
                    if (wroteAny) break
                    // Leading blank lines are skipped, so the description may start after empty
                    // lines.
                    continue
                }
                val low = t.lowercase()
                // Matching is by lowercase prefix, so "Перезарядка: 2 с" stops the copy, while
                // "урон" inside a sentence does not.
                if (statKeys.any { low.startsWith(it) }) break
                append(t).append('\n')
                wroteAny = true
            }
        }.trim()
    }

    /**
     * Блок характеристик оружия: только структурированные поля из [Template.Weapon].
     * Скорострельность — в «в/м» ([formatFireRateRpm]).
     */
    fun shopWeaponCharacteristicsBlock(w: Template.Weapon): String = buildString {
        val baseReloadSec = baseReloadSeconds(w)
        // Accuracy is stored as a fraction. For example, 0.735 shows as 74%, and the result is
        // clamped to 0..100.
        val mk = round(w.accuracy * 100f).toInt().coerceIn(0, 100)

        appendLine("— Характеристики —")
        appendLine("• ${caliberLine(w)}")
        // The shop shows the template damage scaled for SMG, without the automat or perk bonuses,
        // and the fraction is dropped rather than rounded.
        val dmg = SmgCombat.scaleDamage(w.damage.toFloat(), w.typeItem).toInt()
        val dmgClose = ShotgunCombat.closeRangePlayerHpDamage(w.typeItem)
        // The close-range figure appears only for weapons that ShotgunCombat gives a value for.
        val closeSuffix = if (dmgClose != null) " (<80: ${dmgClose.toInt()})" else ""
        appendLine("• Урон: $dmg$closeSuffix")
        appendLine("• Скорострельность: ${formatFireRateRpm(w)}")
        appendLine("• Радиус стрельбы: ${w.combatDalnostrel()}")
        appendLine("• Обойма: ${w.oboima} патронов")
        appendLine("• Скорость перезарядки: ${"%.2f".format(baseReloadSec)} с")
        appendLine("• Меткость: $mk%")
        append("• Прочность (новый экземпляр): ${w.durMax}")
    }.trimEnd()

    /** Урон одного выстрела с учётом перков. */
    fun effectiveDamageRounded(template: Template.Weapon, skills: Collection<Int>): Int {
        val bonusRaw = rawDamageBonusFromSkills(skills)
        val mult = 1f + damageMultFromSkills(skills)
        // The flat bonuses go in before the perk multiplier and the SMG scaling, so with damage
        // 10, automat bonus 2, Hunter 2 and mult 1.05 the pre-scale value is 14.7.
        val preCoef = (template.damage + automatBonus(template.typeItem) + bonusRaw) * mult
        val scaled = SmgCombat.scaleDamage(preCoef, template.typeItem)
        return round(scaled).toInt()
    }

    /** Базовый урон из шаблона + бонус «авт*», без перков. */
    fun baseDamageForDisplay(template: Template.Weapon): Int =
        round(SmgCombat.scaleDamage(template.damage + automatBonus(template.typeItem), template.typeItem))
            .toInt()

    /** База перезарядки для полной обоймы, не меньше 0.1 с. */
    fun baseReloadSeconds(template: Template.Weapon): Float =
        template.perezaradka.coerceAtLeast(0.1f)

    /**
     * На сколько % короче время перезарядки из-за перков (относительно 1.0). 0 = без бонуса.
     */
    fun reloadSpeedPercentFaster(hero: Hero): Int {
        val mult = hero.reloadDurationMultiplier()
        // A multiplier of 0.999 or more reports no bonus, so float noise just under 1.0 does not
        // show as 0%. A multiplier above 1.0 also reports 0.
        if (mult >= 0.999f) return 0
        return round((1f - mult) * 100f).toInt().coerceIn(0, 100)
    }

    /**
     * Описание из рецепта: десятичная точность оружия заменяется на проценты.
     */
    fun craftRecipeWeaponDescription(template: Template): String {
        if (template !is Template.Weapon) return template.description
        // Every accuracy line written as a decimal such as "Точность — .35" or "0.35" is replaced
        // with the template's own accuracy, not with the matched number, so 0.35 becomes "Точность
        // — 35%".
        return recipeAccuracyDecimalLine.replace(template.description) { _ ->
            "Точность — " + "%.0f%%".format(template.accuracy * 100f)
        }
    }
}
