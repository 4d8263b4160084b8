/*
 * Shows the weapon modification catalog as a vertically scrolling list of sections, where each
 * chain of steps becomes its own horizontally scrolling row of item cells. The first cell of a
 * chain is the base item, and each later cell is coloured by whether the hero has the resources
 * for the recipe that leads from the previous step to it. Clicking a step with a recipe opens the
 * shared step dialog, whose callback rebuilds the whole tree. The tree is also rebuilt on every
 * show, and hiding this dialog first hides the step dialog if that one is on a stage.
 */
package com.belvofen.pzocore.ui.dialogs.workbench

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemInfoDialogHelper

/**
 * Дерево модификации оружия: разделы каталога, в каждом — цепочки шагов.
 */
class WeaponModifyTreeDialog(
    private val skin: Skin,
    private val gameState: GameState,
) : ClosableDialog("Верстак: модификация", skin) {

    /**
     * Vertical content holder; rebuildTree empties and refills it completely, so no actor or
     * listener survives a rebuild.
     */
    private val scrollInner = Table()
    /**
     * Created once and reused for every step click; its callback rebuilds the tree so the
     * affordability colours update.
     */
    private var stepDialog: WeaponModifyStepDialog? = null

    private val stalkerBg = Color(0.17f, 0.15f, 0.13f, 0.98f)
    /**
     * Cell backgrounds: base item, affordable step, and a darker one for steps that cannot be
     * afforded or have no recipe.
     */
    private val cellBase = Color(0.13f, 0.11f, 0.10f, 0.98f)
    private val cellAfford = Color(0.20f, 0.18f, 0.15f, 0.98f)
    private val cellDim = Color(0.07f, 0.06f, 0.05f, 0.98f)
    /**
     * White tint at 0.3 alpha, applied only to icons of non-base steps that cannot be afforded.
     */
    private val dimIcon = Color(1f, 1f, 1f, 0.3f)

    init {
        stepDialog = WeaponModifyStepDialog(skin, gameState) { refreshVisuals() }

        isModal = true
        isMovable = false
        // Removes every actor from the button row, so the dialog shows no bottom buttons.
        buttonTable.clearChildren()

        contentTable.pad(12f)
        setSize(1180f, 620f)

        scrollInner.top().left()
        scrollInner.defaults().growX().left()

        val scroll = ScrollPane(scrollInner, skin).apply {
            // Only vertical scrolling here; each chain row gets its own horizontal ScrollPane in
            // rebuildTree.
            setScrollingDisabled(true, false)
            setFadeScrollBars(false)
            setOverscroll(false, false)
        }

        // The pane is fixed at 1120x560 inside the 1180x620 dialog, which leaves room for the 12px
        // content padding on each side.
        contentTable.add(scroll).grow().width(1120f).height(560f)

        // Built at construction as well, so the dialog has content even before the first show.
        rebuildTree()
    }

    override fun show(stage: Stage?): Dialog {
        // Rebuilt before every show so the cell colours match the hero's resources at that moment.
        rebuildTree()
        return super.show(stage)
    }

    fun refreshVisuals() = rebuildTree()

    private fun rebuildTree() {
        scrollInner.clearChildren()
        // May be null; it is passed on as is to hasResources and showByType.
        val hero = gameState.hero

        for (section in WeaponModifyCatalog.sections) {
            scrollInner.add(
                Label(section.title, skin).apply {
                    setFontScale(1.12f)
                    setAlignment(Align.left)
                    setColor(0.92f, 0.88f, 0.78f, 1f)
                }
            ).left().padTop(10f).padBottom(6f).row()

            for (row in section.chains) {
                row.subtitle?.let { st ->
                    scrollInner.add(
                        Label(st, skin).apply {
                            setFontScale(0.92f)
                            setColor(0.72f, 0.78f, 0.85f, 1f)
                        }
                    ).left().padBottom(4f).row()
                }
                val rowTable = buildChainRow(row.steps, hero)
                // Vertical scrolling is disabled on each row pane, so long chains scroll sideways
                // and the outer pane still handles vertical scrolling.
                val rowPane = ScrollPane(rowTable, skin).apply {
                    setScrollingDisabled(false, true)
                    setFadeScrollBars(false)
                    setOverscroll(false, false)
                }
                scrollInner.add(rowPane).growX().minHeight(96f).padBottom(10f).row()
            }
        }
    }

    private fun buildChainRow(steps: List<String>, hero: Hero?): Table {
        val row = Table().apply {
            defaults().pad(4f)
            left()
        }

        steps.forEachIndexed { i, typeItem ->
            if (i > 0) {
                row.add(
                    Label("→", skin).apply {
                        setFontScale(1.15f)
                        setAlignment(Align.center)
                        setColor(0.55f, 0.52f, 0.48f, 1f)
                    }
                ).padBottom(16f).padLeft(2f).padRight(2f)
            }

            val isBase = i == 0
            // Рецепт перехода от предыдущего шага цепочки к текущему
            val recipe = if (isBase) null else {
                WeaponModifyCatalog.recipeForStep(steps[i - 1], typeItem)
            }

            // False for the base cell, for a step without a recipe, and whenever hasResources
            // rejects the recipe.
            val canAfford = !isBase && recipe != null && WeaponModifyCatalog.hasResources(hero, recipe)
            val bg = when {
                isBase -> cellBase
                canAfford -> cellAfford
                else -> cellDim
            }

            val cell = Table().apply {
                background = DrawUtils.generateDrawableColor(bg)
                pad(6f)
            }
            val img = getImageSafe(typeItem).apply {
                setScaling(Scaling.fit)
                setSize(44f, 44f)
                // The base cell and affordable steps keep full colour; only the remaining steps
                // are dimmed.
                if (!isBase && !canAfford) {
                    color = dimIcon
                }
            }
            val nameLbl = Label(displayNameFor(typeItem), skin).apply {
                setFontScale(0.68f)
                setWrap(true)
                setAlignment(Align.center)
                setColor(
                    when {
                        isBase -> Color(0.85f, 0.83f, 0.78f, 1f)
                        canAfford -> Color(0.95f, 0.93f, 0.88f, 1f)
                        else -> Color(0.55f, 0.53f, 0.50f, 1f)
                    }
                )
            }

            cell.add(img).size(ICON, ICON).row()
            // A fixed width together with wrapping makes long names break into several lines under
            // the icon instead of widening the cell.
            cell.add(nameLbl).width(108f)

            // A step with a recipe opens the step dialog, and the base cell opens item info. A
            // step whose recipe is null gets no listener and is not clickable; in both listeners
            // the stage is read at click time.
            when {
                !isBase && recipe != null -> {
                    cell.addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent?, x: Float, y: Float) {
                            stepDialog?.openFor(stage, recipe)
                        }
                    })
                }
                isBase -> {
                    cell.addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent?, x: Float, y: Float) {
                            ItemInfoDialogHelper.showByType(stage, skin, typeItem, hero, 320f, null, false)
                        }
                    })
                }
            }

            row.add(cell).top()
        }

        return row
    }

    private fun displayNameFor(typeItem: String): String =
        try {
            ItemsRepo.getByCode(typeItem).name
        } catch (_: Throwable) {
            typeItem
        }

    private fun getImageSafe(typeItem: String): Image =
        try {
            ItemsRepo.getImage(typeItem)
        } catch (_: Throwable) {
            ItemsRepo.getImage("item_chertezh")
        }

    override fun hide(action: Action?) {
        // The step dialog is hidden only if it is currently attached to a stage, so it does not
        // stay open after this dialog closes.
        stepDialog?.takeIf { it.stage != null }?.hide()
        super.hide(action)
    }

    companion object {
        private const val ICON = 44f
    }
}
