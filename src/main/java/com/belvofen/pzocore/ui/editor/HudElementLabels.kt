/*
 * Maps HUD element ids to the display names shown for them, and lists the same twelve ids in a
 * fixed order.
 */
package com.belvofen.pzocore.ui.editor

object HudElementLabels {
    /**
     * Keys match the ids in HudLayoutDefaults, but some names differ from the labels stored there;
     * sit_action reads "Действие/Сесть" here and "Действие" there.
     */
    val MAP: Map<String, String> = mapOf(
        "shoot"         to "Огонь",
        "reload"        to "Перезарядка",
        "sit_action"    to "Действие/Сесть",
        "run"           to "Бег",
        "bolt"          to "Затвор",
        "chat"          to "Чат",
        "inventory"     to "Инвентарь",
        "pda"           to "ПДА",
        "postal"        to "Почта",
        "blessing"      to "Зона/Аном.",
        "joystick"      to "Джойстик",
        "fast_slots"    to "Быстрые слоты",
    )

    val ALL_IDS: List<String> = listOf(
        "shoot", "reload", "sit_action",
        "run", "bolt", "chat",
        "inventory", "pda", "postal",
        "blessing", "joystick", "fast_slots",
    )
}
