package com.belvofen.pzocore.ui.dialogs.dialogs.pda

/**
 * Zooms the map in.
 * 
 * Увеличивает масштаб карты.
 */
internal class ZoomInAction(private val dialog: PdaDialog) : () -> Unit {
    /**
     * Any zoom limit is left to mapWidget.
     */
    override fun invoke() {
        dialog.mapWidget.zoomIn()
    }
}
