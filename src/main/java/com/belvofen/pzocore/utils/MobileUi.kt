package com.belvofen.pzocore.utils

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.viewport.StretchViewport
import com.badlogic.gdx.utils.viewport.Viewport
import kotlin.math.max
import kotlin.math.min

/** Helpers for responsive UI on phones / tablets. */
object MobileUi {

    /** Границы масштаба HUD на телефонах. */
    private const val HUD_SCALE_MIN = 1.2f
    private const val HUD_SCALE_MAX = 1.38f

    /**
     * Короткая сторона в dp, ниже которой раскладка считается телефонной.
     */
    private const val PHONE_MAX_SHORTEST_DP = 600f

    /** Желаемый размер цели касания в dp и её размер в виртуальных единицах. */
    private const val TOUCH_TARGET_DP = 44f
    private const val TOUCH_TARGET_VIRT = 48f

    /**
     * Верхний предел масштаба игрового HUD, при котором верхние и нижние панели ещё умещаются
     * по вертикали. Задаётся снаружи через [reportLayoutSafeMaxScale].
     */
    @Volatile
    private var layoutSafeMaxScale: Float = Float.MAX_VALUE

    fun reportLayoutSafeMaxScale(value: Float) {
        layoutSafeMaxScale = value
    }

    fun isPhoneLayout(screenW: Int, screenH: Int): Boolean {
        if (!MobileTextInputFix.isMobileOs()) return false
        return shortestSideDp(screenW, screenH) < PHONE_MAX_SHORTEST_DP
    }

    /**
     * «Короткая сторона экрана» в dp: `min(screenW, screenH) / density`.
     */
    fun shortestSideDp(screenW: Int, screenH: Int): Float {
        // Clamped to at least 1 and a density of at least 0.75, so zero sizes or densities never
        // divide to zero. For example, 1080 / 2.625 ≈ 411 dp.
        val md = min(screenW, screenH).coerceAtLeast(1)
        val density = Gdx.graphics.density.coerceAtLeast(0.75f)
        val desktopLike = md / density
        val isNotchedPhone = desktopLike > 500f
        // Физическая короткая сторона берётся, только если расчётная больше 500 dp, а физическая в 1..500.
        val physicalHintDp = SafeAreaInsets.physicalShortestSideDp
        val nativeDp = physicalHintDp.takeIf { it in 1f..500f }
        return nativeDp?.takeIf { isNotchedPhone } ?: desktopLike
    }

    /**
     * Масштаб игрового HUD на телефонах: комфортный масштаб по [shortestSideDp], не выше [HUD_SCALE_MAX].
     */
    fun hudUniformScale(): Float {
        if (!isPhoneHudScale()) return 1f
        // The comfort scale can exceed HUD_SCALE_MAX (up to about 2.36 at 280 dp), so it is capped
        // here. Unlike interactiveHudScale, it ignores layoutSafeMaxScale.
        return hudComfortScaleForShortDp(shortestSideDp(Gdx.graphics.width, Gdx.graphics.height))
            .coerceAtMost(HUD_SCALE_MAX)
    }

    /**
     * Масштаб кликабельных элементов HUD: комфортный масштаб, ограниченный [layoutSafeMaxScale].
     */
    fun interactiveHudScale(): Float {
        if (!isPhoneHudScale()) return 1f
        val requested = hudComfortScaleForShortDp(
            shortestSideDp(Gdx.graphics.width, Gdx.graphics.height),
        )
        // This may fall below HUD_SCALE_MIN if the reported layout cap is smaller.
        return min(requested, layoutSafeMaxScale)
    }

    /**
     * Комфортный масштаб под короткую сторону в dp: [TOUCH_TARGET_VIRT] единиц → ~[TOUCH_TARGET_DP] dp;
     * не ниже [HUD_SCALE_MIN].
     */
    private fun hudComfortScaleForShortDp(sdp: Float): Float {
        // Short sides under 280 dp are treated as 280, which bounds the scale at 44 × 720 / (280 ×
        // 48) ≈ 2.36.
        val safeSdp = sdp.coerceAtLeast(280f)
        // At 411 dp this gives 44 × 720 / (411 × 48) ≈ 1.61. At 660 dp or more the result is 1.0,
        // which is raised to 1.2.
        return (TOUCH_TARGET_DP * 720f / (safeSdp * TOUCH_TARGET_VIRT)).coerceAtLeast(HUD_SCALE_MIN)
    }

    /**
     * Во сколько раз можно увеличить HUD, чтобы [topTable] + [bottomTable] + [margin]
     * уместились по высоте в [availableVirtualHeight].
     */
    fun computeLayoutSafeMaxScale(
        topTable: Table,
        bottomTable: Table,
        availableVirtualHeight: Float,
        margin: Float = 8f,
    ): Float {
        val usedH = topTable.prefHeight + bottomTable.prefHeight + margin
        // Empty tables give no limit instead of dividing by zero.
        if (usedH <= 0f) return Float.MAX_VALUE
        // For example, 720 / (200 + 100 + 8) ≈ 2.34.
        return availableVirtualHeight / usedH
    }

    /** Stretch viewport sized in virtual units. */
    fun createUiViewport(worldW: Float, worldH: Float): Viewport {
        return StretchViewport(worldW, worldH, OrthographicCamera())
    }

    private fun isPhoneHudScale(): Boolean =
        MobileTextInputFix.isMobileOs() && isPhoneLayout(Gdx.graphics.width, Gdx.graphics.height)

    /**
     * Доп. множитель шрифта HUD на телефонах: от 1 до 1.15 по мере уменьшения короткой стороны с 430 до 360 dp.
     */
    fun textAdaptiveScale(): Float {
        if (!isPhoneHudScale()) return 1f
        val sdp = shortestSideDp(Gdx.graphics.width, Gdx.graphics.height)
        // Linear between 430 dp (ratio 0) and 360 dp (ratio 1); 395 dp gives 0.5, so the
        // multiplier is 1.075.
        val adaptiveRatio = ((430f - sdp) / 70f).coerceIn(0f, 1f)
        return adaptiveRatio * 0.15f + 1f
    }

    fun rightHudScale(): Float = interactiveHudScale()

    fun topRightHudScale(): Float = interactiveHudScale()

    /** Множитель миникарты. */
    fun minimapScale(): Float = hudUniformScale()

    /**
     * Множитель быстрых слотов: на телефонах — [hudUniformScale], иначе 1.25.
     */
    fun fastSlotsScale(): Float =
        if (isPhoneHudScale()) hudUniformScale() else 1.25f

    /** Нижний отступ HUD. */
    fun bottomHudPad(): Float = if (isPhoneHudScale()) 26f else 50f

    /**
     * Размер ячейки сетки предметов в диалоге: 48 вне телефонов, на телефонах — по плотности
     * и размеру экрана в пределах 48..64.
     */
    fun dialogGridCellSize(): Float {
        if (!MobileTextInputFix.isMobileOs()) return 48f
        val w = Gdx.graphics.width
        val h = Gdx.graphics.height
        if (!isPhoneLayout(w, h)) return 48f
        val maxIs = max(w, h)
        val density = Gdx.graphics.density.coerceAtLeast(0.75f)
        // Scales with density and against the long side relative to 1280. For example, 2.625 × 56
        // × 1280 / 2340 ≈ 80, which is clamped to 64.
        return (density * 56f * (1280f / maxIs)).coerceIn(48f, 64f)
    }
}
