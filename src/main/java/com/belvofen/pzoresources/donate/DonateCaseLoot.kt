/*
 * Defines the donate-shop loot cases: each case code maps to a table of weighted Outcome rows,
 * with lookups for its price, shop text and card texture. Every table is built once while the
 * object initializes and passes through checkedTable, so a table whose weights do not total 10000
 * throws before any roll happens. Some tables are literal lists and others are generated by loops
 * or splitWeight; row order only changes the indexes rollWithIndex reports, not the odds.
 * rollWithIndex resolves a code through outcomesFor and picks a row with chance weight/total, and
 * roll keeps just the Outcome. The premium predicates classify item types, and currentWeeklyTier
 * picks a weekly tier from a week key.
 */
package com.belvofen.pzoresources.donate

import com.belvofen.pzoresources.battlepass.MskTime
import kotlin.random.Random

object DonateCaseLoot {
    const val CODE_SNIPER_KIT = "case_sniper_kit"
    const val CODE_SHIZ_KIT = "case_shiz_kit"
    const val CODE_AMMO_CASE = "case_ammo"
    const val CODE_WEAPON_CASE = "case_weapon"
    const val CODE_SECRET_CASE = "case_secret"
    const val CODE_HALLOWEEN_CASE = "case_halloween"
    const val CODE_SCOUT_CASE = "case_scout"
    const val CODE_JACKHAMMER_CASE = "case_jackhammer"
    const val CODE_LESNIK_CASE = "case_lesnik"
    /**
     * No lookup below has a branch for these two codes, so they get no table, price or shop text,
     * and they fall to the default card texture.
     */
    @Deprecated("Removed from donate shop")
    const val CODE_VSS_KIT = "case_vss_kit"
    @Deprecated("Removed from donate shop")
    const val CODE_AK107_PARTS = "case_ak107_parts"
    const val SECRET_CASE_DAILY_LIMIT = 3

    /**
     * One loot row: typeItem is the granted item type, count is the stack size, and weight is the
     * row's share of its table total. For example, weight 125 in a 10000 table is a 1.25% chance.
     */
    data class Outcome(
        val typeItem: String,
        val count: Int,
        val weight: Int,
    )

    /**
     * Each weapon gets a single-item row in secretKitTable, and each detail gets four rows with
     * different stack sizes.
     */
    private val secretCaseWeapons = listOf(
        "weapon_avtomat_1_mod_2",
        "weapon_avtomat_2_mod_2",
        "weapon_avtomat_3_mod_2",
        "weapon_ak107",
    )
    private val secretCaseDetails = listOf(
        "item_detail_a1",
        "item_detail_a2",
        "item_detail_a3",
        "item_detail_107",
    )

    /**
     * Matches the three weapon rows of sniperKitTable, which together weigh 290 of 10000, or 2.9%.
     */
    fun isSniperCaseRedPremium(typeItem: String): Boolean =
        typeItem == "weapon_vss" || typeItem == "weapon_svd_mumia" || typeItem == "weapon_mosinka1945"

    /**
     * Covers the weapon and skin rows of both jackhammerKitTable and scoutKitTable; in each of
     * those tables they weigh 600 of 10000.
     */
    fun isWeaponCaseRedPremium(typeItem: String): Boolean =
        typeItem == "weapon_jackhammer" || typeItem == "weapon_steyr_scout" ||
            typeItem == "item_skin_jackhammer_krov" || typeItem == "item_skin_steyr_scout_vspashka"

    fun isLesnikCaseRedPremium(typeItem: String): Boolean =
        typeItem == "item_gloves_lesnik"

    /**
     * The four armor rows of shizKitTable weigh 63+62+62+63 = 250, so this is true for 2.5% of
     * shiz rolls.
     */
    fun isShizCasePremiumOutcome(typeItem: String): Boolean =
        typeItem == "armor_helmet_shiz_prorez" || typeItem == "armor_helmet_shiz_ochki" ||
            typeItem == "item_gloves_shiz" || typeItem == "armor_boots_shiz"

    fun isModCaseRedPremium(typeItem: String): Boolean =
        typeItem == "item_detail_107" || typeItem == "item_detail_vss"

