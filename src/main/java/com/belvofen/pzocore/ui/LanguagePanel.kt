/*
 * Builds a scene2d panel with a title and two clickable language labels, drawn over a generated
 * dark-green badge. create styles the labels and constructs the panel. Constructing the panel runs
 * init, which wires the click and hover listeners, adds the children and lays them out. create
 * then swaps the 1x1 placeholder background for a texture sized to the measured panel. A click
 * writes ClientSettings.language and calls the callback only when the value actually changes.
 * refreshLocale re-reads the UiStrings texts and redoes the highlight and layout; the badge
 * texture keeps its creation size and is stretched to fit.
 */
package com.belvofen.pzocore.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.localization.UiStrings
import com.belvofen.pzocore.utils.ClientSettings
import com.belvofen.pzoresources.localization.Language

/**
 * Пара переключателей языка.
 */
class LanguagePanel private constructor(
    private val titleLabel: Label,
    private val ruLabel: Label,
    private val enLabel: Label,
    private val bgImage: Image,
    private val onLanguageChanged: () -> Unit,
) : Group() {

    companion object {
        fun create(skin: Skin, onLanguageChanged: () -> Unit): LanguagePanel {
            val titleLabel = Label(UiStrings.languagePanelTitle, skin).apply {
                setColor(Color(0.52f, 0.70f, 0.56f, 0.90f))
                setFontScale(0.52f)
                setAlignment(Align.center)
                setTouchable(Touchable.disabled)
            }
            val ruLabel = Label(UiStrings.langRuLabel, skin).apply {
                setFontScale(0.82f)
                setAlignment(Align.center)
            }
            val enLabel = Label(UiStrings.langEnLabel, skin).apply {
                setFontScale(0.82f)
                setAlignment(Align.center)
            }
            // A 1x1 placeholder is used because the panel's size is unknown until relayout has
            // measured the labels.
            val bgImage = Image(badgeDrawable(1, 1))
            val panel = LanguagePanel(titleLabel, ruLabel, enLabel, bgImage, onLanguageChanged)
            panel.relayout()
            // coerceAtLeast(1) keeps the Pixmap dimensions positive even if the measured size
            // truncates to zero.
            val w = panel.width.toInt().coerceAtLeast(1)
            val h = panel.height.toInt().coerceAtLeast(1)
            panel.bgImage.drawable = TextureRegionDrawable(TextureRegion(badgeDrawable(w, h)))
            panel.bgImage.setSize(panel.width, panel.height)
            return panel
        }

        /**
         * Shades each row darker toward the bottom, then draws a one-pixel border and a faint line
         * near the bottom edge; the Pixmap is uploaded into the Texture and then disposed.
         */
        private fun badgeDrawable(w: Int, h: Int): Texture {
            val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
            for (y in 0 until h) {
                // The factor runs from 1 at the top row down to 0.72 at the last row, so with h=11
                // and y=5 it is 1-0.5*0.28=0.86. The h>1 guard avoids dividing by zero for the
                // 1-pixel placeholder.
                val f = 1f - (if (h > 1) y.toFloat() / (h - 1) else 0f) * 0.28f
                pm.setColor(0.035f * f, 0.075f * f, 0.045f * f, 0.91f)
                pm.drawLine(0, y, w - 1, y)
            }
            pm.setColor(0.18f, 0.48f, 0.24f, 0.88f)
            for (x in 0 until w) { pm.drawPixel(x, 0); pm.drawPixel(x, h - 1) }
            for (y in 0 until h) { pm.drawPixel(0, y); pm.drawPixel(w - 1, y) }
            pm.setColor(0.42f, 0.82f, 0.50f, 0.22f)
            // The width guard skips the inner highlight when the badge is too narrow for it.
            if (w > 5) pm.drawLine(2, h - 3, w - 3, h - 3)
            val tex = Texture(pm)
            pm.dispose()
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            return tex
        }
    }

    init {
        // childrenOnly lets the labels take clicks while the group itself ignores touches.
        touchable = Touchable.childrenOnly
        ruLabel.touchable = Touchable.enabled
        enLabel.touchable = Touchable.enabled

        addListener(ruLabel, Language.RU)
        addListener(enLabel, Language.EN)

        // Children are drawn in the order they are added, so the background goes first and stays
        // behind the text.
        addActor(bgImage)
        addActor(ruLabel)
        addActor(enLabel)
        addActor(titleLabel)

        relayout()
        refreshHighlight()
    }

    private fun addListener(label: Label, lang: Language) {
        label.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Clicking the language that is already active does nothing and does not fire the
                // callback.
                if (ClientSettings.language != lang) {
                    ClientSettings.language = lang
                    onLanguageChanged()
                }
            }
            override fun enter(event: InputEvent, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
                label.color = Color(0.84f, 0.97f, 0.86f, 1f)
            }
            // Leaving a label restores the colour for the current language, so a hovered inactive
            // label goes back to dim.
            override fun exit(event: InputEvent, x: Float, y: Float, pointer: Int, toActor: Actor?) {
                refreshHighlight()
            }
        })
    }

    fun refreshLocale() {
        titleLabel.setText(UiStrings.languagePanelTitle)
        ruLabel.setText(UiStrings.langRuLabel)
        enLabel.setText(UiStrings.langEnLabel)
        refreshHighlight()
        relayout()
    }

    fun refreshHighlight() {
        val active = Color(0.84f, 0.97f, 0.86f, 0.98f)
        val inactive = Color(0.48f, 0.62f, 0.52f, 0.75f)
        ruLabel.color = if (ClientSettings.language == Language.RU) active else inactive
        enLabel.color = if (ClientSettings.language == Language.EN) active else inactive
    }

    private fun relayout() {
        titleLabel.pack()
        ruLabel.pack()
        enLabel.pack()

        // Each column is as wide as the wider label plus 14, and the two columns are separated by
        // 10.
        val colW = maxOf(ruLabel.width, enLabel.width) + 14f
        val colH = maxOf(ruLabel.height, enLabel.height) + 8f
        val rowW = maxOf(titleLabel.width, colW * 2f + 10f)
        val pad  = 14f
        val totalW = rowW + pad * 2f
        // With 30x20 language labels and an 80x12 title, colW=44, colH=28, rowW=max(80,98)=98,
        // totalW=126 and totalH=12+6+28+20=66.
        val totalH = titleLabel.height + 6f + colH + 20f

        setSize(totalW, totalH)
        bgImage.setSize(totalW, totalH)

        // When the title is wider than the two columns, this offset centres the columns within the
        // row.
        val rowX = pad + (rowW - (colW * 2f + 10f)) / 2f
        val rowY = 10f
        ruLabel.setPosition(rowX + colW / 2f - ruLabel.width / 2f, rowY + (colH - ruLabel.height) / 2f)
        enLabel.setPosition(rowX + colW + 10f + colW / 2f - enLabel.width / 2f, rowY + (colH - enLabel.height) / 2f)
        // The title sits 6 units above the label row, because y grows upward in scene2d.
        titleLabel.setPosition(pad + (rowW - titleLabel.width) / 2f, rowY + colH + 6f)
    }
}
