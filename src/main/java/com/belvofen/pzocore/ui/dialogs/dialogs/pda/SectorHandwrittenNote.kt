/*
 * Describes one handwritten label on a numbered map sector: its text, tilt in degrees, placement
 * mode, label style, optional tint and fractional anchor.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.graphics.Color

internal data class SectorHandwrittenNote(
    val sectorIndex: Int,
    val text: String,
    val rotationDeg: Float,
    val placement: NotePlacement = NotePlacement.BOTTOM_CENTER,
    val labelStyleName: String = "pda_map_note",
    val labelTint: Color? = null,
    val anchorU: Float = 0.5f,
    val anchorV: Float = 0.5f,
)
