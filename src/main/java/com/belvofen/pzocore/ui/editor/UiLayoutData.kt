/*
 * A named, mutable list of HUD elements forming one layout.
 */
package com.belvofen.pzocore.ui.editor

data class UiLayoutData(
    var name: String = "custom_hud",
    val elements: MutableList<UiElementData> = mutableListOf()
)
