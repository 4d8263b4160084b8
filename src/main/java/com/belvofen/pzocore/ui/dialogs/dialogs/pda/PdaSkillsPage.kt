/*
 * Builds the PDA skills page for one branch from the hero's stats and SkillsRepo.
 * rebuildSkillsPage stores the chosen branch in the shared ref and sets the checked tab. It then
 * fills the level label, the progress bar and the perk-points label from the hero's values for
 * that branch. Last, it clears contentTable and adds each perk group as a header row followed by
 * perk cells that wrap every perksPerRow cells; each cell opens perk info through
 * SkillInfoClickListener.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.SkillsRepo
import com.belvofen.pzocore.utils.BranchProgression
import com.belvofen.pzocore.utils.DrawUtils
import kotlin.jvm.internal.Ref

/**
 * Redraws the skills page for one branch: the branch tabs, the branch level with its progress
 * bar, the free perk points and the grid of perks grouped by their group.
 */
internal fun rebuildSkillsPage(
    currentSkillsBranch: Ref.ObjectRef<SkillsRepo.Branch>,
    contentTable: Table,
    dialog: PdaDialog,
    btnCombat: TextButton,
    btnSurvival: TextButton,
    btnSupport: TextButton,
    expInfoLabel: Label,
    perkPtsLabel: Label,
    barFill: Image,
    barTrackW: Float,
    skin: Skin,
    perksPerRow: Int,
    cellSize: Float,
    iconSize: Float,
    branch: SkillsRepo.Branch,
) {
    // The shared ref lets other code read which branch is shown.
    currentSkillsBranch.element = branch
    btnCombat.isChecked = branch == SkillsRepo.Branch.COMBAT
    btnSurvival.isChecked = branch == SkillsRepo.Branch.SURVIVAL
    btnSupport.isChecked = branch == SkillsRepo.Branch.SUPPORT

    val hero = dialog.gameState.hero
    // With no hero, experience and points both fall back to 0.
    val exp = when (branch) {
        SkillsRepo.Branch.COMBAT -> hero?.combatExp
        SkillsRepo.Branch.SURVIVAL -> hero?.survivalExp
        SkillsRepo.Branch.SUPPORT -> hero?.supportExp
    } ?: 0
    val points = when (branch) {
        SkillsRepo.Branch.COMBAT -> hero?.combatPerkPoints
        SkillsRepo.Branch.SURVIVAL -> hero?.survivalPerkPoints
        SkillsRepo.Branch.SUPPORT -> hero?.supportPerkPoints
    } ?: 0
    val branchLevel = BranchProgression.levelFromTotalXp(exp)
    val into = BranchProgression.xpIntoCurrentLevel(exp)
    val need = BranchProgression.xpToNextFromLevel(branchLevel)
    expInfoLabel.setText(branch.title() + tr(": уровень ") + "$branchLevel  ($into / $need " + tr("опыта") + ")")
    // The fill width is the track width times a fraction; for example, a 300 track at 0.25
    // progress gives 75.
    barFill.width = barTrackW * BranchProgression.progress01(exp)
    perkPtsLabel.setText(tr("Свободные очки перков: ") + "$points")

    contentTable.clearChildren()
    val skills = SkillsRepo.allByBranch(branch)
    // The header labels above are already updated when an empty branch returns early with only a
    // notice.
    if (skills.isEmpty()) {
        contentTable.add(Label(tr("В этой ветке пока нет навыков"), skin)).left()
        return
    }
    // allByBranch sorts by group first, so each group is one run of the list.
    for ((group, inGroup) in skills.groupBy { it.group }) {
        // Each group header spans a full row of perk cells.
        contentTable.add(Label(group, skin).apply { color = Color(0.86f, 0.93f, 0.78f, 1f) })
            .left().colspan(perksPerRow).padTop(6f).padBottom(4f).row()
        inGroup.forEachIndexed { i, skill ->
            val learned = hero?.skills?.contains(skill.id) == true
            val cell = Table(skin)
            cell.background = DrawUtils.generateDrawableColor(
                if (learned) Color(0.18f, 0.26f, 0.16f, 0.95f) else Color(0.13f, 0.14f, 0.12f, 0.95f),
            )
            // A perk without an icon gets an empty Image, so the cell keeps its layout.
            val icon = SkillsRepo.icons[skill.id]?.let { Image(it) } ?: Image()
            icon.setScaling(Scaling.fit)
            // Perks not yet learned are dimmed.
            if (!learned) icon.color = Color(0.45f, 0.45f, 0.45f, 1f)
            cell.add(icon).size(iconSize, iconSize).padTop(6f).row()
            cell.add(Label(skill.name, skin).apply {
                setWrap(true)
                setAlignment(Align.center)
                setFontScale(0.72f)
            }).width(cellSize - 8f).padTop(2f).row()
            cell.add(Label(if (learned) tr("изучен") else "${skill.price} " + tr("очк."), skin).apply {
                setFontScale(0.7f)
                color = if (learned) Color(0.55f, 0.85f, 0.5f, 1f) else Color(0.75f, 0.75f, 0.7f, 1f)
            }).expandY().bottom().padBottom(4f)
            cell.touchable = Touchable.enabled
            // The listener is given the learned flag as it was when the page was built.
            cell.addListener(SkillInfoClickListener(dialog, skill, learned, skin))
            contentTable.add(cell).size(cellSize, cellSize).pad(3f)
            // Starts a new row after every perksPerRow cells; with 5 per row, that is after cells
            // 4 and 9.
            if ((i + 1) % perksPerRow == 0) contentTable.row()
        }
        // Ends the group's last partly filled row so that the next group header starts on a fresh
        // row.
        contentTable.row()
    }
}
