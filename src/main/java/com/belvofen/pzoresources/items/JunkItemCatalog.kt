/*
 * Lists the junk type ids whose stack size is forced to STACK_SIZE; ItemsDecoder calls packSize
 * when it builds "item" templates.
 */
package com.belvofen.pzoresources.items

/**
 * Типы хлама; для них размер стака фиксирован ([STACK_SIZE]).
 */
object JunkItemCatalog {
    const val STACK_SIZE = 100

    private val TYPE_ITEMS: Set<String> =
        setOf(
            "item_gaika",
            "item_shaiba",
            "item_wire",
            "item_cabel",
            "item_truba",
            "item_truba_1",
            "item_truba_tutorial",
            "item_metall",
            "item_rezina",
            "item_svinets",
            "item_izolenta",
            "item_chip",
            "item_resistor",
            "item_transistor",
            "item_capacitor",
            "item_electronic_board",
            "item_electronic_board_1",
            "item_electronic_board_2",
            "item_display",
            "item_speaker",
            "item_maslenka",
            "item_pruzhina",
            "item_poroh",
            "item_zhiga",
            "item_sigar",
            "item_ball",
            "item_bear",
            "item_klemma",
            "item_moh",
            "item_thread",
            "item_textile",
            "item_vazelin",
            "item_spec",
            "item_needle",
            "item_1kop",
            "item_3kop",
            "item_dog_wear",
            "item_wood",
            "item_air_bolotnyy",
        )

    /**
     * Uses exact, case-sensitive set membership with no trimming, so " item_gaika" is not junk.
     */
    fun isJunk(typeItem: String): Boolean = typeItem in TYPE_ITEMS

    /**
     * For junk, returns 100 whatever the JSON says: item_gaika with packsize 20 gets 100. Other
     * types get fromJson unchanged and unchecked, including zero or negative values.
     */
    fun packSize(
        typeItem: String,
        fromJson: Int,
    ): Int = if (isJunk(typeItem)) STACK_SIZE else fromJson
}
