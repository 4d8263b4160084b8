/*
 * Handles one item cell in the picker grid. Hovering swaps the cell's fill color, and a click
 * stores the cell's code on the dialog for whichever purpose opened the picker, then closes the
 * picker. The dialog's pickerTarget, set when the picker was opened, decides which selection field
 * and label change.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

private class PickerCellListener(
    private val fill: Image,
    private val dialog: AdminPanelDialog,
    private val code: String,
) : ClickListener() {
    override fun enter(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
        fill.color = StalkerDialogLayout.itemCellHoverColor()
    }

    /**
     * Leaving the cell restores the normal fill from the layout, undoing the hover color set on
     * enter.
     */
    override fun exit(event: InputEvent?, x: Float, y: Float, pointer: Int, toActor: Actor?) {
        fill.color = StalkerDialogLayout.itemCellFillColor()
    }

    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        when (dialog.pickerTarget) {
            AdminPanelDialog.PickerTarget.GIVE_ITEM -> {
                dialog.selectedItemCode = code
                dialog.selectedItemLabel.setText("Предмет: $code")
                dialog.selectedItemLabel.color = AdminPanelDialog.OK_LABEL_COLOR
            }
            AdminPanelDialog.PickerTarget.MAIL_ATTACH -> {
                dialog.mailItemCode = code
                dialog.mailItemLabel.setText("Вложение: $code")
                dialog.mailItemLabel.color = AdminPanelDialog.OK_LABEL_COLOR
            }
            AdminPanelDialog.PickerTarget.TOURNAMENT_COLLECT -> {
                dialog.tournamentTargetCode = code
                dialog.tournamentTargetLabel.setText("Цель: $code")
                dialog.tournamentTargetLabel.color = AdminPanelDialog.OK_LABEL_COLOR
            }
            else -> { }
        }
        // Closing runs after every branch, so each click on a cell ends the picking.
        dialog.closeItemPicker()
    }
}
