/*
 * Opens the info dialog for one skill on click. The learned flag is fixed when the listener is
 * built, so it keeps that value until the page creates a new listener.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.repos.SkillsRepo

class SkillInfoClickListener internal constructor(
    private val dialog: PdaDialog,
    private val skillData: SkillsRepo.SkillData,
    private val learned: Boolean,
    private val skin: Skin,
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        dialog.showSkillInfoDialog(skillData, learned, skin)
    }
}
