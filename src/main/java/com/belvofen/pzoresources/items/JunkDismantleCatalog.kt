/*
 * Holds a fixed table of junk dismantling rules keyed by input type, along with constants for the
 * machine session's point, radius, duration and success chance. ruleFor looks a rule up by exact
 * type, orderedRules lists rules in a fixed display order, and displayName returns a Russian label
 * or, for an unknown id, the id itself.
 */
package com.belvofen.pzoresources.items

/**
 * Разборка хлама на станке.
 * Выход — только фиксированный тип и фиксированное количество (без случайного диапазона).
 */
object JunkDismantleCatalog {
    /** Радиус сессии станка. */
    const val STANOK_RADIUS = 50f
    const val DURATION_SEC = 5f
    const val SUCCESS_CHANCE = 0.7f

    /** Точка сессии станка. */
    const val STANOK_X = 7956f
    const val STANOK_Y = 7505f

    data class Rule(
        /** Входной тип предмета. */
        val typeItem: String,
        /** Тип, получаемый при успехе. */
        val outputType: String,
        /** Количество единиц [typeItem] на входе. */
        val inputCount: Int,
    )

    /**
     * associateBy keeps the last rule for a repeated key; every typeItem here is distinct, so the
     * map has 8 entries. For example, 30 item_gaika yield item_metall.
     */
    private val RULES: Map<String, Rule> =
        listOf(
            Rule("item_truba", "item_metall", 12),
            Rule("item_truba_1", "item_metall", 12),
            Rule("item_gaika", "item_metall", 30),
            Rule("item_shaiba", "item_metall", 45),
            Rule("item_wire", "item_rezina", 20),
            Rule("item_cabel", "item_rezina", 15),
            Rule("item_izolenta", "item_rezina", 25),
            Rule("item_ball", "item_rezina", 10),
        ).associateBy { it.typeItem }

    val allInputTypes: Set<String> = RULES.keys

    /**
     * Returns null for any type without a rule, including the outputs item_metall and item_rezina.
     */
    fun ruleFor(typeItem: String): Rule? = RULES[typeItem]

    fun displayName(typeItem: String): String =
        when (typeItem) {
            "item_truba" -> "Труба (тонкая)"
            "item_truba_1" -> "Труба (толстая)"
            "item_gaika" -> "Гайка"
            "item_shaiba" -> "Шайбы"
            "item_wire" -> "Медные провода"
            "item_cabel" -> "Кабель"
            "item_izolenta" -> "Изолента"
            "item_ball" -> "Мяч"
            "item_metall" -> "Металл"
            "item_rezina" -> "Резина"
            else -> typeItem
        }

    /** Правила в фиксированном порядке. */
    fun orderedRules(): List<Rule> {
        val order =
            listOf(
                "item_truba",
                "item_truba_1",
                "item_gaika",
                "item_shaiba",
                "item_wire",
                "item_cabel",
                "item_izolenta",
                "item_ball",
            )
        // mapNotNull drops any listed type that has no rule, so the result follows this order and
        // has at most 8 entries. A rule added to RULES but not to this list is missing here while
        // still reachable through ruleFor.
        return order.mapNotNull { t -> RULES[t] }
    }
}
