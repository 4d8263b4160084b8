/*
 * Maps an artifact type string to display-ready effect chips: uiChips returns a pair of buff and
 * debuff lists, or null for any type not in its table, and uiLimitLines adds caption lines only
 * for the four veter types. Each chip value is already a string, produced by small helpers that
 * turn a number into text. Integers are printed as they are, and whole floats drop the fraction
 * while other floats use a comma as the separator. Multipliers become rounded percentages and crit
 * probabilities get one decimal. SPEED buffs for veter and potok go through speedNominal, which
 * divides by the nerf constant before formatting, while every other speed chip is formatted raw.
 * The object holds no mutable state, so the calls can be made in any order.
 */
package com.belvofen.pzoresources.items

/** Эффекты артефактов для UI: [uiChips]/[uiLimitLines]. */
object ArtifactEffectCatalog {

    // nerf бафов скорости артефактов
    private const val SPEED_INCREASE_ARTIFACT_NERF = 1.5f

    /**
     * Produces a plain decimal with no grouping or sign; the armor and stamina helpers route their
     * Int values through it.
     */
    private fun fmtInt(v: Int): String = v.toString()

    // целые значения без дробной части, дробные — с запятой
    private fun fmtFloat(v: Float): String =
        if (v == v.toInt().toFloat()) v.toInt().toString() else v.toString().replace('.', ',')

    // единый формат процентов из множителя
    private fun fmtPctFromMult(mult: Float): String =
        "${kotlin.math.round((mult - 1f) * 100f).toInt()}%"

    // шанс крита с запятой
    private fun fmtCritPct(prob: Float): String =
        "${String.format("%.1f", prob * 100f).replace('.', ',')}%"

