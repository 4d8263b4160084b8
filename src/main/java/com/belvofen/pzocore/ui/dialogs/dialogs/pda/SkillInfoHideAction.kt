/*
 * An action that hides the given skill info dialog when invoked.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class SkillInfoHideAction(private val dialog: SkillInfoDialog) : () -> Unit {
    override fun invoke() {
        dialog.hide()
    }
}