    fun isSecretCaseRedPremium(typeItem: String): Boolean =
        typeItem == "weapon_ak107_forest"

    /**
     * With halloweenCaseSkins, this matches all five uniqueSkins rows of buildHalloweenKit, which
     * weigh 800 of 10000.
     */
    fun isHalloweenCaseRedPremium(typeItem: String): Boolean =
        typeItem == "armor_halloween_skeleton" || halloweenCaseSkins.contains(typeItem)

    private val halloweenCaseSkins = setOf(
        "item_skin_ak107_hexagon_tykva",
        "item_skin_vityaz_krov",
        "item_skin_rpd_plyushch",
        "item_skin_val_prah",
    )

    // Spreads weightTotal evenly over the counts; the remainder goes to the first entries.
    private fun splitWeight(typeItem: String, weightTotal: Int, counts: List<Int>): List<Outcome> {
        // counts must be non-empty, or the integer division throws ArithmeticException. Example:
        // 200 over six counts gives perBase 33 and remainder 2, so the weights are 34, 34, 33, 33,
        // 33, 33, which still sum to 200.
        val perBase = weightTotal / counts.size
        val remainder = weightTotal % counts.size
        return counts.mapIndexed { i, count ->
            Outcome(
                typeItem,
                count,
                perBase + if (i < remainder) 1 else 0,
            )
        }
    }

    /**
     * The same typeItem may fill several rows with different counts, and each row is drawn on its
     * own. Total: 290 for weapons, 3900 for ammo, 3000 for food and medicine, 2430 for the three
     * item_truba sizes and 380 for item_ball, giving 10000.
     */
    private val sniperKitTable = checkedTable("sniper table", listOf(
        Outcome("weapon_mosinka1945", 1, 100),
        Outcome("weapon_vss", 1, 95),
        Outcome("weapon_svd_mumia", 1, 95),
        Outcome("item_ammo_762x39", 20, 1020),
        Outcome("item_ammo_9x19", 20, 1020),
        Outcome("item_ammo_12x76", 20, 1020),
        Outcome("item_ammo_762x39_exp", 8, 420),
        Outcome("item_ammo_9x19_exp", 8, 420),
        Outcome("item_suhpai", 3, 840),
        Outcome("item_medicine_chest_2", 5, 1080),
        Outcome("item_medicine_chest_3", 5, 1080),
        Outcome("item_truba", 3, 810),
        Outcome("item_truba", 4, 810),
        Outcome("item_truba", 5, 810),
        Outcome("item_ball", 1, 380),
    ))

    /**
     * The medicine and food rows weigh 6875, the p1 rows 1475, the a1 and a3 rows 700 each and the
     * armor rows 250, reaching exactly 10000.
     */
    private val shizKitTable = checkedTable("shiz table", listOf(
        Outcome("item_medicine_chest_2", 2, 1750),
        Outcome("item_medicine_chest_2", 1, 1175),
        Outcome("item_medicine_chest_3", 2, 1465),
        Outcome("item_medicine_chest_3", 1, 920),
        Outcome("item_suhpai", 1, 980),
        Outcome("item_suhpai", 2, 585),
        Outcome("item_detail_p1", 1, 315),
        Outcome("item_detail_p1", 2, 365),
        Outcome("item_detail_p1", 3, 315),
        Outcome("item_detail_p1", 4, 265),
        Outcome("item_detail_p1", 5, 215),
        Outcome("item_detail_a1", 2, 140),
        Outcome("item_detail_a1", 4, 140),
        Outcome("item_detail_a1", 6, 140),
        Outcome("item_detail_a1", 8, 140),
        Outcome("item_detail_a1", 10, 140),
        Outcome("item_detail_a3", 2, 140),
        Outcome("item_detail_a3", 4, 140),
        Outcome("item_detail_a3", 6, 140),
        Outcome("item_detail_a3", 8, 140),
        Outcome("item_detail_a3", 10, 140),
        Outcome("armor_helmet_shiz_prorez", 1, 63),
        Outcome("armor_helmet_shiz_ochki", 1, 62),
        Outcome("item_gloves_shiz", 1, 62),
        Outcome("armor_boots_shiz", 1, 63),
    ))

