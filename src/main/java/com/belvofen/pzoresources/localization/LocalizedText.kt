/*
 * A Russian and English text pair; resolve uses the global language by default and returns ru when
 * en is blank.
 */
package com.belvofen.pzoresources.localization

data class LocalizedText(
    val ru: String,
    val en: String = "",
) {
    fun resolve(language: Language = GameLocale.language): String =
        when (language) {
            Language.RU -> ru
            Language.EN -> en.ifBlank { ru }
        }

    companion object {
        fun plain(text: String): LocalizedText = LocalizedText(text, text)
    }
}
