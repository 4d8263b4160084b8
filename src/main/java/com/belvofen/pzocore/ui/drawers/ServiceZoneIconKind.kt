package com.belvofen.pzocore.ui.drawers

/**
 * Какой значок рисовать для сервисной зоны.
 */
enum class ServiceZoneIconKind {
    /**
     * Each constant selects which icon is drawn for a service zone.
     */
    SYNTHESIS,

    /** Верстак. */
    WORKBENCH,

    /** Разбор хлама. */
    JUNK_DISMANTLE,

    /** Вход в подвал. */
    PODVAL_ENTRANCE,
}