    private val ammoKitCalibers = listOf(
        "545x39",
        "762x39",
        "762x51",
        "762x54",
        "9x18",
        "9x19",
        "9x39",
    )

    /**
     * Two rows per caliber give fourteen rows. 10000 / 14 leaves a remainder of 4, so rows at
     * positions 0 to 3 (the bb and exp rows of the first two calibers) weigh 715 and the other ten
     * weigh 714: 4*715 + 10*714 = 10000. Changing the caliber count changes the row count, so this
     * split has to change too or checkedTable fails.
     */
    private val ammoKitTable = checkedTable("ammo kit table", buildList {
        ammoKitCalibers.forEachIndexed { index, caliber ->
            val bbIndex = index * 2
            val expIndex = bbIndex + 1
            add(
                Outcome(
                    "item_ammo_${caliber}_bb",
                    count = 30,
                    weight = if (bbIndex < 4) 715 else 714,
                ),
            )
            add(
                Outcome(
                    "item_ammo_${caliber}_exp",
                    count = 30,
                    weight = if (expIndex < 4) 715 else 714,
                ),
            )
        }
    })

    /**
     * Four weapons at 125 each give 500. Each detail's stacks of 3, 5, 8 and 10 weigh
     * 950+700+480+245 = 2375, so larger stacks are rarer, and four details give 9500, for 10000 in
     * all.
     */
    private val secretKitTable = checkedTable("secret kit table", buildList {
        secretCaseWeapons.forEach { add(Outcome(it, 1, 125)) }
        secretCaseDetails.forEach { detail ->
            add(Outcome(detail, 3, 950))
            add(Outcome(detail, 5, 700))
            add(Outcome(detail, 8, 480))
            add(Outcome(detail, 10, 245))
        }
    })

    /**
     * Returns 35 rows: five unique items weighing 800 and thirty token rows weighing 9200, spread
     * by splitWeight over bands of 4000, 3000, 1500, 500 and 200.
     */
    private fun buildHalloweenKit(): List<Outcome> {
        val uniqueSkins = listOf(
            Outcome("armor_halloween_skeleton", 1, 100),
            Outcome("item_skin_ak107_hexagon_tykva", 1, 100),
            Outcome("item_skin_vityaz_krov", 1, 200),
            Outcome("item_skin_rpd_plyushch", 1, 200),
            Outcome("item_skin_val_prah", 1, 200),
        )
        // 4000 over six counts gives 667 to the first four and 666 to the last two; 3000 over
        // seven gives 429 to the first four and 428 to the rest, for thirteen rows.
        val tokensFirst = splitWeight(
            "item_halloween_token",
            4000,
            listOf(10, 12, 14, 16, 18, 20),
        ) + splitWeight(
            "item_halloween_token",
            3000,
            listOf(20, 25, 30, 35, 40, 45, 50),
        )
        // Seventeen rows: 250 each for counts 50 to 100, 100 each for 100 to 500, and 34, 34, 33,
        // 33, 33, 33 for 500 to 1000. Count 100 appears in two separate rows.
        val tokensSecond = splitWeight(
            "item_halloween_token",
            1500,
            listOf(50, 60, 70, 80, 90, 100),
        ) + splitWeight(
            "item_halloween_token",
            500,
            listOf(100, 200, 300, 400, 500),
        ) + splitWeight(
            "item_halloween_token",
            200,
            listOf(500, 600, 700, 800, 900, 1000),
        )
        // Interleaves the small token rows with the skins and the larger token rows.
        val baseRows = ArrayList<Outcome>(35)
        var secondIdx = 0
        // Trace: even indexes 0 to 8 add skins 0 to 4, and odd indexes 1 to 9 add tokensSecond
        // rows 0 to 4. From index 10 on, index / 2 reaches 5, so nothing extra is added.
        tokensFirst.forEachIndexed { index, first ->
            baseRows.add(first)
            if (index % 2 == 0 && index / 2 < uniqueSkins.size) {
                baseRows.add(uniqueSkins[index / 2])
            }
            if (index % 2 == 1 && secondIdx < tokensSecond.size && index / 2 < uniqueSkins.size) {
                baseRows.add(tokensSecond[secondIdx])
                secondIdx++
            }
        }
        // Appends the remaining twelve tokensSecond rows, so all 13 + 5 + 17 = 35 rows are
        // present, matching the list's initial capacity.
        while (secondIdx < tokensSecond.size) {
            baseRows.add(tokensSecond[secondIdx])
            secondIdx++
        }
        return baseRows
    }

