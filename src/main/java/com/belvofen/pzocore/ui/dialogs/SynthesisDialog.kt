/*
 * Runs the artifact synthesis dialog. It lists recipes for each series and input tier, auto-fills
 * ingredient slots from the hero's inventory, and runs a five-second progress bar that cancels if
 * the player moves. At the end of the bar it sends the synthesis request and shows the result.
 * `show()` resets all state and rebuilds the content on every open. `act()` drives the per-frame
 * work: the «Мгла» hint, a lazy recount of recipe rows through `listDirty`, the result flash fade
 * and the progress timer. `selectRecipe` sets `activeRecipe`, `activeSlotCount` and
 * `ingredientSlots`, and `startSynthesis`, `act` and `startDismantle` read them.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.ClientLocale
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzoprotocol.SynthesisTableLevels
import com.belvofen.pzoprotocol.items.ArtifactSynthesisResponseBin
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.world.StarterVillageCraftCatalog
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Every layout reference (labels, bar, slots) is created in buildContent, so they stay null until
 * the first show() and are replaced on each reopen.
 */
class SynthesisDialog(
    skin: Skin,
    private val gameState: GameState,
    private val hud: Hud,
) : ClosableDialog("Синтез", skin) {

    companion object {
        /**
         * CONTENT_WIDTH sizes the recipe scroll pane and the content cell, and sets the minimum
         * dialog width used in show().
         */
        private const val CONTENT_WIDTH = 580f
        private const val SLOT_CELL = 40f
        private const val ICON = 40f

        /**
         * Seconds the progress bar must run in act() before the synthesis request is sent.
         */
        private const val SYNTHESIS_DURATION = 5f
        /**
         * Upper bound on ingredient slots; the largest count from neededInputCountFor is 5 (tier
         * 1), so it fits every recipe.
         */
        private const val MAX_INGREDIENT_SLOTS = 5

        /**
         * Series order here is the order of recipe rows in the list; "coin" is special-cased in
         * typeFor and outTypeFor.
         */
        private val SERIES: List<String> = listOf(
            "inoi", "potok", "rubin", "shield", "zaryad", "koleso", "igla", "tyaga", "coin",
        )
    }

    /**
     * Used as a key in recipeRowBg and recipeInfoLabels; as a data class it compares by value, so
     * a freshly built Recipe("rubin", 2) finds the same row.
     */
    private data class Recipe(val series: String, val inputTier: Int)

    private val stalkerCell = Color(0.11f, 0.09f, 0.08f, 0.98f)
    private val rowBg = Color(0.14f, 0.13f, 0.11f, 0.95f)
    private val rowBgSelected = Color(0.24f, 0.26f, 0.17f, 0.98f)
    private val rowBgLocked = Color(0.12f, 0.11f, 0.10f, 0.70f)
    private val okColor = Color(0.68f, 0.86f, 0.55f, 1f)
    private val lackColor = Color(0.85f, 0.55f, 0.40f, 1f)

    /**
     * Pre-filled with MAX_INGREDIENT_SLOTS nulls so code can assign by index 0..4 without growing
     * the list.
     */
    private val ingredientSlots = ArrayList<Impl.Artifact?>(MAX_INGREDIENT_SLOTS).apply {
        repeat(MAX_INGREDIENT_SLOTS) { add(null) }
    }
    /**
     * Each entry is filled by buildContent; refresh methods skip a null entry.
     */
    private val slotActors = arrayOfNulls<Table>(MAX_INGREDIENT_SLOTS)
    /**
     * Insertion order matches the on-screen row order; both maps are cleared and refilled on each
     * buildContent.
     */
    private val recipeRowBg = LinkedHashMap<Recipe, Image>()
    private val recipeInfoLabels = LinkedHashMap<Recipe, Label>()
    private var activeRecipe: Recipe? = null
    /**
     * Number of visible ingredient slots for the active recipe, taken from neededInputCountFor; 0
     * hides all slots.
     */
    private var activeSlotCount: Int = 0
    /**
     * When set, the next act() recounts owned artifacts for every row; it starts true so the first
     * frame fills the counts.
     */
    private var listDirty: Boolean = true

    private var statusLabel: Label? = null
    /** Подпись под строкой статуса (про возможность получить «Мглу»), когда ещё не исчерпан лимит. */
    private var mglaHintLabel: Label? = null

    private var synthesizeButton: TextButton? = null
    private var progressBar: ProgressBar? = null
    private var progressWidget: Table? = null
    private var resultSlot: Table? = null
    private var resultSlotWrapper: Group? = null
    /**
     * Output item code shown in the result slot; a click on the result area opens item info for
     * it, and null disables that.
     */
    private var resultType: String? = null

    private var tableLevelLine1: Label? = null
    private var tableLevelLine2: Label? = null
    private var resultFlashOverlay: Image? = null
    /**
     * Opacity of the result flash overlay, decayed in act(); while above 0 it also keeps
     * refreshResultAndButton from overwriting the status text.
     */
    private var flashAlpha: Float = 0f

    private var isInProgress: Boolean = false
    private var progressAcc: Float = 0f
    /**
     * Guards against sending the request again on each frame after the timer passes
     * SYNTHESIS_DURATION while the response is pending.
     */
    private var synthesisRequestSent: Boolean = false
    /**
     * Player position captured when synthesis starts; act() measures movement from here.
     */
    private var progressStartX: Float = 0f
    private var progressStartY: Float = 0f

    /**
     * The default button row is emptied; the dialog's buttons are placed inside the content built
     * by buildContent.
     */
    init {
        setModal(true)
        setMovable(false)
        buttonTable.clearChildren()
    }

    /**
     * Maps a recipe input to an item code, e.g. ("rubin", 2) gives "art_rubin_t2_1", ("coin", 3)
     * gives "art_coin_t3", and any tier of 4 or more gives the "_t4_4" form.
     */
    private fun typeFor(series: String, tier: Int): String {
        if (series == "coin") return "art_coin_t$tier"
        return when (tier) {
            1 -> "art_${series}_t1_2"
            2 -> "art_${series}_t2_1"
            3 -> "art_${series}_t3"
            else -> "art_${series}_t4_4"
        }
    }

    /**
     * Output code one tier up, e.g. ("potok", 1) gives "art_potok_t2_1" and ("coin", 1) gives
     * "art_coin_t2"; input tiers 3 and above all map to "_t4_4".
     */
    private fun outTypeFor(series: String, inputTier: Int): String {
        if (series == "coin") return "art_coin_t${inputTier + 1}"
        return when (inputTier) {
            1 -> "art_${series}_t2_1"
            2 -> "art_${series}_t3"
            else -> "art_${series}_t4_4"
        }
    }

    /**
     * Returns false when there is no hero or the hero's map object is not a Player; otherwise the
     * catalog decides from map id and position.
     */
    private fun isStarterTable(): Boolean {
        val hero = gameState.hero ?: return false
        val mapId = gameState.currentMapId
        val mapObject = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player ?: return false
        return StarterVillageCraftCatalog.isAtElevatorSynthesis(mapId, mapObject.x, mapObject.y)
    }

    /**
     * Table level is derived from the hero's lifetime count of successful syntheses, with 0 when
     * there is no hero.
     */
    private fun synthesisTableLevel(): Int {
        val total = gameState.hero?.mainSynthesisSuccessTotal ?: 0
        return SynthesisTableLevels.levelFromTotalSuccessfulSyntheses(total)
    }

    /**
     * The starter table caps input at tier 1 regardless of level; otherwise the cap comes from the
     * table level.
     */
    private fun maxAllowedInputTier(): Int {
        if (isStarterTable()) return 1
        return SynthesisTableLevels.maxInputTierForTableLevel(synthesisTableLevel())
    }

    /**
     * True only when the hero's skills contain id 35; this flag is passed into
     * successChancePercent.
     */
    private fun hasMasterSynthPerk(): Boolean =
        gameState.hero?.skills?.contains(35) == true

    /**
     * Gathers the bag, equipped items and the four artifact slots into one list, so equipped
     * artifacts also count as owned ingredients.
     */
    private fun allInventoryItems(): List<Impl> {
        val inv = gameState.hero?.inventory ?: return emptyList()
        val out = ArrayList<Impl>()
        for (it in inv.items) out.add(it)
        for (it in inv.equip) out.add(it)
        inv.artifact1?.let { out.add(it) }
        inv.artifact2?.let { out.add(it) }
        inv.artifact3?.let { out.add(it) }
        inv.artifact4?.let { out.add(it) }
        return out
    }

    /**
     * Matches on the exact item code, so "art_rubin_t2_1" and another tier-2 variant code are
     * counted separately.
     */
    private fun ownedArtifactsOfType(type: String): List<Impl.Artifact> =
        allInventoryItems()
            .mapNotNull { it as? Impl.Artifact }
            .filter { it.template.typeItem == type }

    /**
     * Ячейка иконки: фон, иконка по [typeItem] с опциональным тонированием ([tint]).
     * Если [badgeCount] > 1, рисуется `×N` через [LootSlotLevelUi.addStackCountOverlay].
     */
    private fun iconCell(
        typeItem: String,
        size: Float,
        tint: Color = Color.WHITE,
        badgeCount: Int? = null,
    ): Table {
        // The cell is not touchable, so clicks fall through to the row background image that
        // carries the listener.
        val cell = Table(skin).apply {
            touchable = Touchable.disabled
            background = DrawUtils.generateDrawableColor(stalkerCell)
        }
        // Icon is inset by 3 px per side; with ICON = 40 it is drawn at 34×34.
        val innerSize = size - 6f
        // If loading the image for typeItem throws, the tier-1 "inoi" icon is shown instead so the
        // row still renders.
        val icon = try {
            ItemIconUi.ofDrawable(ItemsRepo.getImage(typeItem).getDrawable(), innerSize, innerSize)
        } catch (_: Exception) {
            ItemIconUi.ofDrawable(ItemsRepo.getImage(typeFor("inoi", 1)).getDrawable(), innerSize, innerSize)
        }.apply {
            color = tint
            touchable = Touchable.disabled
        }
        cell.add(icon).size(innerSize, innerSize)
        // A badge appears only for counts above 1, so tier-4 rows, which need 1 input, show no ×N
        // badge.
        if (badgeCount != null && badgeCount > 1) {
            LootSlotLevelUi.addStackCountOverlay(cell, size, size, "×$badgeCount", skin)
        }
        return cell
    }

    /**
     * Any Throwable from the item lookup falls back to the raw item code as the name.
     */
    private fun itemName(type: String): String = try {
        ItemsRepo.getByCode(type).name
    } catch (_: Throwable) {
        type
    }

    private fun nameLabel(type: String, locked: Boolean, colorOk: Color, colorLocked: Color): Label =
        Label(itemName(type), skin).apply {
            setFontScale(0.8f)
            setWrap(true)
            setAlignment(Align.left)
            color = if (locked) colorLocked else colorOk
        }

    /**
     * Строка шаблона:
     * `[иконка In × N] [название In] = [иконка Out] [название Out]   count/needed · шанс%`.
     * Рецепт заблокирован, если требуется стол, недоступный при текущем уровне.
     */
    private fun recipeRow(recipe: Recipe): Stack {
        // Builds one clickable recipe row as a Stack of a coloured background image under the
        // content table.
        val inputType = typeFor(recipe.series, recipe.inputTier)
        val isAuxsynRecipe = recipe.inputTier >= 4
        // Tier 4 and above is the dust recipe: its output column shows "item_anom_dust" rather
        // than a next-tier artifact.
        val outputType = if (isAuxsynRecipe) "item_anom_dust" else outTypeFor(recipe.series, recipe.inputTier)
        val needed = neededInputCountFor(recipe.inputTier)
        // Dust recipes are never locked; other tiers lock when above the allowed input tier.
        val locked = !isAuxsynRecipe && recipe.inputTier > maxAllowedInputTier()

        val row = Table(skin).apply {
            touchable = Touchable.disabled
            pad(6f, 12f, 6f, 12f)
            defaults().center()
        }

        val inputTint = if (locked) Color(1f, 1f, 1f, 0.4f) else Color.WHITE
        row.add(iconCell(inputType, ICON, inputTint, badgeCount = needed)).size(ICON, ICON).padRight(6f)
        row.add(
            nameLabel(inputType, locked, Color(0.85f, 0.82f, 0.76f, 1f), Color(0.5f, 0.48f, 0.44f, 1f))
        ).width(96f).left().padRight(10f)

        val arrow = Label("=", skin).apply { setFontScale(1.25f); color = Color(0.72f, 0.68f, 0.60f, 1f) }
        row.add(arrow).width(24f)

        row.add(iconCell(outputType, ICON, if (locked) Color(1f, 1f, 1f, 0.4f) else Color(0.88f, 0.92f, 0.96f, 1f)))
            .size(ICON, ICON).padLeft(10f).padRight(6f)
        row.add(
            nameLabel(outputType, locked, Color(0.80f, 0.85f, 0.90f, 1f), Color(0.50f, 0.55f, 0.58f, 1f))
        ).width(96f).left()

        row.add().expandX()

        val outLabel = Label("", skin).apply {
            setFontScale(0.82f)
            touchable = Touchable.disabled
        }
        // Registered so refreshRecipeCounts can later write the owned/needed text into this label.
        recipeInfoLabels[recipe] = outLabel
        row.add(outLabel).width(110f).right()

        // A locked row shows the required table level instead of counts; tier 2 needs 10, any
        // other locked tier shows 20.
        if (locked) {
            val req = if (recipe.inputTier == 2) 10 else 20
            outLabel.setText(tr("с $req ур. стола"))
            outLabel.color = Color(0.55f, 0.53f, 0.48f, 1f)
        }

        // The background is the only touchable part of the row, so clicks over the row land on it
        // and reach the stack's listener.
        val rowBgImage = Image(DrawUtils.generateDrawableColor(if (locked) rowBgLocked else rowBg)).apply {
            touchable = Touchable.enabled
        }
        recipeRowBg[recipe] = rowBgImage

        val stack = Stack().apply {
            add(rowBgImage)
            add(row)
        }
        // Locked rows get no listener and cannot be selected.
        if (!locked) {
            stack.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // Recipe selection is ignored while a synthesis is running so the active
                    // recipe cannot change under the timer.
                    if (isInProgress) return
                    selectRecipe(recipe)
                }
            })
        }
        return stack
    }

    /**
     * Order matters: slot count is set before autoFillIngredients, which reads it, and visibility
     * and the result are refreshed after the slots are filled.
     */
    private fun selectRecipe(recipe: Recipe) {
        activeRecipe = recipe
        activeSlotCount = neededInputCountFor(recipe.inputTier)
        // Repaints every row: the chosen one as selected, rows whose tier exceeds the allowed tier
        // as locked, the rest as normal.
        for ((r, img) in recipeRowBg) {
            val c = when {
                r == recipe -> rowBgSelected
                r.inputTier > maxAllowedInputTier() -> rowBgLocked
                else -> rowBg
            }
            img.drawable = DrawUtils.generateDrawableColor(c)
        }
        autoFillIngredients()
        refreshSlotVisibility()
        refreshResultAndButton()
    }

    /**
     * Fills slots from the first activeSlotCount matching artifacts, e.g. tier 2 needs 4; with 2
     * owned, slots 0–1 are filled and 2–4 become null.
     */
    private fun autoFillIngredients() {
        val r = activeRecipe ?: return
        val owned = ownedArtifactsOfType(typeFor(r.series, r.inputTier)).take(activeSlotCount)
        for (i in 0 until MAX_INGREDIENT_SLOTS) {
            ingredientSlots[i] = owned.getOrNull(i)
            refreshSlotActor(i)
        }
    }

    /**
     * Slots at index activeSlotCount and above are hidden, e.g. 3 for tier 3 shows slots 0–2.
     */
    private fun refreshSlotVisibility() {
        for (i in 0 until MAX_INGREDIENT_SLOTS) {
            slotActors[i]?.isVisible = i < activeSlotCount
        }
    }

    /**
     * Clears the cell first so a previous icon never stays behind; an empty slot is left blank.
     */
    private fun refreshSlotActor(idx: Int) {
        val cell = slotActors[idx] ?: return
        cell.clearChildren()
        val art = ingredientSlots[idx] ?: return
        cell.add(ItemIconUi.ofDrawable(ItemsRepo.getImage(art.template.typeItem).getDrawable(), 34f, 34f))
            .size(34f, 34f)
    }

    /**
     * Skips rows above the allowed tier, leaving their text unchanged.
     */
    private fun refreshRecipeCounts() {
        for ((recipe, label) in recipeInfoLabels) {
            if (recipe.inputTier > maxAllowedInputTier()) continue
            val owned = ownedArtifactsOfType(typeFor(recipe.series, recipe.inputTier)).size
            val needed = neededInputCountFor(recipe.inputTier)
            // The starter table shows only "owned/needed"; other tables append the success chance,
            // e.g. "3/4 · 60%".
            val text = if (isStarterTable()) {
                "$owned/$needed"
            } else {
                val chance = SynthesisTableLevels.successChancePercent(
                    synthesisTableLevel(), recipe.inputTier, hasMasterSynthPerk(),
                )
                "$owned/$needed · $chance%"
            }
            label.setText(text)
            // Green once owned reaches needed, e.g. 4/4; orange otherwise, e.g. 3/4.
            label.color = if (owned >= needed) okColor else lackColor
        }
    }

    /**
     * Recomputes the result icon, button state and status text from activeRecipe and the current
     * inventory.
     */
    private fun refreshResultAndButton() {
        resultSlot?.clearChildren()
        resultType = null
        val recipe = activeRecipe
        if (recipe == null) {
            synthesizeButton?.isDisabled = true
            if (!isInProgress) {
                statusLabel?.setText(tr("Выберите рецепт выше"))
                statusLabel?.color = Color(0.7f, 0.68f, 0.62f, 1f)
            }
            return
        }
        val inType = typeFor(recipe.series, recipe.inputTier)
        val outType = outTypeFor(recipe.series, recipe.inputTier)
        val needed = neededInputCountFor(recipe.inputTier)
        val owned = ownedArtifactsOfType(inType).size
        val tierOk = recipe.inputTier <= maxAllowedInputTier()
        val recipeOwnedOk = owned >= needed
        val isAuxsynRecipe = recipe.inputTier >= 4
        // Dust recipes never enable the synthesize button; they go through the dismantle button.
        val canSynth = !isAuxsynRecipe && tierOk && recipeOwnedOk

        resultType = outType
        resultSlot?.add(ItemIconUi.ofDrawable(ItemsRepo.getImage(outType).getDrawable(), 34f, 34f))
        // The button also stays disabled during a running synthesis, even when the recipe is
        // satisfiable.
        synthesizeButton?.isDisabled = !canSynth || isInProgress

        // Status text is left untouched during progress and while the flash is still fading, so
        // result messages stay visible.
        if (!isInProgress && flashAlpha <= 0f) {
            if (isAuxsynRecipe) {
                statusLabel?.setText(tr(if (owned > 0) "Можно разобрать в пыль" else "Нет артефакта этого тира"))
                statusLabel?.color = Color(0.75f, 0.88f, 0.95f, 1f)
            } else if (!tierOk) {
                // Same level thresholds as the locked row text: 10 for tier 2, 20 otherwise.
                val req = if (recipe.inputTier == 2) 10 else 20
                statusLabel?.setText(tr("Нужен $req ур. стола синтеза"))
                statusLabel?.color = Color(0.95f, 0.55f, 0.35f, 1f)
            } else if (!recipeOwnedOk) {
                statusLabel?.setText(tr("Недостаточно артефактов для рецепта"))
                statusLabel?.color = Color(0.95f, 0.80f, 0.25f, 1f)
            } else if (isStarterTable()) {
                statusLabel?.setText(tr("Готово к синтезу"))
            } else {
                val chance = SynthesisTableLevels.successChancePercent(
                    synthesisTableLevel(), recipe.inputTier, hasMasterSynthPerk(),
                )
                statusLabel?.setText(tr("Шанс успеха: $chance%"))
                statusLabel?.color = Color(0.75f, 0.88f, 0.95f, 1f)
            }
        }
    }

    /** Обновляет текст «уровень стола» и строку «До N ур.: …» из [hero.mainSynthesisSuccessTotal]. */
    private fun refreshTableLevelLabels() {
        // The starter layout never creates these labels, so there is nothing to update.
        if (isStarterTable()) return
        val total = gameState.hero?.mainSynthesisSuccessTotal ?: 0
        val level = SynthesisTableLevels.levelFromTotalSuccessfulSyntheses(total)
        tableLevelLine1?.setText(tr("Стол синтеза $level ур."))
        tableLevelLine1?.color = Color(0.92f, 0.88f, 0.78f, 1f)
        tableLevelLine2?.setText(
            if (level >= 100) {
                tr("Максимальный уровень")
            } else {
                // Returns progress within the current level as (done, size), e.g. "До 6 ур.: 3 /
                // 10".
                val (done, inLevel) = SynthesisTableLevels.progressTowardNextLevel(total)
                tr("До ${level + 1} ур.: $done / $inLevel")
            },
        )
        tableLevelLine2?.color = Color(0.72f, 0.70f, 0.65f, 1f)
    }

    /**
     * Builds the whole dialog body; it also assigns every label, slot and bar field the refresh
     * methods write to.
     */
    private fun buildContent(): Table {
        val root = Table().apply { pad(4f) }

        if (isStarterTable()) {
            root.add(
                Label(tr("Учебный стол — только T1 = T2"), skin).apply {
                    setFontScale(0.95f); color = Color(0.78f, 0.82f, 0.88f, 1f)
                }
            ).left().padBottom(8f).row()
        } else {
            val levelInfoTable = Table().apply {
                defaults().left().padBottom(2f)
            }
            tableLevelLine1 = Label("", skin).apply { setFontScale(1.05f) }
            tableLevelLine2 = Label("", skin).apply { setFontScale(0.88f) }
            levelInfoTable.add(tableLevelLine1).row()
            levelInfoTable.add(tableLevelLine2).row()
            root.add(levelInfoTable).left().padBottom(8f).row()
            // Called only after both labels exist, because it writes into them.
            refreshTableLevelLabels()
        }

        // Old rows are discarded, so the maps are emptied before new rows register themselves.
        recipeRowBg.clear()
        recipeInfoLabels.clear()
        // Rows are built only up to tier 3, and at least tier 1; e.g. the starter table gives tier
        // 1 plus the tier-4 row, 2 rows for each of the 9 series.
        val maxTier = maxAllowedInputTier().coerceIn(1, 3)
        val list = Table(skin).apply { defaults().growX().padBottom(4f) }
        for (series in SERIES) {
            for (tier in 1..maxTier) {
                list.add(recipeRow(Recipe(series, tier))).row()
            }
            // Every series always gets its tier-4 dust row, whatever the table level.
            list.add(recipeRow(Recipe(series, 4))).row()
        }
        root.add(
            ScrollPane(list, skin).apply {
                setFadeScrollBars(false)
                // Only vertical scrolling; rows are sized to the fixed content width.
                setScrollingDisabled(true, false)
            }
        ).width(CONTENT_WIDTH).minHeight(160f).maxHeight(230f).fill().expand().padBottom(10f).row()

        root.add(StalkerDialogLayout.horizontalSeparator(skin)).growX().padBottom(10f).row()

        val row = Table()
        for (i in 0 until MAX_INGREDIENT_SLOTS) {
            val cell = Table().apply {
                background = DrawUtils.generateDrawableColor(stalkerCell)
            }
            slotActors[i] = cell
            row.add(cell).size(SLOT_CELL, SLOT_CELL).pad(3f)
        }
        // activeSlotCount is 0 at this point after show(), so all slots start hidden.
        refreshSlotVisibility()
        row.add(Label(" = ", skin).apply { setFontScale(1.3f); color = Color(0.85f, 0.82f, 0.75f, 1f) })
            .pad(8f)
        val resultCell = Table().apply {
            setSize(SLOT_CELL, SLOT_CELL)
            background = DrawUtils.generateDrawableColor(Color(0.10f, 0.12f, 0.14f, 0.98f))
        }
        resultSlot = resultCell
        // Оверлей для вспышки при успешном/провальном синтезе.
        val flash = Image(DrawUtils.generateDrawableColor(Color(1f, 1f, 0.95f, 0f))).apply {
            setSize(SLOT_CELL, SLOT_CELL)
            isVisible = false
        }
        resultFlashOverlay = flash
        // A Group stacks the flash image over the result cell at the same size so the flash covers
        // the icon.
        val resultWrapper = Group().apply {
            setSize(SLOT_CELL, SLOT_CELL)
            addActor(resultCell)
            addActor(flash)
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // Opens item info only when a result type is set, i.e. a recipe is active.
                    resultType?.let { showResultInfo(it) }
                    super.clicked(event, x, y)
                }
            })
        }
        resultSlotWrapper = resultWrapper
        row.add(resultWrapper).size(SLOT_CELL, SLOT_CELL).pad(3f)
        root.add(row).center().padBottom(10f).row()

        statusLabel = Label("", skin).apply {
            setAlignment(Align.center)
            setFontScale(1.05f)
            setWrap(true)
        }
        val statusBand = Table().apply {
            background = DrawUtils.generateDrawableColor(Color(0.12f, 0.11f, 0.10f, 0.95f))
            pad(8f, 16f, 8f, 16f)
        }
        statusBand.add(statusLabel).growX().center()
        root.add(statusBand).growX().minHeight(40f).padBottom(6f).row()

        mglaHintLabel = Label("", skin).apply {
            setAlignment(Align.center)
            setFontScale(0.80f)
            setWrap(true)
            color = Color(0.72f, 0.78f, 0.86f, 1f)
        }
        root.add(mglaHintLabel).growX().padBottom(6f).row()
        // Runs once here so the hint has text before the first act().
        refreshMglaHint()

        // Полоса прогресса синтеза; видна только во время анимации.
        val progressStyle = ProgressBar.ProgressBarStyle().apply {
            background = DrawUtils.generateDrawableColor(Color(0.20f, 0.20f, 0.20f, 0.9f))
            knobBefore = DrawUtils.generateDrawableColor(Color(0.40f, 0.70f, 0.95f, 0.95f))
        }
        // The bar runs from 0 to 1; act() sets it to elapsed / SYNTHESIS_DURATION.
        progressBar = ProgressBar(0f, 1f, 0.01f, false, progressStyle).apply {
            setSize(CONTENT_WIDTH - 300f, 22f)
        }
        progressWidget = Table().apply {
            add(progressBar).width(CONTENT_WIDTH - 300f).height(22f)
            isVisible = false
        }
        root.add(progressWidget).center().padBottom(8f).row()

        root.add(StalkerDialogLayout.horizontalSeparator(skin)).growX().padBottom(10f).row()

        val closeButton = TextButton(tr("Закрыть"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    hide()
                    super.clicked(event, x, y)
                }
            })
        }
        synthesizeButton = TextButton(tr("Синтезировать"), skin).apply {
            isDisabled = true
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    startSynthesis()
                    super.clicked(event, x, y)
                }
            })
        }
        val dismantleButton = TextButton(tr("Разобрать"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    startDismantle()
                    super.clicked(event, x, y)
                }
            })
        }
        val buttons = Table()
        buttons.add(synthesizeButton).minWidth(150f).padRight(8f)
        // Три действия: синтезировать, разобрать, закрыть.
        buttons.add(dismantleButton).minWidth(130f).padRight(8f)
        buttons.add(closeButton).minWidth(110f)
        root.add(buttons).center()

        return root
    }

    /**
     * Отправляет запрос на разбор одного артефакта активного рецепта.
     * После ответа помечает [listDirty], чтобы счётчики обновились на следующем `act()`.
     */
    private fun startDismantle() {
        // Dismantle does not use the progress timer; it sends the request immediately with one
        // artifact.
        if (isInProgress) return
        val hero = gameState.hero ?: return
        val activeRecipe = activeRecipe ?: run {
            statusLabel?.setText(tr("Выберите артефакт выше"))
            return
        }
        val inType = typeFor(activeRecipe.series, activeRecipe.inputTier)
        // Takes the first owned artifact of the recipe's input type, whatever tier was selected.
        val owned = ownedArtifactsOfType(inType).firstOrNull()
        if (owned == null) {
            statusLabel?.setText(tr("Нет такого артефакта"))
            statusLabel?.color = Color(0.95f, 0.55f, 0.35f, 1f)
            return
        }
        // A one-element id list; the response shows the flash and a status message.
        hero.artifactSynthesis(listOf(owned.id)) { response ->
            triggerResultFlash()
            when (response) {
                ArtifactSynthesisResponseBin.SUCCESS -> {
                    statusLabel?.setText(tr("Артефакт разобран"))
                    statusLabel?.color = Color(0.35f, 0.95f, 0.35f, 1f)
                }
                else -> {
                    statusLabel?.setText(tr("Не удалось разобрать"))
                    statusLabel?.color = Color(0.95f, 0.55f, 0.35f, 1f)
                }
            }
            // Counts refresh on the next act(); slots are refilled, since the dismantled artifact
            // is no longer owned.
            listDirty = true
            if (this@SynthesisDialog.activeRecipe != null) autoFillIngredients()
            refreshResultAndButton()
        }
    }

    /**
     * Запускает анимацию прогресса. Фиксируем позицию игрока, чтобы отменить синтез при движении.
     */
    private fun startSynthesis() {
        // Only arms the timer; the actual request is sent from act() after SYNTHESIS_DURATION.
        if (isInProgress) return
        val hero = gameState.hero ?: return
        val recipe = activeRecipe ?: return
        // Refills from the current inventory first so items lost since selection are not counted.
        autoFillIngredients()
        val needed = activeSlotCount
        val ings = ingredientSlots.take(needed).filterNotNull()
        // Aborts silently if fewer artifacts than needed are present, e.g. 3 of 4 for tier 2.
        if (ings.size != needed) return
        if (recipe.inputTier > maxAllowedInputTier()) return

        // Without a Player object the start position can't be recorded, so synthesis does not
        // begin.
        val me = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player ?: return
        progressStartX = me.x
        progressStartY = me.y
        progressAcc = 0f
        // Reset so the new run can send exactly one request.
        synthesisRequestSent = false
        isInProgress = true
        progressWidget?.isVisible = true
        progressBar?.value = 0f
        synthesizeButton?.isDisabled = true
        statusLabel?.setText(tr("Идет синтез"))
        statusLabel?.color = Color.WHITE
    }

    /**
     * Sets full opacity; act() then fades it at 5 per second, about 0.2 s to vanish.
     */
    private fun triggerResultFlash() {
        flashAlpha = 1f
        resultFlashOverlay?.isVisible = true
        resultFlashOverlay?.setColor(1f, 1f, 0.95f, 1f)
    }

    /**
     * Keeps the same recipe selected and refills slots from what remains for a possible repeat.
     */
    private fun finishSynthesisSuccess() {
        if (!isStarterTable()) {
            refreshTableLevelLabels()
        }
        triggerResultFlash()
        statusLabel?.setText(tr("Синтез прошёл успешно"))
        statusLabel?.color = Color(0.35f, 0.95f, 0.35f, 1f)
        progressWidget?.isVisible = false
        isInProgress = false
        listDirty = true
        if (activeRecipe != null) autoFillIngredients()
        refreshResultAndButton()
    }

    /**
     * Clears every slot and the active recipe, so the player must pick a recipe again.
     */
    private fun finishSynthesisFail() {
        triggerResultFlash()
        progressWidget?.isVisible = false
        isInProgress = false
        listDirty = true
        for (i in ingredientSlots.indices) {
            ingredientSlots[i] = null
            refreshSlotActor(i)
        }
        activeRecipe = null
        activeSlotCount = 0
        refreshSlotVisibility()
        refreshResultAndButton()
        // Set after refreshResultAndButton so the failure message is not replaced by the "select a
        // recipe" text.
        statusLabel?.setText(tr("Синтез неудался. Артефакты сгорели"))
        statusLabel?.color = Color(0.95f, 0.30f, 0.25f, 1f)
    }

    /**
     * Открывает [ItemInfoDialogHelper] для результата (с кликом — не на слот,
     * а на результирующий прямоугольник).
     */
    private fun showResultInfo(typeItem: String) {
        // The info dialog needs a stage; nothing opens if this dialog is not on one.
        val st = stage ?: return
        ItemInfoDialogHelper.showByType(st, skin, typeItem, gameState.hero, 280f)
    }

    /**
     * Keeps the selected recipe; only the timer state and the status text change.
     */
    private fun cancelProgress() {
        progressWidget?.isVisible = false
        isInProgress = false
        statusLabel?.setText(tr("Синтез прерван (движение)"))
        statusLabel?.color = Color(0.9f, 0.7f, 0.2f, 1f)
        listDirty = true
        refreshResultAndButton()
    }

    /**
     * Every open resets the selection, rebuilds all rows and widgets, and clears any unfinished
     * progress.
     */
    override fun show(stage: Stage?): Dialog {
        // При каждом открытии состояние собирается заново.
        for (i in ingredientSlots.indices) ingredientSlots[i] = null
        activeRecipe = null
        activeSlotCount = 0
        contentTable.clearChildren()
        contentTable.add(buildContent()).width(CONTENT_WIDTH).fill().expand()
        pack()
        // Минимальная ширина — CONTENT_WIDTH плюс паддинги диалога.
        setSize(width.coerceAtLeast(CONTENT_WIDTH + 48f), height)
        for (i in 0 until MAX_INGREDIENT_SLOTS) refreshSlotActor(i)
        refreshSlotVisibility()
        refreshResultAndButton()
        progressWidget?.isVisible = false
        isInProgress = false
        listDirty = true
        return super.show(stage)
    }

    /**
     * Обновляет подсказку о «Мгле» по данным [gameState]; скрывает её, когда лимит исчерпан.
     */
    private fun refreshMglaHint() {
        // Once the reset time has passed, drops count as 0 until new values arrive.
        val monthMax = gameState.mglaMax
        val monthDrops = if (
            gameState.mglaResetAtMs > 0L && System.currentTimeMillis() >= gameState.mglaResetAtMs
        ) 0 else gameState.mglaDrops
        // Hidden only when a positive limit is reached, e.g. max 3 with 3 drops; with max 3 and 2
        // drops it shows "2 из 3".
        val remainder = monthMax > 0 && monthDrops >= monthMax
        mglaHintLabel?.isVisible = !remainder
        if (remainder) return
        val text: String = ClientLocale.format(
            "При неудачном синтезе вы сможете получить Артефакт «Мгла». Получено %d из %d.",
            monthDrops.coerceAtMost(monthMax),
            monthMax,
        )
        // Text is set only when it changes, since this runs every frame.
        if (mglaHintLabel?.text?.toString() != text) {
            mglaHintLabel?.setText(text)
        }
    }

    /**
     * Per-frame work: hint, lazy recount, flash fade, then the synthesis timer; super.act always
     * runs, including on the early returns.
     */
    override fun act(delta: Float) {
        // Подсказка о «Мгле» обновляется каждый тик, пока диалог на сцене.
        if (stage != null) refreshMglaHint()
        // Пересчитываем счётчики строк, если выставлен [listDirty].
        if (stage != null && listDirty) {
            // refreshResultAndButton is called after the recount so the status reflects the new
            // owned counts.
            refreshRecipeCounts()
            if (activeRecipe != null) refreshResultAndButton()
            listDirty = false
        }

        // Вспышка результата — короткий fade.
        if (flashAlpha > 0f) {
            // Fades 5 units per second; at 60 fps (delta ≈ 0.0167) that is about 0.083 per frame,
            // gone after roughly 12 frames.
            flashAlpha = (flashAlpha - delta * 5f).coerceAtLeast(0f)
            resultFlashOverlay?.setColor(1f, 1f, 0.95f, flashAlpha)
            if (flashAlpha <= 0f) resultFlashOverlay?.isVisible = false
        }

        if (isInProgress) {
            // Without a hero, timer processing is skipped for this frame.
            val hero = gameState.hero ?: return super.act(delta)
            // Отмена: если сдвинулся.
            val me = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            if (me != null) {
                val dx = me.x - progressStartX
                val dy = me.y - progressStartY
                val dist = sqrt(dx * dx + dy * dy)
                // Moving more than 8 units cancels, e.g. dx = 6, dy = 6 gives about 8.49.
                if (dist > 8f) {
                    cancelProgress()
                    return super.act(delta)
                }
            }
            progressAcc += delta
            // Bar fraction of elapsed time, e.g. 2.5 s of 5 gives 0.5; clamped so overtime stays
            // at 1.
            progressBar?.value = (progressAcc / SYNTHESIS_DURATION).coerceIn(0f, 1f)

            // Лёгкая пульсация результата во время анимации.
            val pulse = 0.5f + 0.5f * sin(progressAcc * 10f)
            resultSlot?.setColor(1f, 1f, 1f + pulse * 0.5f, 1f)

            // Inventory is read again at completion, since it may have changed during the 5
            // seconds.
            if (progressAcc >= SYNTHESIS_DURATION && !synthesisRequestSent) {
                val recipe = activeRecipe
                val ings = recipe?.let { r ->
                    ownedArtifactsOfType(typeFor(r.series, r.inputTier))
                        .take(activeSlotCount)
                } ?: emptyList()
                // If fewer artifacts are owned than the recipe needs, the run is cancelled instead
                // of sent.
                if (ings.size != activeSlotCount) {
                    cancelProgress()
                    return super.act(delta)
                }
                // Set before sending so later frames do not send again while waiting for the
                // response.
                synthesisRequestSent = true
                val ingredientIds = ings.map { it.id }.toMutableList()
                hero.artifactSynthesis(ingredientIds) { response ->
                    Gdx.app.postRunnable {
                        // Only ArtifactSynthesisResponseBin values finish the run; SUCCESS keeps
                        // the recipe, any other value runs the failure path.
                        if (response is ArtifactSynthesisResponseBin) {
                            when (response) {
                                ArtifactSynthesisResponseBin.SUCCESS -> {
                                    finishSynthesisSuccess()
                                }
                                else -> {
                                    finishSynthesisFail()
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Restores the untinted result slot once no synthesis is running.
            resultSlot?.setColor(1f, 1f, 1f, 1f)
        }
        super.act(delta)
    }

    /**
     * Inputs per recipe: tier 1 needs 5, tier 2 needs 4, tier 4 (dust) needs 1, and any other
     * tier, such as 3, needs 3.
     */
    private fun neededInputCountFor(inputTier: Int): Int = when (inputTier) {
        1 -> 5
        2 -> 4
        4 -> 1
        else -> 3
    }
}
