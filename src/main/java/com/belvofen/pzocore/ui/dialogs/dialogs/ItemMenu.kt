/*
 * Presents a reusable menu for one item: a stats body, the item's display name as title, and
 * buttons only for the actions the item allows. A pressed button sends its Action through
 * Dialog.result to the onResult callback before the menu hides. The close icon, or a touch outside
 * the window, hides it without reporting anything.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.utils.ItemInfoStatsUi
import com.belvofen.pzoresources.items.GearEquipRules
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.QuickSlotItemRules

class ItemMenu(skin: Skin) : Dialog("", skin) {

    private val closeButton = Image(Texture(Gdx.files.internal("windout.png"))).apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                hide()
                super.clicked(event, x, y)
            }
        })
    }

    /**
     * Each action carries its item, so the callback needs no other state to act on it.
     */
    sealed class Action(val item: Impl) {
        class Use(item: Impl) : Action(item)
        class Equip(item: Impl) : Action(item)
        class TakeOff(item: Impl) : Action(item)
        class Drop(item: Impl) : Action(item)
    }

    private var onResult: ((Action) -> Unit)? = null

    init {
        isModal = true
        isMovable = true
        titleTable.add(closeButton).width(40f).height(40f).pad(2f, 8f, 2f, -8f)
        contentTable.cells.forEach {
            it.fillX()
            it.expandX()
            it.pad(10f, 2f, 10f, 2f)
        }

        // A touch outside the dialog bounds closes it
        addListener(object : InputListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                // x and y are local to the dialog, so with a width of 400 a touch at x = -3 or x =
                // 410 closes it. Returning true consumes that touch, and touches inside pass on.
                return if (x < 0 || x > width || y < 0 || y > height) {
                    hide()
                    true
                } else false
            }
        })
    }

    fun show(stage: Stage, item: Impl) {

        // Clearing both tables keeps a reused menu from showing the previous item's rows or
        // buttons.
        contentTable.clearChildren()
        val body = Table()
        ItemInfoStatsUi.fillItemInfo(body, skin, item, null, 460f)
        contentTable.add(body).fillX().expandX().pad(10f, 2f, 10f, 2f)

        titleLabel.setText(ItemsRepo.displayName(item))
        titleLabel.pack()

        buttonTable.clearChildren()
        if (item.template.usable) {
            button("Использовать", Action.Use(item))
        }

        // Equip appears if either rule accepts the item, while Drop below needs both template
        // flags.
        if (QuickSlotItemRules.canWearInFastSlot(item) || GearEquipRules.canEquipFromBackpackButton(item)) {
            button("Экипировать", Action.Equip(item))
        }

        if (item.template.dropable && item.template.dropsOnDeath) {
            button("Выбросить", Action.Drop(item))
        }

        show(stage)
    }

    override fun result(`object`: Any?) {
        if (`object` is Action) {
            // A result that is not an Action, or a missing callback, skips reporting but still
            // hides the menu.
            onResult?.invoke(`object`)
        }
        hide()
        super.result(`object`)
    }

    fun setOnResult(onResult: (Action) -> Unit) {
        this.onResult = onResult
    }
}
