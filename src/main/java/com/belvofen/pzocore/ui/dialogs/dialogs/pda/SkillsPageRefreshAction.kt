/*
 * Redraws the skills page for whichever branch is current, as a no-argument callback. It stores
 * the same widgets and layout values as the branch button listeners and forwards them unchanged to
 * rebuildSkillsPage.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.belvofen.pzocore.repos.SkillsRepo

import kotlin.jvm.internal.Ref

internal class SkillsPageRefreshAction(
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
    /**
     * The element is read when invoke runs, not when the action is built. For example, if the
     * holder held COMBAT at construction and later holds SURVIVAL, invoking draws survival.
     */
    override fun invoke() {
        rebuildSkillsPage(
            currentSkillsBranch, contentTable, dialog, btnCombat, btnSurvival, btnSupport, expInfoLabel, perkPtsLabel, barFill,
            barTrackW, skin, perksPerRow, cellSize, iconSize, currentSkillsBranch.element,
        )
    }
}
