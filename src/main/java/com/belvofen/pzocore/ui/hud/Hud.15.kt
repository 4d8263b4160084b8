package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.belvofen.pzocore.ui.drawers.LevelBadgeDrawer
import com.belvofen.pzocore.utils.MobileTextInputFix
import com.belvofen.pzocore.utils.MobileUi
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Hud {
    // Белая текстура 1×1 для заливок.
    private val white1x1Tex = run {
        // The 1×1 white texture is stretched and tinted through batch colors for every fill, bar
        // and line.
        val pm = Pixmap(1, 1, Pixmap.Format.RGBA8888).also {
            it.setColor(1f, 1f, 1f, 1f); it.drawPixel(0, 0)
        }
        // The Texture keeps its own copy of the pixel data once built, so the Pixmap can be
        // disposed right away.
        Texture(pm).also { pm.dispose() }
    }

    /** HUD игрока: кольцо HP/стамины, аватар, ник, баффы и полоса опыта. */
    private inner class PlayerHudLeftTop : Actor() {
        /** Ник игрока: на мобиле крупнее. */
        private val nameLabel = Label(
            "",
            Label.LabelStyle(
                BitmapFont().apply {
                    data.setScale(if (MobileTextInputFix.isMobileOs()) 0.8f else 0.52f)
                    color = Color.WHITE
                },
                Color.WHITE
            )
        )
        // Если true — кольцо+аватар вокруг ника, иначе прежние линии.
        private var useRingHud = true

        // Общий множитель размера HUD.
        private val hudScale = if (MobileTextInputFix.isMobileOs()) MobileUi.hudUniformScale() * 0.88f else 0.9f

        // —— Кольцо ——
        private val circleR = 44f * hudScale
        private val ringThick = 5f * hudScale

        // Параметры «полукруг + крышки»
        private val arcSegs = 40
        private val arcGapRad = 0.22f  // разрыв сверху и снизу, в радианах

        // Данные XP
        private var xpTextStr: String = ""
        // Параметры нижней полосы опыта
        private var xpFill01 = 0f          // 0..1 — заполнение от уровня XP
        private var showXp2Buff = false
        private val levelBadgeDrawer = LevelBadgeDrawer()
        private var hudLevel = 1
        private var showWoundedDebuff = false
        private var showH2oDebuff = false
        private var showDrunkDebuff = false
        private var showPremiumNickIcon = false
        private var showCampfireDefBuff = false
        private var showRaguRegenBuff = false
        private var showBrusnikovkaBuff = false
        private var showChertovkaBuff = false
        private var showFoodBuff = false
        private var showGolodEasy = false
        private var showGolodHard = false
        private var showHealBuff = false
        private var showNoPvp = false
        private var showOverloadHard = false
        private var showOverloadSoft = false
        private var showRadiationBuff = false
        private var radiation01 = 0f
        private val xpBg = Color(0.04f, 0.04f, 0.06f, 0.88f)
        private val xpFillCol = Color(0.22f, 0.78f, 0.38f, 0.92f)
        private val xpShineCol = Color(1f, 1f, 1f, 0.14f)
        private val xpGlyph = GlyphLayout()

        private var hp01 = 0f
        private var stamina01 = 0f

        private val bg = Color(0.10f, 0.13f, 0.13f, 0.9f)
        private val red = Color(0.92f, 0.15f, 0.15f, 0.95f)
        private val stamina = Color(0.20f, 0.78f, 0.25f, 0.95f)

        // Цвета диска под эффекты:
        private val radiationCol = Color(0.20f, 0.95f, 0.20f, 0.95f)  // зелёный полукруг

        // Текстуры иконок
        private val buffHealTex: Texture? = try { Texture(Gdx.files.internal("ui/buff_heal_up.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        /**
         * A missing or unreadable asset leaves the field null. The HUD then skips that icon
         * instead of failing to build.
         */
        private val buffEatUpTex: Texture? = try { Texture(Gdx.files.internal("ui/buff_eat_up.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val buffStaminaUpTex: Texture? = try { Texture(Gdx.files.internal("ui/buff_stamina_up.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val buffGolodEasyTex: Texture? = try { Texture(Gdx.files.internal("ui/buff_golod_easy.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val buffGolodHardTex: Texture? = try { Texture(Gdx.files.internal("ui/buff_golod_hard.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val buffStaminaLostTex: Texture? = try { Texture(Gdx.files.internal("ui/buff_stamina_lost.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val buffNoPvpTex: Texture? = try { Texture(Gdx.files.internal("ui/buff_no_pvp.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val buffRadTex: Texture? = try { Texture(Gdx.files.internal("ui/buff_rad.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val buffVodkaTex: Texture? = try { Texture(Gdx.files.internal("ui/buff_vodka.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val buffH2oTex: Texture? = try { Texture(Gdx.files.internal("ui/buff_h2o.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val buffWoundedTex: Texture? = try { Texture(Gdx.files.internal("ui/buff_wounded.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val buffXp2Tex: Texture? = try { Texture(Gdx.files.internal("ui/buff_xp2.png")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val buffPremiumNickTex: Texture? = try { Texture(Gdx.files.internal("ui/premiumnickname.png")).apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) } } catch (_: Exception) { null }
        private val buffCampfireDefTex: Texture? = try { Texture(Gdx.files.internal("sprites/hud/dams_buff.png")).apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) } } catch (_: Exception) { null }
        private val buffFoodRegenTex: Texture? = try { Texture(Gdx.files.internal("squirrelfood/Squirrelfood_ragu.webp")).apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) } } catch (_: Exception) { null }
        private val buffOverload1Tex: Texture? = try { Texture(Gdx.files.internal("ui/buff_fomo_1.png")).apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) } } catch (_: Exception) { null }
        private val buffOverload2Tex: Texture? = try { Texture(Gdx.files.internal("ui/buff_fomo_2.png")).apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) } } catch (_: Exception) { null }
        private val buffBrusnikovkaTex: Texture? = try { Texture(Gdx.files.internal("squirrelfood/Squirrelfood_brusnikovka.webp")).apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) } } catch (_: Exception) { null }
        private val buffChertovkaTex: Texture? = try { Texture(Gdx.files.internal("squirrelfood/Squirrelfood_chertovka.webp")).apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) } } catch (_: Exception) { null }
        private val hpIconTex: Texture? = try { Texture(Gdx.files.internal("ui/hp.webp")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        private val staminaIconTex: Texture? = try { Texture(Gdx.files.internal("ui/stamina.webp")).apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) } } catch (_: Exception) { null }
        // Аватар игрока; если null — рисуется силуэт.
        private val playerAvatarTex: Texture? = null
        private var heroNameColor = Color.WHITE
        // Обводка под имя.
        private val outline = Color.BLACK

        override fun draw(batch: com.badlogic.gdx.graphics.g2d.Batch, parentAlpha: Float) {
            // Если выключили новый HUD — рисуем классические полосы
            if (!useRingHud) {
                // With the ring HUD off, none of the code below runs: no XP strip, timers or buff
                // icons.
                drawClassicBars(batch, parentAlpha)
                return
            }

            val PI = 3.1415927f
            val HALF_PI = 1.5707964f
            val RAD_TO_DEG = 57.29578f

            // Центр кольца
            val px = x + circleR + 2f
            // The ring centre is placed below and to the right of the actor's position, so y marks
            // the top edge of the HUD.
            val py = y - circleR - 5f

            val w = Gdx.graphics.width.toFloat().coerceAtLeast(1f)
            val h = Gdx.graphics.height.toFloat().coerceAtLeast(1f)
            // Taking max over min makes the ratio the same in portrait and landscape. The values
            // are clamped to at least 1 earlier, so a zero-sized window cannot divide by zero.
            val aspect = maxOf(w, h) / minOf(w, h)
            // Горизонтальный масштаб кольца по соотношению сторон экрана.
            val diskScale = ((16f / 9f) / aspect).coerceIn(0.70f, 1f)
            val scaledCircleR = circleR * diskScale

            val white = white1x1Reg

            // === единицы арки: полукруг + крышки на концах ===
            // Мы не рисуем сегменты в gap.
            val gapTop = -HALF_PI + arcGapRad
            val gapBot = HALF_PI - arcGapRad
            val topA = HALF_PI + arcGapRad
            // 4.712389 is 3π/2, so botA sits arcGapRad before the bottom point of the left half.
            val botA = 4.712389f - arcGapRad

            // Фон обеих половин арки
            drawArcHalf(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, false, 0f, bg, true)
            drawArcHalf(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, false, 0f, bg, false)

            // Крышки скруглялки
            drawRoundCap(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, topA, bg, -1f)
            drawRoundCap(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, botA, bg, 1f)
            drawRoundCap(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, gapBot, bg, 1f)
            drawRoundCap(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, gapTop, bg, -1f)

            // --- внутренняя черная заливка (эллипс) ---
            val rTopPx = ringThick * 0.95f
            // The inner ellipse is clamped to a 4px radius so it never inverts when the ring is
            // tiny. aInner uses the squeezed x radius and bInner the unsqueezed y radius.
            val aInner = (scaledCircleR - rTopPx).coerceAtLeast(4f)
            val bInner = (circleR - rTopPx).coerceAtLeast(4f)
            drawInnerEllipse(batch, white, px, py, aInner, bInner, Color(0f, 0f, 0f, parentAlpha * 0.30f))

            // === Заполнение HP ===
            batch.setColor(Color.WHITE)
            // HP
            drawArcHalf(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, true, hp01, red, true)
            // The 0.02 threshold skips caps and shading for a near-empty bar. Otherwise the two
            // end caps would be drawn almost on top of each other.
            if (hp01 > 0.02f) {
                drawRoundCap(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, botA, red, 1f)
                // The value is clamped before truncation, so seg always stays within 0..arcSegs,
                // even when hp01 lies outside 0..1.
                val seg = (arcSegs * hp01.coerceIn(0f, 1f)).toInt()
                val hpLoss = arcSegs - seg
                // The top cap follows the filled edge. The unfilled share hpLoss / arcSegs of the
                // usable span (PI - 2 * arcGapRad) is added to topA. At hp01 = 1, hpLoss = 0 and
                // the cap sits at topA; as HP falls, the cap slides toward botA.
                drawRoundCap(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, topA + (hpLoss.toFloat() / arcSegs) * ((PI.toFloat() - arcGapRad * 2f)), red, -1f)
                batch.setColor(Color(0.08f, 0.02f, 0.02f, 0.38f * parentAlpha))
                // Shade only the arc segments still holding HP, from index arcSegs - seg to the
                // end. At hp01 = 0.5 with 40 segments, seg = 20, so the shading covers indices
                // 20..39, the half that lies at the bottom end of the arc.
                for (i in (arcSegs - seg) until arcSegs) {
                    val t = i.toFloat() / arcSegs
                    val theta = HALF_PI + (arcGapRad + t * (PI.toFloat() - arcGapRad * 2f))
                    val sx = px + cos(theta) * scaledCircleR
                    val sy = py + sin(theta) * circleR
                    batch.draw(
                        white,
                        sx,
                        sy,
                        0f,
                        (ringThick * 0.5f),
                        ringThick * 1.85f,
                        ringThick * 0.8f,
                        1f,
                        1f,
                        theta * RAD_TO_DEG
                    )
                }
            }
            // Stamina
            drawArcHalf(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, true, stamina01, stamina, false)
            if (stamina01 > 0.02f) {
                drawRoundCap(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, gapTop, stamina, -1f)
                val seg = (arcSegs * stamina01.coerceIn(0f, 1f)).toInt()
                // The stamina cap moves down from gapBot by the unfilled share of the same usable
                // span. At stamina01 = 1 it sits at gapBot; as stamina falls it moves toward
                // gapTop. The offset uses the truncated segment count, so the cap moves in steps
                // of 1/arcSegs.
                drawRoundCap(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, gapBot - ((arcSegs - seg).toFloat() / arcSegs) * (PI.toFloat() - arcGapRad * 2f), stamina, 1f)
            }

            // === Радиационный диск ===
            val discOut = ringThick * 0.75f
            val aDisc = aInner * 0.95f      // радиусы диска
            val bDisc = bInner * 0.95f
            // Twice the segments of the ring arcs, so the larger filled disc has no visible seams.
            val discSegs = arcSegs * 2      // больше сегментов = ровнее заливка

            // фон (всегда полный диск)
            drawRadRing(
                batch, discSegs, PI, px, aDisc, py, bDisc, white,
                discOut, RAD_TO_DEG, 1f,
                Color(0f, 0f, 0f, parentAlpha * 0.35f)
            )

            // заливка по фактору
            if (radiation01 > 0.01f) {
                drawRadRing(
                    batch, discSegs, PI, px, aDisc, py, bDisc, white,
                    discOut, RAD_TO_DEG, radiation01,
                    radiationCol
                )
            }

            // === Иконки на концах полос (только ИКОНКИ, без текста) ===
            batch.setColor(Color.WHITE)

            // значок радиации у края диска
            if (radiation01 > 0.01f) {
                buffRadTex?.let { icon ->
                    val iconSize = 13f * hudScale
                    val half = iconSize * 0.5f
                    val ix = px
                    // The radiation icon sits at the top of the disc, pushed up by 20% of its own
                    // size.
                    val iy = py + bDisc + (iconSize * 0.20f)
                    batch.draw(icon, ix - half, iy - half, iconSize, iconSize)
                }
            }

            // вернуть цвет в белый на всякий случай
            batch.setColor(Color.WHITE)
            val iconSize = 12f * hudScale
            // The icons sit just outside the ring stroke, at the HP and stamina end angles.
            val iconGap = circleR + ringThick * 1.85f + (iconSize * 0.60f) + 2f

            // Иконка HP — у конца полосы HP
            if (hpIconTex != null) {
                val hpIconAng = botA
                val hx = px + cos(hpIconAng) * iconGap * diskScale
                // The x offset is squeezed by diskScale like the ring, but y is not. ringThick·0.5
                // lifts the icon to the stroke's centre line.
                val hy = py + sin(hpIconAng) * iconGap + ringThick * 0.5f
                batch.draw(hpIconTex, hx - iconSize * 0.5f, hy - iconSize * 0.5f, iconSize, iconSize)
            }
            // Иконка Stamina — у конца полосы стамины
            if (staminaIconTex != null) {
                val stIconAng = gapTop
                val hx = px + cos(stIconAng) * iconGap * diskScale
                val hy = py + sin(stIconAng) * iconGap + ringThick * 0.5f
                batch.draw(staminaIconTex, hx - iconSize * 0.5f, hy - iconSize * 0.5f, iconSize, iconSize)
            }


            // === PvP-таймер арены справа от кольца ===
            if (gameState.currentMapId == "arena" && gameState.arenaMatchActive) {
                // The remaining time is extrapolated locally from the last sync, so the timer
                // ticks between server updates. It is clamped at 0, so it never goes negative when
                // a sync is late.
                val elapsedSinceSync = (System.currentTimeMillis() - gameState.arenaSecSyncedAtMs) / 1000f
                val remainingTimer = (gameState.arenaSecRemaining - elapsedSinceSync).coerceAtLeast(0f)
                val mm = remainingTimer.toInt() / 60
                val ss2 = remainingTimer.toInt() % 60
                val timerStr = "%02d:%02d".format(mm, ss2)
                // Сохраняем оригинальный FontScale и меняем только на время таймера
                val hudFont = nameLabel.style.font
                val origX = hudFont.data.scaleX
                val origY = hudFont.data.scaleY
                // The shared font's scale is changed only for this draw and restored below. The
                // name label and the XP text use the same BitmapFont, so it must be restored.
                hudFont.data.setScale(hudScale * 0.72f, hudScale * 0.72f)
                xpGlyph.setText(hudFont, timerStr)
                val ax = px + scaledCircleR + 14f
                val ay = py + xpGlyph.height * 0.5f
                val lowTime = remainingTimer <= 60f
                // тень + цвет: красный в последнюю минуту, оранжевый остальное
                hudFont.color = Color(0f, 0f, 0f, 0.85f)
                hudFont.draw(batch, xpGlyph, ax + 1.2f, ay - 1.2f)
                if (lowTime) hudFont.color = Color(0.95f, 0.22f, 0.16f, 1f)
                else hudFont.color = Color(1f, 0.72f, 0.28f, 1f)
                hudFont.draw(batch, xpGlyph, ax, ay)
                hudFont.data.setScale(origX, origY)
                hudFont.color = Color.WHITE
            }


            // === Визуал зелья для игрока ===
            gameState.hero?.let { hero ->
                if (hero.consumableFxTimeLeft > 0f) {
                    val dur = 0.85f
                    // t runs 0→1 as the effect time drains over 0.85s. sin(t·π) then rises to 1 at
                    // mid-effect and falls back to 0, which gives a single pulse. The time left is
                    // clamped, so values above dur start from t = 0.
                    val t = (1f - (hero.consumableFxTimeLeft / dur).coerceIn(0f, 1f))
                    val pulse = sin(t * Math.PI.toFloat())
                    val c = hero.consumableFxColor
                    drawInnerEllipse(batch, white, px, py, aInner, bInner, Color(c.r, c.g, c.b, 0.48f * pulse * parentAlpha))
                    val grow = t * ringThick * 3.2f
                    drawInnerEllipse(batch, white, px, py, aInner + grow, bInner + grow, Color(c.r, c.g, c.b, 0.26f * pulse * parentAlpha))
                    val ringCol = Color(c.r, c.g, c.b, pulse * 0.72f * parentAlpha)
                    // A mainly blue effect color flashes the right (stamina) half, and any other
                    // color flashes the left (HP) half.
                    if (c.b > c.r && c.b > c.g) {
                        drawArcHalf(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, true, 1f, ringCol, false)
                    } else {
                        drawArcHalf(batch, this, PI, px, scaledCircleR, py, white, RAD_TO_DEG, true, 1f, ringCol, true)
                    }
                }
            }

            batch.setColor(Color.WHITE)
            // === Плашка игрока ===
            // Размеры тёмной плашки
            val plateAccent = Color(0.82f, 0.72f, 0.48f, 1f)
            val fw = circleR * 0.80f * diskScale
            val fh = circleR * 0.92f
            val fx = px - fw * 0.5f
            // The plate is shifted up by 0.32·circleR from the ring centre, which leaves room
            // below it for the name.
            val fy = py + circleR * 0.32f - fh * 0.5f

            // Тёмный фон
            batch.setColor(Color(0.11f, 0.13f, 0.10f, 0.93f))
            batch.draw(white, fx, fy, fw, fh)

            // Тонкая рамка (полосками 0.8px)
            val bt = 0.8f
            batch.setColor(Color(0.40f, 0.32f, 0.14f, 0.65f))
            batch.draw(white, fx,        fy + fh - bt, fw, bt) // top
            batch.draw(white, fx,        fy,            fw, bt) // bottom
            batch.draw(white, fx,        fy,            bt, fh) // left
            batch.draw(white, fx + fw - bt, fy,         bt, fh) // right

            // Уголки рамки
            val cornerLen = (fw * 0.30f).coerceAtLeast(4f)
            batch.setColor(Color(0.55f, 0.44f, 0.18f, 0.82f))
            val plateTop = fy + fh
            val plateRight = fx + fw
            // верхний левый
            batch.draw(white, fx, plateTop - 1.3f, cornerLen, 1.3f)
            batch.draw(white, fx, plateTop - cornerLen, 1.3f, cornerLen)
            // верхний правый
            batch.draw(white, plateRight - cornerLen, plateTop - 1.3f, cornerLen, 1.3f)
            batch.draw(white, plateRight - 1.3f, plateTop - cornerLen, 1.3f, cornerLen)
            // нижний левый
            batch.draw(white, fx, fy, cornerLen, 1.3f)
            batch.draw(white, fx, fy, 1.3f, cornerLen)
            // нижний правый
            batch.draw(white, plateRight - cornerLen, fy, cornerLen, 1.3f)
            batch.draw(white, plateRight - 1.3f, fy, 1.3f, cornerLen)

            // Аватар игрока или стандартный силуэт
            // (голова + плечи + корпус) поверх тёмной плашки
            val cx = px
            if (playerAvatarTex != null) {
                // Спрайт аватара — вписываем в плашку с небольшим отступом
                batch.setColor(Color.WHITE)
                val ps = fw - 4f   // ширина аватара
                batch.draw(playerAvatarTex, fx + 2f, fy + 2f, ps, fh - 4f)
            } else {
                // Стандартный силуэт
                val shadow   = Color(0.04f, 0.05f, 0.04f, 0.98f)
                val silColor = Color(0.28f, 0.34f, 0.24f, 0.70f)
                val headR = fh * 0.26f
                val headW = headR * 0.88f * diskScale
                val hy = fy + 0.68f * fh
                val headSteps = headR.toInt().coerceAtLeast(1)
                // The head is rasterised as 1px rows of an ellipse. rel is the row's offset as a
                // fraction of headR, and hw = sqrt(1 - rel²) · headW. Rows narrower than 0.35px
                // are skipped to avoid specks at the poles.
                for (dy in -headSteps..headSteps) {
                    val rel = dy.toFloat() / headR
                    val hw = sqrt((1f - rel * rel).coerceAtLeast(0f)) * headW
                    if (hw < 0.35f) continue
                    // The lighter row is drawn 0.9px wider on each side before the dark fill,
                    // which leaves a thin light outline around the silhouette.
                    batch.setColor(silColor);   batch.draw(white, cx-hw-0.9f, hy+dy, (hw+0.9f)*2f, 1f)
                    batch.setColor(shadow);     batch.draw(white, cx-hw,       hy+dy, hw*2f,       1f)
                }
                val sw = headW * 0.64f
                val sh = (headR * 0.55f).coerceAtLeast(2f)
                val ny = hy - headR - sh
                batch.setColor(silColor);   batch.draw(white, cx-sw*0.5f-0.9f, ny, sw+1.8f, sh)
                batch.setColor(shadow);     batch.draw(white, cx-sw*0.5f,       ny, sw,      sh)
                // by is clamped to at least 1, so t = row / by in the loop never divides by zero.
                val by    = (ny - (fy + 0.06f * fh)).coerceAtLeast(1f)
                val topHW = headW * 2.6f
                val botHW = fw * 0.88f
                val bSteps = by.toInt()
                // The torso is a trapezoid drawn downward row by row from the neck. Its width goes
                // linearly from topHW to botHW.
                for (row in 0..bSteps) {
                    val t  = row.toFloat() / by
                    val hw = topHW + (botHW - topHW) * t
                    val y2 = ny - row
                    batch.setColor(silColor);   batch.draw(white, cx-hw*0.5f-0.9f, y2, hw+1.8f, 1f)
                    batch.setColor(shadow);     batch.draw(white, cx-hw*0.5f,       y2, hw,      1f)
                }
            }

            // Лёгкий градиент у нижнего края плашки
            val gradH = fh * 0.20f
            for (row in 0..gradH.toInt()) {
                val t = 1f - row.toFloat() / gradH
                // The alpha falls off quadratically (t²·0.28), from 0.28 at the bottom row to 0 at
                // the top of the gradient.
                batch.setColor(0.18f, 0.24f, 0.16f, t * 0.28f * t)
                batch.draw(white, fx + 0.5f, fy + 0.5f + row, fw - 1f, 1f)
            }

            // Значок уровня — справа у нижнего края плашки
            batch.setColor(Color.WHITE)
            val badgeSize = 9f * hudScale
            val badgePad = badgeSize * 0.2f
            val badgeX = px + fw * 0.5f + badgePad
            val badgeY = fy - badgePad
            levelBadgeDrawer.drawHudBadge(
                batch as SpriteBatch,
                hudLevel,
                badgeX, badgeY, badgeSize * 2f,
                plateAccent, outline
            )

            // Имя под плашкой — автоуменьшение шрифта, если шире плашки
            val maxNameW = fw * 1.15f
            // The scale is reset to 0.58 before measuring, so a shrink from an earlier frame does
            // not stick.
            nameLabel.setFontScale(0.58f)
            nameLabel.pack()
            if (nameLabel.width > maxNameW) {
                // The name is shrunk proportionally to fit maxNameW, but never below 0.30. Very
                // long names can therefore still overflow the plate.
                nameLabel.setFontScale((maxNameW * 0.58f / nameLabel.width).coerceAtLeast(0.30f))
                nameLabel.pack()
            }
            val nameW = nameLabel.width
            val nameH = nameLabel.height
            val nx = px - (nameW * 0.5f)
            val ny = fy - nameH - 7f
            // The name is drawn four times in outline color, offset by 0.8px, to form a border.
            // The final draw in heroNameColor sits on top.
            nameLabel.setColor(outline)
            nameLabel.setPosition(nx - 0.8f, ny); nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(nx + 0.8f, ny); nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(nx, ny - 0.8f); nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(nx, ny + 0.8f); nameLabel.draw(batch, parentAlpha)
            nameLabel.setColor(heroNameColor)
            nameLabel.setPosition(nx, ny)
            nameLabel.draw(batch, parentAlpha)

            // Таймер действия баффа — под именем, обратный отсчёт
            val buffLeftMs = gameState.hunterBuffEndLocalMs - System.currentTimeMillis()
            if (buffLeftMs > 0L) {
                // Seconds are truncated, and hours are not wrapped. A buff of 90000 ms shows as
                // "БАФФ: 00:01:30".
                val s = buffLeftMs / 1000L
                // БАФФ: ЧЧ:ММ:СС
                val buffHours = s / 3600
                val buffMins  = (s / 60) % 60
                val buffSecs  = s % 60
                val buffTimerText = "БАФФ: %02d:%02d:%02d".format(buffHours, buffMins, buffSecs)
                val hudFont = nameLabel.style.font
                val origX = hudFont.data.scaleX
                val origY = hudFont.data.scaleY
                hudFont.data.setScale(0.5f, 0.5f)
                xpGlyph.setText(hudFont, buffTimerText)
                val ax = px - xpGlyph.width * 0.5f
                val ay = ny - 4f
                hudFont.color = Color(0f, 0f, 0f, 0.85f)
                hudFont.draw(batch, xpGlyph, ax + 1f, ay - 1f)
                hudFont.color = Color(1f, 0.82f, 0.35f, 1f)
                hudFont.draw(batch, xpGlyph, ax, ay)
                hudFont.data.setScale(origX, origY)
                hudFont.color = Color.WHITE
            }

            // Значок премиум-ника справа от имени
            if (showPremiumNickIcon && buffPremiumNickTex != null) {
                val premSize = 9f * hudScale
                batch.setColor(Color.WHITE)
                batch.draw(buffPremiumNickTex, nx + nameW + 2f, ny + (nameH - premSize) * 0.5f, premSize, premSize)
            }

            // === Нижняя полоса ===
            batch.setColor(Color.WHITE)

            // Фон
            batch.setColor(xpBg)
            // The XP strip is a fixed 1280px wide, starting 3px above y = 0. These are absolute
            // coordinates, not offsets from the actor's position.
            batch.draw(white1x1Tex, 0f, 3f, 1280f, 18f)
            // Заполнение (ширина с одного цвета, без градиента)
            val fillW = (xpFill01 * 1280f).coerceIn(0f, 1280f)
            batch.setColor(xpFillCol)
            batch.draw(white1x1Tex, 0f, 3f, fillW, 18f)
            // Сверху — тонкий блик
            batch.setColor(xpShineCol)
            batch.draw(white1x1Tex, 0f, 19.5f, 1280f, 1.5f)

            val font = nameLabel.style.font
            val oldX = font.data.scaleX
            val oldY = font.data.scaleY
            font.data.setScale(0.5f, 0.5f)
            val levelText = "Ур. $hudLevel"
            xpGlyph.setText(font, levelText)
            font.color = Color(0.88f, 0.84f, 0.72f, 1f)
            font.draw(batch, xpGlyph, 8f, 17.76f)

            // Правый текст
            xpGlyph.setText(font, xpTextStr)
            font.color = Color(0.72f, 0.72f, 0.70f, 0.9f)
            font.draw(batch, xpGlyph, 1280f - xpGlyph.width - 8f, 17.76f)
            font.data.setScale(oldX, oldY)
            font.color = Color.WHITE
            batch.setColor(Color.WHITE)

            // === build list of active buffs to show ===
            val buffSizePx = 16f * hudScale
            val buffOrbitR  = circleR + ringThick * 2.2f + buffSizePx * 0.55f
            val activeBuffs = ArrayList<Texture>(16)
            // Hard overload replaces soft; only one overload icon is ever queued. The order of the
            // checks below is the order of the icons along the arc.
            if (showOverloadHard) queueBuff(activeBuffs, buffOverload2Tex)
            else if (showOverloadSoft) queueBuff(activeBuffs, buffOverload1Tex)
            if (showCampfireDefBuff) queueBuff(activeBuffs, buffCampfireDefTex)
            if (showRaguRegenBuff) queueBuff(activeBuffs, buffFoodRegenTex)
            if (showBrusnikovkaBuff) queueBuff(activeBuffs, buffBrusnikovkaTex)
            if (showChertovkaBuff) queueBuff(activeBuffs, buffChertovkaTex)
            if (showHealBuff) queueBuff(activeBuffs, buffHealTex)
            if (showFoodBuff) {
                queueBuff(activeBuffs, buffEatUpTex)
                queueBuff(activeBuffs, buffStaminaUpTex)
            }
            if (showGolodEasy) queueBuff(activeBuffs, buffGolodEasyTex)
            if (showGolodHard) {
                queueBuff(activeBuffs, buffGolodHardTex)
                queueBuff(activeBuffs, buffStaminaLostTex)
            }
            if (showNoPvp) queueBuff(activeBuffs, buffNoPvpTex)
            if (showRadiationBuff) queueBuff(activeBuffs, buffRadTex)
            if (showWoundedDebuff) queueBuff(activeBuffs, buffWoundedTex)
            if (showH2oDebuff) queueBuff(activeBuffs, buffH2oTex)
            if (showDrunkDebuff) queueBuff(activeBuffs, buffVodkaTex)
            if (showXp2Buff) queueBuff(activeBuffs, buffXp2Tex)

            // === draw buffs icons evenly along the ring's right side ===
            if (activeBuffs.isNotEmpty()) {
                val total = activeBuffs.size
                for (i in activeBuffs.indices) {
                    // With a single buff, s = 0.5 centres it. Otherwise the icons are spaced
                    // evenly from gapBot (s = 0) to gapTop (s = 1), so the first queued buff sits
                    // at the bottom.
                    val s = if (total == 1) 0.5f else i.toFloat() / (total - 1).coerceAtLeast(1)
                    // gapTop is less than gapBot, so the icons run along the right side of the
                    // ring from bottom to top.
                    val ang = gapBot + s * (gapTop - gapBot)
                    val ix = px + cos(ang) * buffOrbitR * diskScale
                    val iy = py + sin(ang) * buffOrbitR
                    batch.setColor(Color.WHITE)
                    val texb = activeBuffs[i]
                    batch.draw(texb, ix - buffSizePx * 0.5f, iy - buffSizePx * 0.5f, buffSizePx, buffSizePx)
                }
            }

            batch.setColor(Color.WHITE)
        }
    }

}
