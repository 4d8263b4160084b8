/*
 * Modal dialog that lets the hero claim one ammo reward from the calibers in
 * AmmoCatalog.PICKER_CALIBERS. openFor stores the ammo variant and rebuilds the content each time
 * the dialog is shown. buildContent turns each caliber into that variant's item id and adds one
 * clickable row per id. A row click sends pickAmmoReward with the caliber's index, and the busy
 * flag blocks further clicks until the reply arrives. The reply is handled on the render thread
 * and either closes the dialog or writes a status message.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzoprotocol.rewards.PickAmmoRewardResponseBin
import com.belvofen.pzoresources.items.AmmoCatalog

class AmmoRewardPickerDialog(
    skin: Skin,
    private val gameState: GameState,
) : ClosableDialog("Выбор патронов", skin) {

    /**
     * Read by buildContent: "exp" and "wolfram" choose their own ids, and any other value falls
     * back to the bb ids.
     */
    private var variant: String = "bb"
    /**
     * True while a pick request is in flight. openFor and the arrival of a reply clear it.
     */
    private var busy = false
    /**
     * Assigned by buildContent, so it stays null until the dialog has been opened once.
     */
    private var statusLabel: Label? = null
    private val stalkerCell = Color(0.11f, 0.09f, 0.08f, 0.98f)
    private val rowBg = Color(0.14f, 0.13f, 0.11f, 0.95f)

    init {
        isModal = true
        isMovable = false
        // The close button is placed inside the content instead of the default button row.
        buttonTable.clearChildren()
    }

    /**
     * Call this before each display. The content is cleared and rebuilt so a new variant takes
     * effect, and busy is reset in case an earlier request never got a reply.
     */
    fun openFor(stage: Stage?, variant: String) {
        this.variant = variant
        busy = false
        contentTable.clearChildren()
        contentTable.add(buildContent()).width(CONTENT_WIDTH).fill().expand()
        pack()
        show(stage)
    }

    private fun iconCell(typeItem: String): Table {
        val t = Table(skin)
        // The cell ignores input, so clicks go to the row's hit image.
        t.touchable = Touchable.disabled
        t.background = DrawUtils.generateDrawableColor(stalkerCell)
        // Falls back to the 9x19 icon when the item has no image
        val img = try {
            ItemIconUi.ofDrawable(ItemsRepo.getImage(typeItem).drawable, 38f, 38f)
        } catch (e: Exception) {
            ItemIconUi.ofDrawable(ItemsRepo.getImage("item_ammo_9x19").drawable, 38f, 38f)
        }
        img.touchable = Touchable.disabled
        t.add(img).size(38f, 38f)
        return t
    }

    /**
     * Builds a row as a Stack: a colored Image that takes the clicks, under a non-touchable table
     * that holds the icon and the caliber label.
     */
    private fun pickRow(index: Int, typeItem: String): Stack {
        val row = Table(skin)
        row.touchable = Touchable.disabled
        row.pad(6f, 12f, 6f, 12f)
        val icon = iconCell(typeItem)
        row.add(icon).size(ICON, ICON).padRight(10f)
        val d = AmmoCatalog.def(typeItem)
        // An unknown item id gives an empty caliber string, which is still passed to
        // displayCaliberLabel.
        val cal = d?.caliber ?: ""
        val title = Label(AmmoCatalog.displayCaliberLabel(cal), skin).apply {
            setFontScale(0.9f)
            color = Color(0.85f, 0.82f, 0.76f, 1f)
        }
        row.add(title).left().expandX()
        val hit = Image(DrawUtils.generateDrawableColor(rowBg))
        hit.touchable = Touchable.enabled
        val stack = Stack().apply {
            add(hit)
            add(row)
        }
        stack.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                if (busy) return
                // With no hero the click does nothing, and busy stays false.
                val hero = gameState.hero ?: return
                busy = true
                statusLabel?.setText(tr("Выдаю…"))
                // index is the caliber's position in PICKER_CALIBERS, not the row's position. If
                // caliber 1 has no id, the second row shown sends 2.
                hero.pickAmmoReward(index) { resp ->
                    Gdx.app.postRunnable {
                        busy = false
                        // A reply of another type only clears busy and leaves the status text as
                        // it was.
                        if (resp is PickAmmoRewardResponseBin) {
                            when (resp.code) {
                                0 -> {
                                    hide()
                                }
                                3 -> statusLabel?.setText(tr("Нет места в рюкзаке"))
                                else -> statusLabel?.setText(tr("Не получилось — попробуй ещё раз"))
                            }
                        }
                    }
                }
            }
        })
        return stack
    }

    private fun buildContent(): Table {
        val root = Table()
        root.pad(4f)
        val hint = Label(tr("Выбери калибр — получишь пачку патронов."), skin).apply {
            setFontScale(0.9f)
            color = Color(0.82f, 0.8f, 0.74f, 1f)
            setWrap(true)
        }
        root.add(hint).width(CONTENT_WIDTH - 16f).left().padBottom(8f).row()
        val list = Table(skin)
        list.defaults().growX().padBottom(4f)
        // A caliber with no id for the current variant gets no row, but the index still counts it.
        AmmoCatalog.PICKER_CALIBERS.forEachIndexed { i, cal ->
            val id = when (variant) {
                "exp" -> AmmoCatalog.expAmmoId(cal)
                "wolfram" -> AmmoCatalog.wolframAmmoId(cal)
                else -> AmmoCatalog.bbAmmoId(cal)
            } ?: return@forEachIndexed
            list.add(pickRow(i, id)).row()
        }
        val scroll = ScrollPane(list, skin).apply {
            setFadeScrollBars(false)
            // Only vertical scrolling is allowed, and the list height stays between 180 and 320.
            setScrollingDisabled(true, false)
        }
        root.add(scroll).width(CONTENT_WIDTH).minHeight(180f).maxHeight(320f).fill().expand().row()
        // A new label is made on every build, so the field always points at the label in the
        // current content.
        statusLabel = Label("", skin).apply {
            setFontScale(0.9f)
            setAlignment(Align.center)
            setWrap(true)
        }
        root.add(statusLabel).growX().width(CONTENT_WIDTH - 16f).padTop(6f).row()
        root.add(TextButton(tr("Закрыть"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    hide()
                }
            })
        }).padTop(6f)
        return root
    }

    companion object {
        /**
         * The hint and status labels use this width minus 16.
         */
        private const val CONTENT_WIDTH = 420f
        private const val ICON = 44f
    }
}
