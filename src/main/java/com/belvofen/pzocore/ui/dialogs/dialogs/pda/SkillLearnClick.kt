/*
 * Sends a learn-skill request for the clicked skill and hides the dialog at once, without waiting
 * for the reply. The reply is handled through postRunnable. On success the skill is recorded,
 * range bonuses are added, branch perk points are spent and the skills page is refreshed. Known
 * failure codes show a message, and every reply triggers a fresh hero data request.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.SkillsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoprotocol.skills.LearnSkillResponseBin
import kotlin.jvm.internal.Ref

class SkillLearnClick(private val pdaDialog: PdaDialog, private val skillData: SkillsRepo.SkillData, private val dialogRef: Ref.ObjectRef<ClosableDialog>) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // With no hero nothing is sent and the dialog stays open.
        val hero = pdaDialog.gameState.hero ?: return
        hero.learnSkill(skillData.id) {
            Gdx.app.postRunnable {
                // Any other reply code shows no message.
                if (it == LearnSkillResponseBin.SUCCESS) {
                    hero.skills.add(skillData.id)
                    when (skillData.id) {
                        // Only these ids change range; learning 45, for example, adds 30.
                        44 -> hero.weaponRangeBonus += 10
                        45 -> hero.weaponRangeBonus += 30
                        46 -> hero.weaponRangeBonus += 50
                        67 -> hero.weaponRangeBonus += 12
                        68 -> hero.weaponRangeBonus += 18
                    }

                    // A COMBAT skill priced 2 with 5 points leaves 3; other branches spend nothing
                    // here.
                    when (skillData.branch) {
                        SkillsRepo.Branch.COMBAT -> hero.combatPerkPoints -= skillData.price
                        SkillsRepo.Branch.SUPPORT -> hero.supportPerkPoints -= skillData.price
                        SkillsRepo.Branch.SURVIVAL -> hero.survivalPerkPoints -= skillData.price
                        else -> {}
                    }

                    pdaDialog.onSkillsPageRefresh?.invoke()
                } else if (it == LearnSkillResponseBin.NOT_ENOUGH_EXP) {
                    pdaDialog.hud.showMessage(tr("Недостаточно очков перков или не выполнены требования"))
                } else if (it == LearnSkillResponseBin.ALREADY_LEARNED) {
                    pdaDialog.hud.showMessage(tr("Навык уже изучен"))
                }

                // Обновляем данные героя с сервера
                pdaDialog.gameState.connection.send(GetHeroDataRequestBin())
            }
        }
        // dialogRef.element must already hold the dialog when the click happens.
        dialogRef.element.hide()
    }
}
