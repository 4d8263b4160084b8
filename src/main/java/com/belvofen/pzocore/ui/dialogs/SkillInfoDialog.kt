/*
 * Shows a skill's icon, description and experience cost and offers a button to learn it.
 * setWindowSkil fills the shared image and labels and makes the gwind and buttons groups visible.
 * It also stores the skillId that the learn button later passes to hero.learnSkill. The close
 * image hides both groups again but leaves the dialog itself as it is. All child actors use fixed
 * absolute positions inside their groups.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.hud.Hud

class SkillInfoDialog(
    skin: Skin,
    val gameState: GameState,
    val hud: Hud,
) : Dialog("", skin) {
    var idtorg: Int = 0
    val gwind = Group()
    val buttons = Group()
    val textwind = Label(tr("Используется для повышения здоровья.\nЭффект: здоровье +40"), skin)
    /**
     * Starts hidden, and setWindowSkil hides it again on every call, so only the experience-cost
     * label shows.
     */
    val price =
        Label(tr("Цена покупки - 100р"), skin).apply {
            setPosition(265f, 180f)
            isVisible = false
        }
    val cenaopit =
        Label(tr("Требуется 200 очков опыта."), skin).apply {
            setPosition(265f, 180f)
            isVisible = false
        }
    val imgwind =
        Image().apply {
            setSize(50f, 50f)
            setPosition(165f, 315f)
        }
    /**
     * Loads its texture from windout.png when the dialog is constructed.
     */
    val out =
        Image(Texture(Gdx.files.internal("windout.png"))).apply {
            setSize(44f, 44f)
            setPosition(625f, 335f)
            addListener(
                object : ClickListener() {
                    override fun clicked(
                        event: InputEvent,
                        x: Float,
                        y: Float,
                    ) {
                        // Only the two groups are hidden here, so a later setWindowSkil call can
                        // show them again without rebuilding anything.
                        gwind.isVisible = false
                        buttons.isVisible = false
                        super.clicked(event, x, y)
                    }
                },
            )
        }
    var skillId: Int = 0
    val learnButton =
        TextButton(tr("Изучить"), skin).apply {
            setSize(140f, 30f)
            setPosition(165f, 115f)
            addListener(
                object : ClickListener() {
                    override fun clicked(
                        event: InputEvent,
                        x: Float,
                        y: Float,
                    ) {
                        // Reads skillId when the click happens, so it uses the value stored by the
                        // latest setWindowSkil call. If there is no hero, nothing is learned. The
                        // completion callback is empty.
                        gameState.hero?.learnSkill(skillId) { }
                        super.clicked(event, x, y)
                    }
                },
            )
        }

    init {
        gwind.isVisible = false
        buttons.isVisible = false

        gwind.addActor(imgwind)
        gwind.addActor(textwind)
        gwind.addActor(price)
        gwind.addActor(cenaopit)
        gwind.addActor(out)
    }

    fun setWindowSkil(
        name: String?,
        opisanie: String?,
        drawable: Drawable?,
        colvoop: Int,
        skillId: Int,
    ) {
        val gs = gameState
        // With no hero, the method returns before touching any field, so the previous skill's
        // contents stay on screen.
        val hero: Hero = gs.hero ?: return
        price.isVisible = false
        this.skillId = skillId
        cenaopit.setText("Требуется ${colvoop} очков опыта.")
        cenaopit.isVisible = true
        gwind.isVisible = true
        buttons.isVisible = true
        // Clearing first means the learn button appears only for skills the hero lacks. An already
        // learned skill therefore shows no button, even if the previous skill had one.
        buttons.clear()
        if (!hero.skills.contains(skillId)) {
            buttons.addActor(learnButton)
        }
        titleLabel.setText(name)
        titleLabel.pack()
        textwind.setText(opisanie)
        textwind.pack()
        // Keeps the top of the text at y=315 while it grows downward. For example, a text height
        // of 60 puts it at y=255.
        textwind.setPosition(165f, 315 - textwind.height)
        imgwind.drawable = drawable
    }
}
