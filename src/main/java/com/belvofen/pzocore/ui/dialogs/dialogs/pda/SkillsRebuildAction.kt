/*
 * Rebuilds the skills page with the branch held in currentSkillsBranch at the moment the callback
 * runs, forwarding all stored widgets and sizes to rebuildSkillsPage.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.belvofen.pzocore.repos.SkillsRepo

import kotlin.jvm.internal.Ref

/**
 * All fields are kept as given and passed on each call; perksPerRow, cellSize and iconSize are
 * never read here and only travel through to rebuildSkillsPage.
 */
internal class SkillsRebuildAction(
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
) : () -> Unit {
    override fun invoke() {
        // Each call takes the element afresh, so two calls with the holder changed between them
        // draw two different branches, while with the holder unchanged both calls rebuild the same
        // one.
        rebuildSkillsPage(
            currentSkillsBranch, contentTable, dialog, btnCombat, btnSurvival, btnSupport, expInfoLabel, perkPtsLabel, barFill,
            barTrackW, skin, perksPerRow, cellSize, iconSize, currentSkillsBranch.element,
        )
    }
}
