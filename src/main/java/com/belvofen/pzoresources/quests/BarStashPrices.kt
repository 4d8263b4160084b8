package com.belvofen.pzoresources.quests

/** Стоимость аномалитов и водки в тайнике Бара для подстановки в квесты. */
object BarStashPrices {

    /**
     * Only one digit is captured, so {bar_anom_10} does not match and stays unchanged.
     */
    private val PLACEHOLDER = Regex("""\{bar_(anom|vodka)_(\d)\}""")

    /** Цены по номеру из плейсхолдера, начиная с 1 */
    val ANOMALITES = intArrayOf(450, 900, 1800, 3600, 7200)

    /** Цены по номеру из плейсхолдера, начиная с 1 */
    val VODKA = intArrayOf(150, 225, 300)

    fun substitute(text: String): String {
        // Skips the regex when no placeholder can be present.
        if (!text.contains("{bar_")) return text
        return PLACEHOLDER.replace(text) { m ->
            val idx = m.groupValues[2].toInt() - 1
            when (m.groupValues[1]) {
                "anom" -> ANOMALITES.getOrNull(idx)?.toString() ?: m.value
                else -> VODKA.getOrNull(idx)?.toString() ?: m.value
            }
        }
    }
}
