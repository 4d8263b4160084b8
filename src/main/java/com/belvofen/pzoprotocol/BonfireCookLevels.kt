/*
 * Pure rules that turn a count of successful cooks into a bonfire level, and that level into
 * success chances, ingredient cuts and plate bonuses. Game time in seconds maps to a game day,
 * which picks the daily special from recipe codes 1 to 4. Nothing is stored between calls, so the
 * functions can be called in any order.
 */
package com.belvofen.pzoprotocol

import kotlin.random.Random

/**
 * Логика уровней костра и успехов готовки.
 * Формулы шансов приготовления — по уровню костра.
 */
object BonfireCookLevels {
    /** Максимальный уровень костра. */
    const val MAX_LEVEL = 50
    /**
     * Recipe codes. Only codes 1 to 4 take part in the daily rotation and have titles in
     * dailyRecipeTitleRu.
     */
    const val RECIPE_ZHARKOE = 1
    const val RECIPE_RAGU = 2
    const val RECIPE_CHERTOVKA = 3
    const val RECIPE_BRUSNIKOVKA = 4
    const val RECIPE_COFFEE = 5
    const val RECIPE_SOLUTION_UNSTABLE = 6
    const val RECIPE_SOLUTION_STABLE = 7

    const val MEDKIT_ITEM = "item_medicine_chest"
    const val SECONDS_PER_GAME_DAY = 86_400
    const val EXTRA_MEAL_BUFF_DURATION_MS = 5 * 60 * 1000L
    const val COFFEE_SUCCESS_CHANCE = 0.30f
    const val OVERHEAT_DOUBLE_CHANCE = 0.08f
    const val OVERHEAT_DOUBLE_CHANCE_HIGH = 0.15f
    const val NASTOIKA_FAIL_REFUND_CHANCE = 0.25f

    /**
     * Bonfire levels from which each plate bonus applies. The functions below compare against
     * these with >=.
     */
    const val PLATE_BONUS_MEAL_BUFF_FROM_LEVEL = 5
    const val PLATE_BONUS_MEDKIT_FROM_LEVEL = 10
    const val PLATE_BONUS_FAIL_REFUND_FROM_LEVEL = 20
    const val PLATE_BONUS_OVERHEAT_FROM_LEVEL = 25
    const val PLATE_BONUS_OVERHEAT_HIGH_FROM_LEVEL = 40

    const val DAILY_SPECIAL_XP_MULT = 5
    const val XP_SUPPORT_ON_NASTOIKA_SUCCESS = 30
    const val XP_EACH_BRANCH_ON_SUCCESS = 25

    /**
     * The thresholds are 0, 10, 25, 70 and 150 for levels 1 to 5, then 150 more per level, so
     * level 6 needs 300 and level 50 needs 6900. Levels below 1 are treated as level 1.
     */
    fun minTotalForLevel(level: Int): Int = when (level.coerceAtLeast(1)) {
        1 -> 0
        2 -> 10
        3 -> 25
        4 -> 70
        5 -> 150
        else -> 150 + (level - 5) * 150
    }

    fun levelFromTotalSuccessfulCooks(total: Int): Int {
        val t = total.coerceAtLeast(0)
        var lvl = 1
        // Scanning down from MAX_LEVEL finds the highest level whose threshold is met. For
        // example, 200 cooks gives level 5 because 150 <= 200 < 300.
        for (n in MAX_LEVEL downTo 1) {
            if (t >= minTotalForLevel(n)) {
                lvl = n
                break
            }
        }
        return lvl
    }

    /**
     * Returns the cooks made within the current level and that level's span. For example, 200
     * gives (50, 150). At MAX_LEVEL the result is (0, 0).
     */
    fun progressTowardNextLevel(total: Int): Pair<Int, Int> {
        val level = levelFromTotalSuccessfulCooks(total)
        if (level >= MAX_LEVEL) return Pair(0, 0)
        val cur = minTotalForLevel(level)
        val next = minTotalForLevel(level + 1)
        val span = next - cur
        return Pair((total - cur).coerceIn(0, span), span)
    }

    /** Шанс для «настоек», зависит от уровня костра. */
    fun nastoikaSuccessChanceFraction(bonfireLevel: Int): Float = when (bonfireLevel.coerceAtLeast(1)) {
            in 1..5 -> 0.43f
            in 6..10 -> 0.55f
            in 11..20 -> 0.62f
            else -> 0.70f
        }

    /** Шанс для растворов, зависит от уровня костра. */
    fun solutionStableSuccessChanceFraction(bonfireLevel: Int): Float = when (bonfireLevel.coerceAtLeast(1)) {
            in 1..5 -> 0.60f
            in 6..15 -> 0.65f
            in 16..25 -> 0.70f
            else -> 0.75f
        }

    /**
     * Coffee has a fixed chance and the stable solution uses its own table. Every other code,
     * RECIPE_SOLUTION_UNSTABLE included, uses the nastoika table.
     */
    fun successChanceFraction(recipeCode: Int, bonfireLevel: Int): Float = when (recipeCode) {
            RECIPE_COFFEE -> COFFEE_SUCCESS_CHANCE
            RECIPE_SOLUTION_STABLE -> solutionStableSuccessChanceFraction(bonfireLevel)
            else -> nastoikaSuccessChanceFraction(bonfireLevel)
        }

