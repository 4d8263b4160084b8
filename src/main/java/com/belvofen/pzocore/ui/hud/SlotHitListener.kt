/*
 * Handles a click on a fast-use slot. An item_blueprint_vss item opens the HUD's craft dialog on
 * the slot's stage, consumables with a cooldown go through useConsumable, and all other items go
 * through useItem by id.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzoresources.items.Impl

internal class SlotHitListener(
    private val item: Impl,
    private val hud: Hud,
    private val thisApply: Actor,
    private val hero: Hero,
) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        if (item.template.typeItem == "item_blueprint_vss") {
            hud.vssBlueprintCraftDialog.show(thisApply.stage)
        } else {
            if (Hero.isConsumableWithCd(item)) {
                hero.useConsumable(item)
            } else {
                hero.useItem(item.id)
            }
        }
        // In every branch the fast-use block is rebuilt on a later frame through postRunnable, not
        // inside this click handler.
        Gdx.app.postRunnable {
            hud.setUpFastUseBlock()
        }
        super.clicked(event, x, y)
    }
}
