package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.utils.ItemWeight
import com.belvofen.pzocore.utils.MobileTextInputFix
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzocore.utils.NicknameColors
import com.belvofen.pzocore.utils.PlayerLevel

class Hud(
    val gameState: GameState,
) {
    /** Одна текстура 1×1 — фон + заливка полосок */
    private lateinit var white1x1Tex: Texture

    // Левая верхняя панель игрока: имя, полосы, таймеры и иконки эффектов.
    private inner class PlayerHudLeftTop(
        private val buffHealTex: Texture?,
        private val buffEatUpTex: Texture?,
        private val buffStaminaUpTex: Texture?,
        private val buffGolodEasyTex: Texture?,
        private val buffGolodHardTex: Texture?,
        private val buffStaminaLostTex: Texture?,
        private val buffNoPvpTex: Texture?,
        private val buffRadTex: Texture?,
        private val buffVodkaTex: Texture?,
        private val buffH2oTex: Texture?,
        private val buffWoundedTex: Texture?,
        private val buffXp2Tex: Texture?,
        private val buffPremiumNickTex: Texture?,
        private val buffCampfireDefTex: Texture?,
        private val buffFoodRegenTex: Texture?,
        private val buffOverload1Tex: Texture?,
        private val buffOverload2Tex: Texture?,
        private val buffChertovkaTex: Texture?,
        private val buffBrusnikovkaTex: Texture?,
    ) : Actor() {
        /**
         * Mobile derives the scale from MobileUi and shrinks it by 0.88; desktop uses a fixed
         * 0.90. It only sizes the effect icons and the arena timer; bars and the name keep fixed
         * pixel sizes.
         */
        private val hudScale = if (MobileTextInputFix.isMobileOs()) {
            MobileUi.hudUniformScale() * 0.88f
        } else {
            0.90f
        }

        private var heroName = ""
        private val nameLabel = Label("", Label.LabelStyle(gameFont, Color.WHITE)).apply {
            setFontScale(0.85f)
        }
        private var heroNameColor = Color.WHITE
        private val outline = Color(0f, 0f, 0f, 0.85f)
        private var hudLevel = 1
        private var xpFill01 = 0f
        private var xpTextStr = ""
        private var hp01 = 0f
        private var hpTarget01 = 0f
        private var hpInit = false
        private var stamina01 = 0f
        private var staminaTarget01 = 0f
        private var staminaInit = false
        private var radiation01 = 0f
        private var radiationTarget01 = 0f
        private var radiationInit = false
        private var showHealBuff = false
        private var showFoodBuff = false
        private var showGolodEasy = false
        private var showGolodHard = false
        private var showRadiationBuff = false
        private var showWoundedDebuff = false
        private var showH2oDebuff = false
        private var showDrunkDebuff = false
        private var showXp2Buff = false
        private var showOverloadSoft = false
        private var showOverloadHard = false
        private var showCampfireDefBuff = false
        private var showRaguRegenBuff = false
        private var showBrusnikovkaBuff = false
        private var showChertovkaBuff = false
        private var showNoPvp = false
        private var showPremiumNickIcon = false

        private val bg = Color(0.10f, 0.10f, 0.11f, 0.92f)
        private val red = Color(0.78f, 0.15f, 0.12f, 1f)
        private val stamina = Color(0.22f, 0.58f, 0.95f, 1f)
        private val radiationCol = Color(0.18f, 0.92f, 0.28f, 1f)
        private val xpBg = Color(0.14f, 0.13f, 0.11f, 0.94f)
        private val xpFillCol = Color(0.35f, 0.62f, 0.22f, 1f)
        private val xpShineCol = Color(0.55f, 0.78f, 0.35f, 0.35f)
        private val xpGlyph = GlyphLayout()

        fun updateFromGame(delta: Float) {
            val hero = gameState.hero ?: return
            val player = (gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player) ?: return
            heroName = player.name
            hudLevel = hero.level.coerceIn(1, 100)
            nameLabel.setText(heroName)
            heroNameColor = NicknameColors.color(heroName)
            showPremiumNickIcon = hero.premiumActive
            // A max life of zero or less is treated as 1 so the division cannot produce infinity
            // or NaN; the ratio is then clamped to 0..1.
            hpTarget01 = (player.life.life / (player.life.maxLife.takeIf { it > 0 } ?: 1f)).coerceIn(0f, 1f)
            // staminaMax is raised to at least 1 for the same reason; stamina is converted to
            // Float first so the division is not integer division.
            staminaTarget01 = (player.stamina.toFloat() / player.staminaMax.coerceAtLeast(1)).coerceIn(0f, 1f)
            // Radiation is read on a 0..100 scale, so 50 gives a half-full bar and anything above
            // 100 stays full.
            radiationTarget01 = (player.radiation / 100f).coerceIn(0f, 1f)
            // At 60 fps delta is about 0.0167, giving a factor of about 0.167 per frame toward the
            // target; a frame pause of 0.1 s or more snaps straight to it.
            val lerpFactor = (delta * 10f).coerceIn(0f, 1f)
            // The first update jumps to the real value so the bar does not animate up from empty
            // when the HUD appears; later updates ease toward the target.
            hp01 = if (!hpInit) {
                hpInit = true
                hpTarget01
            } else {
                MathUtils.lerp(hp01, hpTarget01, lerpFactor)
            }
            stamina01 = if (!staminaInit) {
                staminaInit = true
                staminaTarget01
            } else {
                MathUtils.lerp(stamina01, staminaTarget01, lerpFactor)
            }
            radiation01 = if (!radiationInit) {
                radiationInit = true
                radiationTarget01
            } else {
                MathUtils.lerp(radiation01, radiationTarget01, lerpFactor)
            }
            showHealBuff = player.hasHealBuff
            showCampfireDefBuff = player.hasCampfireDefenseBuff
            showRaguRegenBuff = player.hasRaguRegenBuff
            showBrusnikovkaBuff = player.hasBrusnikovkaBuff
            showChertovkaBuff = player.hasChertovkaBuff
            // Overload levels are cumulative: level 2 sets both flags, and the draw code then
            // shows only the hard icon.
            val ol = ItemWeight.getOverloadLevel(hero)
            showOverloadSoft = ol >= 1
            showOverloadHard = ol >= 2
            // The satiety buff icon is hidden when golod is zero, even if the player still has the
            // flag.
            showFoodBuff = player.hasSatietyBuff && player.golod > 0f
            // The 50 and 80 thresholds overlap, so at 80 or more both hunger icons are shown.
            showGolodEasy = player.golod >= 50f
            showGolodHard = player.golod >= 80f
            // The no-PvP icon appears in either a safe zone or the starter PvE zone; the starter
            // check uses only the x coordinate.
            showNoPvp = isClientSafeZone(gameState.currentMapId, player.x, player.y) ||
                isClientStarterPveZone(gameState.currentMapId, player.x)
            showRadiationBuff = player.radiation > 0f
            showWoundedDebuff = player.hasWoundedDebuff
            showH2oDebuff = player.hasH2oDebuff
            showDrunkDebuff = player.hasDrunkDebuff
            // Double XP is shown for a squad of two or more members, or for premium.
            showXp2Buff = gameState.squadMemberIds.size >= 2 || hero.premiumActive
            val total = hero.combatExp + hero.survivalExp + hero.supportExp
            val lv = hero.level.coerceIn(1, 100)
            // At the level cap the bar is drawn full and the text switches to the max-level
            // string, so no progress toward a level 101 is computed.
            xpFill01 = if (lv < 100) {
                PlayerLevel.levelProgress01(
                    hero.combatExp,
                    hero.survivalExp,
                    hero.supportExp,
                    lv,
                )
            } else {
                1f
            }
            xpTextStr = if (lv >= 100) {
                "Макс. ур."
            } else {
                val left = PlayerLevel.expRemainingToNext(total, lv)
                val next = (lv + 1).coerceAtMost(100)
                "${formatThousands(left)} до $next ур."
            }
        }

        /**
         * Groups digits in threes with spaces, counting from the right: 1234567 becomes "1 234
         * 567". The digits are reversed so grouping starts at the units. A negative number would
         * have its minus sign treated as a digit.
         */
        private fun formatThousands(n: Int): String {
            val s = n.toString()
            if (s.length <= 3) return s
            val sb = StringBuilder()
            val rev = s.reversed()
            rev.forEachIndexed { i, c ->
                if (i > 0 && i % 3 == 0) sb.append(' ')
                sb.append(c)
            }
            return sb.reversed().toString()
        }

        private fun drawFlatBar(
            batch: Batch,
            left: Float,
            bottom: Float,
            width: Float,
            height: Float,
            fill01: Float,
            fill: Color,
        ) {
            // The background is always drawn across the full width; the fill is skipped when it
            // would be half a pixel or less wide, so an empty bar shows no sliver.
            val f = fill01.coerceIn(0f, 1f)
            batch.color = bg
            batch.draw(white1x1Tex, left, bottom, width, height)
            val fillW = (width * f).coerceAtLeast(0f)
            if (fillW > 0.5f) {
                batch.color = fill
                batch.draw(white1x1Tex, left, bottom, fillW, height)
            }
        }

        private fun drawClassicBars(batch: Batch, parentAlpha: Float) {
            val ox = x
            // Имя игрока
            nameLabel.setFontScale(0.85f)
            // Render player level including level 1: "[1] Name", "[2] Name", ...
            // The level color is same as nickname color.
            nameLabel.setText("[$hudLevel] $heroName")
            nameLabel.pack()
            val nameH = nameLabel.height
            val nameTopY = y - nameH - 2f
            // Four copies drawn 0.8 px off in each direction, in the outline color, form an
            // outline; the colored name is drawn last so it sits on top.
            nameLabel.setColor(outline)
            nameLabel.setPosition(ox - 0.8f, nameTopY)
            nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(ox + 0.8f, nameTopY)
            nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(ox, nameTopY - 0.8f)
            nameLabel.draw(batch, parentAlpha)
            nameLabel.setPosition(ox, nameTopY + 0.8f)
            nameLabel.draw(batch, parentAlpha)
            nameLabel.setColor(heroNameColor)
            nameLabel.setPosition(ox, nameTopY)
            nameLabel.draw(batch, parentAlpha)
            if (showPremiumNickIcon && buffPremiumNickTex != null) {
                val iconSize = 12f * hudScale
                batch.setColor(1f, 1f, 1f, 1f)
                batch.draw(
                    buffPremiumNickTex,
                    ox + nameLabel.width + 3f,
                    nameTopY + (nameH - iconSize) * 0.5f,
                    iconSize,
                    iconSize,
                )
            }

            // HP — плоская полоса: фон и заливка белой 1×1
            var y2 = nameTopY - 18f
            val barX = ox
            val barW = 230f
            drawFlatBar(batch, barX, y2, barW, 14f, hp01, red)

            y2 -= 7f
            drawFlatBar(batch, barX, y2, barW, 5f, stamina01, stamina)

            // The radiation bar only takes up a row above 2%, which also hides the tail of the
            // ease-out down to zero.
            if (radiation01 > 0.02f) {
                y2 -= 7f
                drawFlatBar(batch, barX, y2, barW, 5f, radiation01, radiationCol)
            }

            // The buff timer compares a local timestamp with the wall clock. 3725000 ms left shows
            // "БАФФ: 01:02:05".
            val zoneLeft = gameState.hunterBuffEndLocalMs - System.currentTimeMillis()
            if (zoneLeft > 0L) {
                val sec = zoneLeft / 1000L
                val hh = sec / 3600L
                val mm = (sec / 60L) % 60L
                val ss = sec % 60L
                val tm = String.format("БАФФ: %02d:%02d:%02d", hh, mm, ss)
                // The label font is shared, so its scale is saved and restored after drawing, and
                // its color is reset to white. Otherwise the name and later text would keep the
                // smaller scale.
                val f = nameLabel.style.font
                val prevX = f.data.scaleX
                val prevY = f.data.scaleY
                val ts = 0.48f
                f.data.setScale(ts, ts)
                xpGlyph.setText(f, tm)
                val yt = y2 - 2f
                f.setColor(Color(0f, 0f, 0f, 0.85f))
                f.draw(batch, xpGlyph, ox + 1f, yt - 1f)
                f.setColor(Color(1f, 0.82f, 0.35f, 1f))
                f.draw(batch, xpGlyph, ox, yt)
                f.data.setScale(prevX, prevY)
                f.setColor(Color.WHITE)
                // Each drawn row lowers y2 so the icon row below is placed under whatever was
                // drawn above it.
                y2 = yt - xpGlyph.height - 2f
            }

            // Иконки эффектов
            val icon = 16f * hudScale
            // Icon order follows the order of these checks. A texture that is null is skipped
            // without leaving a gap.
            val buffRow = ArrayList<Texture>(16)
            if (showOverloadHard) {
                buffOverload2Tex?.let { buffRow += it }
            } else if (showOverloadSoft) {
                buffOverload1Tex?.let { buffRow += it }
            }
            if (showCampfireDefBuff) buffCampfireDefTex?.let { buffRow += it }
            if (showRaguRegenBuff) buffFoodRegenTex?.let { buffRow += it }
            if (showBrusnikovkaBuff) buffBrusnikovkaTex?.let { buffRow += it }
            if (showChertovkaBuff) buffChertovkaTex?.let { buffRow += it }
            if (showHealBuff) buffHealTex?.let { buffRow += it }
            // The satiety buff adds two icons, and hard hunger adds two as well.
            if (showFoodBuff) {
                buffEatUpTex?.let { buffRow += it }
                buffStaminaUpTex?.let { buffRow += it }
            }
            if (showGolodEasy) buffGolodEasyTex?.let { buffRow += it }
            if (showGolodHard) {
                buffGolodHardTex?.let { buffRow += it }
                buffStaminaLostTex?.let { buffRow += it }
            }
            if (showNoPvp) buffNoPvpTex?.let { buffRow += it }
            if (showRadiationBuff) buffRadTex?.let { buffRow += it }
            if (showWoundedDebuff) buffWoundedTex?.let { buffRow += it }
            if (showH2oDebuff) buffH2oTex?.let { buffRow += it }
            if (showDrunkDebuff) buffVodkaTex?.let { buffRow += it }
            if (showXp2Buff) buffXp2Tex?.let { buffRow += it }
            if (buffRow.isNotEmpty()) {
                val ry = y2 - (icon + 4f)
                batch.setColor(1f, 1f, 1f, 1f)
                for (i in buffRow.indices) {
                    batch.draw(buffRow[i], ox + i * (icon + 2f), ry, icon, icon)
                }
            }
            if (gameState.currentMapId == "arena" && gameState.arenaMatchActive) {
                // The remaining time is the server value minus the time since it was synced, so
                // the timer counts down between syncs and stops at 0. For example, 90 s synced
                // 30.5 s ago shows "00:59", in red because it is 60 s or less.
                val elapsed = (System.currentTimeMillis() - gameState.arenaSecSyncedAtMs) / 1000f
                val left = (gameState.arenaSecRemaining - elapsed).coerceAtLeast(0f)
                val total = left.toInt()
                val mm = total / 60
                val ss = total % 60
                val tm = String.format("%02d:%02d", mm, ss)
                val f = nameLabel.style.font
                val prevX = f.data.scaleX
                val prevY = f.data.scaleY
                f.data.setScale(0.72f * hudScale, 0.72f * hudScale)
                xpGlyph.setText(f, tm)
                val xx = ox + barW + 8f
                val yy = y - nameH
                f.setColor(Color(0f, 0f, 0f, 0.85f))
                f.draw(batch, xpGlyph, xx + 1.2f, yy - 1.2f)
                f.setColor(
                    if (left <= 60f) Color(0.95f, 0.22f, 0.16f, 1f) else Color(1f, 0.72f, 0.28f, 1f)
                )
                f.draw(batch, xpGlyph, xx, yy)
                f.data.setScale(prevX, prevY)
                f.setColor(Color.WHITE)
            }

            // Полоса опыта снизу всего экрана
            val vw = 1280f
            val xpH = 18f
            val xpY = 3f
            batch.setColor(xpBg)
            batch.draw(white1x1Tex, 0f, xpY, vw, xpH)
            val fillW = (vw * xpFill01).coerceIn(0f, vw)
            batch.setColor(xpFillCol)
            batch.draw(white1x1Tex, 0f, xpY, fillW, xpH)
            batch.setColor(xpShineCol)
            batch.draw(white1x1Tex, 0f, xpY + xpH - 1.5f, vw, 1.5f)
            val xpLbl = nameLabel.style.font
            val plx = xpLbl.data.scaleX
            val ply = xpLbl.data.scaleY
            xpLbl.data.setScale(0.50f, 0.50f)
            xpGlyph.setText(xpLbl, "Ур. $hudLevel")
            xpLbl.setColor(Color(0.88f, 0.84f, 0.72f, 1f))
            xpLbl.draw(batch, xpGlyph, 8f, xpY + xpH * 0.82f)
            xpGlyph.setText(xpLbl, xpTextStr)
            xpLbl.setColor(Color(0.72f, 0.72f, 0.70f, 0.90f))
            // The remaining-XP text is right-aligned by subtracting its measured width from the
            // bar's right edge, with an 8-unit margin.
            xpLbl.draw(batch, xpGlyph, vw - xpGlyph.width - 8f, xpY + xpH * 0.82f)
            xpLbl.data.setScale(plx, ply)
            xpLbl.setColor(Color.WHITE)
            // The batch color is reset so later draws are not tinted by the last bar color.
            batch.setColor(Color.WHITE)
        }
    }

}