    /** Баффы и дебаффы артефакта для UI; null для неизвестного типа. */
    fun uiChips(typeItem: String): Pair<List<UiChip>, List<UiChip>>? = when (typeItem) {
        "art_igla_t1_2" -> chips(listOf(crit(0.001f)), listOf(spd(3f)))
        "art_igla_t2_1" -> chips(listOf(crit(0.005f)), listOf(spd(5f)))
        "art_igla_t4_4" -> chips(listOf(crit(0.03f)), listOf(spd(11f)))
        "art_tyaga_t1_2" -> chips(listOf(rad(0.1f)), emptyList())
        "art_tyaga_t2_1" -> chips(listOf(rad(0.5f)), emptyList())
        "art_tyaga_t4_4" -> chips(listOf(rad(2f)), emptyList())
        "art_testovik" -> chips(
            listOf(UiChip(ChipKind.RAD_DECAY_MULT, "×3"), spd(10f), UiChip(ChipKind.BOSS_DMG, fmtPctFromMult(1.2f))),
            emptyList()
        )
        "art_tyaga_t3" -> chips(listOf(rad(1f)), emptyList())
        "art_armor_1" -> chips(listOf(pull(4), fiz(4), ell(4)), listOf(spd(2f)))
        "art_armor_2" -> chips(listOf(pull(2), fiz(2), ell(2)), listOf(spd(1f)))
        "art_armor_4" -> chips(listOf(pull(10), fiz(10), ell(10)), listOf(spd(2f)))
        "art_koleso_t1_2" -> chips(listOf(stam(5)), listOf(hp(1f)))
        "art_koleso_t2_1" -> chips(listOf(stam(10)), listOf(hp(2f)))
        "art_koleso_t4_4" -> chips(listOf(stam(25)), listOf(hp(8f)))
        "art_provodnik" -> chips(
            listOf(
                hp(50f), pull(30), ell(30), chem(30), fire(30),
                UiChip(ChipKind.CRIT, fmtPctFromMult(1.05f)), spd(25f)
            ),
            listOf(UiChip(ChipKind.RAD_ADD, ArtifactRadiation.formatRadPerTick(10f)))
        )
        "art_blood_1" -> chips(listOf(regen(3f)), listOf(hp(5f)))
        "art_blood_2" -> chips(listOf(regen(1f)), listOf(hp(3f)))
        "art_blood_4" -> chips(listOf(regen(9f)), listOf(hp(8f)))
        "art_zaryad_t1_2" -> chips(
            listOf(UiChip(ChipKind.STAMINA_REGEN, fmtPctFromMult(1.05f))),
            listOf(UiChip(ChipKind.GOLOD, fmtPctFromMult(1.06f)))
        )
        "art_zaryad_t2_1" -> chips(
            listOf(UiChip(ChipKind.STAMINA_REGEN, fmtPctFromMult(1.10f))),
            listOf(UiChip(ChipKind.GOLOD, fmtPctFromMult(1.125f)))
        )
        "art_zaryad_t4_4" -> chips(
            listOf(UiChip(ChipKind.STAMINA_REGEN, fmtPctFromMult(1.25f))),
            listOf(UiChip(ChipKind.GOLOD, fmtPctFromMult(1.275f)))
        )
        "art_koleso_t3" -> chips(listOf(stam(17)), listOf(hp(6f)))
        "art_veter_1" -> chips(listOf(UiChip(ChipKind.SPEED, fmtFloat(speedNominal(6f)))), listOf(hp(4f)))
        "art_veter_2" -> chips(listOf(UiChip(ChipKind.SPEED, fmtFloat(speedNominal(3f)))), listOf(hp(2f)))
        "art_veter_4" -> chips(listOf(UiChip(ChipKind.SPEED, fmtFloat(speedNominal(14f)))), listOf(hp(6f)))
        "art_inoi_t1_2" -> chips(listOf(pull(2), fiz(2)), listOf(spd(1f)))
        "art_inoi_t2_1" -> chips(listOf(pull(4), fiz(4)), listOf(ell(3)))
        "art_inoi_t4_4" -> chips(listOf(pull(10), fiz(10)), listOf(ell(8), spd(4f)))
        "art_rubin_t3" -> chips(listOf(hp(17f), regen(1f)), listOf(spd(5f)))
        "art_armor" -> chips(listOf(pull(6), fiz(6), ell(6)), listOf(spd(2f)))
        "art_blood" -> chips(listOf(regen(5f)), listOf(hp(8f)))
        "art_heart" -> chips(listOf(hp(30f)), listOf(spd(3f)))
        "art_veter" -> chips(listOf(UiChip(ChipKind.SPEED, fmtFloat(speedNominal(9f)))), listOf(hp(6f)))
        "art_potok_t3" -> chips(listOf(UiChip(ChipKind.SPEED, fmtFloat(speedNominal(17f)))), listOf(hp(8f)))
        "art_heart_1" -> chips(listOf(hp(15f)), listOf(spd(2f)))
        "art_heart_2" -> chips(listOf(hp(10f)), listOf(spd(1f)))
        "art_heart_4" -> chips(listOf(hp(50f)), listOf(spd(3f)))
        "art_shield_t3" -> chips(listOf(ell(20)), listOf(fiz(8)))
        "art_coin_t1" -> chips(
            listOf(UiChip(ChipKind.RARE_LOOT, fmtPctFromMult(1.05f)), UiChip(ChipKind.CRIT, fmtPctFromMult(1.03f))),
            listOf(UiChip(ChipKind.FIZ_ARMOR, "5%"), UiChip(ChipKind.PULL_ARMOR, "5%"))
        )
        "art_coin_t2" -> chips(
            listOf(UiChip(ChipKind.RARE_LOOT, fmtPctFromMult(1.07f)), UiChip(ChipKind.CRIT, fmtPctFromMult(1.05f))),
            listOf(UiChip(ChipKind.FIZ_ARMOR, "7%"), UiChip(ChipKind.PULL_ARMOR, "7%"))
        )
        "art_coin_t3" -> chips(
            listOf(UiChip(ChipKind.RARE_LOOT, fmtPctFromMult(1.09f)), UiChip(ChipKind.CRIT, fmtPctFromMult(1.07f))),
            listOf(UiChip(ChipKind.FIZ_ARMOR, "7%"), UiChip(ChipKind.PULL_ARMOR, "7%"))
        )
        "art_coin_t4" -> chips(
            listOf(UiChip(ChipKind.RARE_LOOT, fmtPctFromMult(1.15f)), UiChip(ChipKind.CRIT, fmtPctFromMult(1.10f))),
            listOf(UiChip(ChipKind.FIZ_ARMOR, "10%"), UiChip(ChipKind.PULL_ARMOR, "10%"))
        )
        "art_rubin_t1_2" -> chips(listOf(hp(5f)), listOf(spd(1f)))
        "art_rubin_t2_1" -> chips(listOf(hp(10f)), listOf(spd(3f)))
        "art_rubin_t4_4" -> chips(listOf(hp(25f), regen(2f)), listOf(spd(8f)))
        "art_zaryad_t3" -> chips(
            listOf(UiChip(ChipKind.STAMINA_REGEN, fmtPctFromMult(1.17f))),
            listOf(UiChip(ChipKind.GOLOD, fmtPctFromMult(1.20f)))
        )
        "art_igla_t3" -> chips(listOf(crit(0.015f)), listOf(spd(7f)))
        "art_inoi_t3" -> chips(listOf(pull(7), fiz(7)), listOf(spd(3f)))
        "art_potok_t1_2" -> chips(listOf(UiChip(ChipKind.SPEED, fmtFloat(speedNominal(5f)))), listOf(hp(3f)))
        "art_potok_t2_1" -> chips(listOf(UiChip(ChipKind.SPEED, fmtFloat(speedNominal(10f)))), listOf(hp(4f)))
        "art_potok_t4_4" -> chips(listOf(UiChip(ChipKind.SPEED, fmtFloat(speedNominal(25f)))), listOf(hp(12f)))
        "art_shield_t1_2" -> chips(listOf(ell(2)), listOf(fiz(1)))
        "art_shield_t2_1" -> chips(listOf(ell(14)), listOf(fiz(4)))
        "art_shield_t4_4" -> chips(listOf(ell(26)), listOf(fiz(9)))
        else -> null
    }

