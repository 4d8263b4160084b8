/*
 * Turns an angle in radians into one of eight direction codes: four along the axes and four
 * diagonals.
 */
package com.belvofen.pzocore.utils

object Position {

    const val LEFT = 5
    const val RIGHT = 3

    const val UP = 2
    const val DOWN = 4

    const val UR = 6
    const val RD = 7
    const val DL = 8
    const val LU = 9

    /**
     * Возвращает направление по углу в радианах.
     */
    fun detectNapravlenie(rad: Float): Int {
        // Negative angles wrap once, so −π/2 gives −90, then 270, which lands in DOWN.
        var deg = rad / Math.PI * 180
        if (deg < 0) deg += 360

        return when {
            // Основные 4 (Вверх/Вниз/Лево/Право)
            deg > 67.5 && deg < 112.5 -> UP
            // This catches both 0 up to 22.5 and everything above 337.5. Exact boundary values
            // such as 67.5 fall through to the inclusive diagonal ranges below.
            deg !in 22.5..337.5 -> RIGHT
            deg > 247.5 && deg < 292.5 -> DOWN
            deg > 157.5 && deg < 202.5 -> LEFT

            // Дополнительные 4 (Диагонали)
            deg in 202.5..247.5 -> DL
            deg in 112.5..157.5 -> LU
            deg in 22.5..67.5   -> UR
            deg in 292.5..337.5 -> RD

            else -> UP
        }
    }
}
