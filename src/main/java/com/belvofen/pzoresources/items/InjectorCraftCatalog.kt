/*
 * Holds a fixed, ordered list of two injector crafting recipes, each pairing input item types and
 * counts with an output item type, plus constants for the common injector's use count and the
 * craft success chance. Callers either read the whole list or fetch one recipe by its position.
 * ingredientDisplayName maps known item types to short Russian labels and falls back to the raw
 * type string.
 */
package com.belvofen.pzoresources.items

/**
 * Каталог рецептов крафта инъекторов.
 */
object InjectorCraftCatalog {

    /** Число использований общего инъектора. */
    const val COMMON_INJECTOR_USES: Int = 8

    /** Шанс успеха крафта (0..1). */
    const val SUCCESS_CHANCE: Float = 0.90f

    /**
     * One input line of a recipe: an item type string and the count of it that the recipe lists.
     */
    data class Ingredient(val typeItem: String, val count: Int)

    data class Recipe(
        val outputType: String,
        val ingredients: List<Ingredient>,
        /** Человеческое имя рецепта. */
        val displayName: String,
    )

    /**
     * Рецепты в фиксированном порядке (индекс 0..N-1).
     */
    private val RECIPES: List<Recipe> = listOf(
        Recipe(
            outputType = "item_injector_common_brusnikovka",
            ingredients = listOf(
                Ingredient("item_injection", 1),
                Ingredient("item_nastoika_brusnikovka", 1),
                Ingredient("item_bint", 5),
                Ingredient("item_medicine_chest", 2),
            ),
            displayName = "Инъектор «Брусниковка»",
        ),
        Recipe(
            outputType = "item_injector_common_chertovka",
            ingredients = listOf(
                Ingredient("item_injection", 1),
                Ingredient("item_nastoika_chertovka", 1),
                Ingredient("item_bint", 5),
                Ingredient("item_metall", 2),
            ),
            displayName = "Инъектор «Чертовка»",
        ),
    )

    /**
     * Returns the same list that recipeAt indexes, so a position in this list is a valid recipeAt
     * index.
     */
    fun orderedRecipes(): List<Recipe> = RECIPES

    /**
     * Returns null rather than throwing for an index outside 0..1, e.g. recipeAt(2) or
     * recipeAt(-1).
     */
    fun recipeAt(index: Int): Recipe? = RECIPES.getOrNull(index)

    /** Короткое русское имя ингредиента (для неизвестных — сам typeItem). */
    fun ingredientDisplayName(typeItem: String): String = when (typeItem) {
        "item_injection" -> "Шприц"
        "item_bint" -> "Бинт"
        "item_metall" -> "Металл"
        "item_medicine_chest" -> "Аптечка"
        "item_nastoika_brusnikovka" -> "Настойка «Брусниковка»"
        "item_nastoika_chertovka" -> "Настойка «Чертовка»"
        else -> typeItem
    }
}