    private val halloweenKitTable = checkedTable("halloween kit table", buildHalloweenKit())

    /**
     * Runs inside each table's initializer, so a wrong total throws IllegalArgumentException
     * carrying the table name during object initialization; otherwise the list is returned
     * unchanged.
     */
    private fun checkedTable(name: String, table: List<Outcome>): List<Outcome> {
        val total = table.sumOf { it.weight }
        require(total == 10000) { name }
        return table
    }

    /**
     * The weapon and skin rows weigh 300 each, and the ammo, food and medicine rows bring the
     * total to 10000. scoutKitTable uses the same weights with 7.62x51 ammo.
     */
    private val jackhammerKitTable = checkedTable("jackhammer table", listOf(
        Outcome("weapon_jackhammer", 1, 300),
        Outcome("item_skin_jackhammer_krov", 1, 300),
        Outcome("item_ammo_12x76", 20, 2190),
        Outcome("item_ammo_12x76_bb", 12, 1940),
        Outcome("item_ammo_12x76_buckshot", 8, 1390),
        Outcome("item_suhpai", 3, 2240),
        Outcome("item_medicine_chest_3", 5, 1640),
    ))

    private val scoutKitTable = checkedTable("scout table", listOf(
        Outcome("weapon_steyr_scout", 1, 300),
        Outcome("item_skin_steyr_scout_vspashka", 1, 300),
        Outcome("item_ammo_762x51", 20, 2190),
        Outcome("item_ammo_762x51_bb", 12, 1940),
        Outcome("item_ammo_762x51_exp", 8, 1390),
        Outcome("item_suhpai", 3, 2240),
        Outcome("item_medicine_chest_3", 5, 1640),
    ))

    private val lesnikSkinItems = listOf(
        "item_skin_weapon_mg36_lesnik",
        "item_skin_weapon_g36_lesnik",
        "item_skin_weapon_sv98_lesnik",
        "item_skin_weapon_aps_lesnik",
        "item_skin_weapon_avtomat_1_lesnik",
        "item_skin_weapon_mossberg500a_lesnik",
        "item_skin_weapon_pistolet_4_lesnik",
        "item_skin_weapon_revolver_lesnik",
        "item_skin_weapon_bizon_lesnik",
        "item_skin_weapon_ak74_lesnik",
        "item_skin_weapon_l85a2_lesnik",
        "item_skin_weapon_m4a1_lesnik",
        "item_skin_weapon_hk416_lesnik",
        "item_skin_weapon_steyr_scout_lesnik",
        "item_skin_weapon_jackhammer_lesnik",
    )

