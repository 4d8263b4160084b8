/*
 * Builds a modal dialog that shows a fixed list of achievement definitions as a three-column grid
 * of cards, each with an icon, title, description, a "current / target" count and a bar, above a
 * header with a completed-count summary, play statistics and an overall bar. Each definition pairs
 * a target with a function that reads progress from the Hero held in GameState, and it counts as
 * done when the hero's achievements set holds its id or its progress reaches the target. show()
 * records heroDataApplyVersion, sends a hero data request and sizes the scroll area to the stage,
 * after which act() rebuilds everything through refreshIfOpen() whenever that version changes.
 * Icon and sprite-sheet textures are cached in companion maps shared by every instance, while the
 * card background texture belongs to each dialog.
 */
package com.belvofen.pzocore.ui.dialogs.pda

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoresources.world.StarterVillageCraftCatalog

/**
 * Достижения: плитки в сетке; счётчики с сервера ([Hero]). Все цели — сплошные прогресс-бары.
 */
class AchievementsDialog(
    skin: Skin,
    private val gameState: GameState,
) : ClosableDialog("", skin) {

    /**
     * Where a card's icon comes from; buildAchievementIcon tries the chosen kind first, then
     * Def.fallbackIconPath, then a "?" label.
     */
    private sealed class AchIcon {
        /**
         * Item code resolved through ItemsRepo; it is used only when getByCodeOrNull finds the
         * code.
         */
        data class Item(val typeItem: String) : AchIcon()
        /**
         * Internal asset path loaded and cached through fileIconTexture.
         */
        data class File(val path: String) : AchIcon()
        /** Один кадр из спрайт-листа моба (строки × колонки). */
        data class MobFrame(val sheetPath: String, val cols: Int, val rows: Int, val frame: Int) : AchIcon()
    }

    /**
     * One achievement. id is matched against hero.achievements, target is the goal, and progress
     * is called on each grid rebuild and in completedCount, so it should only read hero fields.
     */
    private data class Def(
        val id: String,
        val title: String,
        val description: String,
        /** Основная иконка; если её не удалось загрузить — берётся [fallbackIconPath]. */
        val icon: AchIcon,
        val fallbackIconPath: String?,
        val target: Int,
        val progress: (Hero) -> Int,
    )

    /**
     * Grid geometry: cellW is derived from GRID_INNER_W, GRID_COLS and GRID_GAP_X, and CELL_H plus
     * GRID_GAP_Y fix the grid height.
     */
    companion object {
        /**
         * Scroll area height used until show() recomputes it from the stage size.
         */
        private const val DEFAULT_GRID_SCROLL_H = 360f
        private const val CARD_CORNER_RADIUS_PX = 10
        private const val GRID_INNER_W = 642f
        private const val GRID_COLS = 3
        private const val GRID_GAP_X = 7f
        private const val GRID_GAP_Y = 7f
        private const val ICON_BOX = 44f
        private const val CELL_H = 98f

        /** Кеш текстур иконок-файлов (по пути). */
        private val fileIconTextures = mutableMapOf<String, Texture>()
        /** Кеш текстур спрайт-листов мобов (по пути). */
        private val mobSheetTextures = mutableMapOf<String, Texture>()

        /**
         * A missing file returns null and is not cached, so it is checked again on each call. An
         * existing file is loaded once with mipmaps and linear filtering, then reused for as long
         * as the process runs.
         */
        private fun fileIconTexture(path: String): Texture? {
            if (!Gdx.files.internal(path).exists()) return null
            return fileIconTextures.getOrPut(path) {
                Texture(Gdx.files.internal(path), true).apply {
                    setFilter(
                        Texture.TextureFilter.Linear,
                        Texture.TextureFilter.Linear
                    )
                }
            }
        }

        /**
         * Same caching as fileIconTexture, but without mipmaps and with nearest filtering, so
         * small pixel frames stay sharp when scaled.
         */
        private fun mobSheetTexture(sheetPath: String): Texture? {
            if (!Gdx.files.internal(sheetPath).exists()) return null
            return mobSheetTextures.getOrPut(sheetPath) {
                Texture(Gdx.files.internal(sheetPath), false).apply {
                    setFilter(
                        Texture.TextureFilter.Nearest,
                        Texture.TextureFilter.Nearest
                    )
                }
            }
        }

        /**
         * Frame size is the sheet size divided by cols and rows, and frames are numbered row by
         * row. Example: a 12-column sheet with frame 3 gives row 0, col 3. Returns null for a
         * non-positive grid, a frame under one pixel or a frame index beyond the sheet.
         */
        private fun mobTextureRegion(sheetPath: String, cols: Int, rows: Int, frame: Int): TextureRegion? {
            val tex = mobSheetTexture(sheetPath) ?: return null
            if (cols <= 0 || rows <= 0) return null
            val fw = tex.width / cols
            val fh = tex.height / rows
            if (fw <= 0 || fh <= 0) return null
            // Integer division above means leftover pixels at the right and bottom edges of the
            // sheet are left out of every frame.
            val split = TextureRegion.split(tex, fw, fh)
            val row = frame / cols
            val col = frame % cols
            // Also catches negative frames: -1 gives row 0 and col -1, which is not in the
            // indices.
            if (row !in split.indices || col !in split[row].indices) return null
            // The sheet is split again on every call; only the requested frame is copied into a
            // new region.
            return TextureRegion(split[row][col])
        }

        /**
         * Fixed definitions. Kill goals show a mob frame with a file fallback. The WEAPON_MOD
         * goals have target 1 and report 1 only once their id is already in hero.achievements, so
         * they never show partial progress.
         */
        private val BASE_DEFS: List<Def> = listOf(
            Def("KABAN_100", "Гроза кабанов I", "Убить 100 кабанов",
                AchIcon.MobFrame("maps/island/objects_serv/kaban.png", 12, 22, 3),
                "ui/achievements/ach_kaban.png", 100) { it.killsKaban },
            Def("KABAN_1000", "Гроза кабанов II", "Убить 1000 кабанов",
                AchIcon.MobFrame("maps/island/objects_serv/kaban.png", 12, 22, 3),
                "ui/achievements/ach_kaban.png", 1000) { it.killsKaban },
            Def("ZOMBI_500", "Зачистка", "Убить 500 зомби",
                AchIcon.MobFrame("maps/island/objects_serv/zombie.png", 12, 18, 3),
                "ui/achievements/ach_zombie.png", 500) { it.killsZombie },
            Def("DOG_200", "Охота", "Убить 200 собак",
                AchIcon.MobFrame("maps/island/objects_serv/dog.png", 12, 4, 2),
                "ui/achievements/ach_dog.png", 200) { it.killsDog },
            Def(
                "HARVEST_COLLECTOR",
                "Сборщик урожая",
                "Подобрать 100 трав или ягод с поля (спавнер): аир, кокушник или брусника.",
                AchIcon.File("ui/achievements/ach_harvest_collector.png"),
                null, 100
            ) { it.harvestSpawnerHerbs },
            Def(
                "WEAPON_MOD_M1",
                "Модификатор I",
                "Собрать оружие с модификацией I на верстаке",
                AchIcon.Item("weapon_ak107_mod_1"),
                "ui/achievements/ach_mod1.png",
                1
            ) { h -> if (h.achievements.contains("WEAPON_MOD_M1")) 1 else 0 },
            Def(
                "WEAPON_MOD_M2",
                "Модификатор II",
                "Собрать оружие с модификацией II на верстаке",
                AchIcon.Item("weapon_avtomat_2_mod_2"),
                "ui/achievements/ach_mod2.png",
                1
            ) { h -> if (h.achievements.contains("WEAPON_MOD_M2")) 1 else 0 },
            Def(
                "WEAPON_MOD_M3",
                "Модификатор III",
                "Собрать оружие с модификацией III на верстаке",
                AchIcon.Item("weapon_avtomat_3_mod_3"),
                "ui/achievements/ach_mod3.png",
                1
            ) { h -> if (h.achievements.contains("WEAPON_MOD_M3")) 1 else 0 },
        )

        /**
         * Full list in display order: the base entries, then synthesis and cooking tiers, then
         * three collector tiers for each T1 artifact series in the catalog. DEFS.size drives the
         * grid height and the summary total.
         */
        private val DEFS: List<Def> = buildList {
            addAll(BASE_DEFS)
            add(Def(
                id = "SYNTH_10",
                title = "Синтезатор I",
                description = "10 успешных синтезов артефактов",
                icon = AchIcon.Item("art_potok_t2_1"),
                fallbackIconPath = null,
                target = 10,
                progress = { it.synthesisSuccessTotal }
            ))
            add(Def(
                id = "SYNTH_100",
                title = "Синтезатор II",
                description = "100 успешных синтезов артефактов",
                icon = AchIcon.Item("art_rubin_t3"),
                fallbackIconPath = null,
                target = 100,
                progress = { it.synthesisSuccessTotal }
            ))
            add(Def(
                id = "SYNTH_500",
                title = "Синтезатор III",
                description = "500 успешных синтезов артефактов",
                icon = AchIcon.Item("art_shield_t4_4"),
                fallbackIconPath = null,
                target = 500,
                progress = { it.synthesisSuccessTotal }
            ))
            add(Def(
                id = "COOK_50",
                title = "Повар полевой I",
                description = "50 успешных готовок у полевого костра",
                icon = AchIcon.Item("item_zharkoe"),
                fallbackIconPath = null,
                target = 50,
                progress = { it.bonfireCookSuccessTotal }
            ))
            add(Def(
                id = "COOK_200",
                title = "Повар полевой II",
                description = "200 успешных готовок у полевого костра",
                icon = AchIcon.Item("item_ragu"),
                fallbackIconPath = null,
                target = 200,
                progress = { it.bonfireCookSuccessTotal }
            ))
            add(Def(
                id = "COOK_500",
                title = "Повар полевой III",
                description = "500 успешных готовок у полевого костра",
                icon = AchIcon.Item("item_zharkoe"),
                fallbackIconPath = null,
                target = 500,
                progress = { it.bonfireCookSuccessTotal }
            ))
            add(Def(
                id = "CHERTOVKA_20",
                title = "Мастер настоек",
                description = "20 успешных варок «Чертовки» у костра",
                icon = AchIcon.Item("item_nastoika_chertovka"),
                fallbackIconPath = null,
                target = 20,
                progress = { it.bonfireChertovkaSuccessTotal }
            ))
            // Each series adds three entries whose number is both the target and part of the id.
            // Example: series "abc" yields ART_COL_ABC_10, ART_COL_ABC_100 and ART_COL_ABC_500,
            // all using the art_abc_t1_2 icon. A series with no label uses its raw name.
            for (series in StarterVillageCraftCatalog.ARTIFACT_T1_SERIES) {
                val label = StarterVillageCraftCatalog.ARTIFACT_T1_SERIES_LABELS[series] ?: series
                val iconItem = "art_${series}_t1_2"
                for ((tier, order) in listOf(10 to "I", 100 to "II", 500 to "III")) {
                    val id = "ART_COL_${series.uppercase()}_$tier"
                    val title = "Сборщик: $label $order"
                    val desc = "Подобрать $tier артефактов серии «$label» (T1)"
                    add(Def(id, title, desc, AchIcon.Item(iconItem), null, tier) { h ->
                        h.artifactT1SeriesCount(series)
                    })
                }
            }
        }

        /**
         * Uses the same done rule as rebuildGrid, so the header count matches the cards. The
         * target > 0 guard stops a zero-target entry from counting as done through progress alone.
         */
        fun completedCount(hero: Hero): Int =
            DEFS.count { d -> hero.achievements.contains(d.id) || (d.target > 0 && d.progress(hero) >= d.target) }
    }

    private val grid = Table(skin)
    private val gridScroll: ScrollPane
    private val gridH: Float
    private var gridScrollH = DEFAULT_GRID_SCROLL_H
    /**
     * Example: (642 - 7 × 2) / 3 = 628 / 3 ≈ 209.3 px per card.
     */
    private val cellW = (GRID_INNER_W - GRID_GAP_X * (GRID_COLS - 1)) / GRID_COLS
    /**
     * Hero data version last shown; act() compares the current version against it to decide when
     * to rebuild.
     */
    private var lastHeroDataApplyVersion: Int = -1
    private val headerProgress: ProgressBar
    private val summaryLabel: Label
    private val statsLabel: Label
    /**
     * Drawable shared by every card in this dialog. buildCard reads it, so ensureCardBackground
     * must run before the first rebuildGrid.
     */
    private var cardBgDrawable: TextureRegionDrawable? = null
    private var cardBgTexture: Texture? = null

    /**
     * The dialog's own frame is turned off; framedPopup in init supplies the frame and close
     * control.
     */
    override fun usesBuiltInFrame(): Boolean = false

    /**
     * Empties and hides the built-in title bar, because framedPopup draws its own title.
     */
    override fun rebuildTitleBar() {
        getTitleLabel().setText("")
        getTitleLabel().setVisible(false)
        getTitleTable().clear()
        getTitleTable().isVisible = false
    }

    init {
        // Ceiling division. Example: 31 entries give (31 + 2) / 3 = 11 rows, and 11 × 98 + 10 × 7
        // = 1148 px of grid height.
        val rows = (DEFS.size + GRID_COLS - 1) / GRID_COLS
        gridH = rows * CELL_H + (rows - 1).coerceAtLeast(0) * GRID_GAP_Y
        val sc = ScrollPane(grid, skin)
        sc.setFadeScrollBars(false)
        // Horizontal scrolling is always off; only vertical scrolling is toggled later.
        sc.setScrollingDisabled(true, false)
        sc.setOverscroll(false, false)
        sc.setClamp(true)
        gridScroll = sc
        val pbStyle = ProgressBar.ProgressBarStyle().apply {
            background = DrawUtils.generateDrawableColor(Color(0.06f, 0.055f, 0.05f, 1f))
            knobBefore = DrawUtils.generateDrawableColor(Color(0.72f, 0.68f, 0.42f, 1f))
        }
        headerProgress = ProgressBar(0f, 1f, 0.02f, false, pbStyle).apply {
            setAnimateDuration(0f)
        }
        summaryLabel = Label("", skin).apply {
            setColor(0.82f, 0.8f, 0.74f, 1f)
            setFontScale(0.92f)
            setAlignment(Align.center)
        }
        statsLabel = Label("", skin).apply {
            setColor(0.72f, 0.7f, 0.66f, 1f)
            setFontScale(0.82f)
            setAlignment(Align.left)
            setWrap(true)
        }
        pad(0f)
        style.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0f))
        buttonTable.isVisible = false
        isModal = true
        contentTable.clear()
        contentTable.pad(0f)
        // The hero may still be null when the dialog is built. Stats then stay empty, the count is
        // 0 and the grid shows a message.
        val hero0 = gameState.hero
        val total = DEFS.size
        updateStatsLabel(hero0)
        var unlocked = 0
        if (hero0 != null) {
            unlocked = completedCount(hero0)
        }
        summaryLabel.setText("Получено $unlocked из $total достижений")
        headerProgress.setRange(0f, 1f)
        // Guards against dividing by an empty list.
        headerProgress.value = if (total > 0) unlocked.toFloat() / total else 0f

        // Must come before rebuildGrid, because cards take cardBgDrawable as their background.
        ensureCardBackground()
        grid.defaults().spaceRight(GRID_GAP_X).spaceBottom(GRID_GAP_Y).top()
        rebuildGrid(hero0)

        val inner = Table(skin)
        inner.defaults().pad(0f)
        inner.add(summaryLabel).width(GRID_INNER_W).padBottom(4f).row()
        inner.add(statsLabel).width(GRID_INNER_W).padBottom(6f).row()
        inner.add(headerProgress).width(GRID_INNER_W).height(10f).padBottom(8f).row()
        inner.add(
            Image(
                DrawUtils.generateDrawableColor(
                    Color(
                        0.14f,
                        0.13f,
                        0.11f,
                        1f
                    )
                )
            )
        ).width(GRID_INNER_W).height(2f).row()
        gridScrollH = DEFAULT_GRID_SCROLL_H
        // Vertical scrolling is disabled when the whole grid fits in the current scroll height.
        gridScroll.setScrollingDisabled(true, gridH <= gridScrollH)
        val popupBody = Table(skin)
        popupBody.add(inner).growX().padBottom(6f).row()
        popupBody.add(gridScroll).width(GRID_INNER_W).height(gridScrollH).top().left()
        contentTable.add(
            StalkerDialogLayout.framedPopup(
                skin,
                tr("Достижения"),
                { hide() },
                popupBody,
                null,
                10f,
                8f,
            )
        ).grow().fill()
    }

    /**
     * Negative server counters are shown as 0.
     */
    private fun updateStatsLabel(hero: Hero?) {
        if (hero == null) {
            statsLabel.setText("")
            return
        }
        val mobs = hero.totalKills.coerceAtLeast(0)
        val stalkers = hero.killsPlayer.coerceAtLeast(0)
        val timeStr = formatPlayTime(hero.playTimeSec)
        statsLabel.setText(
            "Статистика: мобов — $mobs, сталкеров — $stalkers, в игре — $timeStr"
        )
    }

    /**
     * Rebuilds only when the stored region size differs from the target size. cellW and CELL_H are
     * constant, so this normally builds once per dialog at 209 × 98 px.
     */
    private fun ensureCardBackground() {
        val w = cellW.toInt().coerceAtLeast(32)
        val h = CELL_H.toInt().coerceAtLeast(32)
        if (cardBgTexture != null && cardBgDrawable != null) {
            val r = cardBgDrawable!!.region
            if (r.regionWidth == w && r.regionHeight == h) return
        }
        // The old texture is released before it is replaced.
        cardBgTexture?.dispose()
        val fill = Color(0.1f, 0.095f, 0.09f, 0.98f)
        val outline = Color(0.22f, 0.2f, 0.18f, 1f)
        // Outline rect at full size, then a fill rect 4 px smaller drawn at (2, 2), which leaves a
        // 2 px border with a corner radius of 10 outside and 9 inside.
        val pm = pixmapRoundedRect(w, h, CARD_CORNER_RADIUS_PX, outline)
        val inner = pixmapRoundedRect(
            (w - 4).coerceAtLeast(8),
            (h - 4).coerceAtLeast(8),
            (CARD_CORNER_RADIUS_PX - 1).coerceAtLeast(4),
            fill
        )
        pm.drawPixmap(inner, 2, 2)
        inner.dispose()
        val tex = Texture(pm)
        // Both pixmaps are freed once their pixels are uploaded to the texture.
        pm.dispose()
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        cardBgTexture = tex
        cardBgDrawable = TextureRegionDrawable(TextureRegion(tex))
    }

    override fun show(stage: Stage?): Dialog {
        // The version is recorded before the request is sent, so the reply that bumps it is picked
        // up by act() as a change and triggers a rebuild.
        lastHeroDataApplyVersion = gameState.heroDataApplyVersion
        gameState.connection.send(GetHeroDataRequestBin())
        // Shows the current hero data right away, without waiting for the reply.
        refreshIfOpen()
        if (stage != null) {
            // Example: a 720 px stage gives maxH 656, and 656 - 214 = 442 lies within 180..480, so
            // the scroll height is min(gridH, 442). A 400 px stage gives maxH 336, and 336 - 214 =
            // 122 is raised to 180.
            val maxH = (stage.height - 64f).coerceAtLeast(320f)
            gridScrollH = minOf(gridH, (maxH - 118f - 96f).coerceIn(180f, 480f))
            gridScroll.setHeight(gridScrollH)
            (gridScroll.parent as? Table)?.let { body ->
                body.getCell(gridScroll)?.height(gridScrollH)
                body.invalidateHierarchy()
            }
            gridScroll.setScrollingDisabled(true, gridH <= gridScrollH)
            // Pack first so width and height are final before centring on the stage.
            pack()
            setPosition((stage.width - width) / 2f, (stage.height - height) / 2f)
        }
        return super.show(stage)
    }

    override fun act(delta: Float) {
        super.act(delta)
        // Polling stops while the dialog is hidden.
        if (!isVisible) return
        val v = gameState.heroDataApplyVersion
        if (v != lastHeroDataApplyVersion) {
            lastHeroDataApplyVersion = v
            refreshIfOpen()
        }
    }

    /**
     * Clears and refills every card from the hero. Examples: progress 37 with target 100 shows 37
     * / 100 and a bar at 0.37. Progress 1200 with target 1000 is done and shows 1000 / 1000. An id
     * listed in achievements with progress 0 also shows the full target.
     */
    private fun rebuildGrid(hero: Hero?) {
        grid.clear()
        grid.defaults().spaceRight(GRID_GAP_X).spaceBottom(GRID_GAP_Y).top()
        if (hero == null) {
            // The message spans the full row.
            grid.add(Label(tr("Персонаж не загружен."), skin)).colspan(GRID_COLS).left().row()
            return
        }
        var col = 0
        for (d in DEFS) {
            val cur = d.progress(hero)
            val manual = hero.achievements.contains(d.id)
            val auto = d.target > 0 && cur >= d.target
            val done = manual || auto
            val displayCur = if (done) d.target else cur.coerceIn(0, d.target)
            // A target of zero or less gives an empty bar instead of dividing by zero.
            val frac = if (d.target <= 0) 0f
            else (displayCur.toFloat() / d.target).coerceIn(0f, 1f)
            val card = buildCard(d, displayCur, d.target, frac, done)
            grid.add(card).size(cellW, CELL_H).top()
            col++
            if (col >= GRID_COLS) {
                grid.row()
                col = 0
            }
        }
        // Fills the last row with empty cells of card size, so it has GRID_COLS cells. Example:
        // two cards in the last row get one empty cell.
        while (col > 0 && col < GRID_COLS) {
            grid.add().size(cellW, CELL_H)
            col++
        }
    }

    /**
     * Tries the primary icon first. If it yields nothing, a fallback path is tried for any icon
     * kind, and a grey "?" label is the last resort.
     */
    private fun buildAchievementIcon(d: Def): Actor {
        when (val ic = d.icon) {
            is AchIcon.MobFrame -> {
                val region = mobTextureRegion(ic.sheetPath, ic.cols, ic.rows, ic.frame)
                if (region != null) {
                    return Image(TextureRegionDrawable(region)).apply { setScaling(Scaling.fit) }
                }
            }
            is AchIcon.Item -> {
                // The code is checked first, so getImage is only called for items that exist.
                if (ItemsRepo.getByCodeOrNull(ic.typeItem) != null) {
                    return ItemsRepo.getImage(ic.typeItem).apply { setScaling(Scaling.fit) }
                }
            }
            is AchIcon.File -> {
                fileIconTexture(ic.path)?.let { tex ->
                    return Image(TextureRegionDrawable(tex)).apply { setScaling(Scaling.fit) }
                }
            }
        }
        d.fallbackIconPath?.let { fb ->
            fileIconTexture(fb)?.let { tex ->
                return Image(TextureRegionDrawable(tex)).apply { setScaling(Scaling.fit) }
            }
        }
        return Label("?", skin).apply { setColor(0.55f, 0.52f, 0.48f, 1f) }
    }

    /**
     * Builds one card: icon and text block on top, then the right-aligned count, then a thin bar.
     * Its width is cellW - 14 ≈ 195.3 px, and the text gets that width minus 52 ≈ 143.3 px beside
     * the icon.
     */
    private fun buildCard(
        d: Def,
        cur: Int,
        target: Int,
        frac: Float,
        unlocked: Boolean,
    ): Table {
        val wrap = Table(skin)
        wrap.background = cardBgDrawable
        val innerW = cellW - GRID_GAP_X * 2
        val header = Table(skin)
        val iconFrame = Table(skin)
        iconFrame.background = DrawUtils.generateDrawableColor(Color(0.045f, 0.044f, 0.048f, 1f))
        iconFrame.pad(2f)
        iconFrame.add(
            Container(buildAchievementIcon(d)).apply { setSize(ICON_BOX, ICON_BOX) }
        ).size(ICON_BOX, ICON_BOX)
        header.add(iconFrame).top().left().padRight(6f)
        val titleBlock = Table(skin)
        titleBlock.top().left()
        val titleL = Label(d.title, skin).apply {
            setColor(0.9f, 0.88f, 0.84f, 1f)
            setFontScale(0.72f)
            setWrap(true)
            setAlignment(Align.topLeft)
        }
        titleBlock.add(titleL).width(innerW - ICON_BOX - 8f).left().row()
        val descL = Label(d.description, skin).apply {
            setColor(0.55f, 0.53f, 0.48f, 1f)
            setFontScale(0.62f)
            setWrap(true)
            setAlignment(Align.topLeft)
        }
        titleBlock.add(descL).width(innerW - ICON_BOX - 8f).left().padTop(2f).row()
        header.add(titleBlock).growX().top()
        // The accent colour for the count depends on whether the card is unlocked; the bar colour
        // below follows the same flag.
        val acc = if (unlocked) Color(0.62f, 0.78f, 0.48f, 1f) else Color(0.85f, 0.72f, 0.38f, 1f)
        val progressTable = Table(skin)
        val countLbl = Label("$cur / $target", skin).apply {
            setColor(acc)
            setFontScale(0.68f)
        }
        progressTable.add(countLbl).expandX().right()
        val barS = ProgressBar.ProgressBarStyle().apply {
            background = DrawUtils.generateDrawableColor(Color(0.04f, 0.04f, 0.045f, 1f))
            knobBefore = DrawUtils.generateDrawableColor(
                if (unlocked) Color(0.75f, 0.72f, 0.55f, 1f)
                else Color(0.48f, 0.56f, 0.34f, 1f)
            )
        }
        val ppb = ProgressBar(0f, 1f, 0.02f, false, barS).apply {
            // frac is already clamped to 0..1, the bar's range.
            value = frac
            setAnimateDuration(0f)
        }
        val inner = Table(skin)
        inner.top().left()
        inner.pad(7f)
        inner.add(header).growX().top().padBottom(4f).row()
        inner.add(progressTable).growX().padBottom(3f).row()
        inner.add(ppb).height(5f).growX()
        wrap.add(inner).grow()
        return wrap
    }

    /**
     * Does nothing while the hero is null, so the previous content stays on screen. Otherwise it
     * recomputes the header from completedCount and rebuilds every card. show() and act() both
     * call it.
     */
    fun refreshIfOpen() {
        val hero = gameState.hero ?: return
        val total = DEFS.size
        val unlocked = completedCount(hero)
        summaryLabel.setText("Получено $unlocked из $total достижений")
        updateStatsLabel(hero)
        headerProgress.value = if (total > 0) unlocked.toFloat() / total else 0f
        rebuildGrid(hero)
        // Re-applies the scroll lock against gridScrollH as last set by init or show.
        gridScroll.setScrollingDisabled(true, gridH <= gridScrollH)
        gridScroll.layout()
        invalidateHierarchy()
    }

}

