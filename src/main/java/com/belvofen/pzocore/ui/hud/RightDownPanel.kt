/*
 * Builds the bottom-right touch HUD: a shooting pad that works as a joystick, plus context action,
 * reload, ammo-type, ammo-choice, bolt, weapon-swap and run buttons that forward touches to the
 * constructor callbacks. Every button is placed by absolute coordinates inside one fixed-size
 * Group, which the outer Table anchors to the bottom-right of its parent. The pad listener records
 * the owning pointer, aim angle and deflection, which callers read through the public getters;
 * act() resets them if the finger is lost without a touch-up. Game code pushes state back in
 * through the set/update methods: which action icon and callback to show, ammo counts, charge and
 * swap progress, and the run lock. Two private actors draw the charge ring and the ammo ring from
 * a 1x1 white texture and animate their pulses once per drawn frame.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.utils.MobileUi
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Правая нижняя часть оверлея:
 * - "джойстик" стрельбы (нажмите и ведите в любую сторону — направление выберется само).
 * - кнопки действия (Take/Sit/...), перезарядки, затвора, смены оружия и бега.
 */
class RightDownPanel(
    skin: Skin,
    val onShootStart: () -> Unit,
    val onShootEnd: () -> Unit,
    val onReload: () -> Unit,
    val onTake: () -> Unit,
    val onTalk: () -> Unit,
    val onSit: () -> Unit,
    val onBolt: () -> Unit,
    val onRunToggle: () -> Unit,
    val onRunHold: (Boolean) -> Unit = {},
    val onSynthesis: () -> Unit = {},
    val onWorkbench: () -> Unit = {},
    val onStanok: () -> Unit = {},
    val onBonfireCook: () -> Unit = {},
    val onTerminalCode: () -> Unit = {},
    val onEternalFire: () -> Unit = {},
    val onInspectCorpse: () -> Unit = {},
    val onPodvalEntrance: () -> Unit = {},
    val onSwapWeapon: () -> Unit = {},
    val onReloadHoldStart: () -> Unit = {},
    val onReloadHoldEnd: () -> Unit = {},
    val onSelectAmmoType: (Int) -> Unit = {},
    val onCycleAmmo: () -> Unit = {},
) : Table() {
    // Loaded during construction, so the panel has to be created where a libGDX GL context is
    // current.
    val textureItems: Texture = Texture(Gdx.files.internal("ui/actions.png"))
    // One row of 8 equal-width cells, so tmp[0][i] is the i-th icon from the left; columns 1, 2,
    // 3, 4, 5 and 7 feed the take, reload, bolt, sit, talk and synthesis/workbench icons below.
    val tmp: Array<Array<TextureRegion>> = TextureRegion.split(textureItems, textureItems.width / 8, textureItems.height / 1)

    // One background drawable shared by every round button through applyActionButtonBg; linear
    // filtering keeps it smooth when stretched to the different button sizes.
    private val actionBgDrawable: TextureRegionDrawable = TextureRegionDrawable(
        Texture(Gdx.files.internal("ui/actionbg.png")).apply {
            setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        }
    )
    // Background tint of each button table, then icon alpha at rest and while pressed; the release
    // handlers of the pad, reload, bolt and swap buttons put the icon back to btnIconAlpha.
    private val btnBgAlpha = 0.84f
    private val btnIconAlpha = 0.78f
    private val btnIconPressAlpha = 0.92f
    // Multiplier handed to both rings and combined with parentAlpha inside their draw methods.
    private val shootRingAlphaMul = 0.58f

    // Global layout scale: every size and offset below is multiplied by it, so changing it
    // rescales the whole panel uniformly.
    private val layoutS = 1f
    private val sizeShoot = 170f * layoutS
    private val sizeAction = 96f * layoutS
    private val shootLeftMargin = 8f * layoutS
    private val shootX = shootLeftMargin
    private val shootBaseY = 80f * layoutS
    private val actionToShootGap = 6f * layoutS
    // Left edge of the right-hand column holding the action, reload and run buttons: 8 + 170 + 6 =
    // 184.
    private val rightColX = shootX + sizeShoot + actionToShootGap

    /** Размер группы с кнопками панели. */
    private val panelW = rightColX + sizeAction + 10f * layoutS
    // Body group height; with layoutS = 1 the width above is 184 + 96 + 10 = 290, and some
    // children, such as the ammo-type button at x = -80, are placed outside that 290 x 408 box.
    private val panelH = 408f * layoutS

    // Centres the bolt button over the pad: 8 + (170 - 96) / 2 = 45; it sits 170 + 11 = 181 above
    // the pad base.
    private val boltX = shootX + (sizeShoot - sizeAction) / 2f
    private val boltYAboveShoot = sizeShoot + 11f * layoutS
    /** Кнопка «смена оружия»: левее и ниже кнопки затвора. */
    private val swapWeaponX = boltX - 92f * layoutS
    // Swap button offset from shootBaseY: 181 - 34 = 147, so it lands at y = 227 and x = 45 - 92 =
    // -47, left of the body origin.
    private val swapWeaponY = boltYAboveShoot - 34f * layoutS

    // Иконки кнопки действия
    val takeImage: Image
    val sitImage: Image
    val talkImage: Image
    // Synthesis and workbench icons are built from the same region tmp[0][7], so the states that
    // use them show the same picture.
    val synthesisImage: Image
    val workbenchImage: Image

    // === Shoot joystick ===
    private val shootJoyBg: Table
    // Drawn on top of the pad and moved by the joystick listener; stays hidden until
    // updateWeaponIcon receives a non-null drawable.
    val weaponIconImage: Image
    // Shown only through setShootChargeProgress.
    private val shootChargeRing: ShootChargeRingActor
    // Always visible as an actor, but it draws nothing while bulletsMax is 0 or below.
    private val ammoRingActor: AmmoRingActor
    /** Группа джойстика стрельбы — квадрат sizeShoot x sizeShoot. */
    val shootPadGroup: Group

    // Maximum icon deflection, 170 * 0.26 = 44.2 units; touches further out still set the
    // direction, but the deflection saturates at 1.
    private val maxJoyRadius = sizeShoot * 0.26f
    /** Подъём центра иконки огнестрела внутри пада (в координатах пада). */
    private val joyIconLift = sizeShoot * 0.06f

    // Pointer index that owns the pad, or null when idle; only one finger drives the joystick, and
    // drag or up events from other pointers are ignored.
    private var shootJoyActivePointer: Int? = null
    // Clamped icon offset as a fraction of maxJoyRadius, in 0..1; back to 0 on release.
    var shootJoyOffsetLen01: Float = 0f
        private set
    // Aim in radians from atan2, counter-clockwise from +x in -π..π; null when idle or when the
    // touch is exactly at the centre, so readers must treat null as no direction.
    var shootJoyAimRad: Float? = null
        private set
    // True from an accepted touchDown until touchUp or until act() finds the pointer gone; also
    // the default visibility used by setShootChargeProgress.
    var shootJoyPressed: Boolean = false
        private set

    // === Кнопки действия и перезарядки ===
    val actionImage: Image
    val actionButton: Table
    private val reloadIcon: Image
    val reloadButton: Table
    private val ammoTypeSize = 78f * layoutS
    val ammoTypeButton: Table
    // At most four ammo choices are shown; any further options given to updateReloadAmmoBranch are
    // ignored.
    private val ammoBranchCount = 4
    private val ammoBranchIcons: Array<Image> = Array(ammoBranchCount) { Image().apply { setScaling(Scaling.fit) } }
    private val ammoBranchLabels: Array<Label> = Array(ammoBranchCount) { Label("", skin) }
    // Stack id per slot, written by updateReloadAmmoBranch and read when that slot is clicked;
    // hidden slots keep their last id but cannot be hit while invisible.
    private var ammoBranchStackIds: IntArray = IntArray(ammoBranchCount)
    private val ammoBranchSize = 60f * layoutS
    // Offsets from the reload button origin (rightColX, shootBaseY + 32 = 112): with layoutS = 1
    // the four slots land at x 292, 310, 292, 274 and y 94, 186, 278, 370, fanning upward in an
    // arc right of the column.
    private val ammoBranchOffsets: Array<Pair<Float, Float>> = arrayOf(
        Pair(sizeAction + 12f * layoutS, -18f * layoutS),
        Pair(sizeAction + 30f * layoutS, 14f * layoutS + ammoBranchSize),
        Pair(sizeAction + 12f * layoutS, 46f * layoutS + ammoBranchSize * 2f),
        Pair(sizeAction - 6f * layoutS, 78f * layoutS + ammoBranchSize * 3f),
    )
    // Built in the property initializer, before init runs; applyActionButtonBg works here because
    // actionBgDrawable and btnBgAlpha are declared earlier and already hold values.
    val ammoBranchButtons: Array<Table> = Array(ammoBranchCount) { i ->
        Table().apply {
            isVisible = false
            applyActionButtonBg(this)
            val pos = ammoBranchOffsets[i]
            setPosition(rightColX + pos.first, 32f * layoutS + shootBaseY + pos.second)
            setWidth(ammoBranchSize)
            setHeight(ammoBranchSize)
            add(ammoBranchIcons[i]).size(34f * layoutS, 34f * layoutS).padBottom(2f).row()
            ammoBranchLabels[i].setFontScale(0.62f)
            add(ammoBranchLabels[i])
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // The id is looked up at click time, so the most recent updateReloadAmmoBranch
                    // call decides which stack is reported.
                    onSelectAmmoType(ammoBranchStackIds[i])
                    super.clicked(event, x, y)
                }
            })
        }
    }

    // === Other buttons ===
    val boltButton: Table
    val weaponSwapIcon: Image
    private val weaponSwapRing: ShootChargeRingActor
    val weaponSwapButton: Table
    // Null when ui/run.png fails to load; every use goes through ?. so the run button still works,
    // just without an icon.
    private val runActionIcon: Image?
    val runButton: Table
    // Flipped on each run-button press and cleared by resetRunToggle; the value is what onRunHold
    // receives.
    private var runToggled: Boolean = false
    /** Во время огня бег заблокирован (отжать/запретить). */
    private var runLockedForShooting: Boolean = false

    // Pad centre in pad-local coordinates, (85, 85) with layoutS = 1.
    private val joyCenterX: Float get() = sizeShoot / 2f
    private val joyCenterY: Float get() = sizeShoot / 2f

    /** Y кнопки бега: под кнопкой перезарядки с зазором 10. */
    private val runBtnY: Float get() = shootBaseY + 32f * layoutS - sizeAction - 10f * layoutS

    // Contexts the action button can stand for; setActionButtonState has an exhaustive when over
    // them, so each new state needs its own branch there. Run hides the button just as None does.
    sealed class ActionButtonState {
        object None : ActionButtonState()
        object Take : ActionButtonState()
        object Sit : ActionButtonState()
        object Talk : ActionButtonState()
        object Run : ActionButtonState()
        object Synthesis : ActionButtonState()
        object Workbench : ActionButtonState()
        object Stanok : ActionButtonState()
        object BonfireCook : ActionButtonState()
        object TerminalCode : ActionButtonState()
        object EternalFire : ActionButtonState()
        object InspectCorpse : ActionButtonState()
        object PodvalEntrance : ActionButtonState()
    }

    // Last state applied by setActionButtonState, used to skip repeated rebuilds; it starts as
    // None, so calling setActionButtonState(None) first does nothing.
    var beforeState: ActionButtonState

    // shootJoyBg's listener refers to weaponIconImage, which is assigned further down; this works
    // because touch callbacks only run after construction has finished.
    init {
        // Icons are created once and reused; setActionButtonState moves them in and out of
        // actionButton with clearChildren and add.
        takeImage = Image(tmp[0][1]).apply { color.a = btnIconAlpha }
        sitImage = Image(tmp[0][4]).apply { color.a = btnIconAlpha }
        talkImage = Image(tmp[0][5]).apply { color.a = btnIconAlpha }
        synthesisImage = Image(tmp[0][7]).apply { color.a = btnIconAlpha }
        workbenchImage = Image(tmp[0][7]).apply { color.a = btnIconAlpha }

        // Joystick circle with weapon icon in the center.
        shootChargeRing = ShootChargeRingActor(sizeShoot, shootRingAlphaMul).apply {
            setSize(sizeShoot, sizeShoot)
            isVisible = false
            setTouchable(Touchable.disabled)
        }
        // Left at the pad group's origin with no position set, which matters because its draw uses
        // pad-local coordinates.
        ammoRingActor = AmmoRingActor(sizeShoot, shootRingAlphaMul).apply {
            setSize(sizeShoot, sizeShoot)
            setTouchable(Touchable.disabled)
        }

        // The background is the only touchable part of the pad; both rings and the icon have touch
        // disabled so touches reach this table.
        shootJoyBg = Table().apply {
            setSize(sizeShoot, sizeShoot)
            setTouchable(Touchable.enabled)
            applyActionButtonBg(this)
            addListener(object : InputListener() {
                // Turns a pad-local touch into deflection and angle and moves the icon. Example: a
                // touch at (145, 85) gives dx 60, scale 44.2 / 60, clamped offset (44.2, 0),
                // deflection 1 and angle 0; a touch at (107, 85) gives dx 22, scale 1 and
                // deflection 22 / 44.2 ≈ 0.5.
                private fun updateJoyFromLocal(localX: Float, localY: Float) {
                    val dx = localX - joyCenterX
                    val dy = localY - joyCenterY
                    val dlen = kotlin.math.sqrt(dx * dx + dy * dy)
                    // A touch on the exact centre has no direction, so aim is cleared and the icon
                    // returns to rest instead of dividing by a near-zero length.
                    if (dlen <= 0.0001f) {
                        shootJoyOffsetLen01 = 0f
                        shootJoyAimRad = null
                        weaponIconImage.setPosition(
                            joyCenterX - weaponIconImage.width / 2f,
                            joyCenterY - weaponIconImage.height / 2f + joyIconLift,
                        )
                        return
                    }

                    // Clamp to max joystick radius but don't ignore direction beyond the radius.
                    val clampedScale = min(1f, maxJoyRadius / dlen.toFloat())
                    val cdx = dx * clampedScale
                    val cdy = dy * clampedScale
                    val clen = kotlin.math.sqrt(cdx * cdx + cdy * cdy).toFloat()
                    // coerceIn absorbs float rounding that could push the ratio just past 1.
                    shootJoyOffsetLen01 = (clen / maxJoyRadius).coerceIn(0f, 1f)
                    shootJoyAimRad = kotlin.math.atan2(cdy.toDouble(), cdx.toDouble()).toFloat()
                    weaponIconImage.setPosition(
                        joyCenterX + cdx - weaponIconImage.width / 2f,
                        joyCenterY + cdy - weaponIconImage.height / 2f + joyIconLift,
                    )
                }

                // stop() keeps the touch from reaching parent actors, even for a refused finger.
                // Returning false for a second finger gives it no touch focus, so the first finger
                // keeps control.
                override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    event?.stop()
                    if (shootJoyActivePointer != null) return false
                    shootJoyActivePointer = pointer
                    shootJoyPressed = true
                    weaponIconImage.color.a = btnIconPressAlpha
                    // Aim is computed before onShootStart, so the callback can already read
                    // shootJoyAimRad and shootJoyOffsetLen01.
                    updateJoyFromLocal(x, y)
                    onShootStart()
                    return true
                }

                override fun touchDragged(event: InputEvent?, x: Float, y: Float, pointer: Int) {
                    if (shootJoyActivePointer != pointer) return
                    updateJoyFromLocal(x, y)
                }

                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    // Only the owning pointer releases the stick; other fingers lifting leave it
                    // pressed.
                    if (shootJoyActivePointer != pointer) return
                    event?.stop()
                    // Ownership is cleared first so the next touchDown is accepted; act() repeats
                    // this same reset for lost touch-ups, and the two must stay in step.
                    shootJoyActivePointer = null
                    shootJoyPressed = false
                    shootJoyOffsetLen01 = 0f
                    shootJoyAimRad = null

                    weaponIconImage.color.a = btnIconAlpha
                    val cx = joyCenterX - weaponIconImage.width / 2f
                    val cy = joyCenterY - weaponIconImage.height / 2f + joyIconLift
                    weaponIconImage.setPosition(cx, cy)
                    // Fired after the reset, so the callback sees idle values.
                    onShootEnd()
                }
            })
        }

        // Icon is 170 * 0.52 = 88.4 square; its rest position is (85 - 44.2, 85 - 44.2 + 10.2) =
        // (40.8, 51), the same position every reset restores.
        weaponIconImage = Image().apply {
            isVisible = false
            setScaling(Scaling.fit)
            val iconSize = sizeShoot * 0.52f
            setSize(iconSize, iconSize)
            val cx = joyCenterX - iconSize / 2f
            // Сдвигаем немного выше центра, чтобы иконка лучше смотрелась внутри.
            val cy = joyCenterY - iconSize / 2f + sizeShoot * 0.06f
            setPosition(cx, cy)
            color.a = btnIconAlpha
            setTouchable(Touchable.disabled)
        }

        // Position set here is overwritten to (shootX, shootBaseY) when the body adds the group.
        // Child order is draw order: background, ammo ring, charge ring, then the weapon icon on
        // top.
        shootPadGroup = Group().apply {
            setSize(sizeShoot, sizeShoot)
            setPosition(shootX, 0f)
            setTouchable(Touchable.enabled)
            shootJoyBg.setPosition(0f, 0f)
            addActor(shootJoyBg)
            addActor(ammoRingActor)
            addActor(shootChargeRing)
            addActor(weaponIconImage)
        }

        // Starts hidden with an onTake listener; the first setActionButtonState call other than
        // None clears it and installs the state's own listener.
        actionImage = Image()
        actionButton = Table().apply {
            clearChildren()
            isVisible = false
            applyActionButtonBg(this)
            // y = 80 + 136 = 216, leaving an 8-unit gap above the reload button, whose top is at
            // 112 + 96 = 208.
            setPosition(rightColX, shootBaseY + 136f * layoutS)
            width = sizeAction
            height = sizeAction
            add(actionImage).center()
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    onTake()
                    super.clicked(event, x, y)
                }
            })
        }

        reloadIcon = Image(tmp[0][2]).apply { color.a = btnIconAlpha }
        // Hold button: press fires onReloadHoldStart and release fires onReloadHoldEnd; touchDown
        // must return true or scene2d would not deliver the matching touchUp.
        reloadButton = Table().apply {
            applyActionButtonBg(this)
            setPosition(rightColX, shootBaseY + 32f * layoutS)
            width = sizeAction
            height = sizeAction
            add(reloadIcon).center()
            addListener(object : InputListener() {
                override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    event?.stop()
                    reloadIcon.color.a = btnIconPressAlpha
                    reloadIcon.setScale(0.96f)
                    onReloadHoldStart()
                    return true
                }

                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    event?.stop()
                    reloadIcon.color.a = btnIconAlpha
                    reloadIcon.setScale(1f)
                    onReloadHoldEnd()
                }
            })
        }
        // Shows only a text label and fires onCycleAmmo on each click; x = 8 - 78 - 10 = -80 and y
        // = 80 + (170 - 78) / 2 = 126 centre it vertically beside the pad.
        ammoTypeButton = Table().apply {
            applyActionButtonBg(this)
            val typeLabel = Label("Тип", skin).apply {
                setFontScale(0.72f)
                color = Color(0.92f, 0.9f, 0.78f, 0.95f)
            }
            setSize(ammoTypeSize, ammoTypeSize)
            setPosition(shootX - ammoTypeSize - 10f, shootBaseY + (sizeShoot - ammoTypeSize) / 2f)
            add(typeLabel).center()
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    onCycleAmmo()
                    super.clicked(event, x, y)
                }
            })
        }

        // onBolt fires on press; the touchUp handler only restores the icon.
        boltButton = Table().apply {
            applyActionButtonBg(this)
            setPosition(boltX, shootBaseY + boltYAboveShoot)
            width = sizeAction
            height = sizeAction
            val boltImage = Image(tmp[0][3]).apply { color.a = btnIconAlpha }
            add(boltImage).center()
            addListener(object : InputListener() {
                override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    event?.stop()
                    boltImage.color.a = btnIconPressAlpha
                    boltImage.setScale(0.96f)
                    onBolt()
                    return true
                }

                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    event?.stop()
                    boltImage.color.a = btnIconAlpha
                    boltImage.setScale(1f)
                }
            })
        }

        weaponSwapIcon = Image().apply {
            setScaling(Scaling.fit)
            color.a = btnIconAlpha
        }
        // Progress ring laid over the swap button; updateWeaponSwapButton shows it only while
        // progress is strictly between 0 and 1.
        weaponSwapRing = ShootChargeRingActor(sizeAction, 0.9f).apply {
            setSize(sizeAction, sizeAction)
            isVisible = false
            setTouchable(Touchable.disabled)
        }
        weaponSwapButton = Table().apply {
            isVisible = false
            applyActionButtonBg(this)
            setPosition(swapWeaponX, swapWeaponY + shootBaseY)
            width = sizeAction
            height = sizeAction
            add(weaponSwapIcon).size(52f * layoutS, 52f * layoutS).center()
            addListener(object : ClickListener() {
                // touchDown is overridden, so onSwapWeapon fires on press rather than on a
                // completed click.
                override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    event?.stop()
                    weaponSwapIcon.color.a = btnIconPressAlpha
                    weaponSwapIcon.setScale(0.96f)
                    onSwapWeapon()
                    return true
                }

                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    event?.stop()
                    weaponSwapIcon.color.a = btnIconAlpha
                    weaponSwapIcon.setScale(1f)
                }
            })
            // Кольцо прогресса смены оружия поверх кнопки
            addActor(weaponSwapRing)
        }

        // Any exception while loading the run texture is caught and leaves the icon null.
        runActionIcon = try {
            val runTex = Texture(Gdx.files.internal("ui/run.png"))
            Image(TextureRegion(runTex)).apply { color.a = btnIconAlpha }
        } catch (e: Exception) {
            null
        }

        runButton = Table().apply {
            isVisible = false
            applyActionButtonBg(this)
            setSize(sizeAction, sizeAction)
            // runBtnY = 80 + 32 - 96 - 10 = 6, placing the run button under reload with a 10-unit
            // gap.
            setPosition(rightColX, runBtnY)
            runActionIcon?.let { add(it).size(58f * layoutS, 58f * layoutS).center() }
            addListener(object : InputListener() {
                // Each press flips runToggled and reports the new value through onRunHold; while
                // the shooting lock holds, the button is untouchable, so this handler does not
                // run.
                override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    event?.stop()
                    // Кнопка только переключает бег.
                    runToggled = !runToggled
                    runActionIcon?.color?.a = if (runToggled) btnIconPressAlpha else btnIconAlpha
                    onRunHold(runToggled)
                    return true
                }

                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    event?.stop()
                    // Кнопка переключается одним нажатием (toggle), отпускание не влияет.
                }
            })
        }

        // Fixed-size container; all buttons use absolute positions inside it, and adding order
        // sets draw order, with the ammo branch slots drawn last.
        val body = Group().apply {
            setSize(panelW, panelH)

            shootPadGroup.setPosition(shootX, shootBaseY)
            addActor(shootPadGroup)

            addActor(runButton)
            addActor(boltButton)
            addActor(weaponSwapButton)
            addActor(actionButton)
            addActor(reloadButton)
            addActor(ammoTypeButton)
            ammoBranchButtons.forEach { addActor(it) }
        }

        // The body keeps its fixed size; the outer Table fills its parent and aligns the body to
        // the bottom-right, padded by MobileUi.bottomHudPad().
        add(body).size(panelW, panelH).row()
        setFillParent(true)
        right().bottom().pad(MobileUi.bottomHudPad()).pack()
        beforeState = ActionButtonState.None
    }

    // Setting the table's alpha also fades its children, because scene2d multiplies an actor's
    // color.a into what its children draw.
    private fun applyActionButtonBg(table: Table) {
        table.background = actionBgDrawable
        table.color.a = btnBgAlpha
    }

    /**
     * Страховка: если touchUp пропущен Scene2D (палец ушёл за границы, потерян фокус и т.п.),
     * обнаружим через Gdx.input что pointer больше не нажат, и сбросим состояние руками.
     */
    override fun act(delta: Float) {
        // Runs children and actions first; then, if a pointer still owns the pad but Gdx.input
        // says it is no longer down, the stick is reset exactly as in touchUp, and onShootEnd
        // fires once because ownership is cleared first.
        super.act(delta)
        val ptr = shootJoyActivePointer ?: return
        if (!Gdx.input.isTouched(ptr)) {
            shootJoyActivePointer = null
            shootJoyPressed = false
            shootJoyOffsetLen01 = 0f
            shootJoyAimRad = null
            weaponIconImage.color.a = btnIconAlpha
            val cx = joyCenterX - weaponIconImage.width / 2f
            val cy = joyCenterY - weaponIconImage.height / 2f + joyIconLift
            weaponIconImage.setPosition(cx, cy)
            onShootEnd()
        }
    }

    // One ammo choice for a branch slot: its icon, the count shown as text and the stack id handed
    // back through onSelectAmmoType.
    data class AmmoBranchOption(
        val icon: Drawable?,
        val count: Int,
        val ammoStackId: Int,
    )

    // Slot i shows options[i] while open; slots without an option, or all slots when open is
    // false, are hidden. Example: open with two options shows slots 0 and 1 and hides 2 and 3.
    fun updateReloadAmmoBranch(open: Boolean, options: List<AmmoBranchOption>) {
        for (i in 0 until ammoBranchCount) {
            val o = if (open) options.getOrNull(i) else null
            ammoBranchButtons[i].isVisible = o != null
            if (o != null) {
                ammoBranchIcons[i].setDrawable(o.icon)
                ammoBranchLabels[i].setText(o.count.toString())
                ammoBranchStackIds[i] = o.ammoStackId
            }
        }
    }

    // Returns early when run is already off, so onRunHold(false) is reported only on a real
    // change.
    fun resetRunToggle() {
        if (!runToggled) return
        runToggled = false
        runActionIcon?.color?.a = btnIconAlpha
        onRunHold(false)
    }

    // Hiding the pad does not clear an owning pointer; act() keeps checking it and ends shooting
    // once the finger lifts.
    fun setShootButtonIsVisible(isVisible: Boolean) {
        shootPadGroup.isVisible = isVisible
    }

    /** Делает кнопку перезарядки видимой/скрытой (и маленькую кнопку типа патронов тоже). */
    fun setReloadButtonIsVisible(isVisible: Boolean) {
        reloadButton.isVisible = isVisible
        ammoTypeButton.isVisible = isVisible
        // Hiding reload also collapses the ammo branch, so no choice buttons stay on screen.
        if (!isVisible) updateReloadAmmoBranch(false, emptyList())
    }

    // Example: progress 0.4 shows the ring at 40%, while 0 or 1 hides it; when not visible, the
    // icon and progress are left untouched.
    fun updateWeaponSwapButton(visible: Boolean, iconDrawable: Drawable?, progress01: Float) {
        weaponSwapButton.isVisible = visible
        if (!visible) {
            weaponSwapRing.isVisible = false
            return
        }
        weaponSwapIcon.setDrawable(iconDrawable)
        val show = progress01 > 0f && progress01 < 1f
        weaponSwapRing.isVisible = show
        if (show) weaponSwapRing.setProgress(progress01)
    }

    /** Обновляет иконку оружия внутри джойстика стрельбы. */
    fun updateWeaponIcon(drawable: Drawable?) {
        // A null drawable hides the icon, leaving only the pad background.
        weaponIconImage.setDrawable(drawable)
        weaponIconImage.isVisible = drawable != null
    }

    // Read on the ring's next draw; a maxBullets of 0 hides the ring entirely.
    fun updateAmmo(bullets: Int, maxBullets: Int) {
        ammoRingActor.bulletsCount = bullets
        ammoRingActor.bulletsMax = maxBullets
    }

    /** Короткая вспышка кольца патронов при выстреле. */
    fun triggerShotPulse() {
        ammoRingActor.triggerPulse()
    }

    /** Пульс кольца патронов при перезарядке. */
    fun triggerReloadPulse() {
        ammoRingActor.triggerReloadPulse()
    }

    // The default is shootJoyPressed evaluated at call time, so unless told otherwise the ring
    // shows only while the pad is held.
    fun setShootChargeProgress(progress01: Float, visible: Boolean = shootJoyPressed) {
        shootChargeRing.setProgress(progress01)
        shootChargeRing.isVisible = visible
    }

    /**
     * Пока круг заполняется (стрельба заряжается), бег нельзя включить.
     * При false снова активируем тач и иконку.
     */
    fun setRunLockedForShooting(locked: Boolean) {
        // Same-value calls return early. Locking first turns run off, reporting onRunHold(false)
        // if it was on, and then dims and disables the run button.
        if (runLockedForShooting == locked) return
        runLockedForShooting = locked
        if (locked) resetRunToggle()
        applyRunShootLockUi()
    }

    private fun applyRunShootLockUi() {
        val run = runLockedForShooting
        // Disabling touch keeps the run listener from firing; the locked icon alpha is 0.78 * 0.42
        // ≈ 0.33.
        runButton.touchable = if (run) Touchable.disabled else Touchable.enabled
        runActionIcon?.color?.a = if (run) {
            (btnIconAlpha * 0.42f)
        } else {
            btnIconAlpha
        }
        // Кнопка «Действие» остаётся активной.
        actionButton.touchable = Touchable.enabled
    }

    // Rebuilds the action button for the given state: drops all listeners, replaces the icon and
    // installs that state's click callback. Same-state calls return early, so listeners are never
    // stacked.
    fun setActionButtonState(action: ActionButtonState) {
        if (beforeState == action) return

        beforeState = action

        // Removing every listener drops the previous state's ClickListener, including the one
        // added in init; without this, one click would fire several callbacks.
        actionButton.listeners.clear()
        when (action) {
            ActionButtonState.None -> {
                actionButton.clearChildren()
                actionButton.isVisible = false
            }

            ActionButtonState.Take -> {
                actionButton.clearChildren()
                actionButton.isVisible = true
                actionButton.add(takeImage)
                actionButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onTake()
                        super.clicked(event, x, y)
                    }
                })
            }

            ActionButtonState.Sit -> {
                actionButton.clearChildren()
                actionButton.isVisible = true
                actionButton.add(sitImage)
                actionButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onSit()
                        super.clicked(event, x, y)
                    }
                })
            }

            ActionButtonState.Run -> {
                actionButton.clearChildren()
                actionButton.isVisible = false
            }

            ActionButtonState.Talk -> {
                actionButton.clearChildren()
                actionButton.isVisible = true
                actionButton.add(talkImage)
                actionButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onTalk()
                        super.clicked(event, x, y)
                    }
                })
            }

            ActionButtonState.Synthesis -> {
                actionButton.clearChildren()
                actionButton.isVisible = true
                actionButton.add(synthesisImage)
                actionButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onSynthesis()
                        super.clicked(event, x, y)
                    }
                })
            }

            ActionButtonState.Workbench -> {
                actionButton.clearChildren()
                actionButton.isVisible = true
                actionButton.add(workbenchImage)
                actionButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onWorkbench()
                        super.clicked(event, x, y)
                    }
                })
            }

            ActionButtonState.Stanok -> {
                actionButton.clearChildren()
                actionButton.isVisible = true
                actionButton.add(workbenchImage)
                actionButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onStanok()
                        super.clicked(event, x, y)
                    }
                })
            }

            ActionButtonState.BonfireCook -> {
                actionButton.clearChildren()
                actionButton.isVisible = true
                actionButton.add(synthesisImage)
                actionButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onBonfireCook()
                        super.clicked(event, x, y)
                    }
                })
            }

            ActionButtonState.TerminalCode -> {
                actionButton.clearChildren()
                actionButton.isVisible = true
                actionButton.add(workbenchImage)
                actionButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onTerminalCode()
                        super.clicked(event, x, y)
                    }
                })
            }

            ActionButtonState.EternalFire -> {
                actionButton.clearChildren()
                actionButton.isVisible = true
                actionButton.add(talkImage)
                actionButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onEternalFire()
                        super.clicked(event, x, y)
                    }
                })
            }

            ActionButtonState.InspectCorpse -> {
                actionButton.clearChildren()
                actionButton.isVisible = true
                actionButton.add(talkImage)
                actionButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onInspectCorpse()
                        super.clicked(event, x, y)
                    }
                })
            }

            ActionButtonState.PodvalEntrance -> {
                actionButton.clearChildren()
                actionButton.isVisible = true
                actionButton.add(talkImage)
                actionButton.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onPodvalEntrance()
                        super.clicked(event, x, y)
                    }
                })
            }
        }
        // Reapplies the run-lock touch and icon settings after each rebuild.
        applyRunShootLockUi()
    }

    fun setBoltButtonIsVisible(isVisible: Boolean) {
        boltButton.isVisible = isVisible
    }

    // Visibility is separate from the shooting lock; resetRunToggle can still turn run off while
    // the button is hidden.
    fun setRunButtonIsVisible(isVisible: Boolean) {
        runButton.isVisible = isVisible
    }

    // Draws a 56-dash ring of radius 0.36 * size (61.2 on the pad): a dim full track, a lit arc
    // for progress and a short flash when progress reaches 1. Unlike the ammo ring, positions
    // include the actor's own x and y.
    private class ShootChargeRingActor(
        private val sizeShoot: Float,
        private val ringAlphaMul: Float,
    ) : Actor() {
        /**
         * Created lazily, so the texture is only made on first draw.
         */
        private val pixelRegion: TextureRegion by lazy {
            // 1x1 white pixel texture for sector drawing.
            val pm = com.badlogic.gdx.graphics.Pixmap(1, 1, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888)
            pm.setColor(1f, 1f, 1f, 1f)
            pm.drawPixel(0, 0)
            val tex = com.badlogic.gdx.graphics.Texture(pm)
            tex.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear)
            pm.dispose()
            TextureRegion(tex)
        }

        var progress01: Float = 0f
        private var lastProgress01: Float = 0f
        private var flashPulse: Float = 0f

        /**
         * Clamps to 0..1 and arms the flash only when moving from below 1 to 1; staying at 1 does
         * not flash again.
         */
        fun setProgress(v: Float) {
            val nv = v.coerceIn(0f, 1f)
            if (lastProgress01 < 1f && nv >= 1f) flashPulse = 1f
            lastProgress01 = nv
            progress01 = nv
        }

        override fun draw(batch: Batch, parentAlpha: Float) {
            val p = progress01.coerceIn(0f, 1f)
            val s = sizeShoot
            val cx = x + s * 0.5f
            val cy = y + s * 0.5f
            val r = s * 0.36f
            val pxArc = s * 0.028f
            val segments = (56f).toInt()

            // Whole dashes only: p = 0.5 lights 28 of 56 and p = 0.99 lights 55; only p = 1 fills
            // the ring and switches to the gold colour.
            val segLit = (segments * p).toInt()
            // The batch colour is copied and restored at the end, so actors drawn later keep their
            // own tint.
            val prevColor = batch.color.cpy()

            val aMul = ringAlphaMul * parentAlpha

            // Dim "track" under the progress (always visible).
            batch.color = Color(0f, 0f, 0f, 0.14f * aMul)
            // Track dashes start at angle 0 (to the right); each is the 1x1 pixel stretched into a
            // short dash and rotated by its angle in degrees.
            for (i in 0 until segments) {
                val t = i / segments.toFloat()
                val ang = t * (2f * Math.PI.toFloat())
                val px = cx + cos(ang.toDouble()).toFloat() * r
                val py = cy + sin(ang.toDouble()).toFloat() * r
                batch.draw(pixelRegion, px, py, 0f, pxArc * 0.5f, pxArc * 1.8f, pxArc, 1f, 1f, (ang * (180f / Math.PI.toFloat())))
            }

            // Bright progress arc on top.
            batch.color = if (p >= 1f) Color(0.94f, 0.75f, 0.28f, 0.52f * aMul) else Color(0.78f, 0.82f, 0.62f, 0.48f * aMul)
            for (i in 0 until segLit) {
                val t = i / segments.toFloat()
                // The lit arc starts at -π/2, straight down, and grows counter-clockwise.
                val ang = (t * (2f * Math.PI.toFloat())) - (Math.PI.toFloat() / 2f) // start bottom
                val px = cx + cos(ang.toDouble()).toFloat() * r
                val py = cy + sin(ang.toDouble()).toFloat() * r
                batch.draw(pixelRegion, px, py, 0f, pxArc * 0.5f, pxArc * 2.2f, pxArc, 1f, 1f, (ang * (180f / Math.PI.toFloat())))
            }

            // One-shot flash when full.
            if (flashPulse > 0f) {
                val flash = flashPulse.coerceIn(0f, 1f)
                batch.color = Color(1f, 0.96f, 0.78f, 0.45f * flash * aMul)
                for (i in 0 until segments) {
                    val t = i / segments.toFloat()
                    val ang = (t * (2f * Math.PI.toFloat())) - (Math.PI.toFloat() / 2f)
                    val px = cx + cos(ang.toDouble()).toFloat() * r
                    val py = cy + sin(ang.toDouble()).toFloat() * r
                    batch.draw(pixelRegion, px, py, 0f, pxArc * 0.5f, pxArc * 2.6f, pxArc * 1.12f, 1f, 1f, (ang * (180f / Math.PI.toFloat())))
                }
                // Decays at 7.5 per second of frame time, so a flash fades from 1 in about 0.13 s,
                // and only while the ring is being drawn.
                flashPulse -= Gdx.graphics.deltaTime * 7.5f
                if (flashPulse < 0f) flashPulse = 0f
            }

            batch.color = prevColor
        }
    }

    // Draws one dash per sector around the pad at radius 0.535 * size (about 91 for 170), lit
    // counter-clockwise from the bottom by the fraction of bullets left. Centres use pad-local
    // coordinates without adding the actor's x and y.
    private class AmmoRingActor(
        private val sizeShoot: Float,
        private val ringAlphaMul: Float,
    ) : Actor() {
        private val pixelRegion: TextureRegion by lazy {
            val pm = com.badlogic.gdx.graphics.Pixmap(1, 1, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888)
            pm.setColor(1f, 1f, 1f, 1f)
            pm.drawPixel(0, 0)
            val tex = com.badlogic.gdx.graphics.Texture(pm)
            tex.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear)
            pm.dispose()
            TextureRegion(tex)
        }

        /**
         * Written by updateAmmo; a count above bulletsMax is clamped by the ratio and just shows a
         * full ring.
         */
        var bulletsCount: Int = 0
        var bulletsMax: Int = 0

        /**
         * Shot pulse strength: set to 1 by triggerPulse and lowered in draw by 5.5 per second, so
         * it fades in about 0.18 s.
         */
        private var pulsePower: Float = 0f

        // Перезарядка: пульс по кольцу (без вкл/выкл сегментов)
        private var reloadPulseLeft: Float = 0f

        fun triggerPulse() {
            pulsePower = 1f
        }

        /**
         * Starts a 1.35 s reload pulse; calling again restarts it from the full duration.
         */
        fun triggerReloadPulse() {
            reloadPulseLeft = 1.35f
        }

        override fun draw(batch: Batch, parentAlpha: Float) {
            // With no magazine size there is nothing to show, and this also guards the division by
            // bulletsMax below.
            if (bulletsMax <= 0) return

            val cx = sizeShoot * 0.5f
            val cy = sizeShoot * 0.5f
            val r = sizeShoot * 0.535f
            val thick = sizeShoot * 0.022f

            // Малые магазины — фиксированно 12/18/24 сектора; большие — сектор на патрон, но не больше 60.
            val segmentsTotal = when {
                // Example: bulletsMax 5 gives 18 sectors, 30 gives 30, and 100 is capped at 60.
                bulletsMax <= 3 -> 12
                bulletsMax <= 6 -> 18
                bulletsMax <= 12 -> 24
                else -> bulletsMax.coerceIn(1, 60)
            }
            val ratio = (bulletsCount.toFloat() / bulletsMax).coerceIn(0f, 1f)
            // Rounded to nearest: max 5 and count 2 give ratio 0.4 and 18 * 0.4 + 0.5 = 7.7, so 7
            // lit; max 30 and count 7 give 7 lit.
            val litCount = (segmentsTotal * ratio + 0.5f).toInt().coerceIn(0, segmentsTotal)

            // Above 70% left is green, above 20% yellow, otherwise red; 7 of 30 ≈ 0.233 is yellow.
            val litColor = when {
                ratio > 0.70f -> Color(0.22f, 0.90f, 0.28f, 1f)
                ratio > 0.20f -> Color(0.96f, 0.82f, 0.12f, 1f)
                else -> Color(0.92f, 0.16f, 0.10f, 1f)
            }
            val emptyColor = Color(0.14f, 0.14f, 0.14f, 0.55f)

            val step = (2.0 * PI / segmentsTotal).toFloat()
            // Дуга сектора с небольшим промежутком между соседями.
            val arcLen = (step - min(0.10f, step * 0.22f)).coerceAtLeast(0.005f)
            // Dash width: step minus a gap of 22% of the step, capped at 0.10 rad. For 18 sectors
            // the step is ≈ 0.349, the gap ≈ 0.077 and the arc ≈ 0.272, so w ≈ 91 * 0.272 ≈ 24.8
            // units.
            val w = (r * arcLen).coerceAtLeast(1f)

            // Пульс выстрела
            val pl = pulsePower.coerceIn(0f, 1f)
            // Перезарядка: затухающий пульс (1.35 с)
            val rl = reloadPulseLeft
            // Decays linearly over 1.35 s while oscillating at 9.5 rad/s; the timer only advances
            // in draw, so it pauses while the ring is not drawn.
            val reloadFx = if (rl > 0f) {
                reloadPulseLeft -= Gdx.graphics.deltaTime
                if (reloadPulseLeft < 0f) reloadPulseLeft = 0f
                val decay = (reloadPulseLeft / 1.35f).coerceIn(0f, 1f)
                val osc = (sin(((1.35f - reloadPulseLeft) * 9.5f)).toFloat() * 0.5f + 0.5f)
                decay * osc
            } else {
                0f
            }
            // Shot pulse plus 85% of the reload effect, capped at 1.4; it brightens lit sectors
            // and raises their alpha.
            val glow = (pl + reloadFx * 0.85f).coerceIn(0f, 1.4f)

            // The reload pulse pushes the ring outward by up to 6.5 thicknesses (about 24 units at
            // size 170) and thickens each dash by up to 55%.
            val rDraw = r + thick * 6.5f * reloadFx
            val hSeg = thick * (1f + 0.55f * reloadFx)

            val prev = batch.color.cpy()
            val aMul = ringAlphaMul * parentAlpha

            for (i in 0 until segmentsTotal) {
                // Первый сектор начинается снизу (-π/2), далее против часовой стрелки
                val a0 = angleFrom(-PI / 2.0, (i + 0.5f) * step)
                val px = cx + cos(a0) * rDraw
                val py = cy + sin(a0) * rDraw

                if (i < litCount) {
                    val boost = 0.38f * glow
                    batch.color = Color(
                        (litColor.r + boost).coerceAtMost(1f),
                        (litColor.g + boost).coerceAtMost(1f),
                        (litColor.b + boost).coerceAtMost(1f),
                        (0.82f + 0.18f * glow) * aMul,
                    )
                } else {
                    batch.color = Color(emptyColor.r, emptyColor.g, emptyColor.b, emptyColor.a * aMul)
                }

                // The rectangle is centred on the sector point and rotated by a0 + 90°, which
                // turns its long side tangent to the circle.
                batch.draw(
                    pixelRegion,
                    px - w * 0.5f,
                    py - hSeg * 0.5f,
                    w * 0.5f,
                    hSeg * 0.5f,
                    w,
                    hSeg,
                    1f,
                    1f,
                    ((a0 + PI / 2.0) * (180.0 / PI)).toFloat(),
                )
            }

            // The shot pulse fades once per drawn frame, after the dashes have used its current
            // value.
            if (pulsePower > 0f) {
                pulsePower -= Gdx.graphics.deltaTime * 5.5f
                if (pulsePower < 0f) pulsePower = 0f
            }
            batch.color = prev
        }

        /**
         * Returns Float, so the Float overloads of cos and sin from kotlin.math are used for the
         * sector positions.
         */
        private fun angleFrom(base: Double, offset: Float): Float = (base + offset).toFloat()
    }
}
