package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzoprotocol.BonfireCookLevels
import com.belvofen.pzoprotocol.items.BonfireCookResponseBin

/**
 * Готовка у костра: список рецептов [BonfireCookLevels] с шансом по уровню плиты героя,
 * рецепт дня и итог последней готовки.
 */
class BonfireCookDialog(
    skin: Skin,
    private val gameState: GameState,
) : ClosableDialog("Костёр", skin) {

    private val rowBg = Color(0.14f, 0.13f, 0.11f, 0.95f)
    private val mutedColor = Color(0.7f, 0.68f, 0.62f, 1f)
    private val okColor = Color(0.4f, 0.92f, 0.45f, 1f)
    private val failColor = Color(0.95f, 0.32f, 0.28f, 1f)

    private var bonfireId = -1
    private var requestSent = false
    private var listDirty = true

    private val levelLabel = Label("", skin).apply { setFontScale(0.9f) }
    private val plateLabel = Label("", skin).apply {
        setFontScale(0.74f)
        setWrap(true)
        color = mutedColor
    }
    private val recipesTable = Table(skin)
    private val statusLabel = Label("", skin).apply {
        setAlignment(Align.center)
        setWrap(true)
    }
    private val cookButtons = mutableListOf<TextButton>()

    companion object {
        private const val CONTENT_WIDTH = 520f
        private const val ICON = 40f

        private val RECIPES = listOf(
            BonfireCookLevels.RECIPE_ZHARKOE to "item_zharkoe",
            BonfireCookLevels.RECIPE_RAGU to "item_ragu",
            BonfireCookLevels.RECIPE_CHERTOVKA to "item_nastoika_chertovka",
            BonfireCookLevels.RECIPE_BRUSNIKOVKA to "item_nastoika_brusnikovka",
            BonfireCookLevels.RECIPE_COFFEE to "item_coffee",
            BonfireCookLevels.RECIPE_SOLUTION_UNSTABLE to "item_solution_unstable",
            BonfireCookLevels.RECIPE_SOLUTION_STABLE to "item_solution_stable",
        )
    }

    init {
        isModal = true
        isMovable = false
        buttonTable.clearChildren()
        contentTable.clearChildren()
        contentTable.add(levelLabel).left().padBottom(2f).row()
        contentTable.add(plateLabel).width(CONTENT_WIDTH).left().padBottom(6f).row()
        contentTable.add(StalkerDialogLayout.horizontalSeparator(skin)).growX().padBottom(6f).row()
        contentTable.add(recipesTable).width(CONTENT_WIDTH).padBottom(8f).row()
        val statusWrap = Table().apply {
            background = DrawUtils.generateDrawableColor(Color(0.1f, 0.09f, 0.08f, 0.95f))
            pad(8f, 12f, 8f, 12f)
            add(statusLabel).growX().width(CONTENT_WIDTH - 28f)
        }
        contentTable.add(statusWrap).growX().minHeight(40f).padBottom(8f).row()
        contentTable.add(TextButton(tr("Закрыть"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    hide()
                }
            })
        }).minWidth(120f).center()
    }

    /** Готовить будем на костре [bonfireId]; итог прошлой готовки сбрасывается. */
    fun openFor(bonfireId: Int) {
        this.bonfireId = bonfireId
        requestSent = false
        statusLabel.setText(tr("Выберите, что приготовить"))
        statusLabel.color = mutedColor
        listDirty = true
    }

    private fun plateLevel(): Int =
        BonfireCookLevels.levelFromTotalSuccessfulCooks(gameState.hero?.bonfireCookSuccessTotal ?: 0)

    private fun gameDay(): Int = BonfireCookLevels.gameDayFromTime(gameState.worldstate?.time?.toInt() ?: 0)

    private fun recipeName(recipe: Int, typeItem: String): String =
        ItemsRepo.getByCodeOrNull(typeItem)?.name ?: when (recipe) {
            BonfireCookLevels.RECIPE_COFFEE -> tr("Кофе")
            BonfireCookLevels.RECIPE_SOLUTION_UNSTABLE -> tr("Нестабильный раствор")
            BonfireCookLevels.RECIPE_SOLUTION_STABLE -> tr("Стабильный раствор")
            else -> BonfireCookLevels.dailyRecipeTitleRu(recipe)
        }

    private fun rebuild() {
        val hero = gameState.hero
        val total = hero?.bonfireCookSuccessTotal ?: 0
        val level = plateLevel()
        val (done, need) = BonfireCookLevels.progressTowardNextLevel(total)
        levelLabel.setText(
            if (need > 0) "${tr("Уровень плиты")}: $level  ($done/$need)"
            else "${tr("Уровень плиты")}: $level (${tr("макс.")})"
        )
        plateLabel.setText(BonfireCookLevels.plateQualityBonusLines(level).joinToString("\n"))

        val day = gameDay()
        val claimedDay = hero?.bonfireDailyClaimedGameDay ?: -1
        recipesTable.clearChildren()
        cookButtons.clear()
        RECIPES.forEach { (recipe, typeItem) ->
            val chancePct = (BonfireCookLevels.successChanceFraction(recipe, level) * 100f).toInt()
            val daily = BonfireCookLevels.isDailySpecialActive(recipe, day, claimedDay)
            val row = Table(skin).apply {
                background = DrawUtils.generateDrawableColor(rowBg)
                pad(4f, 10f, 4f, 10f)
                val ico = try {
                    ItemIconUi.ofDrawable(ItemsRepo.getImage(typeItem).drawable, ICON - 6f, ICON - 6f)
                } catch (_: Exception) {
                    null
                }
                if (ico != null) add(ico).size(ICON - 6f, ICON - 6f).padRight(8f) else add().size(ICON - 6f).padRight(8f)
                add(Label(recipeName(recipe, typeItem), skin).apply {
                    setFontScale(0.84f)
                    setWrap(true)
                }).width(170f).left().padRight(8f)
                add(Label("${tr("шанс")} $chancePct%", skin).apply {
                    setFontScale(0.76f)
                    color = mutedColor
                }).width(80f).left()
                add(Label(if (daily) tr("блюдо дня ×${BonfireCookLevels.DAILY_SPECIAL_XP_MULT} опыта") else "", skin).apply {
                    setFontScale(0.7f)
                    setWrap(true)
                    color = Color(0.98f, 0.82f, 0.28f, 1f)
                }).width(90f).left()
                add().expandX()
                val btn = TextButton(tr("Готовить"), skin).apply {
                    label.setFontScale(0.8f)
                    isDisabled = requestSent
                    addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent?, x: Float, y: Float) {
                            cook(recipe, typeItem)
                        }
                    })
                }
                cookButtons.add(btn)
                add(btn).height(32f).minWidth(96f)
            }
            recipesTable.add(row).growX().padBottom(4f).row()
        }
    }

    private fun cook(recipe: Int, typeItem: String) {
        // One request at a time; the buttons stay disabled until the answer arrives.
        if (requestSent) return
        val hero = gameState.hero ?: return
        if (bonfireId < 0) return
        val bonfire = hero.targetBonfireCook
        if (bonfire != null && bonfire.id == bonfireId && !bonfire.isCookable) {
            statusLabel.setText(tr("Костёр погас"))
            statusLabel.color = failColor
            return
        }
        requestSent = true
        cookButtons.forEach { it.isDisabled = true }
        statusLabel.setText(tr("Готовится…"))
        statusLabel.color = Color.WHITE
        val name = recipeName(recipe, typeItem)
        hero.bonfireCook(bonfireId, recipe) { resp ->
            Gdx.app.postRunnable {
                requestSent = false
                when (resp) {
                    BonfireCookResponseBin.SUCCESS -> {
                        statusLabel.setText("${tr("Готово")}: $name")
                        statusLabel.color = okColor
                    }
                    BonfireCookResponseBin.FAIL -> {
                        statusLabel.setText(tr("Не получилось — ингредиенты потрачены или их не хватает"))
                        statusLabel.color = failColor
                    }
                    else -> {
                        statusLabel.setText(tr("Нет ответа от сервера"))
                        statusLabel.color = failColor
                    }
                }
                listDirty = true
            }
        }
    }

    override fun show(stage: Stage?): Dialog {
        rebuild()
        listDirty = false
        pack()
        setSize(width.coerceAtLeast(CONTENT_WIDTH + 48f), height)
        return super.show(stage)
    }

    /** Список пересобирается после ответа сервера, пока окно на сцене. */
    override fun act(delta: Float) {
        if (stage != null && listDirty) {
            rebuild()
            listDirty = false
        }
        super.act(delta)
    }
}
