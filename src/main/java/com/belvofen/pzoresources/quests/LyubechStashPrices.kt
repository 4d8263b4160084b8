package com.belvofen.pzoresources.quests

/** Стоимость аномалов и водки в тайнике Любеча для подстановки в квесты. */
object LyubechStashPrices {

    private val PLACEHOLDER = Regex("""\{lyubech_(anom|vodka)_(\d)\}""")

    /** Цены по номеру из плейсхолдера, начиная с 1 */
    val ANOMALITES = intArrayOf(300, 600, 1200, 2400, 4800)

    /** Цены по номеру из плейсхолдера, начиная с 1 */
    val VODKA = intArrayOf(100, 150, 200)

    fun substitute(text: String): String {
        val afterLyubech = if (!text.contains("{lyubech_")) text
        else PLACEHOLDER.replace(text) { m ->
            val idx = m.groupValues[2].toInt() - 1
            when (m.groupValues[1]) {
                "anom" -> ANOMALITES.getOrNull(idx)?.toString() ?: m.value
                else -> VODKA.getOrNull(idx)?.toString() ?: m.value
            }
        }
        // Bar placeholders are also resolved, so a text may mix both; Lyubech runs first but the
        // two patterns never overlap.
        return BarStashPrices.substitute(afterLyubech)
    }
}
