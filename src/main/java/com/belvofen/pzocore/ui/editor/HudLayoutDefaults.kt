/*
 * Holds a fixed template of twelve HUD elements and builds fresh layouts from it. Each entry
 * places an element by anchor plus center offset, and UiAnchorSystem.resolve turns that into a
 * lower-left corner on the 1280×720 virtual screen. defaultLayout copies every entry into a new
 * UiLayoutData named hud_layout.
 */
package com.belvofen.pzocore.ui.editor

/**
 * Дефолтные координаты HUD-элементов в 9-anchor модели.
 * offsetX/offsetY — смещение центра элемента относительно якоря.
 */
object HudLayoutDefaults {

    /**
     * For example, shoot at BR resolves to a center of (1280-97, 0+165) = (1183, 165), so its
     * lower-left corner is (1098, 80). The TR entries use a negative Y offset because their
     * reference point sits at y=720.
     */
    private val DEFAULTS = listOf(
        UiElementData(id = "shoot",       anchor = Anchor9.BR, offsetX = -97f,  offsetY = 165f,  width = 170f, height = 170f, label = "Огонь"),
        UiElementData(id = "reload",      anchor = Anchor9.BR, offsetX = -234f, offsetY = 160f,  width =  96f, height =  96f, label = "Перезарядка"),
        UiElementData(id = "sit_action",  anchor = Anchor9.BR, offsetX = -234f, offsetY = 264f,  width =  96f, height =  96f, label = "Действие"),
        UiElementData(id = "run",         anchor = Anchor9.BR, offsetX = -234f, offsetY = 364f,  width =  96f, height =  96f, label = "Бег"),
        UiElementData(id = "bolt",        anchor = Anchor9.BR, offsetX = -122f, offsetY = 309f,  width =  96f, height =  96f, label = "Затвор"),
        // Верхний правый угол
        UiElementData(id = "pda",         anchor = Anchor9.TR, offsetX = -36f,  offsetY = -33f,  width =  52f, height =  46f, label = "ПДА"),
        UiElementData(id = "inventory",   anchor = Anchor9.TR, offsetX = -89f,  offsetY = -33f,  width =  52f, height =  46f, label = "Инвентарь"),
        UiElementData(id = "chat",        anchor = Anchor9.TR, offsetX = -142f, offsetY = -33f,  width =  52f, height =  46f, label = "Чат"),
        UiElementData(id = "postal",      anchor = Anchor9.TR, offsetX = -195f, offsetY = -33f,  width =  52f, height =  46f, label = "Почта"),
        UiElementData(id = "blessing",    anchor = Anchor9.TR, offsetX = -248f, offsetY = -33f,  width =  52f, height =  46f, label = "Зона"),
        UiElementData(id = "joystick",    anchor = Anchor9.BL, offsetX =  260f, offsetY = 180f,  width = 520f, height = 360f, label = "Джойстик"),
        UiElementData(id = "fast_slots",  anchor = Anchor9.BL, offsetX =  132f, offsetY =  51f,  width = 225f, height =  63f, label = "Быстрые слоты"),
    )

    /** Дефолтный HUD-макет; элементы копируются, чтобы правки не затрагивали [DEFAULTS]. */
    fun defaultLayout(): UiLayoutData {
        // A new list is built on each call, so adding or removing elements in one returned layout
        // never affects another layout.
        val data = UiLayoutData(name = "hud_layout")
        for (el in DEFAULTS) {
            // copy() is shallow, but every field of UiElementData is a String, an enum or a Float,
            // so nothing mutable is shared with the template.
            data.elements.add(el.copy())
        }
        return data
    }
}