    /**
     * Trace over the 15 skins: index mod 3 = 0 adds the two meds rows at indexes 0 and 3, and mod
     * 3 = 1 adds gun parts 0 to 4 at indexes 1 to 13. Mod 3 = 2 adds the gloves at index 2 and gun
     * parts 5 and 6 at indexes 5 and 8. That gives 25 rows weighing 15*150 + 2*1350 + 500 + 7*650
     * = 10000.
     */
    private val lesnikKitTable = checkedTable("lesnik table", buildList {
        val skinWeight = 150
        val gunParts = listOf(
            "item_gunpart_pistol",
            "item_gunpart_smg",
            "item_gunpart_assault",
            "item_gunpart_dmr",
            "item_gunpart_sniper",
            "item_gunpart_shotgun",
            "item_gunpart_mg",
        )
        val medsRotation = listOf(
            Outcome("item_medicine_chest", 2, 1350),
            Outcome("item_medicine_chest_3", 2, 1350),
        )
        val glovesOnce = Outcome("item_gloves_lesnik", 1, 500)
        var medIdx = 0
        var gpIdx = 0
        var glovesUsed = false
        lesnikSkinItems.forEachIndexed { index, skinId ->
            add(Outcome(skinId, 1, skinWeight))
            when (index % 3) {
                0 -> {
                    if (medIdx < medsRotation.size) {
                        add(medsRotation[medIdx])
                        medIdx++
                    }
                }

                1 -> {
                    if (gpIdx < gunParts.size) {
                        add(Outcome(gunParts[gpIdx], 2, 650))
                        gpIdx++
                    }
                }

                else -> {
                    // Only the first mod-3 = 2 slot gets the single gloves row; later such slots
                    // fall back to the next gun part.
                    if (!glovesUsed) {
                        add(glovesOnce)
                        glovesUsed = true
                    } else if (gpIdx < gunParts.size) {
                        add(Outcome(gunParts[gpIdx], 2, 650))
                        gpIdx++
                    }
                }
            }
        }
        // With the current lists these catch-up steps add nothing. They ensure the gloves, both
        // meds rows and every gun part are still added once if the skin list is shorter.
        if (!glovesUsed) add(glovesOnce)
        while (medIdx < medsRotation.size) {
            add(medsRotation[medIdx])
            medIdx++
        }
        while (gpIdx < gunParts.size) {
            add(Outcome(gunParts[gpIdx], 2, 650))
            gpIdx++
        }
    })

    /**
     * A Random seeded with weekKey gives the same tier for the same key on every call, with each
     * of the five entries equally likely. Reordering or adding WeeklyCaseTier entries changes
     * which tier a given key maps to.
     */
    fun currentWeeklyTier(weekKey: Long = MskTime.weekKey()): WeeklyCaseTier {
        val values = WeeklyCaseTier.entries
        return values[Random(weekKey).nextInt(values.size)]
    }

    /**
     * Only these eight codes have tables. Any other code, including CODE_WEAPON_CASE and the
     * weekly tier codes, yields an empty list, and rollWithIndex rejects it with
     * IllegalArgumentException.
     */
    fun outcomesFor(code: String): List<Outcome> = when (code) {
        CODE_SNIPER_KIT -> sniperKitTable
        CODE_SHIZ_KIT -> shizKitTable
        CODE_AMMO_CASE -> ammoKitTable
        CODE_SECRET_CASE -> secretKitTable
        CODE_HALLOWEEN_CASE -> halloweenKitTable
        CODE_JACKHAMMER_CASE -> jackhammerKitTable
        CODE_SCOUT_CASE -> scoutKitTable
        CODE_LESNIK_CASE -> lesnikKitTable
        else -> emptyList()
    }

    /**
     * Gives player-facing Russian text for the same eight codes that have tables; other codes go
     * to the else branch.
     */
    fun shopDescription(code: String): String = when (code) {
        CODE_SNIPER_KIT ->
            "Случайный лут: патроны всех калибров по 30 шт., сухпаёк, улучшенные аптечки, трубы, резиновый мяч. Возможны ВСС, СВД «Мумия» и Мосинка 1945."
        CODE_SCOUT_CASE ->
            "Случайный лут: патроны 7.62×51, топовая аптечка, сухпаёк. Редко — камуфляж «Вспашка», совсем редко — Steyr Scout."
        CODE_JACKHAMMER_CASE ->
            "Случайный лут: патроны 12×76, топовая аптечка, сухпаёк. Редко — камуфляж «Кровавая баня», совсем редко — Джек Хаммер."
        CODE_LESNIK_CASE ->
            "Случайный лут серии «Лесник»: камуфляжи на оружие, перчатки «Лесной камуфляж», детали всех классов, белые и красные аптечки."
        CODE_SECRET_CASE ->
            "Модифицированное оружие (М2): Калаш, М4А1, ФН-2000, либо ванильный АК-107. Реже — детали автоматов (3-10 шт., чем больше — тем реже)."
        CODE_AMMO_CASE ->
            "Случайный стак патронов (30 шт.) любого калибра — бронебойные или экспансивные."
        CODE_HALLOWEEN_CASE ->
            "Случайный лут: тыквенные жетоны, Костюм Жнеца и камуфляжи на оружие."
        CODE_SHIZ_KIT ->
            "Случайный лут: шлемы, перчатки и сапоги комплекта ШИЗ, аптечки, сухпаёк, детали пистолета и автоматов."
        else -> ""
    }

