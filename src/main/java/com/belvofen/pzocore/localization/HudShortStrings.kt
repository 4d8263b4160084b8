package com.belvofen.pzocore.localization

/** Короткие подписи HUD (RU → EN). */
object HudShortStrings {
    /**
     * Goes through the same lookup table as every other ClientLocale.tr call.
     */
    fun resolve(text: String): String = ClientLocale.tr(text)
}
