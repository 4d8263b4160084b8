/*
 * A fixed-size scene2d menu button built from hand-placed layers: a dim backdrop, the ribbon
 * shadow and ribbon from MenuRibbonArt, a thin orange marker and the caption. Hover, selected,
 * enabled and danger state all feed applyVisual, which every setter and the enter/exit listener
 * call after a change. Layout queries and hit testing report the constructor size regardless of
 * children, so containers treat the button as a rigid rectangle.
 */
package com.belvofen.pzocore.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout

/**
 * Кнопка меню фиксированного размера.
 * Выделение — [selected]; при наведении показывается полупрозрачная лента.
 */
open class MenuRibbonButton(
    skin: Skin,
    text: String,
    width: Float,
    height: Float,
    compact: Boolean = false,
    onClick: () -> Unit,
) : Table(skin) {
    /**
     * Keeps the constructor size apart from the Actor width, so the preferred, minimum and hit
     * sizes stay fixed even if a layout resizes the actor.
     */
    private val fixedWidth = width
    private val fixedHeight = height
    private val idleBg: Image
    private val selShadow: Image
    private val sel: Image
    private val selectedMark: Image
    val captionLabel: Label

    private var hovered = false
    private var danger = false
    var selected = false
        set(value) {
            field = value
            applyVisual()
        }
    /**
     * Disabling stops touch hits, fades the whole button through the table colour's 0.45 alpha,
     * and clears hover visuals even while the pointer stays inside.
     */
    var enabled: Boolean = true
        set(value) {
            field = value
            touchable = if (value) Touchable.enabled else Touchable.disabled
            color = if (value) Color.WHITE else Color(1f, 1f, 1f, 0.45f)
            applyVisual()
        }

    init {
        setSize(width, height)
        clip = true
        padTop(0f)
        padBottom(0f)
        padLeft(0f)
        padRight(0f)

        idleBg = Image(MenuRibbonArt.solidDrawable()).apply {
            setSize(width, height)
            color = Color(0f, 0f, 0f, 0.10f)
            isVisible = false
            touchable = Touchable.disabled
        }

        // The ribbon is 80% × 78% of the button, truncated to whole pixels for the texture. For
        // example, a 300×60 button gets a 240×46 texture stretched to 240×46.8. A button narrower
        // than 60 or at most 41 high falls below the ribbon minimum and gets the compact strip.
        val selWidth = width * 0.80f
        val selHeight = height * 0.78f
        val selW = selWidth.toInt().coerceAtLeast(1)
        val selH = selHeight.toInt().coerceAtLeast(1)
        selShadow = Image(MenuRibbonArt.selectorShadowDrawable(selW, selH)).apply {
            setSize(selWidth, selHeight)
            setPosition(10f, ((height - selHeight) / 2f) - 3f)
            isVisible = false
            touchable = Touchable.disabled
        }

        sel = Image(MenuRibbonArt.selectorDrawable(selW, selH)).apply {
            setSize(selWidth, selHeight)
            setPosition(6f, (height - selHeight) / 2f)
            isVisible = false
            touchable = Touchable.disabled
        }

        selectedMark = Image(MenuRibbonArt.solidDrawable()).apply {
            setSize(3f, (height * 0.72f).coerceAtLeast(18f))
            setPosition(4f, (height - this.height) / 2f)
            color = StalkerDialogLayout.NAME_ORANGE
            isVisible = false
            touchable = Touchable.disabled
        }

        captionLabel = Label(text, skin).apply {
            color = normalTextColor()
            setFontScale(if (compact) 1.0f else 1.08f)
            if (compact) {
                setPosition(22f, 10f)
            } else {
                setPosition(22f, 18f)
            }
        }

        // Layers are added as free actors rather than cells, so each keeps its hand-set position.
        // Add order is draw order, which leaves the caption on top.
        addActor(idleBg)
        addActor(selShadow)
        addActor(sel)
        addActor(selectedMark)
        addActor(captionLabel)

        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                if (enabled) {
                    onClick()
                }
            }

            override fun enter(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
                hovered = true
                applyVisual()
            }

            override fun exit(event: InputEvent?, x: Float, y: Float, pointer: Int, toActor: Actor?) {
                hovered = false
                applyVisual()
            }
        })

        applyVisual()
    }

    /**
     * There is no reset: once set, idle and hover captions keep the reddish palette.
     */
    fun setDanger() {
        danger = true
        applyVisual()
    }

    /**
     * Replaces any position set by centerText, so call centerText afterwards to get a centred
     * compact caption.
     */
    fun setCompact() {
        captionLabel.setFontScale(1.0f)
        captionLabel.setPosition(22f, 10f)
    }

    /**
     * Only the text changes; the label is neither re-packed nor re-centred, so call centerText
     * again on centred buttons.
     */
    fun setCaption(text: String) {
        captionLabel.setText(text)
    }

    fun setLabelColor(c: Color) {
        captionLabel.color = c
    }

    /**
     * Центрирует текст в кнопке с небольшим сдвигом влево на 5% ширины надписи.
     */
    fun centerText() {
        // pack sizes the label to its text at the current font scale before measuring. For
        // example, a 100 px label in a 300 px button lands at x = 100 - 5 = 95.
        captionLabel.pack()
        val optical = captionLabel.width * 0.05f
        captionLabel.setPosition(
            (width - captionLabel.width) / 2f - optical,
            (height - captionLabel.height) / 2f,
        )
    }

    override fun getPrefWidth(): Float = fixedWidth
    override fun getPrefHeight(): Float = fixedHeight
    override fun getMinWidth(): Float = fixedWidth
    override fun getMinHeight(): Float = fixedHeight

    /**
     * Any point inside the fixed rectangle returns the button itself, so children never receive
     * input. A disabled button returns null when touchable hits are requested.
     */
    override fun hit(x: Float, y: Float, touchable: Boolean): Actor? {
        if (touchable && this.touchable == Touchable.disabled) return null
        if (x < 0f || x > fixedWidth || y < 0f || y > fixedHeight) return null
        return this
    }

    private fun normalTextColor(): Color =
        if (danger) Color(0.92f, 0.65f, 0.60f, 0.95f) else Color(0.72f, 0.88f, 0.72f, 0.95f)

    private fun applyVisual() {
        // Priority runs disabled, then hover, then selected, then normal. Hover counts only while
        // enabled, and the marker hides during hover while the ribbon is shown.
        val hover = hovered && enabled
        idleBg.isVisible = hover
        selShadow.isVisible = hover
        sel.isVisible = hover
        selectedMark.isVisible = selected && enabled && !hover
        captionLabel.color =
            when {
                !enabled ->
                    Color(0.72f, 0.88f, 0.72f, 0.35f)
                hover ->
                    if (danger) Color(0.25f, 0.10f, 0.08f, 1f) else Color(0.10f, 0.10f, 0.10f, 1f)
                selected ->
                    StalkerDialogLayout.NAME_ORANGE
                else ->
                    normalTextColor()
            }
    }
}
