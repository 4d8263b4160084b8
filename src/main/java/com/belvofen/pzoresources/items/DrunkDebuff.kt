package com.belvofen.pzoresources.items

/**
 * Дебафф опьянения: длительность, замедление и снятие радиации.
 */
object DrunkDebuff {
    /**
     * The effect lasts 15 s.
     */
    const val DURATION_MS = 15_000L

    /** Множитель скорости передвижения. */
    const val MOVE_SPEED_MULT = 0.72f

    /** Сколько радиации снимает одна порция. */
    const val RADIATION_REMOVE = 20f
}