/** Формат времени в игре: часы и минуты, минуты или секунды. */
private fun formatPlayTime(sec: Int): String {
    // Negative input counts as 0. Examples: 3725 s gives "1 ч 2 мин", 125 s gives "2 мин", 59 s
    // gives "59 сек".
    val s = sec.coerceAtLeast(0)
    val hours = s / 3600
    val mins = (s % 3600) / 60
    return when {
        hours > 0 -> "$hours ч $mins мин"
        mins > 0 -> "$mins мин"
        else -> "$s сек"
    }
}

/**
 * Скруглённый прямоугольник цвета [c] на прозрачном фоне.
 */
private fun pixmapRoundedRect(w: Int, h: Int, radiusPx: Int, c: Color): Pixmap {
    val p = Pixmap(w, h, Pixmap.Format.RGBA8888)
    // Blending is off while clearing, so the transparent colour replaces pixels instead of being
    // blended onto them.
    p.blending = Pixmap.Blending.None
    p.setColor(0f, 0f, 0f, 0f)
    p.fill()
    p.blending = Pixmap.Blending.SourceOver
    p.setColor(c.r, c.g, c.b, c.a)
    // The radius is clamped to between 1 and half the shorter side, so the corner circles cannot
    // overlap.
    val r = radiusPx.coerceIn(1, kotlin.math.min(w, h) / 2)
    // Circle centres sit one pixel inside the far edges, so each circle's right or bottom extent
    // ends on the last pixel column or row. Example: w 209, h 98, r 10 gives x1 198 and y1 87.
    val x1 = w - r - 1
    val y1 = h - r - 1
    // Two overlapping rectangles form a cross; the four corner circles below fill in the rounded
    // corners.
    p.fillRectangle(r, 0, w - 2 * r, h)
    p.fillRectangle(0, r, w, h - 2 * r)
    p.fillCircle(r, r, r)
    p.fillCircle(x1, r, r)
    p.fillCircle(r, y1, r)
    p.fillCircle(x1, y1, r)
    return p
}
