/*
 * Maps fixed pixel positions on the 884×642 gear exchange image into libGDX coordinates, so
 * widgets line up with the artwork. Positions are stored as image-space values measured from the
 * top. They pass through libGdxY to get a Y measured from the bottom. Column and row lookups turn
 * a catalog column and armor row into cell centres.
 */
package com.belvofen.pzocore.ui.dialogs.gear

import com.belvofen.pzoresources.gear.GearExchangeCatalog

/**
 * Координаты ассета gear_exchange: изображение 884×642,
 * отсчёт Y вниз от верхнего края; позиции в libGDX — Y вверх.
 */
internal object GearExchangeLayout {
    const val W = 884f
    const val H = 642f
    const val TAB_W = 170f
    const val TAB_H = 51f
    const val TAB_TOP_FROM_TOP = 8f
    const val TAB_HELMETS_X = 184f
    const val TAB_ARMOR_X = 356f
    const val TAB_BOOTS_X = 12f

    /**
     * The eleven column centres are spaced by COL_STEP (64), starting at 197, so index 10 is 837.
     */
    val MID_CELL_CX = floatArrayOf(197f, 261f, 325f, 389f, 453f, 517f, 581f, 645f, 709f, 773f, 837f)
    const val COL_STEP = 64f

    const val LIGHT_ROW_CY_FROM_TOP = 285.5f
    const val MID_CELL_CY_FROM_TOP = 350.5f
    const val HEAVY_ROW_CY_FROM_TOP = 415.5f
    const val SEPARATOR_Y_FROM_TOP = 61f

    const val ITEM_ICON_SIZE = 30f
    const val ITEM_ICON_X_SHIFT = -128f

    const val BRANCH_ARMOR_FIRST_COL = 2

    /**
     * Flips a top-measured Y into libGDX's upward Y: for example, 61 becomes 642 − 61 = 581.
     */
    fun libGdxY(imageYFromTop: Float): Float = H - imageYFromTop

    /**
     * Gives the tab's lower edge in libGDX space, 642 − (8 + 51) = 583, which suits a widget
     * positioned by its bottom-left corner.
     */
    fun tabLibGdxY(): Float = libGdxY(TAB_TOP_FROM_TOP + TAB_H)

    fun rowCyFromTop(row: GearExchangeCatalog.ArmorRow): Float = when (row) {
        GearExchangeCatalog.ArmorRow.LIGHT -> LIGHT_ROW_CY_FROM_TOP
        GearExchangeCatalog.ArmorRow.MEDIUM -> MID_CELL_CY_FROM_TOP
        GearExchangeCatalog.ArmorRow.HEAVY -> HEAVY_ROW_CY_FROM_TOP
    }

    /**
     * Columns past the table continue from the last centre in steps of 32, so col 12 gives 837 +
     * 2·32 = 901. A negative col falls into the array branch and throws.
     */
    fun midCellCx(col: Int): Float = if (col < MID_CELL_CX.size) {
        MID_CELL_CX[col]
    } else {
        MID_CELL_CX.last() + (col - MID_CELL_CX.lastIndex) * 32f
    }

    /**
     * The result depends only on col: col 0 gives 197 − 128 = 69.
     */
    fun itemCx(col: Int, row: GearExchangeCatalog.ArmorRow, catalogCategory: GearExchangeCatalog.Category): Float {
        return midCellCx(col) + ITEM_ICON_X_SHIFT
    }
}
