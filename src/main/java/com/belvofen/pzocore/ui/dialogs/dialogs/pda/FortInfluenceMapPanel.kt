/*
 * Builds a PDA tab as a scene2d Table: a title and hint, a live minimap widget, a colour legend,
 * then one row per fort site and a final row for the factory base. Each row shows a name, a
 * capture-timer line, an owner name and a faction chevron. The minimap widget reads GameState on
 * every frame. It fits the minimap region into its bounds, maps each site's world-space flag
 * centre onto the screen through the origin, downscale and fit scale, and draws tinted influence
 * discs and then centre markers. Every disc and marker is the same lazily built white circle
 * texture, tinted through the batch colour. The list rows are built once: their capture text uses
 * the clock at build time, so build must be called again to refresh it.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.Widget
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.game.FactorySitesClient
import com.belvofen.pzocore.game.FortSitesClient
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.FactionColors
import com.belvofen.pzocore.utils.FactionUi

/**
 * Вкладка PDA: мини-карта с маркерами точек и зонами влияния укреплений.
 */
object FortInfluenceMapPanel {

    /**
     * White circle texture shared by all minimap drawing. It stays null until discTexture first
     * runs, and that call stores it for reuse.
     */
    private var softDiscTex: Texture? = null

    /** Короткая запись длительности (в секундах) для текста. */
    private fun shortDurRu(totalSec: Long): String {
        // Negative input is clamped to zero, so a deadline already passed reads as under a minute.
        // Examples: 5400 s gives 1 h 30 min; 7200 s gives "2 ч" because the minute part is 0;
        // 90000 s gives 1 day and drops the remaining hours.
        val s = totalSec.coerceAtLeast(0L)
        if (s < 60) return "меньше мин"
        if (s < 3600) return "${(s / 60).toInt()} мин"
        if (s < 86400) {
            val h = (s / 3600).toInt()
            val m = ((s % 3600) / 60).toInt()
            return if (m <= 0) "$h ч" else "$h ч $m мин"
        }
        return "${(s / 86400).toInt()} д"
    }

    /**
     * Builds the capture line for a fort. A nonzero captureActive means a capture is running: it
     * shows the remaining time while captureEndMs is still ahead, otherwise a bare running notice.
     * With no capture running, it counts down to nextCaptureStartMs, or reports capture available
     * once that time has passed. Millisecond gaps are divided by 1000 with truncation, so 125000
     * ms becomes 125 s, shown as "2 мин".
     */
    private fun capturePdaStatusFort(ui: GameState.SwampFortUiState?, now: Long): String {
        if (ui == null) return "—"
        if (ui.captureActive != 0) {
            return if (ui.captureEndMs > now) {
                "Идёт захват, ост. ${shortDurRu((ui.captureEndMs - now) / 1000L)}."
            } else {
                "Идёт захват"
            }
        }
        return if (ui.nextCaptureStartMs > now) {
            "До захвата: ${shortDurRu((ui.nextCaptureStartMs - now) / 1000L)}"
        } else {
            "Захват доступен"
        }
    }

    /**
     * Same rules as capturePdaStatusFort, applied to the factory base state type.
     */
    private fun capturePdaStatusFactory(ui: GameState.FactoryBaseUiState?, now: Long): String {
        if (ui == null) return "—"
        if (ui.captureActive != 0) {
            return if (ui.captureEndMs > now) {
                "Идёт захват, ост. ${shortDurRu((ui.captureEndMs - now) / 1000L)}."
            } else {
                "Идёт захват"
            }
        }
        return if (ui.nextCaptureStartMs > now) {
            "До захвата: ${shortDurRu((ui.nextCaptureStartMs - now) / 1000L)}"
        } else {
            "Захват доступен"
        }
    }