    /**
     * Integer division gives whole game days. Negative times count as day 0, and 200000 seconds is
     * day 2.
     */
    fun gameDayFromTime(timeSec: Int): Int = timeSec.coerceAtLeast(0) / SECONDS_PER_GAME_DAY

    /** Рецепты 1..4 сменяются по кругу каждый игровой день. */
    fun dailyRecipeForGameDay(gameDay: Int): Int {
        // Adding 4 before the second modulo keeps negative days within 0..3. So day -1 maps to
        // recipe 4, and day 5 maps to recipe 2.
        val idx = ((gameDay % 4) + 4) % 4
        return idx + 1
    }

    fun isDailySpecialActive(recipeCode: Int, gameDay: Int, claimedGameDay: Int): Boolean {
        // The special applies only to today's recipe, and only while claimedGameDay differs from
        // the current day.
        return recipeCode == dailyRecipeForGameDay(gameDay) && claimedGameDay != gameDay
    }

    fun scaledIngredientCount(
        baseCount: Int,
        bonfireLevel: Int,
        ingredientType: String,
        recipeCode: Int,
        dailySpecial: Boolean,
    ): Int {
        var need = baseCount.coerceAtLeast(1)
        if (dailySpecial) {
            // The daily special halves the count and rounds up, so 5 becomes 3 and 1 stays 1.
            need = kotlin.math.ceil(need / 2.0).toInt().coerceAtLeast(1)
        }
        // The medkit cut comes after halving, and the order changes results. With the special at
        // level 10, 4 medkits become 2 and then 1, whereas cutting first would give 2.
        if (bonfireLevel >= PLATE_BONUS_MEDKIT_FROM_LEVEL &&
            ingredientType == MEDKIT_ITEM &&
            (recipeCode == RECIPE_CHERTOVKA || recipeCode == RECIPE_BRUSNIKOVKA)
        ) {
            need = (need - 1).coerceAtLeast(1)
        }
        return need
    }

    fun extraMealBuffDurationMs(bonfireLevel: Int): Long =
        if (bonfireLevel >= PLATE_BONUS_MEAL_BUFF_FROM_LEVEL) EXTRA_MEAL_BUFF_DURATION_MS else 0L

    fun nastoikaFailRefundChance(bonfireLevel: Int): Float =
        if (bonfireLevel >= PLATE_BONUS_FAIL_REFUND_FROM_LEVEL) NASTOIKA_FAIL_REFUND_CHANCE else 0f

    /**
     * The higher threshold is tested first, so levels 40 and up get 0.15 rather than 0.08.
     */
    fun overheatedDoubleChance(bonfireLevel: Int): Float = when {
        bonfireLevel >= PLATE_BONUS_OVERHEAT_HIGH_FROM_LEVEL -> OVERHEAT_DOUBLE_CHANCE_HIGH
        bonfireLevel >= PLATE_BONUS_OVERHEAT_FROM_LEVEL -> OVERHEAT_DOUBLE_CHANCE
        else -> 0f
    }

    /**
     * nextFloat is in [0, 1) and the comparison is strict, so a zero chance below the threshold
     * never succeeds.
     */
    fun rollOverheatedDouble(bonfireLevel: Int, rnd: Random = Random.Default): Boolean =
        rnd.nextFloat() < overheatedDoubleChance(bonfireLevel)

    fun rollNastoikaFailRefund(bonfireLevel: Int, rnd: Random = Random.Default): Boolean =
        rnd.nextFloat() < nastoikaFailRefundChance(bonfireLevel)

    /**
     * Adds one line per unlocked bonus, in threshold order. The overheat line shows the current
     * chance as a truncated percent, and no separate line marks level 40. The 5-minute text is
     * fixed and does not follow EXTRA_MEAL_BUFF_DURATION_MS.
     */
    fun plateQualityBonusLines(bonfireLevel: Int): List<String> = buildList {
        if (bonfireLevel >= PLATE_BONUS_MEAL_BUFF_FROM_LEVEL) {
            add("Плита $PLATE_BONUS_MEAL_BUFF_FROM_LEVEL+: баф еды дольше на 5 мин")
        }
        if (bonfireLevel >= PLATE_BONUS_MEDKIT_FROM_LEVEL) {
            add("Плита $PLATE_BONUS_MEDKIT_FROM_LEVEL+: \u22121 аптечка в настойках")
        }
        if (bonfireLevel >= PLATE_BONUS_FAIL_REFUND_FROM_LEVEL) {
            add("Плита $PLATE_BONUS_FAIL_REFUND_FROM_LEVEL+: шанс сохранить ингредиенты при провале")
        }
        if (bonfireLevel >= PLATE_BONUS_OVERHEAT_FROM_LEVEL) {
            add(
                "Плита $PLATE_BONUS_OVERHEAT_FROM_LEVEL+: перегретый котёл — " +
                    "${(overheatedDoubleChance(bonfireLevel) * 100).toInt()}% ×2 результата",
            )
        }
    }

    /**
     * Only the four rotating recipes have titles. Any other code shows a dash.
     */
    fun dailyRecipeTitleRu(recipeCode: Int): String = when (recipeCode) {
            RECIPE_ZHARKOE -> "Жаркое"
            RECIPE_RAGU -> "Рагу"
            RECIPE_CHERTOVKA -> "Чертовка"
            RECIPE_BRUSNIKOVKA -> "Брусниковка"
            else -> "—"
        }
}
