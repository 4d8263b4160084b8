/*
 * Runs a timing minigame for an artifact signal in a libGDX scene2d dialog: a slider bounces along
 * a red bar, and a click freezes it and checks whether its centre lies inside a green zone.
 * openForSignal must run first; it picks the background, sizes and places the zone, picks the
 * speed, lays out the bars and shows the dialog. After that, act moves the slider every frame, and
 * tryCatch judges the click. A hit sends UpItemRequestBin for the signal. signalId is shared
 * across these methods: -1 or any value up to 0 means no game is running, and a vanished signal
 * closes the dialog.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.ArtifactSignal
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzoprotocol.items.UpItemRequestBin
import kotlin.math.abs
import kotlin.random.Random

/**
 * The dialog's content is one fixed 300x600 group, and its children are drawn in the order they
 * are added in init.
 */
class MzaDialog(
    private val gameState: GameState,
    skin: Skin,
    private val hud: Hud
) : Dialog("", skin) {

    private val root = Group()

    // фон
    private var bgTexture: Texture = Texture(Gdx.files.internal(safeMzaBgPath()))

    private val bg = Image(bgTexture)

    // ползунок (картинка)
    private val slider = Image(Texture(Gdx.files.internal("mza/mza_slider.png")))

    // красная шкала (под жёлтыми и зелёной)
    private val barRed = Image(makeSolidTex(1, 1, 200, 0, 0, 255))

    // жёлтые белки по краям зелёной зоны
    private val barYellowL = Image(makeSolidTex(1, 1, 255, 200, 0, 255))
    private val barYellowR = Image(makeSolidTex(1, 1, 255, 200, 0, 255))

    /**
     * A thin white line that marks where the last click stopped the slider; it stays hidden until
     * the first click.
     */
    private val clickMarker = Image(makeSolidTex(1, 1, 255, 255, 255, 255)).apply {
        isVisible = false
    }



    // зелёная зона
    private val barGreen = Image(makeSolidTex(1, 1, 0, 180, 0, 255))

    /**
     * This is +1 while the slider moves right and -1 while it moves left; act flips it at each end
     * of travel.
     */
    private var dir = 1f
    private val baseSpeed = 380f
    private var currentSpeed = baseSpeed

    private var signalId: Int = -1
    private var frozen = false
    private var lastClickCenterX = 0f

    // размеры
    private val rootW = 300f
    private val rootH = 600f

// Y
    private val barY = 120f
    private val sliderY = barY + 18f
    private val barH = 12f

    // координаты ПОЛЗУНКА (диапазон хода)
    private val leftX = 45f
    private val rightX = 255f

    // центр зелёной зоны
    private var zoneCenterX = (leftX + rightX) * 0.5f
    /**
     * The value 22 holds only until openForSignal replaces it with a value based on the signal's
     * grade.
     */
    private var zoneHalf = 22f

    // жёлтые границы

    private val yellowW = 12f   // ширина белков

    /**
     * Swaps the background image for the path safeMzaBgPath gives now. A missing or unreadable
     * file falls back to the standard image, and if that also fails the current texture is kept.
     */
    fun refreshBackground() {
        val newPath = safeMzaBgPath()
        val fh = Gdx.files.internal(newPath)

        val newTex =
            try {
                if (fh.exists()) Texture(fh) else Texture(Gdx.files.internal("mza/mza_bg.png"))
            } catch (_: Exception) {
                try {
                    Texture(Gdx.files.internal("mza/mza_bg.png"))
                } catch (_: Exception) {
                    // если и базовый не читается — оставляем как есть
                    return
                }
            }

        if (newTex == bgTexture) return

        val old = bgTexture
        bgTexture = newTex
        // The drawable is switched to the new texture before the old one is disposed, so the image
        // never points at a freed texture.
        bg.drawable = TextureRegionDrawable(TextureRegion(bgTexture))
        old.dispose()
    }



    init {
        isMovable = false
        isResizable = false

        // A 1x1 texture with zero alpha makes the dialog's own background invisible, so only the
        // group's images show.
        background = Image(makeSolidTex(1, 1, 0, 0, 0, 0)).drawable

        root.setSize(rootW, rootH)

        bg.setSize(rootW, rootH)
        bg.setPosition(0f, 0f)

        slider.setSize(11f, 13f)
        slider.setPosition(leftX, sliderY)


        // красная шкала с закруглёнными краями
        val barW = rightX - leftX
        // The solid 1x1 texture is replaced by a 210x12 texture with rounded ends, sized exactly
        // to the slider's travel.
        barRed.drawable = Image(makeRoundedBarTex(barW.toInt(), barH.toInt(), 200, 0, 0, 255)).drawable
        barRed.setSize(barW, barH)
        barRed.setPosition(leftX, barY)

// жёлтые белки
        barYellowL.setSize(yellowW, barH)
        barYellowR.setSize(yellowW, barH)

        barGreen.setSize(zoneHalf * 2f, barH)


        // порядок слоёв:
// красная шкала
// зелёная зона
// жёлтые
// ползунок
        root.addActor(bg)
        root.addActor(barRed)
        root.addActor(barGreen)
        root.addActor(barYellowL)
        root.addActor(barYellowR)
        root.addActor(slider)
        clickMarker.setSize(2f, barH + 20f)
        clickMarker.setPosition(leftX, barY - 10f)
        root.addActor(clickMarker)


        contentTable.clear()
        contentTable.add(root).width(root.width).height(root.height)

        // A click anywhere on the group counts as a catch attempt, not only a click on the bar.
        root.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                tryCatch()
            }
        })
    }

    /**
     * A higher number means a better device; bestMzaDeviceType uses it to choose among the devices
     * the hero holds.
     */
    private fun mzaRank(typeItem: String): Int? = when (typeItem) {
        "device_mza_1" -> 2
        "device_mza" -> 1
        "device_mza_donat" -> 3
        else -> null
    }

    /**
     * Collects the item type of every inventory item, every equipped item and the four gear slots,
     * then returns the type with the highest rank. It returns null when none of them is a ranked
     * device; on a tie, the first one found wins.
     */
    private fun bestMzaDeviceType(hero: Hero): String? {
        val inv = hero.inventory

        val all = buildList {
            for (i in 0 until inv.items.size) add(inv.items[i].template.typeItem)
            for (i in 0 until inv.equip.size) add(inv.equip[i].template.typeItem)
            inv.gun?.let { add(it.template.typeItem) }
            inv.gloves?.let { add(it.template.typeItem) }
            inv.boots?.let { add(it.template.typeItem) }
            inv.armor?.let { add(it.template.typeItem) }
        }

        return all.mapNotNull { type -> mzaRank(type)?.let { type to it } }
            .maxByOrNull { it.second }
            ?.first
    }

    private fun isPurchasedMzaSkinPath(path: String): Boolean = when (path) {
        "mza/mza_bg_forest.png" -> true
        "mza/mza_bg_blood.png" -> true
        "mza/mza_bg_city.png" -> true
        else -> false
    }

    private fun defaultBgForDeviceType(typeItem: String?): String = when (typeItem) {
        "device_mza_donat" -> "mza/mza_bg_donat.png"
        "device_mza" -> "mza/mza_bg_prototip.png"
        // device_mza_1 и всё остальное -> стандарт
        else -> "mza/mza_bg.png"
    }

    /**
     * A purchased skin the hero has chosen wins. Otherwise the image follows the hero's best
     * device. Any path that does not exist falls back to the standard image.
     */
    private fun safeMzaBgPath(): String {

        val hero = gameState.hero
        val desiredRaw = hero?.mzaBg ?: "mza/mza_bg.png"

        val desired =
            if (isPurchasedMzaSkinPath(desiredRaw)) desiredRaw
            else {
                val best = hero?.let { bestMzaDeviceType(it) }
                defaultBgForDeviceType(best)
            }

        return if (Gdx.files.internal(desired).exists()) desired else "mza/mza_bg.png"
    }

    fun openForSignal(signalId: Int) {
        this.signalId = signalId
        // ✅ сразу обновим фон под текущую МЗА игрока
        refreshBackground()

        val obj = gameState.remoteObjectProcessor.getObject(signalId)
        val grade = (obj as? ArtifactSignal)?.grade ?: 1

        // Grade 1 gives a half-width of 20, and grade 2 or higher gives 14; with the skill's +6
        // these become 26 and 20.
        val baseZoneHalf = if (grade >= 2) 14f else 20f

        val hero = gameState.hero
        val hasIschNav = hero?.skills?.contains(ISCHEYKA_SKILL_ID) == true

        val zoneBonus = if (hasIschNav) MZA_PERK_ZONE_BONUS else 0f

        zoneHalf = baseZoneHalf + zoneBonus

        // This must come after zoneHalf is set, because pickZoneCenterX uses it to keep the zone
        // away from the bar's ends.
        zoneCenterX = pickZoneCenterX(signalId)

        currentSpeed = pickSpeed(signalId)


        layoutBars()

        dir = 1f
        slider.setPosition(leftX, sliderY)
        frozen = false
        lastClickCenterX = 0f

        show(hud.stage)
        setPosition(40f, (hud.stage.height - height) / 2f)
    }

    /**
     * Each frame, first checks that the signal still exists, then moves the slider unless no game
     * is running or the slider is frozen.
     */
    override fun act(delta: Float) {
        super.act(delta)

        // ✅ если диалог уже открыт, проверяем,
        // что сигнал ещё существует на сцене
        if (isVisible && signalId != -1) {
            val obj = gameState.remoteObjectProcessor.getObject(signalId)

            // объект исчез (забрали / пропал / уехал)
            if (obj !is ArtifactSignal) {
                // 1. сбрасываем состояние
                frozen = false
                signalId = -1   // делаем этот диалог "неактивным"

                // 2. пишем игроку "сигнал пропал"
                hud.showMessage(tr("Сигнал пропал"))

                // 3. закрываем окно
                hide()
                return
            }
        }

        if (signalId <= 0) return
        if (frozen) return

        // For example, at 380 per second and 1/60 s per frame, the slider moves about 6.3 units.
        var x = slider.x + dir * currentSpeed * delta

        // The position is clamped to the end and the direction is flipped, so the slider never
        // runs past leftX or rightX.
        if (x >= rightX) {
            x = rightX
            dir = -1f
        } else if (x <= leftX) {
            x = leftX
            dir = 1f
        }

        // по X двигаем, по Y не трогаем
        slider.setPosition(x, slider.y)
    }


    /**
     * Seeding the generator with the signal id gives the same signal the same speed each time the
     * dialog opens. The multiplier lies in [0.85, 1), so the speed is between about 323 and 380.
     */
    private fun pickSpeed(signalId: Int): Float {
        val r = Random(signalId * 7919 + 54321)
        val mul = 0.85f + r.nextFloat() * (1f - 0.85f)
        return baseSpeed * mul
    }

    /**
     * Also seeded by the signal id, so the zone's place is stable for a given signal. With
     * zoneHalf 20 the margin is 20+12+2=34, so the centre falls in [79, 221), and the left yellow
     * strip starts at 47 or more, inside the bar's start at 45.
     */
    private fun pickZoneCenterX(signalId: Int): Float {
        // ✅ РАНДОМ ЦЕНТРА ЗЕЛЁНОЙ ЗОНЫ: минимальные отступы от краёв, чтобы зона не заходила за жёлтые
        val safeMinDistFromLeft = zoneHalf + yellowW + 2f
        val minZoneX = leftX + safeMinDistFromLeft
        val maxZoneX = rightX - safeMinDistFromLeft

        return if (maxZoneX <= minZoneX) {
            (leftX + rightX) * 0.5f
        } else {
            val r = Random(signalId * 9973 + 12345)
            minZoneX + r.nextFloat() * (maxZoneX - minZoneX)
        }
    }

    /**
     * Freezes the slider, then marks and judges its centre. A miss only shows a message and hides
     * the dialog. A hit checks again that the signal still exists before sending the pickup
     * request, then resets the state.
     */
    private fun tryCatch() {
        if (signalId <= 0) return
        frozen = true

        // точная середина ползунка (учитывая его ширину)
        val sliderCenterX = slider.x + slider.width * 0.5f

        lastClickCenterX = sliderCenterX

// ✅ рисуем полоску на шкале
        clickMarker.isVisible = true
        clickMarker.setPosition(
            sliderCenterX - clickMarker.width * 0.5f,
            barY - 10f
        )


        // ✅ зелёная зона СЕЙЧАС реально находится в этом диапазоне (именно так и рисуется)
        val half = zoneHalf
        // For example, with the centre at 150 and a half-width of 20, a slider centre from 130 to
        // 170 counts as a hit, which means slider.x from 124.5 to 164.5 for an 11-wide slider.
        val ok = abs(sliderCenterX - zoneCenterX) <= half

        println("MZA CHECK: sliderCenterX=$sliderCenterX zoneCenterX=$zoneCenterX zoneHalf=$half ok=$ok")


        if (!ok) {

            hud.showMessage(tr("Не попал в зелёную зону"))
            hide()
            return
        }

        val sigObj = gameState.remoteObjectProcessor.getObject(signalId)
        if (sigObj !is ArtifactSignal) {
            frozen = false
            signalId = -1

            hud.showMessage(tr("Сигнал пропал"))
            hide()
            return
        }

        gameState.connection.send(UpItemRequestBin(signalId))

        frozen = false
        signalId = -1
        hide()
    }

    /**
     * Places the green zone and a yellow strip just outside each side of it. With the centre at
     * 150 and a half-width of 20, green spans 130 to 170 and the yellow strips span 118 to 130 and
     * 170 to 182.
     */
    private fun layoutBars() {
        val zoneLeftX = zoneCenterX - zoneHalf
        val zoneW = zoneHalf * 2f

        barGreen.setSize(zoneW, barH)
        barGreen.setPosition(zoneLeftX, barY)

        barYellowL.setPosition(zoneLeftX - yellowW, barY)
        barYellowR.setPosition(zoneLeftX + zoneW, barY)
    }

    /**
     * Width and height are kept at 2 or more. The radius is half the height, and the bar is a
     * centre rectangle plus two end circles. For 210x12 the radius is 6, the rectangle starts at
     * x=6 and is 198 wide, and the circles are centred at x=6 and x=203.
     */
    private fun makeRoundedBarTex(w: Int, h: Int, r: Int, g: Int, b: Int, a: Int): Texture {
        val W = w.coerceAtLeast(2)
        val H = h.coerceAtLeast(2)

        val pm = Pixmap(W, H, Pixmap.Format.RGBA8888)
        // With blending off, the clear writes zero alpha straight into the pixels instead of
        // blending it over them.
        pm.blending = Pixmap.Blending.None

        // очистка (полностью прозрачный)
        pm.setColor(0f, 0f, 0f, 0f)
        pm.fill()

        // заливка
        pm.blending = Pixmap.Blending.SourceOver
        pm.setColor(r / 255f, g / 255f, b / 255f, a / 255f)

        val radius = H / 2

        // центральный прямоугольник
        pm.fillRectangle(radius, 0, W - radius * 2, H)

        // закруглённые края
        pm.fillCircle(radius, radius, radius)
        pm.fillCircle(W - radius - 1, radius, radius)

        val tex = Texture(pm)
        pm.dispose()
        return tex
    }


    /**
     * These are 1x1 colour textures; each Image stretches its texture to whatever size it is
     * given.
     */
    private fun makeSolidTex(w: Int, h: Int, r: Int, g: Int, b: Int, a: Int): Texture {
        val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
        pm.setColor(r / 255f, g / 255f, b / 255f, a / 255f)
        pm.fill()
        val tex = Texture(pm)
        pm.dispose()
        return tex
    }


    companion object {
        /**
         * This is added to the zone's half-width, so the zone grows by 12 in all.
         */
        private const val MZA_PERK_ZONE_BONUS = 6f

        // id навыка, расширяющего зелёную зону
        private const val ISCHEYKA_SKILL_ID = 18
    }

}
