/*
 * Shows the battle pass as a modal window of fixed size 884x642, built as a stack of two layers: a
 * background table holding the top bar and the reward rows, and an overlay of absolutely placed
 * actors for the level diamond, featured reward slots and the two buttons. The constructor loads
 * every texture first, because the lateinit drawables must be set before the shell and rows use
 * them. Each call to show() or refreshFromHero() runs refreshRewards, which reads the hero's
 * level, experience, premium flag and claimed sets. It then rebuilds the overlay, the level bar
 * and both reward rows. Clicks on cells and buttons either send requests through
 * gameState.connection, whose replies are handled inside gameState.contextCall, or open info
 * dialogs and HUD messages.
 */
package com.belvofen.pzocore.ui.dialogs.pda

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzocore.utils.SafeInternalTexture
import com.belvofen.pzoprotocol.battlepass.BattlePassClaimRewardRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassPremiumBuyRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassPremiumBuyResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsResponseBin
import com.belvofen.pzoresources.battlepass.BattlePassProgression
import com.belvofen.pzoresources.battlepass.BattlePassRewardCatalog

/**
 * Диалог боевого пропуска: уровень, промо-награды и треки бесплатных и премиум-наград.
 */
class BattlePassDialog(
    private val skin: Skin,
    private val gameState: GameState,
) : ClosableDialog("", skin) {

    companion object {
        private const val DIALOG_W = 884f
        private const val DIALOG_H = 642f

        /**
         * Path prefix shared by every texture loaded in loadAssets.
         */
        private const val ASSET = "ui/battle_pass/"

        // Ширина полосы уровней и треков наград.
        private const val TRACK_W = 752f

        // Ячейки наград 66x82.
        private const val CELL_W = 66f
        /**
         * CELL_H is both the height of each reward cell and the height of the label column beside
         * each row.
         */
        private const val CELL_H = 82f
        private const val LABEL_W = 34f
        private const val TRACK_DIAMOND = 22f
        private const val LOCK_W = 10f
        private const val LOCK_H = 14f
        private const val ICON_IN_CELL = 38f
        private const val LEVEL_DIAMOND = 52f
        private const val BTN_BG_W = 158f
        private const val BTN_TASKS_H = 44f
        private const val BTN_TASKS_FG_W = 120f
        private const val BTN_TASKS_FG_H = 24f
        private const val BTN_PREMIUM_H = 58f
        private const val BTN_PREMIUM_FG_W = 118f
        private const val BTN_PREMIUM_FG_H = 46f
        private const val FEATURED_SLOT_W = 72f
        private const val FEATURED_SLOT_H = 66f
        private const val FEATURED_ICON = 34f
        /**
         * BTN_TASKS_Y and BTN_PREMIUM_Y are measured from the top of the dialog and converted in
         * buildFramedButton.
         */
        private const val BTN_RIGHT_X = 674f
        private const val BTN_TASKS_Y = 226f
        private const val BTN_PREMIUM_Y = 160f

        // Центры промо-ячеек; Y отсчитывается сверху.
        private val FEATURED_COL_L = 54.5f
        private val FEATURED_COL_R = 146f
        private val FEATURED_ROW0_Y = 241f
        private val FEATURED_ROW1_Y = 321f
        /**
         * Entry i places featuredRewards[i]; rewards past the fourth index get no slot and are
         * skipped.
         */
        private val FEATURED_CELL_CENTERS = arrayOf(
            floatArrayOf(FEATURED_COL_L, FEATURED_ROW0_Y),
            floatArrayOf(FEATURED_COL_R, FEATURED_ROW0_Y),
            floatArrayOf(FEATURED_COL_L, FEATURED_ROW1_Y),
            floatArrayOf(FEATURED_COL_R, FEATURED_ROW1_Y),
        )

        // Центр ромба с номером уровня; Y отсчитывается сверху.
        private val LEVEL_DIAMOND_X = 93.5f
        private val LEVEL_DIAMOND_Y = 121f

        // Центры ромбов вех на полосе уровней.
        private val TRACK_MILESTONE_CENTER_X = floatArrayOf(16f, 95f, 175f, 256f, 335f, 416f, 495f, 576f, 654f, 737f)

        /**
         * Equals LABEL_W plus the 6-unit gap after the row label (34 + 6), so the level bar is
         * shifted right past the label column.
         */
        private const val ROW_LABEL_PAD = 40f
    }

    /**
     * Collects every texture created by loadAsset.
     */
    private val ownedTextures = mutableListOf<Texture>()

    private lateinit var headerDrawable: TextureRegionDrawable
    private lateinit var cellFreeDrawable: TextureRegionDrawable
    private lateinit var cellPremiumDrawable: TextureRegionDrawable
    private lateinit var lockDrawable: TextureRegionDrawable
    private lateinit var levelDiamondDrawable: TextureRegionDrawable
    private lateinit var levelTrackDrawable: TextureRegionDrawable
    private lateinit var rowBgDrawable: TextureRegionDrawable
    private lateinit var btnBgDrawable: TextureRegionDrawable
    private lateinit var labelFreeDrawable: TextureRegionDrawable
    private lateinit var labelPremiumDrawable: TextureRegionDrawable
    private lateinit var btnPremiumDrawable: TextureRegionDrawable
    private lateinit var btnTasksDrawable: TextureRegionDrawable
    /**
     * Nullable because check.png is optional; when it fails to load, reached milestones show only
     * the white diamond.
     */
    private var checkDrawable: TextureRegionDrawable? = null

    /**
     * One label shared by every refresh: refreshRewards sets its text, and refreshHeaderOverlay
     * places it into a newly built diamond stack.
     */
    private val levelNumberLabel = Label("", skin).apply {
        setFontScale(1.05f)
        color = Color(0.95f, 0.92f, 0.78f, 1f)
        setAlignment(Align.center)
    }

    private val rootStack = Stack()
    private val layoutPanel = Table(skin)
    /**
     * Absolutely positioned layer stacked above layoutPanel; it is cleared and refilled on each
     * refresh.
     */
    private val featuredOverlay = WidgetGroup()
    private val rewardsHost = Table(skin)
    /**
     * Cells that were given a forever pulse action; their actions are cleared before the next
     * rebuild.
     */
    private val pulseActors = mutableListOf<Actor>()

    init {
        pad(0f)
        // Replaces the style background with a 72% opaque black fill.
        style.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0.72f))
        buttonTable.isVisible = false
        isModal = true
        isMovable = false
        contentTable.clear()
        contentTable.pad(0f)

        // Must run before buildStaticShell, which reads headerDrawable.
        loadAssets()
        buildStaticShell()
        contentTable.add(rootStack).size(DIALOG_W, DIALOG_H)
    }

    /**
     * Empties and hides the title bar so the header texture starts at the top edge.
     */
    override fun rebuildTitleBar() {
        titleLabel.setText("")
        titleLabel.isVisible = false
        titleTable.clear()
        titleTable.isVisible = false
    }

    private fun loadAsset(path: String): TextureRegionDrawable {
        // Each texture gets linear filtering for smooth scaling and is recorded in ownedTextures.
        val tex = Texture(Gdx.files.internal(path))
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        ownedTextures.add(tex)
        return TextureRegionDrawable(TextureRegion(tex))
    }

    private fun loadAssets() {
        headerDrawable = loadAsset(ASSET + "header.png")
        cellFreeDrawable = loadAsset(ASSET + "cell_premium.png")
        cellPremiumDrawable = loadAsset(ASSET + "cell_free.png")
        lockDrawable = loadAsset(ASSET + "lock.png")
        levelDiamondDrawable = loadAsset(ASSET + "level_diamond.png")
        levelTrackDrawable = loadAsset(ASSET + "level_track.png")
        rowBgDrawable = loadAsset(ASSET + "row_bg.png")
        btnBgDrawable = loadAsset(ASSET + "panel_dark.png")
        labelFreeDrawable = loadAsset(ASSET + "label_free.png")
        labelPremiumDrawable = loadAsset(ASSET + "label_premium.png")
        btnPremiumDrawable = loadAsset(ASSET + "btn_premium_buy.png")
        btnTasksDrawable = loadAsset(ASSET + "btn_tasks.png")
        // Only the check mark is loaded inside try; a failure here leaves checkDrawable null
        // instead of aborting construction.
        try {
            checkDrawable = loadAsset(ASSET + "check.png")
        } catch (_: Throwable) {
            checkDrawable = null
        }
    }

    /** Статичная оболочка: фон, верхняя строка с кнопкой закрытия, место под треки и оверлей. */
    private fun buildStaticShell() {
        rootStack.clearChildren()
        layoutPanel.clearChildren()

        layoutPanel.background = headerDrawable
        layoutPanel.pad(0f)

        layoutPanel.add(
            Table(skin).apply {
                // The expanding empty cell pushes the time label and the close button to the right
                // edge.
                add().expandX()
                add(
                    Label(tr("До конца: 10д"), skin).apply {
                        this.color = Color(0.82f, 0.8f, 0.74f, 1f)
                        setFontScale(0.88f)
                    },
                ).padRight(36f)
                add(StalkerDialogLayout.dialogCloseButton(skin, 38f) { hide() }).right()
            },
        ).growX().pad(10f, 12f, 0f, 12f).row()

        // expandY with bottom() pins the level bar and reward rows to the lower part of the panel,
        // below the overlay content.
        layoutPanel.add(rewardsHost)
            .growX()
            .expandY()
            .bottom()
            .pad(0f, 4f, 10f, 18f)

        featuredOverlay.setSize(DIALOG_W, DIALOG_H)
        // childrenOnly lets clicks on empty overlay space pass through to layoutPanel, so the
        // close button under it stays usable.
        featuredOverlay.touchable = Touchable.childrenOnly
        layoutPanel.setSize(DIALOG_W, DIALOG_H)
        rootStack.add(layoutPanel)
        // Added after layoutPanel so the overlay is drawn above it in the stack.
        rootStack.add(featuredOverlay)
    }

    /** Уровень, промо-ячейки и кнопки поверх оболочки. */
    private fun refreshHeaderOverlay() {
        // Rebuilds the overlay from scratch on every refresh, so premium state changes swap the
        // buy button and the "active" plate.
        featuredOverlay.clearChildren()

        val dNest = Stack()
        Image(levelDiamondDrawable).apply {
            setSize(LEVEL_DIAMOND, LEVEL_DIAMOND)
            setScaling(Scaling.fit)
        }.also { dNest.add(it) }
        dNest.add(Container(levelNumberLabel).size(LEVEL_DIAMOND, LEVEL_DIAMOND))
        dNest.setSize(LEVEL_DIAMOND, LEVEL_DIAMOND)
        // Converts the top-based centre to scene2d's bottom-up Y: 642 - 121 - 26 = 495 for the
        // diamond's lower edge.
        dNest.setPosition(LEVEL_DIAMOND_X - LEVEL_DIAMOND * 0.5f, DIALOG_H - LEVEL_DIAMOND_Y - LEVEL_DIAMOND * 0.5f)
        featuredOverlay.addActor(dNest)

        // Placeholder rewards leave their slot empty, and indexes without a centre entry are
        // skipped.
        for ((index, reward) in BattlePassCatalog.featuredRewards.withIndex()) {
            if (reward is BattlePassRewardCatalog.Reward.Placeholder) continue
            val pos = FEATURED_CELL_CENTERS.getOrNull(index) ?: continue
            featuredOverlay.addActor(buildFeaturedCell(reward, pos[0], pos[1]))
        }

        // A null hero counts as premium inactive, so the buy button is shown.
        val premiumActive = gameState.hero?.battlePassPremiumActive == true
        if (premiumActive) {
            val bought = Stack()
            Image(rowBgDrawable).apply {
                setSize(BTN_BG_W, BTN_PREMIUM_H)
                setScaling(Scaling.stretch)
            }.also { bought.add(it) }
            val boughtLabel = Label(tr("Премиум активен"), skin).apply {
                setFontScale(0.72f)
                setAlignment(Align.center)
                setWrap(true)
                color = Color(0.7f, 0.95f, 0.72f, 1f)
            }
            bought.add(Container(boughtLabel).size(BTN_BG_W - 14f, BTN_PREMIUM_H - 10f).align(Align.center))
            bought.setSize(BTN_BG_W, BTN_PREMIUM_H)
            // Same conversion as the buttons: 642 - 160 - 58 = 424.
            bought.setPosition(BTN_RIGHT_X, DIALOG_H - BTN_PREMIUM_Y - BTN_PREMIUM_H)
            featuredOverlay.addActor(bought)
        } else {
            featuredOverlay.addActor(
                buildFramedButton(
                    fg = btnPremiumDrawable,
                    bg = rowBgDrawable,
                    bgW = BTN_BG_W,
                    bgH = BTN_PREMIUM_H,
                    fgW = BTN_PREMIUM_FG_W,
                    fgH = BTN_PREMIUM_FG_H,
                    x = BTN_RIGHT_X,
                    yFromTop = BTN_PREMIUM_Y,
                    onClick = { onPremiumBuyClicked() },
                ),
            )
        }

        featuredOverlay.addActor(
            buildFramedButton(
                fg = btnTasksDrawable,
                bg = btnBgDrawable,
                bgW = BTN_BG_W,
                bgH = BTN_TASKS_H,
                fgW = BTN_TASKS_FG_W,
                fgH = BTN_TASKS_FG_H,
                x = BTN_RIGHT_X,
                yFromTop = BTN_TASKS_Y,
                onClick = { requestBattlePassTasks() },
            ),
        )
    }

    /**
     * Public entry that rebuilds the whole view from the current hero state.
     */
    fun refreshFromHero() {
        refreshRewards()
    }

    private fun requestBattlePassTasks() {
        // Only a reply of a type other than BattlePassQuestsResponseBin produces a visible result
        // here: a failure message.
        gameState.connection.request(BattlePassQuestsRequestBin()) { resp ->
            gameState.contextCall {
                if (resp !is BattlePassQuestsResponseBin) {
                    toast(tr("Не удалось загрузить задания пропуска"))
                }
            }
        }
    }

    private fun buyButtonStyle(): TextButton.TextButtonStyle {
        // Copies the skin's default style so the green up and down fills do not change the shared
        // skin instance.
        val base = skin.get(TextButton.TextButtonStyle::class.java)
        return TextButton.TextButtonStyle(base).apply {
            up = DrawUtils.generateDrawableColor(Color(0.2f, 0.46f, 0.22f, 1f))
            down = DrawUtils.generateDrawableColor(Color(0.16f, 0.37f, 0.18f, 1f))
        }
    }

    private fun onPremiumBuyClicked() {
        // Returns early with a message when premium is already active, so no confirmation dialog
        // is opened.
        if (gameState.hero?.battlePassPremiumActive == true) {
            return toast(tr("Премиум-пропуск уже активирован"))
        }
        // Without a stage the confirmation cannot be shown, so the click does nothing.
        val stage = stage ?: return
        // The confirm label lets the nested click listeners hide this confirmation dialog rather
        // than the battle pass dialog.
        val dlg = ClosableDialog(tr("Премиум-пропуск"), skin).apply confirm@{
            isMovable = false
            contentTable.clear()
            contentTable.pad(18f, 20f, 16f, 20f)
            buttonTable.clearChildren()
            contentTable.add(
                Label(tr("Станут доступны премиум-награды контракта."), skin).apply {
                    setWrap(true)
                    setAlignment(Align.center)
                    color = Color(0.9f, 0.88f, 0.84f, 1f)
                },
            ).width(400f).center().padBottom(16f).row()

            contentTable.add(
                Table(skin).apply {
                    add(
                        TextButton(tr("Отмена"), skin).apply {
                            addListener(object : ClickListener() {
                                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                                    this@confirm.hide()
                                }
                            })
                        },
                    ).width(96f).height(32f).padRight(16f)
                    add(
                        TextButton(tr("Купить (-499 ан.)"), buyButtonStyle()).apply {
                            addListener(object : ClickListener() {
                                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                                    // The confirmation closes before the request is sent; only a
                                    // reply of the wrong type produces a failure message.
                                    this@confirm.hide()
                                    gameState.connection.request(BattlePassPremiumBuyRequestBin()) { resp ->
                                        gameState.contextCall {
                                            if (resp !is BattlePassPremiumBuyResponseBin) {
                                                toast(tr("Не удалось купить премиум-пропуск"))
                                            }
                                        }
                                    }
                                }
                            })
                        },
                    ).width(190f).height(46f)
                },
            ).center()
        }
        dlg.show(stage)
    }

    /** Кнопка из фонового и переднего изображений; Y отсчитывается от верха диалога. */
    private fun buildFramedButton(
        fg: TextureRegionDrawable,
        bg: TextureRegionDrawable,
        bgW: Float,
        bgH: Float,
        fgW: Float,
        fgH: Float,
        x: Float,
        yFromTop: Float,
        onClick: () -> Unit,
    ): Stack {
        // The background is stretched to bgW x bgH, and the foreground is fit inside a centred
        // container of the same size.
        val framed = Stack()
        Image(bg).apply {
            setSize(bgW, bgH)
            setScaling(Scaling.stretch)
        }.also { framed.add(it) }
        Image(fg).apply {
            setSize(fgW, fgH)
            setScaling(Scaling.fit)
        }.also {
            framed.add(Container(it).size(bgW, bgH).align(Align.center))
        }
        framed.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, cx: Float, cy: Float) {
                onClick()
            }
        })
        framed.setSize(bgW, bgH)
        // Example for the tasks button: 642 - 226 - 44 = 372 as the lower edge.
        framed.setPosition(x, DIALOG_H - yFromTop - bgH)
        return framed
    }

    private fun buildFeaturedCell(
        reward: BattlePassRewardCatalog.Reward,
        centerX: Float,
        centerYFromTop: Float,
    ): Actor {
        val slot = WidgetGroup().apply {
            setSize(FEATURED_SLOT_W, FEATURED_SLOT_H)
            // Centres the 72x66 slot on the given point; for the first slot x = 54.5 - 36 = 18.5
            // and y = 642 - 241 - 33 = 368.
            setPosition(centerX - FEATURED_SLOT_W * 0.5f, DIALOG_H - centerYFromTop - FEATURED_SLOT_H * 0.5f)
        }
        // A reward with no loadable icon still gets a clickable empty slot that opens its info.
        rewardIcon(reward, FEATURED_ICON)?.let { icon ->
            icon.setScaling(Scaling.fit)
            icon.setAlign(Align.center)
            icon.setSize(FEATURED_ICON, FEATURED_ICON)
            icon.setPosition((FEATURED_SLOT_W - FEATURED_ICON) * 0.5f, (FEATURED_SLOT_H - FEATURED_ICON) * 0.5f)
            slot.addActor(icon)
        }
        slot.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, cx: Float, cy: Float) {
                showRewardInfo(reward)
            }
        })
        return slot
    }

    private fun refreshRewards() {
        // Stops the forever pulses on the old cells before they are removed.
        for (a in pulseActors) a.clearActions()
        pulseActors.clear()

        val hero = gameState.hero
        val premiumActive = hero?.battlePassPremiumActive == true
        // A missing hero shows level 1 with zero experience and empty claimed sets; the level is
        // clamped to 1..50.
        val level = (hero?.battlePassLevel ?: 1).coerceIn(1, 50)
        val exp = (hero?.battlePassExp ?: 0).coerceAtLeast(0)

        levelNumberLabel.setText(level.toString())
        // Must follow setText so the rebuilt diamond shows the new level.
        refreshHeaderOverlay()

        rewardsHost.clearChildren()
        val freeClaimed: Set<Int> = hero?.battlePassFreeClaimed ?: emptySet()
        val premiumClaimed: Set<Int> = hero?.battlePassPremiumClaimed ?: emptySet()

        rewardsHost.add(buildLevelTrack(exp, level))
            .width(TRACK_W)
            .height(TRACK_DIAMOND + 10f)
            .padBottom(8f)
            .padLeft(ROW_LABEL_PAD)
            .left()
            .row()

        // Both rows get the same level, premium flag and claimed sets; buildTrackRow picks the set
        // that matches the track.
        rewardsHost.add(
            buildTrackRow(BattlePassCatalog.freeTrack, false, level, premiumActive, freeClaimed, premiumClaimed),
        ).padBottom(8f).row()

        rewardsHost.add(
            buildTrackRow(BattlePassCatalog.premiumTrack, true, level, premiumActive, freeClaimed, premiumClaimed),
        ).row()
    }

    /** Полоса уровней: зелёная заливка по доле опыта пропуска и ромбы вех. */
    private fun buildLevelTrack(exp: Int, passLevel: Int): Stack {
        val stack = Stack()
        val base = Image(levelTrackDrawable).apply { setScaling(Scaling.fit) }
        stack.add(base)

        // A fill of 0.001 or less draws no bar. Otherwise the width is TRACK_W times the ratio,
        // capped at TRACK_W; a ratio of 0.5 gives 376.
        val fill = BattlePassProgression.trackFillRatio(exp)
        if (fill > 0.001f) {
            val fillDrawable = DrawUtils.generateDrawableColor(Color(0.32f, 0.72f, 0.26f, 0.55f))
            val fillImg = Image(fillDrawable).apply { setScaling(Scaling.stretch) }
            val fillContainer = Container(fillImg).align(Align.left)
            fillContainer.width((TRACK_W * fill).coerceAtMost(TRACK_W))
            fillContainer.height(10f)
            stack.add(fillContainer)
        }

        // Ромбы вех; серые — ещё не достигнутые уровни пропуска.
        val ms = BattlePassCatalog.MILESTONE_LEVELS
        val markers = WidgetGroup().apply {
            setSize(TRACK_W, TRACK_DIAMOND + 10f)
            touchable = Touchable.disabled
        }
        for ((i, milestone) in ms.withIndex()) {
            // A milestone is reached when the pass level is at least its value; for example, level
            // 10 reaches milestones 1..10 inclusive.
            val cx = TRACK_MILESTONE_CENTER_X.getOrElse(i) { i * (TRACK_W / ms.size) }
            val reached = passLevel >= milestone
            val diamond = Stack()
            diamond.add(
                Image(levelDiamondDrawable).apply {
                    setScaling(Scaling.fit)
                    color = if (reached) Color.WHITE else Color(0.42f, 0.42f, 0.42f, 0.8f)
                },
            )
            if (reached) {
                checkDrawable?.let { check ->
                    diamond.add(
                        Container(
                            Image(check).apply {
                                setScaling(Scaling.fit)
                                color = Color(0.42f, 0.95f, 0.36f, 1f)
                            },
                        ).size(TRACK_DIAMOND * 0.62f).align(Align.center),
                    )
                }
            }
            diamond.setSize(TRACK_DIAMOND, TRACK_DIAMOND)
            // Centres the 22-unit diamond vertically in the 32-unit marker strip: (32 - 22) / 2 =
            // 5.
            diamond.setPosition(cx - TRACK_DIAMOND * 0.5f, (TRACK_DIAMOND + 10f - TRACK_DIAMOND) * 0.5f)
            markers.addActor(diamond)
        }
        stack.add(markers)
        return stack
    }

    private fun buildTrackRow(
        rewards: List<BattlePassRewardCatalog.Reward>,
        isPremiumTrack: Boolean,
        playerLevel: Int,
        premiumActive: Boolean,
        freeClaimed: Set<Int>,
        premiumClaimed: Set<Int>,
    ): Table {
        // Each row is a label image followed by a fixed-width group in which cells are placed by
        // hand.
        val row = Table(skin).pad(2f, 8f, 2f, 8f)

        val label = Image(if (isPremiumTrack) labelPremiumDrawable else labelFreeDrawable).apply {
            setScaling(Scaling.fit)
        }
        row.add(label).size(LABEL_W, CELL_H).padRight(6f)

        val cellTrack = WidgetGroup().apply {
            setSize(TRACK_W, CELL_H)
            touchable = Touchable.childrenOnly
        }
        val ms = BattlePassCatalog.MILESTONE_LEVELS
        for ((i, milestone) in ms.withIndex()) {
            // Rewards are matched to milestones by index; a missing entry is shown as a
            // Placeholder.
            val reward = rewards.getOrNull(i) ?: BattlePassRewardCatalog.Reward.Placeholder
            // Claimed state is looked up by the milestone level, not by index, in the set for this
            // track.
            val claimed = if (isPremiumTrack) premiumClaimed.contains(milestone) else freeClaimed.contains(milestone)
            val visual = rewardVisual(playerLevel, milestone, isPremiumTrack, premiumActive, claimed)
            // Uses the same centre table as the level bar, so each cell's horizontal position
            // follows its milestone diamond.
            val cx = TRACK_MILESTONE_CENTER_X.getOrElse(i) { i * (TRACK_W / ms.size) }
            val cell = buildRewardCell(reward, milestone, isPremiumTrack, visual)
            cell.setSize(CELL_W, CELL_H)
            cell.setPosition(cx - CELL_W * 0.5f, 0f)
            cellTrack.addActor(cell)
        }
        row.add(cellTrack).size(TRACK_W, CELL_H).left()
        return row
    }

    /**
     * The checks run in order, so a claimed reward stays CLAIMED even if premium has lapsed. For
     * example, level 12 with milestone 10 on the premium track and no premium gives LOCKED.
     */
    private fun rewardVisual(
        playerLevel: Int,
        milestone: Int,
        isPremiumTrack: Boolean,
        premiumActive: Boolean,
        claimed: Boolean,
    ): RewardVisual {
        if (claimed) return RewardVisual.CLAIMED
        if (playerLevel < milestone) return RewardVisual.LOCKED
        if (isPremiumTrack && !premiumActive) return RewardVisual.LOCKED
        return RewardVisual.CLAIMABLE
    }

    private enum class RewardVisual { LOCKED, CLAIMABLE, CLAIMED }

    private fun buildRewardCell(
        reward: BattlePassRewardCatalog.Reward,
        milestone: Int,
        isPremiumTrack: Boolean,
        visual: RewardVisual,
    ): Stack {
        val cell = Stack()
        // Chooses the cell background by track, the same way buildTrackRow chooses the row label.
        cell.add(Image(if (isPremiumTrack) cellPremiumDrawable else cellFreeDrawable).apply { setScaling(Scaling.stretch) })

        if (reward !is BattlePassRewardCatalog.Reward.Placeholder) {
            rewardIcon(reward, ICON_IN_CELL)?.let { cell.add(centeredIcon(it, ICON_IN_CELL)) }

            // The quantity text sits in the bottom-right corner and is added only when it is not
            // blank.
            if (reward.quantityLabel.isNotBlank()) {
                cell.add(
                    Container(
                        Label(reward.quantityLabel, skin).apply {
                            setFontScale(0.68f)
                            this.color = Color(0.88f, 0.86f, 0.8f, 1f)
                            setAlignment(Align.right)
                        },
                    ).size(CELL_W - 4f, 14f).align(Align.bottomRight).padBottom(4f).padRight(4f),
                )
            }
        }

        when (visual) {
            RewardVisual.LOCKED -> {
                cell.add(
                    Container(
                        Image(lockDrawable).apply {
                            setScaling(Scaling.fit)
                            setSize(LOCK_W, LOCK_H)
                        },
                    ).apply {
                        setSize(CELL_W, CELL_H)
                        align(Align.topRight)
                        padTop(2f)
                        padRight(3f)
                    },
                )
            }
            RewardVisual.CLAIMED -> {
                cell.add(
                    Image(DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0.58f))).apply {
                        setScaling(Scaling.stretch)
                    },
                )
                // Greys the whole cell by tinting the group, in addition to the dark overlay.
                cell.color = Color(0.55f, 0.55f, 0.55f, 1f)
            }
            RewardVisual.CLAIMABLE -> {
                // Each cycle grows the cell to 106% and back over 1.1 seconds in total; the cell
                // is recorded so the next refresh can stop it.
                val pulse = Actions.sequence(
                    Actions.scaleTo(1.06f, 1.06f, 0.55f),
                    Actions.scaleTo(1f, 1f, 0.55f),
                )
                cell.addAction(Actions.forever(pulse))
                pulseActors.add(cell)
            }
        }

        // Checks Placeholder first, so an empty cell only ever shows the "announced later"
        // message.
        cell.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, cx: Float, cy: Float) {
                if (reward is BattlePassRewardCatalog.Reward.Placeholder) {
                    toast(tr("Награда будет объявлена позже"))
                    return
                }
                when (visual) {
                    RewardVisual.CLAIMABLE -> claimReward(milestone, isPremiumTrack)
                    RewardVisual.CLAIMED -> showRewardInfo(reward)
                    // Reads the live hero again instead of trusting the state captured at build
                    // time. The level check comes before the premium check, and the info dialog
                    // opens if neither applies any more.
                    RewardVisual.LOCKED -> {
                        val hero = gameState.hero
                        val lvl = hero?.battlePassLevel ?: 1
                        when {
                            lvl < milestone -> toast(tr("Доступно с ${milestone} уровня пропуска"))
                            isPremiumTrack && hero?.battlePassPremiumActive != true ->
                                toast(tr("Нужен премиум-пропуск"))
                            else -> showRewardInfo(reward)
                        }
                    }
                }
            }
        })
        return cell
    }

    private fun claimReward(milestone: Int, isPremiumTrack: Boolean) {
        // Sends the milestone and track flag; the reply callback is empty.
        gameState.connection.request(BattlePassClaimRewardRequestBin(milestone, isPremiumTrack)) {}
    }

    private fun centeredIcon(icon: Image, size: Float): Table {
        icon.setScaling(Scaling.fit)
        icon.setAlign(Align.center)
        // The fill-parent table centres the icon at the requested size inside whatever stack it is
        // added to.
        return Table().apply {
            setFillParent(true)
            add(icon).size(size, size).expand().center()
        }
    }

    private fun rewardIcon(reward: BattlePassRewardCatalog.Reward, size: Float): Image? {
        return when (reward) {
            is BattlePassRewardCatalog.Reward.Item -> runCatching { ItemIconUi.ofItem(reward.typeItem, size, size) }.getOrNull()
            is BattlePassRewardCatalog.Reward.Money -> iconFromPath("ui/money.png", size)
            is BattlePassRewardCatalog.Reward.Anomalite -> iconFromPath("ui/anomalite.png", size)
            is BattlePassRewardCatalog.Reward.PremiumDays -> iconFromPath("buffs/buffpremium.png", size)
            BattlePassRewardCatalog.Reward.Placeholder -> null
        }
    }

    private fun iconFromPath(path: String, size: Float): Image? {
        // Returns null when the texture cannot be loaded, and callers then skip the icon.
        val tex = SafeInternalTexture.loadOrNull(path) ?: return null
        return ItemIconUi.ofDrawable(TextureRegionDrawable(TextureRegion(tex)), size, size)
    }

    private fun showRewardInfo(reward: BattlePassRewardCatalog.Reward) {
        // Needs a stage to open a dialog; without one the click does nothing.
        val stage = stage ?: return
        val hero = gameState.hero
        when (reward) {
            is BattlePassRewardCatalog.Reward.Item ->
                ItemInfoDialogHelper.showByType(stage, skin, reward.typeItem, hero)
            is BattlePassRewardCatalog.Reward.Money ->
                showSimpleInfo(stage, tr("Деньги"), tr("Награда: ${reward.amount} ₽"), "ui/money.png")
            is BattlePassRewardCatalog.Reward.Anomalite ->
                showSimpleInfo(stage, tr("Аномалиты"), tr("Награда: ${reward.amount} аномалитов"), "ui/anomalite.png")
            is BattlePassRewardCatalog.Reward.PremiumDays ->
                showSimpleInfo(
                    stage,
                    tr("Премиум"),
                    tr("Премиум-статус на ${reward.days} дн."),
                    "buffs/buffpremium.png",
                )
            BattlePassRewardCatalog.Reward.Placeholder -> Unit
        }
    }

    private fun showSimpleInfo(stage: Stage, title: String, body: String, iconPath: String) {
        // The icon row is optional, and the body label wraps at a width of 320.
        val dlg = ClosableDialog(title, skin).apply { isMovable = false }
        iconFromPath(iconPath, 64f)?.let {
            dlg.contentTable.add(it).padBottom(8f).row()
        }
        dlg.contentTable.add(
            Label(body, skin).apply {
                setWrap(true)
                setAlignment(Align.center)
                color = Color(0.9f, 0.88f, 0.84f, 1f)
            },
        ).width(320f).row()
        dlg.buttonTable.clearChildren()
        dlg.show(stage)
    }

    private fun toast(msg: String) {
        // Posts through contextCall, and nothing is shown when the HUD is null.
        gameState.contextCall { gameState.hud?.showMessage(msg) }
    }

    override fun show(stage: Stage?): Dialog {
        // Rebuilds the content before pack and super.show, so the dialog opens with current hero
        // data.
        refreshRewards()
        pack()
        val ret = super.show(stage)
        if (stage != null) {
            // Fits the dialog inside the stage with a 12-unit margin on each side and never scales
            // above 1. On an 800x600 stage, 776/884 ≈ 0.878 beats 576/642 ≈ 0.897, giving about
            // 776x564, which is then centred.
            val maxW = (stage.width - 24f).coerceAtLeast(200f)
            val maxH = (stage.height - 24f).coerceAtLeast(200f)
            val scale = minOf(1f, maxW / DIALOG_W, maxH / DIALOG_H)
            setSize(DIALOG_W * scale, DIALOG_H * scale)
            setPosition(
                (stage.width - width) / 2f,
                (stage.height - height) / 2f,
            )
        }
        return ret
    }

    /**
     * Returns false for the base class's built-in frame.
     */
    override fun usesBuiltInFrame(): Boolean = false
}
