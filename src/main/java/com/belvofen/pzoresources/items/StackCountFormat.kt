/*
 * Turns item counts into short stack labels and decides when a label is shown.
 */
package com.belvofen.pzoresources.items

object StackCountFormat {
    /** Потолок числа в счётчике стека до перехода на «к»/«м». */
    const val DISPLAY_CAP = 999

    fun format(count: Int): String {
        // Negative counts show as 0. Below 1000 the number is printed as is. From 1000 up it is
        // cut down to thousands or millions, with "+" added when there is a remainder, e.g. 1500
        // gives "1к+" and 2000000 gives "2м".
        val safe = count.coerceAtLeast(0)
        return when {
            safe >= 1_000_000 -> {
                val m = safe / 1_000_000
                if (safe % 1_000_000 == 0) "${m}м" else "${m}м+"
            }
            safe >= 1_000 -> {
                val k = safe / 1_000
                if (safe % 1_000 == 0) "${k}к" else "${k}к+"
            }
            else -> safe.coerceAtMost(DISPLAY_CAP).toString()
        }
    }

    /** Счётчик штук — при count > 1 или для стопующихся типов. */
    fun shouldShowStackOverlay(count: Int, typeItem: String): Boolean =
        count > 1 ||
            typeItem.startsWith("item_ammo") ||
            typeItem == "item_battery" ||
            typeItem == "device_mza" ||
            typeItem == "device_mza_1" ||
            typeItem == "device_mza_donat"

    /** Синоним shouldShowStackOverlay. */
    fun useStackOverlay(count: Int, typeItem: String): Boolean =
        shouldShowStackOverlay(count, typeItem)
}