    /**
     * Gives prices for the eight codes that have tables, and null for any other code.
     */
    fun priceFor(code: String): Int? = when (code) {
        CODE_SNIPER_KIT -> 300
        CODE_SHIZ_KIT -> 350
        CODE_AMMO_CASE -> 20
        CODE_SECRET_CASE -> 1500
        CODE_HALLOWEEN_CASE -> 300
        CODE_JACKHAMMER_CASE -> 400
        CODE_SCOUT_CASE -> 400
        CODE_LESNIK_CASE -> 350
        else -> null
    }

    /**
     * Also covers CODE_WEAPON_CASE and the five weekly tier codes, taking each tier's texture from
     * the enum. CODE_SNIPER_KIT has no branch, so like any unknown code it gets the sniper texture
     * from else.
     */
    fun caseCardTexturePath(code: String): String = when (code) {
        CODE_SHIZ_KIT -> "ui/donate_case_shiz.png"
        CODE_WEAPON_CASE -> "ui/donate_case_weapon.png"
        CODE_AMMO_CASE -> "ui/donate_case_ammo.png"
        CODE_SECRET_CASE -> "ui/donate_case_secret.png"
        CODE_HALLOWEEN_CASE -> "ui/donate_case_halloween.png"
        CODE_JACKHAMMER_CASE -> "ui/donate_case_jackhammer.png"
        CODE_SCOUT_CASE -> "ui/donate_case_scout.png"
        CODE_LESNIK_CASE -> "ui/donate_case_lesnik.png"
        WeeklyCaseTier.COMMON.code -> WeeklyCaseTier.COMMON.cardTexture
        WeeklyCaseTier.UNCOMMON.code -> WeeklyCaseTier.UNCOMMON.cardTexture
        WeeklyCaseTier.RARE.code -> WeeklyCaseTier.RARE.cardTexture
        WeeklyCaseTier.UNIQUE.code -> WeeklyCaseTier.UNIQUE.cardTexture
        WeeklyCaseTier.MASTER.code -> WeeklyCaseTier.MASTER.cardTexture
        else -> "ui/donate_case_sniper.png"
    }

    /**
     * Uses the same draw as rollWithIndex and keeps only the Outcome; passing a seeded Random
     * makes the result repeatable.
     */
    fun roll(code: String, random: Random = Random.Default): Outcome =
        rollWithIndex(code, random).second

    fun rollWithIndex(code: String, random: Random = Random.Default): Pair<Int, Outcome> {
        val table = outcomesFor(code)
        require(table.isNotEmpty()) { "unknown case $code" }
        val total = table.sumOf { it.weight }
        // pick is uniform over 0 until total, and each row owns a run of weight values. Example in
        // sniperKitTable: pick 250 passes mosinka (250 - 100 = 150) and vss (150 - 95 = 55), then
        // 55 < 95 selects svd_mumia at index 2. A zero-weight row is never selected.
        var pick = random.nextInt(total)
        table.forEachIndexed { index, outcome ->
            if (pick < outcome.weight) return index to outcome
            pick -= outcome.weight
        }
        // Reached only if the loop ends without a hit, which cannot happen while the weights are
        // non-negative and pick < total.
        return table.lastIndex to table.last()
    }

    /**
     * currentWeeklyTier indexes into this entry order, and caseCardTexturePath reads each entry's
     * code and cardTexture.
     */
    enum class WeeklyCaseTier(
        val code: String,
        val cardTexture: String,
    ) {
        COMMON("case_weekly_common", "ui/donate_case_common.png"),
        UNCOMMON("case_weekly_uncommon", "ui/donate_case_uncommon.png"),
        RARE("case_weekly_rare", "ui/donate_case_rare.png"),
        UNIQUE("case_weekly_unique", "ui/donate_case_unique.png"),
        MASTER("case_weekly_master", "ui/donate_case_master.png"),
    }
}
