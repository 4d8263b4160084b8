package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.ui.dialogs.VssBlueprintCraftDialog
import com.belvofen.pzocore.ui.drawers.LevelBadgeDrawer
import com.belvofen.pzocore.utils.MobileTextInputFix
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzocore.utils.SafeInternalTexture
import kotlin.math.cos
import kotlin.math.sin

class Hud(
    private val stage: Stage,
    val skin: Skin,
    private val gameState: GameState
) {
    data class ChatHistoryMessage(
        val name: String,
        val text: String,
        val timeMs: Long
    )

    internal val vssBlueprintCraftDialog = VssBlueprintCraftDialog(skin, gameState)
    private val fastSlotEquipIds = ArrayList<Int>(6)

    private fun tryUseFastSlot(index: Int) {
        val hero = gameState.hero ?: return
        val equip = hero.inventory.equip
        /**
         * Stored ids are resolved against the current equipment, and ids no longer equipped are
         * dropped. The list is cut to the slot count, clamped to 4..6.
         */
        val equipUi = fastSlotEquipIds.mapNotNull { itemId -> equip.firstOrNull { it.id == itemId } }.take(hero.inventory.fastUseSlots.coerceIn(4, 6))
        /**
         * On a stale or out-of-range index, the block is rebuilt instead of using an item.
         */
        if (index !in equipUi.indices) {
            setUpFastUseBlock()
            return
        }
        val clickedItem = equipUi[index]
        val isVssBlueprint = clickedItem.template.typeItem == "item_blueprint_vss"
        if (isVssBlueprint) {
            vssBlueprintCraftDialog.show(stage)
        } else if (Hero.isConsumableWithCd(clickedItem)) {
            hero.useConsumable(clickedItem)
        } else {
            hero.useItem(clickedItem.id)
        }
        /**
         * Rebuilt after every use, since a consumed item may leave the equipment.
         */
        setUpFastUseBlock()
    }

    /** Открыть диалог крафта. */
    fun openVssBlueprintCraftDialog() {
        vssBlueprintCraftDialog.show(stage)
    }

    /**
     * Any unknown code falls back to the "empty" label.
     */
    private fun blessingRewardLabel(code: Int): String = when (code) {
        1 -> "Премиум 15 мин"
        2 -> "Рем. набор брони"
        3 -> "Рем. набор оружия"
        else -> "Пусто"
    }

    /**
     * Each channel is expected in 0..255. Larger values spill into the neighbouring channel.
     */
    private fun argb(a: Int, r: Int, g: Int, b: Int): Int =
        (a shl 24) or (r shl 16) or (g shl 8) or b

    private fun clamp01(value: Float): Float = value.coerceIn(0f, 1f)

    // Целочисленный хеш двух координат.
    private fun hash(x: Int, y: Int): Int {
        // Int multiplication wraps on overflow; the hash relies on that wrap to mix the bits.
        val h = x * 374761393 + y * 668265263
        val m = (h xor (h shr 13)) * 1274126177
        return m xor (m shr 16)
    }

    private fun toSceneX(value: Float, scale: Float): Float = value * scale

    /**
     * Flips a top-based row index into Y-up scene space with 63 as the top row. Row 0 maps to 63 *
     * value.
     */
    private fun toSceneYTopBased(value: Float, row: Float): Float = (63f - row) * value

    private fun normalizeAngle(angle: Float): Float {
        var a = angle
        // Brings the angle into [-PI, PI] by whole turns; for example, 4 rad becomes about -2.28.
        while (a > MathUtils.PI) a -= MathUtils.PI2
        while (a < -MathUtils.PI) a += MathUtils.PI2
        return a
    }

    private companion object {
        /** Логическая ширина полосы быстрого слота. */
        fun fastSlotPanelLogicalW(n: Int): Float {
            val k = n.coerceIn(4, 6)
            val btnS = 44f
            val inset = 2f
            val panelPad = 5f * inset
            val glyphLabel = 34f
            // For n = 6 the width is 6 * 44 + 2 + 10 + 34 + 2 = 312. n is clamped to 4..6 first.
            return k * btnS + inset + panelPad + glyphLabel + inset
        }
    }

    data class JoystickState(
        var rad: Float?,
        var sx: Float = 0f,
        var sy: Float = 0f
    )

    internal class DeathCountdownRingActor(
        private val sizePx: Float
    ) : Actor() {
        var progress01 = 1f
        private var pulseT = 0f

        private fun mix(a: Color, b: Color, t: Float): Color {
            return Color(
                a.r + (b.r - a.r) * t,
                a.g + (b.g - a.g) * t,
                a.b + (b.b - a.b) * t,
                a.a + (b.a - a.a) * t
            )
        }

        /**
         * The texture region is created lazily, on the first draw.
         */
        private val pixelRegion by lazy { createPixelRegion() }

        private fun createPixelRegion(): TextureRegion {
            return com.badlogic.gdx.graphics.g2d.TextureRegion(
                com.belvofen.pzocore.utils.SafeInternalTexture.pixelWhite()
            )
        }

        override fun draw(batch: Batch, parentAlpha: Float) {
            val t = progress01.coerceIn(0f, 1f)
            val cx = x + width * 0.5f
            val cy = y + height * 0.5f
            // Minimum radius and thickness keep the ring visible when sizePx is small.
            val r = (sizePx * 0.45f).coerceAtLeast(8f)
            val th = (sizePx * 0.09f).coerceAtLeast(3f)

            // Batch colour is copied so it can be restored after drawing; other actors sharing the
            // batch would otherwise inherit the tint.
            val prev = batch.color.cpy()
            // The pulse phase advances on every draw call, so the pulse speed follows frame time,
            // not progress.
            pulseT += Gdx.graphics.deltaTime
            val pulse = 0.5f + 0.5f * sin(pulseT * 7.2f)

            // Фон кольца
            batch.setColor(0.22f, 0.20f, 0.18f, 0.95f * parentAlpha)
            val steps = 64
            for (i in 0 until steps) {
                val a = (i.toFloat() / steps) * MathUtils.PI2
                val px = cx + cos(a) * r
                val py = cy + sin(a) * r
                batch.draw(pixelRegion, px, py, 0f, th * 0.5f, th * 2.0f, th, 1f, 1f, a * MathUtils.radiansToDegrees)
            }

            // Активная дуга оставшегося времени
            val activeSteps = (steps * t).toInt().coerceIn(0, steps)
            val red = Color(0.98f, 0.35f, 0.33f, 1f)
            val yellow = Color(0.98f, 0.86f, 0.40f, 1f)
            val green = Color(0.42f, 0.92f, 0.50f, 1f)
            // Two-stage gradient: red to yellow below half, yellow to green above it. At t = 0.75
            // the colour is halfway between yellow and green.
            val ringColor = if (t >= 0.5f) {
                mix(yellow, green, ((t - 0.5f) / 0.5f).coerceIn(0f, 1f))
            } else {
                mix(red, yellow, (t / 0.5f).coerceIn(0f, 1f))
            }
            // Pulsing starts only in the last 20% of the time, with alpha swinging between 0.78
            // and 1.0.
            val endPulse = if (t <= 0.2f) (0.78f + 0.22f * pulse) else 1f
            batch.setColor(ringColor.r, ringColor.g, ringColor.b, 1f * parentAlpha * endPulse)
            for (i in 0 until activeSteps) {
                // Active arc starts at -PI/2, so it fills from the top of the ring; the background
                // loop has no offset because it is uniform all the way round.
                val a = (i.toFloat() / steps) * MathUtils.PI2 - MathUtils.PI * 0.5f
                val px = cx + cos(a) * r
                val py = cy + sin(a) * r
                batch.draw(pixelRegion, px, py, 0f, th * 0.5f, th * 2.25f, th, 1f, 1f, a * MathUtils.radiansToDegrees)
            }
            // Лёгкий наружный «ореол» по всему кольцу.
            val glowA = ((1f - t) * 0.28f + if (t <= 0.2f) (0.18f * pulse) else 0f).coerceIn(0f, 0.40f)
            batch.setColor(ringColor.r, ringColor.g, ringColor.b, glowA * parentAlpha)
            for (i in 0 until steps) {
                val a = (i.toFloat() / steps) * MathUtils.PI2 - MathUtils.PI * 0.5f
                val rr = r + th * 0.8f
                val px = cx + cos(a) * rr
                val py = cy + sin(a) * rr
                batch.draw(pixelRegion, px, py, 0f, th * 0.5f, th * 2.8f, th * 1.15f, 1f, 1f, a * MathUtils.radiansToDegrees)
            }
            batch.setColor(prev)
        }
    }

    private inner class PlayerHudLeftTop : Actor() {
        /**
         * The mobile scale is taken from MobileUi and reduced by 12%; desktop uses a fixed 0.9.
         */
        private val hudScale = if (MobileTextInputFix.isMobileOs()) {
            MobileUi.hudUniformScale() * 0.88f
        } else {
            0.9f
        }
        private val marginX = 24f
        private val marginY = 42f
        private var useRingHud = false
        private val circleR = 58f * hudScale
        private val ringThick = circleR * 0.065f
        private val arcSegs = 72
        private val arcGapRad = 0.22f
        private val xpBarHBase = 16f

        private var xpFill01 = 0f
        private var xpTextStr: String = ""
        private val xpBg = Color(0.12f, 0.12f, 0.12f, 1f)
        private val xpFillCol = Color(0.45f, 0.55f, 0.35f, 1f)
        private val xpShineCol = Color(0.55f, 0.62f, 0.42f, 0.22f)
        private val xpGlyph = GlyphLayout()

        private var hp01 = 1f
        private var hpTarget01 = 1f
        private var stamina01 = 1f
        private var staminaTarget01 = 1f
        private var radiation01 = 0f
        private var radiationTarget01 = 0f
        private var heroName: String = "StalkerName"
        private var hpInit = false
        private var staminaInit = false
        private var radiationInit = false

        private val bg = Color(0.02f, 0.02f, 0.02f, 0.80f)
        private val red = Color(0.88f, 0.12f, 0.12f, 1f)
        private val line = Color(0.72f, 0.72f, 0.72f, 1f)
        private val stamina = Color(0.22f, 0.72f, 0.88f, 0.95f)
        private val radiationCol = Color(0.95f, 0.55f, 0.10f, 0.95f)
        
        private val buffHealTex = optTex("buffs/buffheal.png")
        private val buffEatUpTex = optTex("buffs/buffeatup.png")
        private val buffStaminaUpTex = optTex("buffs/buffstaminaup.png")
        private val buffGolodEasyTex = optTex("buffs/buffgolodeasy.png")
        private val buffGolodHardTex = optTex("buffs/buffgolodhard.png")
        /**
         * Each fallback chain tries a second file name when the first texture fails to load; the
         * field stays null if neither loads.
         */
        private val buffStaminaLostTex =
            optTex("buffs/buffstaminalost.png") ?: optTex("buffs/effstaminalost.png")
        private val buffNoPvpTex = optTex("buffs/effnopvp.png")
        private val buffRadTex = optTex("buffs/effrad.png")
        private val buffVodkaTex = optTex("items/item_vodka.png")
        private val buffH2oTex = optTex("buffs/effvoda.png")
        private val buffWoundedTex = optTex("buffs/effwounded.png")
        private val buffXp2Tex = optTex("buffs/effxp2.png") ?: optTex("buffs/buffxp2.png")
        private val buffPremiumNickTex =
            optTex("buffs/buffpremiumnick.png") ?: optTex("buffs/buffpremium.png")
        private val buffCampfireDefTex = optTex("buffs/buffcampfiredef.png")
        private val buffFoodRegenTex = optTex("buffs/bufffoodregen.png")
        private val buffOverload1Tex = optTex("buffs/buffoverload1.png")
        private val buffOverload2Tex = optTex("buffs/buffoverload2.png")
        private val buffChertovkaTex = optTex("buffs/buffchertovka.png")
        private val buffBrusnikovkaTex = optTex("buffs/buffbrusnikovka.png")

        private var showGolodEasy = false
        private var showGolodHard = false
        private var showNoPvp = false
        private var showRadiationBuff = false
        private var showDrunkDebuff = false
        private var showH2oDebuff = false
        private var showWoundedDebuff = false
        private var showXp2Buff = false
        private var showPremiumNickIcon = false
        private var showCampfireDefBuff = false
        private var showFoodBuff = false
        private var showOverloadHard = false
        private var showOverloadSoft = false
        private var showChertovkaBuff = false
        private var showBrusnikovkaBuff = false
        private var showHealBuff = false
        private var showRaguRegenBuff = false

        private val hpIconTex = optTex("ui/iconhp.png")
        private val staminaIconTex = optTex("ui/iconstamina.png")
        private val playerAvatarTex = optTex("ui/player_avatar.png")


        private val defaultNameColor = Color(0.92f, 0.92f, 0.92f, 1f)
        /**
         * A separate instance from defaultNameColor, so changing it leaves the default untouched.
         */
        private var heroNameColor: Color = Color(0.92f, 0.92f, 0.92f, 1f)
        private val outline = Color(0f, 0f, 0f, 1f)
        private val levelBadgeDrawer = LevelBadgeDrawer(skin)
        private var hudLevel: Int = 1

        private val nameLabel = Label("", skin).apply {
            color = defaultNameColor
            setAlignment(Align.left)
            setFontScale(0.85f)
        }

        private fun optTex(path: String): Texture? = SafeInternalTexture.loadOrNull(path)

        fun relayout() {
            // Position is based on a fixed 720-unit-high layout, not on the stage size.
            val availableHeight = 720f - marginY
            setPosition(marginX, availableHeight)
            // Ring mode sizes the actor from the circle radius, with extra room for the ring and
            // text; the bar mode uses fixed sizes scaled by hudScale.
            if (useRingHud) {
                setSize(circleR * 2f + 14f, circleR * 2f + 30f)
            } else {
                setSize(220f * hudScale, 96f * hudScale)
            }
        }

    }
}
