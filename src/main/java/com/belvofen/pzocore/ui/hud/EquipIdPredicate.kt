package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.utils.Array
import com.belvofen.pzoresources.items.Impl

/** true, если среди экипированных предметов нет предмета с таким id. */
private class EquipIdPredicate(
    private val equip: Array<Impl>,
) : (Int) -> Boolean {
    /**
     * Returns true for an empty equip array; the check is a linear scan over every equipped item.
     */
    override fun invoke(id: Int): Boolean = equip.none { it.id == id }
}
