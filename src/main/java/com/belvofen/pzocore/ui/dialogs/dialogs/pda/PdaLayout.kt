/*
 * Fixed sizes and positions for the PDA dialog, its 800 by 584 content area and ten NAV rows whose
 * Y values count down from the top.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

object PdaLayout {
    const val DIALOG_W = 1000f
    const val DIALOG_H = 600f
    const val CONTENT_X = 192f
    const val CONTENT_Y = 8f
    const val INNER_W = 800f
    const val INNER_H = 584f
    const val CONTENT_W = INNER_W
    const val CONTENT_H = INNER_H
    const val NAV_X = 14f
    const val NAV_W = 159f
    const val NAV_H = 46f
    val NAV_Y_TOPS = floatArrayOf(8f, 60f, 112f, 164f, 216f, 268f, 320f, 372f, 424f, 476f)

    /**
     * Turns a top-based Y into scene2d's bottom-up Y; for example, yTop 60 gives 600 - 60 - 46 =
     * 494.
     */
    fun navYScene(yTop: Float): Float = DIALOG_H - yTop - NAV_H
}