    // лимиты артов отдельной строкой вне чипов
    fun uiLimitLines(typeItem: String): List<String> = when (typeItem) {
        "art_veter_1", "art_veter_2", "art_veter_4", "art_veter" ->
            listOf("бонус скорости от артефактов до +7")
        else -> emptyList()
    }

    /** Номинальный бонус скорости с учётом нерфа. */
    private fun speedNominal(raw: Float): Float = raw / SPEED_INCREASE_ARTIFACT_NERF

    /**
     * The first element is always the buff list and the second the debuff list; both have the same
     * type, so swapping the arguments would compile and silently swap the columns.
     */
    private fun chips(buff: List<UiChip>, debuff: List<UiChip>) = buff to debuff

    /**
     * The kind only names the stat. Whether a chip is a buff or a debuff comes from which list
     * holds it: MAX_HP, for example, is a buff for art_heart but a debuff for art_koleso. Values
     * carry no unit except percentage and multiplier strings.
     */
    enum class ChipKind {
        SPEED,
        MAX_HP,
        REGEN,
        /**
         * Usually a plain integer from pull(), but the coin artifacts put literal strings such as
         * "5%" under this kind, so the value may carry a percent sign.
         */
        PULL_ARMOR,
        /**
         * Same mix as PULL_ARMOR: integers from fiz(), and literal percentages for the coin
         * debuffs.
         */
        FIZ_ARMOR,
        ELL_ARMOR,
        STAMINA_MAX,
        STAMINA_REGEN,
        /**
         * Two formats share this kind: crit() gives a probability with one decimal, such as 0.005
         * shown as "0,5%", and fmtPctFromMult gives a whole percent, such as 1.05 shown as "5%".
         */
        CRIT,
        /**
         * Appears only as a debuff of the zaryad types, built by fmtPctFromMult. Kotlin's round
         * sends ties to even, so 1.125 gives 12.5 and shows as "12%".
         */
        GOLOD,
        RAD_DECAY,
        CHEM_ARMOR,
        FIRE_ARMOR,
        RARE_LOOT,
        BOSS_DMG,
        RAD_DECAY_MULT, // множитель замедления распада радиации
        RAD_ADD // добавление радиации
    }

    /**
     * The formatting of the radiation number is left entirely to
     * ArtifactRadiation.formatRadPerTick; the same formatter builds the RAD_ADD chip of
     * art_provodnik.
     */
    private fun rad(v: Float) = UiChip(ChipKind.RAD_DECAY, ArtifactRadiation.formatRadPerTick(v))

    /**
     * Whole values print without a fraction, so hp(50f) shows "50"; a value such as 2.5 would show
     * "2,5".
     */
    private fun hp(v: Float) = UiChip(ChipKind.MAX_HP, fmtFloat(v))

    private fun regen(v: Float) = UiChip(ChipKind.REGEN, fmtFloat(v))

    /**
     * No nerf is applied here, so spd(25f) shows "25". Nerfed speed buffs are built inline through
     * speedNominal: 6 becomes 4 and shows "4", while 5 becomes 3.3333333 and shows "3,3333333".
     */
    private fun spd(v: Float) = UiChip(ChipKind.SPEED, fmtFloat(v))

    /**
     * Takes an Int, so this chip never has a fractional part.
     */
    private fun pull(v: Int) = UiChip(ChipKind.PULL_ARMOR, fmtInt(v))

    private fun fiz(v: Int) = UiChip(ChipKind.FIZ_ARMOR, fmtInt(v))

    private fun ell(v: Int) = UiChip(ChipKind.ELL_ARMOR, fmtInt(v))

    /**
     * Maximum stamina as a plain integer; stamina regeneration is a separate kind, built inline as
     * a percentage.
     */
    private fun stam(v: Int) = UiChip(ChipKind.STAMINA_MAX, fmtInt(v))

    /**
     * The probability is scaled to a percent and formatted with "%.1f", then any dot becomes a
     * comma: 0.001 shows "0,1%" and 0.03 shows "3,0%", keeping the trailing zero.
     */
    private fun crit(prob: Float) = UiChip(ChipKind.CRIT, fmtCritPct(prob))

    /**
     * Used only by art_provodnik, with 30.
     */
    private fun chem(v: Int) = UiChip(ChipKind.CHEM_ARMOR, fmtInt(v))

    /**
     * Used only by art_provodnik, with 30, next to chem.
     */
    private fun fire(v: Int) = UiChip(ChipKind.FIRE_ARMOR, fmtInt(v))

    /** value — готовая строка для отображения. */
    data class UiChip(val kind: ChipKind, val value: String)
}