    /**
     * Draws an opaque white circle of radius 62, centred in a transparent 128x128 image, which
     * leaves a 2 px clear border. Because it is white, batch.setColor alone decides its final
     * colour and alpha. The pixmap is disposed once the Texture has been created from it.
     */
    private fun discTexture(): Texture {
        softDiscTex?.let { return it }
        val size = 128
        val pm = Pixmap(size, size, Pixmap.Format.RGBA8888)
        pm.setColor(1f, 1f, 1f, 0f)
        pm.fill()
        pm.setColor(1f, 1f, 1f, 1f)
        val cx = size / 2
        val r = size / 2 - 2
        pm.fillCircle(cx, cx, r)
        val t = Texture(pm)
        pm.dispose()
        softDiscTex = t
        return t
    }

    /**
     * Picks the translucent zone fill. Owner 0 is grey. The player's own faction is green, but
     * only when myFaction is positive. Any other faction uses its tag colour lightened as
     * channel*0.55 plus an offset, so pure red (1,0,0) becomes (0.80, 0.20, 0.18) at alpha 0.30.
     * If no tag colour is found, a neutral fallback is used.
     */
    private fun ownerZoneFill(owner: Int, myFaction: Int): Color = when {
        owner == 0 -> Color(0.42f, 0.44f, 0.48f, 0.26f)
        owner == myFaction && myFaction > 0 -> Color(0.22f, 0.82f, 0.38f, 0.34f)
        else -> {
            val tc = FactionColors.tagColor(FactionUi.name(owner))
            if (tc != null) {
                Color(tc.r * 0.55f + 0.25f, tc.g * 0.55f + 0.2f, tc.b * 0.55f + 0.18f, 0.30f)
            } else {
                Color(0.55f, 0.52f, 0.50f, 0.28f)
            }
        }
    }

    /**
     * Owner 0 is shown as free, and a blank faction name falls back to a dash.
     */
    private fun ownerLine(owner: Int): String = when (owner) {
        0 -> "Свободно"
        else -> FactionUi.name(owner).ifBlank { "—" }
    }

