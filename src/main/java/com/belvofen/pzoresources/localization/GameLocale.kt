/*
 * Keeps one global current language and runs every registered callback when it changes to a
 * different value.
 */
package com.belvofen.pzoresources.localization

object GameLocale {
    private val listeners = mutableListOf<() -> Unit>()

    var language: Language = Language.RU
        set(value) {
            if (field == value) return
            field = value
            // The copy lets callbacks add or remove listeners mid-loop.
            listeners.toList().forEach { it() }
        }

    fun addListener(listener: () -> Unit) {
        listeners += listener
    }

    fun removeListener(listener: () -> Unit) {
        listeners -= listener
    }
}
