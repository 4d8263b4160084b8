/*
 * Shows a modal, fixed-layout screen with three rows of six quest cards (daily, weekly, special),
 * each row with a right-aligned countdown label, over a background image. Construction loads every
 * texture and places all actors at absolute coordinates on one overlay group sized DIALOG_W by
 * DIALOG_H. applySnapshot then writes the three countdowns and binds each card to the slot with
 * the same index, hiding cards that have no slot. show scales that overlay down to fit the stage
 * and centres the dialog. Every texture the dialog creates is kept in ownedTextures.
 */
package com.belvofen.pzocore.ui.dialogs.pda

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.handlers.battlepass.BattlePassTaskSlot
import com.belvofen.pzocore.handlers.battlepass.BattlePassTasksSnapshot
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzoresources.battlepass.BattlePassQuestCardArt
import com.belvofen.pzoresources.battlepass.BattlePassQuestCardArt.CardStyle
import com.belvofen.pzoresources.battlepass.BattlePassQuestCatalog
import com.belvofen.pzoresources.battlepass.BattlePassQuestCatalog.TrackKind
import com.belvofen.pzoresources.battlepass.BattlePassSeason
import com.belvofen.pzoresources.battlepass.MskTime

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class BattlePassTasksDialog(
    private val skin: Skin,
) : ClosableDialog("", skin) {

    /**
     * Assigned in loadAssets, which init runs before buildLayout reads it; reversing those calls
     * would hit an uninitialized lateinit.
     */
    private lateinit var bgDrawable: TextureRegionDrawable
    /**
     * Stays null when check.png fails to load; completed cards then show no check mark.
     */
    private var checkDrawable: TextureRegionDrawable? = null
    private val ownedTextures = mutableListOf<Texture>()
    /**
     * Holds one background per CardStyle entry, all filled in loadAssets, so the lookup in
     * QuestCard.bind finds an entry for any style.
     */
    private val cardBackgrounds = mutableMapOf<CardStyle, TextureRegionDrawable>()
    /**
     * Parent of every visual actor, laid out in unscaled DIALOG_W by DIALOG_H units; show scales
     * this group as a whole.
     */
    private val overlay = WidgetGroup()
    /**
     * Each row list receives CARDS_PER_ROW cards in buildCardRow, and a card's list index is the
     * slot index it binds to.
     */
    private val dailyCards = mutableListOf<QuestCard>()
    private val weeklyCards = mutableListOf<QuestCard>()
    private val specialCards = mutableListOf<QuestCard>()
    private val dailyResetLabel = resetLabel(RESET_FONT_DAILY)
    private val weeklyResetLabel = resetLabel(RESET_FONT_SECTION)
    private val specialResetLabel = resetLabel(RESET_FONT_SECTION)

    init {
        pad(0f)
        buttonTable.isVisible = false
        isModal = true
        isMovable = false
        // The dialog's own background is a 72% opaque black fill behind the overlay.
        style.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0.72f))
        contentTable.clear()
        contentTable.pad(0f)

        loadAssets()
        buildLayout()

        // The cell starts at full design size; show later shrinks it to the scaled size.
        contentTable.add(overlay).size(DIALOG_W, DIALOG_H)
    }

    /**
     * Empties and hides the title bar so that only the overlay art is drawn.
     */
    override fun rebuildTitleBar() {
        titleLabel.setText("")
        titleLabel.isVisible = false
        titleTable.clear()
        titleTable.isVisible = false
    }

    private fun loadAssets() {
        bgDrawable = loadTexture(ASSET + "tasks_bg.png")
        // Unlike the check mark, these loads are not wrapped, so a missing card background makes
        // construction fail.
        CardStyle.entries.forEach { style ->
            cardBackgrounds[style] = loadTexture(BattlePassQuestCardArt.backgroundPath(style))
        }
        // The check mark is optional; cards work without it.
        runCatching {
            checkDrawable = loadTexture(ASSET + "check.png")
        }
    }

    private fun loadTexture(path: String): TextureRegionDrawable {
        // Linear filtering smooths the texture when show draws the overlay scaled down.
        val texture = Texture(Gdx.files.internal(path)).apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) }
        ownedTextures.add(texture)
        return TextureRegionDrawable(TextureRegion(texture))
    }

    private fun buildLayout() {
        overlay.setSize(DIALOG_W, DIALOG_H)
        // The overlay itself ignores touches, but its children, such as the close button, still
        // receive them.
        overlay.touchable = Touchable.childrenOnly

        val bg = Image(bgDrawable).apply {
            setSize(DIALOG_W, DIALOG_H)
            // Stretch makes the background fill the exact design size whatever the image's aspect
            // ratio.
            setScaling(Scaling.stretch)
        }
        overlay.addActor(bg)

        val close = StalkerDialogLayout.dialogCloseButton(skin, 36f) { hide() }.apply {
            // Scene2d y grows upward, so the top offset is converted: 642 - 18 - 36 = 588 for the
            // button's bottom edge.
            setPosition(CLOSE_X, DIALOG_H - CLOSE_Y_FROM_TOP - 36f)
        }
        overlay.addActor(close)

        placeResetLabel(dailyResetLabel, DAILY_RESET_Y, RESET_LABEL_H_DAILY)
        placeResetLabel(weeklyResetLabel, WEEKLY_RESET_Y, RESET_LABEL_H_SECTION)
        placeResetLabel(specialResetLabel, SPECIAL_RESET_Y, RESET_LABEL_H_SECTION)

        buildCardRow(dailyCards, DAILY_CARDS_Y)
        buildCardRow(weeklyCards, WEEKLY_CARDS_Y)
        buildCardRow(specialCards, SPECIAL_CARDS_Y)

    }

    /**
     * yFromBottom is the label's vertical centre; for the daily label, 618 - 16/2 = 610 is its
     * bottom edge.
     */
    private fun placeResetLabel(label: Label, yFromBottom: Float, labelH: Float) {
        label.setSize(RESET_LABEL_W, labelH)
        label.setPosition(RESET_LABEL_X, yFromBottom - labelH / 2f)
        overlay.addActor(label)
    }

    /**
     * Adds CARDS_PER_ROW cards to the given list and to the overlay, with yFromBottom as each
     * card's bottom edge.
     */
    private fun buildCardRow(cards: MutableList<QuestCard>, yFromBottom: Float) {
        repeat(CARDS_PER_ROW) { index ->
            val card = QuestCard(skin).also(cards::add)
            card.root.setSize(CARD_W, CARD_H)
            // The row is centred horizontally: CARD_ROW_W = 6*114 + 5*9 = 729, CARD_ROW_X = (884 -
            // 729)/2 = 77.5, so the card at index 2 starts at 77.5 + 2*123 = 323.5.
            card.root.setPosition(CARD_ROW_X + index * (CARD_W + CARD_GAP), yFromBottom)
            overlay.addActor(card.root)
        }
    }

    /**
     * Each call overwrites all three countdowns and rebinds all eighteen cards, so it can be
     * called repeatedly as progress changes. The special row counts down to the season end, not to
     * a value from the snapshot.
     */
    fun applySnapshot(snapshot: BattlePassTasksSnapshot, hasPremiumPass: Boolean) {
        dailyResetLabel.setText("${tr("До конца: ")}${MskTime.formatCountdown(snapshot.dailyResetMs)}")
        weeklyResetLabel.setText("${tr("До конца: ")}${MskTime.formatCountdown(snapshot.weeklyResetMs)}")
        specialResetLabel.setText("${tr("До конца: ")}${MskTime.formatCountdown(BattlePassSeason.millisUntilSeasonEnd())}")

        bindCards(dailyCards, snapshot.daily, specialRow = false, hasPremiumPass)
        bindCards(weeklyCards, snapshot.weekly, specialRow = false, hasPremiumPass)
        bindCards(specialCards, snapshot.special, specialRow = true, hasPremiumPass)
    }

    private fun bindCards(
        cards: List<QuestCard>,
        slots: List<BattlePassTaskSlot>,
        specialRow: Boolean,
        hasPremiumPass: Boolean,
    ) {
        // The loop runs over cards, not slots, so slots beyond the sixth are ignored and a card
        // without a slot is hidden.
        cards.forEachIndexed { index, card ->
            val slot = slots.getOrNull(index)
            if (slot == null) {
                card.bindEmpty()
            } else {
                card.bind(slot, specialRow, hasPremiumPass, cardBackgrounds, checkDrawable)
            }
        }
    }

    /**
     * Right alignment makes every countdown end at the same x, RESET_LABEL_X + RESET_LABEL_W =
     * 862.
     */
    private fun resetLabel(fontScale: Float) = Label("", skin).apply {
        color = Color(0.9f, 0.88f, 0.8f, 1f)
        setFontScale(fontScale)
        setAlignment(Align.right)
    }

    override fun show(stage: Stage?): Dialog {
        // pack runs first so the dialog has a size when the superclass shows it.
        pack()
        val dialog = super.show(stage)
        // Without a stage, no scaling or centring is done.
        val st = stage ?: return dialog
        val margin = 24f
        val maxW = (st.width - margin).coerceAtLeast(200f)
        val maxH = (st.height - margin).coerceAtLeast(200f)
        // The scale never exceeds 1, so the dialog only shrinks. For an 800x600 stage, maxW = 776
        // and maxH = 576, the ratios are 0.878 and 0.897, and the scale is 0.878. The 200 floor
        // keeps the scale positive on very small stages.
        val scale = minOf(1f, minOf(maxW / DIALOG_W, maxH / DIALOG_H))
        // Transform must be on for setScale to affect how the group's children are drawn.
        overlay.isTransform = true
        overlay.setScale(scale)
        // The cell and the dialog are resized to the scaled size so that layout and centring match
        // what is drawn.
        contentTable.getCell(overlay).size(DIALOG_W * scale, DIALOG_H * scale)
        contentTable.invalidate()
        setSize(DIALOG_W * scale, DIALOG_H * scale)
        setPosition((st.width - width) / 2f, (st.height - height) / 2f)
        return dialog
    }

    override fun hide(action: Action?) {
        super.hide(action)
    }

    override fun usesBuiltInFrame(): Boolean = false

    /**
     * A Stack sizes every child to the whole card, layered in add order: the background, then the
     * dim overlay, the text containers, and the check mark on top. Each Container uses top or
     * bottom alignment plus padding to place its label within the card.
     */
    private class QuestCard(private val skin: Skin) {
        val root = Stack()
        private val bgImage = Image()
        private val kindLabel = cardLabel(0.46f, Color(0.9f, 0.88f, 0.82f, 1f))
        private val titleLabel = cardLabel(0.55f, Color(0.94f, 0.92f, 0.86f, 1f))
        private val descLabel = cardLabel(0.44f, Color(0.88f, 0.86f, 0.8f, 1f)).apply { setWrap(true) }
        private val rewardLabel = cardLabel(0.46f, Color(0.38f, 0.92f, 0.3f, 1f))
        private val progressLabel = cardLabel(0.56f, Color(0.94f, 0.92f, 0.84f, 1f))
        private val checkImage = Image().apply { isVisible = false }
        private val overlayImage = Image().apply { isVisible = false }

        init {
            root.add(bgImage)
            root.add(overlayImage)
            root.add(Container(kindLabel).size(CARD_W, 16f).top().padTop(CARD_KIND_PAD_TOP))
            root.add(Container(titleLabel).size(CARD_W - 6f, 16f).top().padTop(CARD_TITLE_PAD_TOP))
            root.add(Container(descLabel).size(CARD_W - 10f, 36f).top().padTop(CARD_DESC_PAD_TOP))
            root.add(Container(rewardLabel).size(CARD_W, 14f).bottom().padBottom(CARD_REWARD_PAD_BOTTOM))
            root.add(Container(progressLabel).size(CARD_W, 16f).bottom().padBottom(CARD_PROGRESS_PAD_BOTTOM))
            root.add(
                Container(checkImage).size(CARD_CHECK_SIZE, CARD_CHECK_SIZE).top().right().pad(
                    CARD_CHECK_PAD, 0f, 0f, CARD_CHECK_PAD,
                )
            )
        }

        /**
         * Clears all text, drawables and tint, then hides the card, so content from an earlier
         * bind cannot reappear.
         */
        fun bindEmpty() {
            bgImage.drawable = null
            kindLabel.setText("")
            titleLabel.setText("")
            descLabel.setText("")
            rewardLabel.setText("")
            progressLabel.setText("")
            checkImage.isVisible = false
            overlayImage.isVisible = false
            root.color = Color.WHITE
            root.isVisible = false
        }

        /**
         * Makes the card visible and picks its background from the row, the slot's premium flag
         * and the slot's style. It fills in the labels, then picks one of three visual states.
         */
        fun bind(
            slot: BattlePassTaskSlot,
            specialRow: Boolean,
            hasPremiumPass: Boolean,
            backgrounds: Map<CardStyle, TextureRegionDrawable>,
            check: TextureRegionDrawable?,
        ) {
            root.isVisible = true
            val style = BattlePassQuestCardArt.styleForSlot(specialRow, slot.premiumOnly, slot.style)
            bgImage.drawable = backgrounds[style]
            bgImage.setScaling(Scaling.stretch)

            val labels = BattlePassQuestCatalog.labels(slot.kind, slot.target)
            kindLabel.setText(tr(labels.kindLabelRu))
            titleLabel.setText(tr(labels.targetLabelRu))
            descLabel.setText(taskDescription(slot.kind, slot.target, labels.descriptionRu))
            // Every card shows the same reward of 12 points, whatever the slot.
            rewardLabel.setText("+12 ${tr("оч")}")

            // Premium-only tasks outside the special row are locked without a premium pass.
            val locked = slot.premiumOnly && !hasPremiumPass && !specialRow
            // Progress is capped at the target, so progress 15 with target 10 shows "10 из 10".
            val progressCurrent = if (locked) 0 else slot.progress.coerceAtMost(slot.target)
            progressLabel.setText(
                if (locked) tr("Премиум") else formatProgress(progressCurrent, slot.target, slot.kind)
            )

            // The completed state is checked first, so a completed premium-only task looks
            // completed even when it would otherwise be locked.
            if (slot.completed) {
                // Completed cards get a 50% black overlay; locked cards below get a lighter one at
                // 38%.
                overlayImage.drawable = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0.5f))
                overlayImage.isVisible = true
                root.color = Color(0.65f, 0.65f, 0.65f, 1f)
                if (check != null) {
                    checkImage.drawable = check
                    checkImage.color = Color(0.35f, 0.92f, 0.28f, 1f)
                    checkImage.isVisible = true
                } else {
                    checkImage.isVisible = false
                }
            } else if (locked) {
                overlayImage.drawable = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0.38f))
                overlayImage.isVisible = true
                checkImage.isVisible = false
                root.color = Color(0.82f, 0.82f, 0.82f, 1f)
            } else {
                overlayImage.isVisible = false
                checkImage.isVisible = false
                root.color = Color.WHITE
            }
        }

        private fun cardLabel(scale: Float, color: Color) = Label("", skin).apply {
            setFontScale(scale)
            this.color = color
            setAlignment(Align.center)
        }

        /**
         * SPEND_MONEY text is built from the target with grouped digits; every other kind uses the
         * catalog's default description.
         */
        private fun taskDescription(kind: TrackKind, target: Int, defaultRu: String): String =
            when (kind) {
                TrackKind.SPEND_MONEY -> tr("Потратить ${formatMoney(target)} валюты")
                else -> tr(defaultRu)
            }

        /**
         * For SPEND_MONEY, both numbers are grouped. Progress 12500 with target 50000 becomes "12
         * 500 из 50 000", using the Russian locale's grouping separator.
         */
        private fun formatProgress(progress: Int, target: Int, kind: TrackKind): String {
            val cur = if (kind == TrackKind.SPEND_MONEY) formatMoney(progress) else progress.toString()
            val max = if (kind == TrackKind.SPEND_MONEY) formatMoney(target) else target.toString()
            return "$cur ${tr("из")} $max"
        }

        /**
         * Creates a new formatter on each call and groups digits in threes.
         */
        private fun formatMoney(value: Int): String =
            DecimalFormat("#,###", DecimalFormatSymbols(Locale("ru", "RU"))).format(value)
    }

    companion object {
        private const val ASSET = "ui/battle_pass/"
        /**
         * Design-space size of the overlay; all positions below are in these units, before show
         * applies its scale.
         */
        private const val DIALOG_W = 884f
        private const val DIALOG_H = 642f
        private const val CLOSE_X = 840f
        private const val CLOSE_Y_FROM_TOP = 18f

        /**
         * Vertical centres of the three countdown labels, measured from the dialog's bottom.
         */
        private const val DAILY_RESET_Y = 618f
        private const val WEEKLY_RESET_Y = 396f
        private const val SPECIAL_RESET_Y = 188f
        private const val RESET_LABEL_X = 598f
        private const val RESET_LABEL_W = 264f
        private const val RESET_LABEL_H_DAILY = 16f
        private const val RESET_LABEL_H_SECTION = 18f
        private const val RESET_FONT_DAILY = 0.72f
        private const val RESET_FONT_SECTION = 0.82f
        /**
         * Bottom edges of the three card rows, measured from the dialog's bottom.
         */
        private const val DAILY_CARDS_Y = 458f
        private const val WEEKLY_CARDS_Y = 228f
        private const val SPECIAL_CARDS_Y = 38f

        private const val CARDS_PER_ROW = 6
        private const val CARD_GAP = 9f
        private const val CARD_W = 114f
        private const val CARD_H = 128f
        /**
         * Computed at runtime: 729 units for six cards and five gaps, centred by CARD_ROW_X.
         */
        private val CARD_ROW_W = CARDS_PER_ROW * CARD_W + (CARDS_PER_ROW - 1) * CARD_GAP
        private val CARD_ROW_X = (DIALOG_W - CARD_ROW_W) / 2f

        /**
         * The padding values below are offsets inside a card, measured from its top or bottom edge
         * depending on each container's alignment.
         */
        private const val CARD_KIND_PAD_TOP = 10f
        private const val CARD_TITLE_PAD_TOP = 29f
        private const val CARD_DESC_PAD_TOP = 48f
        private const val CARD_REWARD_PAD_BOTTOM = 26f
        private const val CARD_PROGRESS_PAD_BOTTOM = 6f
        private const val CARD_CHECK_SIZE = 22f
        private const val CARD_CHECK_PAD = 4f
    }
}