    /**
     * @param contentWidth рабочая ширина внутренней области.
     */
    fun build(gameState: GameState, skin: Skin, contentWidth: Float): Table {
        val root = Table(skin)
        root.top().left()
        root.background = DrawUtils.generateDrawableColor(Color(0.11f, 0.11f, 0.10f, 0.92f))
        root.pad(12f)

        val title = Label(tr("Зоны влияния укрепок"), skin)
        title.color = Color(0.93f, 0.95f, 0.90f, 1f)
        title.setFontScale(1.02f)
        root.add(title).left().padBottom(4f).row()

        val hint = Label(
            tr(
                "Снимок миникарты: у болот — зелёный диск влияния у флага, оранжевый — зона захвата, точка — центр. У завода — большой диск территории базы, три голубых круга — флаги точек, оранжевый — контрольный флаг."
            ),
            skin
        )
        hint.color = Color(0.72f, 0.76f, 0.74f, 1f)
        hint.setWrap(true)
        hint.setFontScale(0.78f)
        root.add(hint).width(contentWidth).left().padBottom(10f).row()

        val mapWrap = Table(skin)
        mapWrap.background = DrawUtils.generateDrawableColor(Color(0.06f, 0.06f, 0.055f, 0.95f))
        mapWrap.pad(8f)
        // Subtracts 16 to allow for mapWrap's 8 px padding on each side.
        val mapW = contentWidth - 16f
        val mapH = 240f
        mapWrap.add(MinimapFortWidget(gameState)).width(mapW).height(mapH).center()
        root.add(mapWrap).growX().padBottom(12f).row()

        // Checked only once, at build time. The widget itself checks the region on every frame and
        // draws nothing while it is null.
        if (gameState.minimapRegion == null) {
            val miniDimHint = Label(
                tr("Мини-карта появится на главной локации болот (откройте карту в игре)."),
                skin
            )
            miniDimHint.color = Color(0.85f, 0.72f, 0.45f, 1f)
            miniDimHint.setWrap(true)
            miniDimHint.setFontScale(0.82f)
            root.add(miniDimHint).width(contentWidth).left().padBottom(8f).row()
        }

        val legend = Table(skin)
        legend.defaults().left().padBottom(6f)
        val legTitle = Label(tr("Легенда"), skin)
        legTitle.color = Color(0.82f, 0.86f, 0.8f, 1f)
        legTitle.setFontScale(0.88f)
        legend.add(legTitle).row()
        // Player faction id used below to colour owners. Owners only count as the player's own
        // when this value is positive.
        val pf = gameState.playerFactionIdForSwampFortUi()
        fun legRow(sw: Color, text: String) {
            val row = Table(skin)
            val chip = Image(DrawUtils.generateDrawableColor(sw))
            row.add(chip).size(12f, 12f).padRight(8f).top()
            val lb = Label(text, skin)
            lb.color = Color(0.76f, 0.80f, 0.76f, 1f)
            lb.setWrap(true)
            lb.setFontScale(0.78f)
            row.add(lb).width(contentWidth - 40f).left()
            legend.add(row).left().row()
        }
        // Legend swatches are fixed colours with higher alpha than the map fills so the 12 px
        // chips stay readable. The third swatch is not tied to any particular faction.
        legRow(Color(0.42f, 0.44f, 0.48f, 0.9f), "Серый — никто не удерживает")
        legRow(Color(0.22f, 0.82f, 0.38f, 0.9f), "Зелёный — ваша группировка")
        legRow(Color(0.72f, 0.35f, 0.32f, 0.85f), "Цветной — другая группировка")
        root.add(legend).growX().left().padBottom(10f).row()

        val fortHead = Label(tr("Укрепки"), skin)
        fortHead.color = Color(0.88f, 0.9f, 0.85f, 1f)
        fortHead.setFontScale(0.9f)
        root.add(fortHead).left().padBottom(6f).row()

        // Column widths for each row. Example: contentWidth 500 gives mapW 484, leftColW 484*0.58
        // = 280.7 (inside 252..320), flagColW 484-280.7-50 = 153.3. The 50 covers the 40 px flag
        // cell and the 10 px padding after the left column.
        val innerW = mapW.coerceAtLeast(200f)
        val leftColW = (innerW * 0.58f).coerceIn(252f, 320f)
        val flagColW = (innerW - leftColW - 40f - 10f).coerceAtLeast(96f)

        val fortList = Table(skin)
        fortList.top().left()
        val owners = FortSitesClient.SITES
        for (site in owners) {
            val ui = gameState.fortSiteUi[site.id]
            // Owner ids are clamped to 0..5, and a site with no UI state counts as free (0).
            val owner = ui?.ownerFactionId?.coerceIn(0, 5) ?: 0
            val row = Table(skin)
            row.background = DrawUtils.generateDrawableColor(Color(0.14f, 0.15f, 0.14f, 0.88f))
            row.pad(8f)
            val colLeft = Table(skin)
            colLeft.defaults().left()
            val nameLb = Label(FortSitesClient.shortMapName(site.id), skin)
            nameLb.color = Color(0.92f, 0.94f, 0.9f, 1f)
            nameLb.setFontScale(0.92f)
            colLeft.add(nameLb).width(leftColW).left().row()
            val typeLb = Label(site.hudTitle, skin)
            typeLb.color = Color(0.62f, 0.66f, 0.64f, 1f)
            typeLb.setFontScale(0.72f)
            colLeft.add(typeLb).width(leftColW).left().row()
            // Uses the current wall clock once, so the text stays frozen until the table is
            // rebuilt.
            val pdaCap = Label(capturePdaStatusFort(ui, System.currentTimeMillis()), skin)
            pdaCap.color = Color(0.72f, 0.78f, 0.68f, 1f)
            pdaCap.setFontScale(0.74f)
            pdaCap.setWrap(true)
            colLeft.add(pdaCap).width(leftColW).left()
            row.add(colLeft).width(leftColW).top().left().padRight(10f)

            val ownerText = ownerLine(owner)
            // Same owner rules as ownerZoneFill, but with opaque, brighter text colours.
            val ownerColor = when {
                owner == 0 -> Color(0.70f, 0.72f, 0.74f, 1f)
                owner == pf && pf > 0 -> Color(0.40f, 0.88f, 0.48f, 1f)
                else -> FactionColors.tagColor(FactionUi.name(owner)) ?: Color(0.85f, 0.82f, 0.78f, 1f)
            }
            val ownerLabel = Label(ownerText, skin)
            ownerLabel.color = ownerColor
            ownerLabel.setAlignment(Align.right)
            ownerLabel.setFontScale(0.88f)
            ownerLabel.setWrap(true)
            row.add(ownerLabel).width(flagColW).top().right()

            val flagCell = Table(skin)
            // A chevron is only looked up for owners above 0. The 40x40 flag cell is added even
            // when empty, so the owner column stays aligned across rows.
            val tex = if (owner > 0) FactionUi.getChevronTexture(owner) else null
            if (tex != null) {
                val img = Image(TextureRegionDrawable(TextureRegion(tex)))
                img.setScaling(Scaling.fit)
                flagCell.add(img).size(34f, 34f)
            }
            row.add(flagCell).size(40f, 40f).top().right()

            fortList.add(row).width(contentWidth).padBottom(6f).row()
        }

        // For the owner column, a missing factory state falls back to a default-constructed one.
        // The status line below is given the raw nullable value instead, so a missing state shows
        // a dash there.
        val bref = gameState.factoryBaseUi ?: GameState.FactoryBaseUiState()
        val factOwner = bref.ownerFactionId.coerceIn(0, 5)
        val factRow = Table(skin)
        factRow.background = DrawUtils.generateDrawableColor(Color(0.14f, 0.15f, 0.14f, 0.88f))
        factRow.pad(8f)
        val factLeft = Table(skin)
        factLeft.defaults().left()
        val factNm = Label(tr("База Завод"), skin)
        factNm.color = Color(0.92f, 0.94f, 0.9f, 1f)
        factNm.setFontScale(0.92f)
        factLeft.add(factNm).width(leftColW).left().row()
        val factMode = Label(tr("Пром. база — захват"), skin)
        factMode.color = Color(0.62f, 0.66f, 0.64f, 1f)
        factMode.setFontScale(0.72f)
        factLeft.add(factMode).width(leftColW).left().row()
        val factPdaCap = Label(capturePdaStatusFactory(gameState.factoryBaseUi, System.currentTimeMillis()), skin)
        factPdaCap.color = Color(0.72f, 0.78f, 0.68f, 1f)
        factPdaCap.setFontScale(0.74f)
        factPdaCap.setWrap(true)
        factLeft.add(factPdaCap).width(leftColW).left()
        factRow.add(factLeft).width(leftColW).top().left().padRight(10f)

        val ft = ownerLine(factOwner)
        val fc = when {
            factOwner == 0 -> Color(0.70f, 0.72f, 0.74f, 1f)
            factOwner == pf && pf > 0 -> Color(0.40f, 0.88f, 0.48f, 1f)
            else -> FactionColors.tagColor(FactionUi.name(factOwner)) ?: Color(0.85f, 0.82f, 0.78f, 1f)
        }
        val factOwnerLb = Label(ft, skin)
        factOwnerLb.color = fc
        factOwnerLb.setAlignment(Align.right)
        factOwnerLb.setFontScale(0.88f)
        factOwnerLb.setWrap(true)
        factRow.add(factOwnerLb).width(flagColW).top().right()

        val factFlag = Table(skin)
        val ftx = if (factOwner > 0) FactionUi.getChevronTexture(factOwner) else null
        if (ftx != null) {
            val img = Image(TextureRegionDrawable(TextureRegion(ftx)))
            img.setScaling(Scaling.fit)
            factFlag.add(img).size(34f, 34f)
        }
        factRow.add(factFlag).size(40f, 40f).top().right()
        fortList.add(factRow).width(contentWidth).padBottom(6f).row()

        root.add(fortList).growX().left()
        return root
    }

