/*
 * Names five placement options for a note; the enum carries no data.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

enum class NotePlacement {
    BOTTOM_CENTER,
    TOP_CENTER,
    CELL_CENTER,
    BORDER_EAST,
    FRACTION,
}
