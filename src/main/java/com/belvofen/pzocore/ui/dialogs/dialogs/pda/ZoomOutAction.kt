package com.belvofen.pzocore.ui.dialogs.dialogs.pda

/**
 * Zooms the map out.
 * 
 * Уменьшает масштаб карты.
 */
internal class ZoomOutAction(private val dialog: PdaDialog) : () -> Unit {
    /**
     * Any zoom limit is left to mapWidget.
     */
    override fun invoke() {
        dialog.mapWidget.zoomOut()
    }
}