    /**
     * Minimap snapshot with overlaid zones. It has no layout children and only draws. Touch is
     * disabled so it never takes input from the surrounding UI. Its preferred size is overridden
     * by the fixed width and height the cell in build gives it.
     */
    private class MinimapFortWidget(
        private val gameState: GameState
    ) : Widget() {

        init {
            touchable = Touchable.disabled
        }

        override fun getPrefWidth(): Float = 600f

        override fun getPrefHeight(): Float = 260f

        override fun draw(batch: Batch, parentAlpha: Float) {
            super.draw(batch, parentAlpha)
            val region = gameState.minimapRegion
            // Combined alpha of this widget and its parents, applied to every tint below.
            val pa = color.a * parentAlpha
            if (region == null) return

            val ox = gameState.minimapOriginWorldX
            val oy = gameState.minimapOriginWorldY
            // Downscale is forced to at least 1 so the world-to-texel division below never divides
            // by zero.
            val ds = gameState.minimapDownscale.coerceAtLeast(1)
            val dsF = ds.toFloat()
            val texW = region.regionWidth.toFloat()
            val texH = region.regionHeight.toFloat()
            if (texW <= 0f || texH <= 0f) return

            val wx = x
            val wy = y
            val pad = 0.94f
            // Fit scale with a 6% margin. Example: a 484x240 widget and a 300x200 region give
            // min(1.613, 1.2)*0.94 = 1.128, so the region is drawn at 338.4x225.6. That leaves
            // startX 72.8 and startY 7.2 to centre it.
            val uniform = pad * minOf(width / texW, height / texH)
            val dw = texW * uniform
            val dh = texH * uniform
            val startX = (width - dw) / 2f
            val startY = (height - dh) / 2f
            val oldCol = batch.color
            batch.setColor(oldCol.r, oldCol.g, oldCol.b, oldCol.a * pa)
            batch.draw(region, wx + startX, wy + startY, dw, dh)

            val pf = gameState.playerFactionIdForSwampFortUi()
            val disc = discTexture()
            for (site in FortSitesClient.sitesOnMap(gameState.currentMapId)) {
                val ui = gameState.fortSiteUi[site.id]
                val owner = ui?.ownerFactionId?.coerceIn(0, 5) ?: 0
                val fill = ownerZoneFill(owner, pf)

                // World to screen: subtract the minimap origin, divide by the downscale to get
                // texels, then multiply by the fit scale. Example: flag X 1000, origin 200,
                // downscale 4 gives 200 texels, and 200*1.128 = 225.6 px right of the image's left
                // edge. The radii below are scaled the same way.
                val fx = (site.flagCenterX - ox) / dsF
                val fy = (site.flagCenterY - oy) / dsF
                val screenX = wx + startX + fx * uniform
                val screenY = wy + startY + fy * uniform

                val greenPx = site.greenRadius / dsF * uniform
                val orangePx = site.orangeRadius / dsF * uniform

                // The owner-coloured influence disc is drawn first and the orange capture disc on
                // top of it. All zones for all sites are drawn in this loop before any marker, so
                // a neighbouring site's disc never covers a centre marker.
                batch.setColor(fill.r, fill.g, fill.b, fill.a * pa)
                batch.draw(disc, screenX - greenPx, screenY - greenPx, greenPx * 2f, greenPx * 2f)

                batch.setColor(0.98f, 0.52f, 0.10f, 0.55f * pa)
                batch.draw(disc, screenX - orangePx, screenY - orangePx, orangePx * 2f, orangePx * 2f)
            }

            batch.setColor(oldCol.r, oldCol.g, oldCol.b, oldCol.a * pa)
            for (site in FortSitesClient.sitesOnMap(gameState.currentMapId)) {
                val fx = (site.flagCenterX - ox) / dsF
                val fy = (site.flagCenterY - oy) / dsF
                val cx = wx + startX + fx * uniform
                val cy = wy + startY + fy * uniform
                val mk = 5f
                // Each marker is a white 10 px disc with a dark 6 px dot inside. Both are fixed
                // on-screen sizes, unaffected by map scale.
                batch.setColor(1f, 1f, 1f, pa * 0.92f)
                batch.draw(disc, cx - mk, cy - mk, mk * 2f, mk * 2f)
                batch.setColor(0.12f, 0.11f, 0.10f, pa * 0.85f)
                val dot = 3f
                batch.draw(disc, cx - dot, cy - dot, dot * 2f, dot * 2f)
            }

            // The factory overlay is drawn only on this map id. Its centre and radii are world
            // units passed through the same transform as the fort sites.
            if (gameState.currentMapId == "map-svalka") {
                val fb = FactorySitesClient
                val bo = gameState.factoryBaseUi?.ownerFactionId?.coerceIn(0, 5) ?: 0
                // The base territory uses the same owner colouring as the forts.
                val bfill = ownerZoneFill(bo, pf)
                // Центр базы завода в мировых координатах
                val bcx = (7655f - ox) / dsF
                val bcy = (2805f - oy) / dsF
                val bx = wx + startX + bcx * uniform
                val by = wy + startY + bcy * uniform
                // Territory radius of 1750 world units. With downscale 4 and scale 1.128 it
                // becomes about 493.5 px and can extend past the image.
                val bigTerr = 1750f / dsF * uniform
                batch.setColor(bfill.r, bfill.g, bfill.b, bfill.a * pa)
                batch.draw(disc, bx - bigTerr, by - bigTerr, bigTerr * 2f, bigTerr * 2f)
                batch.setColor(0.98f, 0.52f, 0.10f, 0.52f * pa)
                val ctrlO = 110f / dsF * uniform
                batch.draw(disc, bx - ctrlO, by - ctrlO, ctrlO * 2f, ctrlO * 2f)
                // The light-blue tint is set once and shared by all three regular flag circles.
                batch.setColor(0.35f, 0.72f, 1.0f, 0.40f * pa)
                for (i in 0 until 3) {
                    // Reads indices 0..2 of REGULAR_CX and REGULAR_CY.
                    val rx = (fb.REGULAR_CX[i] - ox) / dsF
                    val ry = (fb.REGULAR_CY[i] - oy) / dsF
                    val rr = 140f / dsF * uniform
                    batch.draw(disc, wx + startX + rx * uniform - rr, wy + startY + ry * uniform - rr, rr * 2f, rr * 2f)
                }
                // The control-flag marker matches the fort markers, and the regular flags below
                // get slightly smaller ones.
                batch.setColor(1f, 1f, 1f, pa * 0.92f)
                val ctrlMk = 5f
                batch.draw(disc, bx - ctrlMk, by - ctrlMk, ctrlMk * 2f, ctrlMk * 2f)
                batch.setColor(0.12f, 0.11f, 0.10f, pa * 0.85f)
                val ctrlDot = 3f
                batch.draw(disc, bx - ctrlDot, by - ctrlDot, ctrlDot * 2f, ctrlDot * 2f)
                for (i in 0 until 3) {
                    val rx = (fb.REGULAR_CX[i] - ox) / dsF
                    val ry = (fb.REGULAR_CY[i] - oy) / dsF
                    val px = wx + startX + rx * uniform
                    val py = wy + startY + ry * uniform
                    val rm = 4f
                    batch.setColor(1f, 1f, 1f, pa * 0.88f)
                    batch.draw(disc, px - rm, py - rm, rm * 2f, rm * 2f)
                    batch.setColor(0.12f, 0.11f, 0.10f, pa * 0.82f)
                    val rdot = 2.5f
                    batch.draw(disc, px - rdot, py - rdot, rdot * 2f, rdot * 2f)
                }
            }

            // Leaves the batch tinted opaque white for whatever is drawn after this widget.
            batch.setColor(1f, 1f, 1f, 1f)
        }
    }
}
