/*
 * Redraws the PDA skills page for the survival branch when its button is clicked. It forwards each
 * stored widget and layout value to rebuildSkillsPage along with SkillsRepo.Branch.SURVIVAL.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.repos.SkillsRepo

import kotlin.jvm.internal.Ref

/**
 * The currentSkillsBranch holder is the only mutable input; the other fields are fixed at
 * construction and passed on as they are.
 */
class SurvivalBranchClickListener internal constructor(
    private val currentSkillsBranch: Ref.ObjectRef<SkillsRepo.Branch>,
    private val contentTable: Table,
    private val dialog: PdaDialog,
    private val btnCombat: TextButton,
    private val btnSurvival: TextButton,
    private val btnSupport: TextButton,
    private val expInfoLabel: Label,
    private val perkPtsLabel: Label,
    private val barFill: Image,
    private val barTrackW: Float,
    private val skin: Skin,
    private val perksPerRow: Int,
    private val cellSize: Float,
    private val iconSize: Float,
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // SURVIVAL is given directly instead of the holder's element, so the click selects
        // survival no matter which branch the holder carries.
        rebuildSkillsPage(
                    currentSkillsBranch, contentTable, dialog, btnCombat, btnSurvival, btnSupport, expInfoLabel, perkPtsLabel, barFill,
                    barTrackW, skin, perksPerRow, cellSize, iconSize, SkillsRepo.Branch.SURVIVAL,
                )
    }
}
