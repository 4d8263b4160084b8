/*
 * Allows the backpack equip button for weapons, armor, boots, artifacts, and plain items whose
 * template slot is "gloves".
 */
package com.belvofen.pzoresources.items

/** Правила кнопки надевания из рюкзака. */
object GearEquipRules {

    fun canEquipFromBackpackButton(item: Impl): Boolean =
        item is Impl.Weapon ||
            item is Impl.Armor ||
            item is Impl.Boots ||
            item is Impl.Artifact ||
            (item is Impl.Item && item.template.equipSlot == "gloves")
}
