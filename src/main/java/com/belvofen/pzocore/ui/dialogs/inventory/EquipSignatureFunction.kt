/*
 * Builds an "id:typeItem:count" string for the equip entry at index i; for example, id 12,
 * typeItem 5 and count 3 give "12:5:3".
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.belvofen.pzocore.entities.Hero

internal class EquipSignatureFunction(
    private val inv: Hero.Inventory,
) : Function1<Int, CharSequence> {
    override operator fun invoke(i: Int): CharSequence {
        val e = inv.equip[i]
        return e.id.toString() + ":" + e.template.typeItem + ":" + e.count
    }
}
