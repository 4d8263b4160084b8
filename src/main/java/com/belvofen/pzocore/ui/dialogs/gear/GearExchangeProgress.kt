/*
 * Tracks which exchange nodes the player has completed, as one set of indices per catalog
 * category, and classifies each node as locked, available or completed. The server snapshot
 * replaces all five sets at once. visual then reads the set for one category and asks
 * GearExchangeCatalog whether the node may be exchanged. The medium-armor set is always passed
 * along as extra context for that check.
 */
package com.belvofen.pzocore.ui.dialogs.gear

import com.belvofen.pzoresources.gear.GearExchangeCatalog

class GearExchangeProgress {
    val helmetsDone: MutableSet<Int> = mutableSetOf()
    val bootsDone: MutableSet<Int> = mutableSetOf()
    val armorMediumDone: MutableSet<Int> = mutableSetOf()
    val armorLightDone: MutableSet<Int> = mutableSetOf()
    val armorHeavyDone: MutableSet<Int> = mutableSetOf()

    /**
     * Returns the live set rather than a copy, so adding to it changes this progress directly.
     */
    fun doneSet(category: GearExchangeCatalog.Category): MutableSet<Int> =
        when (category) {
            GearExchangeCatalog.Category.HELMETS -> helmetsDone
            GearExchangeCatalog.Category.BOOTS -> bootsDone
            GearExchangeCatalog.Category.ARMOR_MEDIUM -> armorMediumDone
            GearExchangeCatalog.Category.ARMOR_LIGHT -> armorLightDone
            GearExchangeCatalog.Category.ARMOR_HEAVY -> armorHeavyDone
        }

    /**
     * Each list replaces its set entirely; duplicate indices collapse, and an empty list clears
     * that category.
     */
    fun applyFromServer(
        helmets: List<Int>,
        boots: List<Int>,
        armorMedium: List<Int>,
        armorLight: List<Int>,
        armorHeavy: List<Int>
    ) {
        helmetsDone.clear(); helmetsDone.addAll(helmets)
        bootsDone.clear(); bootsDone.addAll(boots)
        armorMediumDone.clear(); armorMediumDone.addAll(armorMedium)
        armorLightDone.clear(); armorLightDone.addAll(armorLight)
        armorHeavyDone.clear(); armorHeavyDone.addAll(armorHeavy)
    }

    /**
     * Node states used by the exchange screen; GearExchangeUi.nodeIconColor maps them to icon
     * tints.
     */
    enum class NodeVisual { LOCKED, AVAILABLE, COMPLETED }

    /**
     * The order of checks differs by kind. For armor, the exchange rule is tested first, so a
     * completed node that fails canExchangeArmor shows LOCKED. For helmets and boots, completion
     * wins over the rule.
     */
    fun visual(category: GearExchangeCatalog.Category, index: Int): NodeVisual {
        val done = doneSet(category)
        return if (GearExchangeCatalog.isArmorCategory(category)) {
            when {
                !GearExchangeCatalog.canExchangeArmor(done, index, category, armorMediumDone) -> NodeVisual.LOCKED
                index in done -> NodeVisual.COMPLETED
                else -> NodeVisual.AVAILABLE
            }
        } else when {
            index in done -> NodeVisual.COMPLETED
            GearExchangeCatalog.canExchange(done, index, category, armorMediumDone) -> NodeVisual.AVAILABLE
            else -> NodeVisual.LOCKED
        }
    }
}
