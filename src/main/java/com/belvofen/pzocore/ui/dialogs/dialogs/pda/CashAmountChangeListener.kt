/*
 * Each time the amount text field reports a change, recomputes the rubles preview label from it
 * through PdaDialog's shared refresh routine.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener

internal class CashAmountChangeListener(
    private val amountField: TextField,
    private val rublesPreview: Label
) : ChangeListener() {
    override fun changed(event: ChangeEvent?, actor: Actor?) {
        PdaDialog.refreshRublesPreview(amountField, rublesPreview)
    }
}
