package com.belvofen.pzocore.ui.editor

/**
 * Position is stored as the centre offset from the anchor point, not as a corner.
 */
data class UiElementData(
    var id: String = "element",
    var anchor: Anchor9 = Anchor9.BL,
    var offsetX: Float = 0f,   // смещение центра от опорной точки (px)
    var offsetY: Float = 0f,
    var width: Float = 80f,
    var height: Float = 80f,
    /** Путь к текстуре (пусто = не задана) */
    var texturePath: String = "",
    /** Action-код элемента */
    var action: String = "",
    var alpha: Float = 1f,
    var label: String = ""
)
