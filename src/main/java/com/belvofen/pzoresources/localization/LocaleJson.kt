/*
 * Reads JSON fields holding either a plain string or a {ru, en} object into LocalizedText, falling
 * back to defaultRu, and matches text against variants in both languages.
 */
package com.belvofen.pzoresources.localization

import org.json.JSONObject

object LocaleJson {

    fun readLocalized(obj: JSONObject, key: String, defaultRu: String = ""): LocalizedText {
        if (!obj.has(key)) return LocalizedText(defaultRu)
        return parseValue(obj.get(key), defaultRu)
    }

    fun readLocalizedOpt(obj: JSONObject, key: String, defaultRu: String = ""): LocalizedText {
        if (!obj.has(key)) return LocalizedText(defaultRu)
        return parseValue(obj.opt(key)?.takeIf { it != JSONObject.NULL } ?: return LocalizedText(defaultRu), defaultRu)
    }

    /**
     * A plain string fills only ru, and an object without en leaves en empty, so resolve later
     * falls back to ru.
     */
    private fun parseValue(value: Any, defaultRu: String): LocalizedText =
        when (value) {
            is String -> LocalizedText(value)
            is JSONObject -> LocalizedText(
                ru = value.optString("ru", defaultRu),
                en = value.optString("en", ""),
            )
            else -> LocalizedText(defaultRu)
        }

    /**
     * Only the stored texts are trimmed, so a variant such as " Bar" with a leading space never
     * matches.
     */
    fun matchesAnyLanguage(text: LocalizedText, vararg variants: String): Boolean {
        val ru = text.ru.trim()
        val en = text.en.trim()
        return variants.any { variant ->
            ru.equals(variant, ignoreCase = true) || en.equals(variant, ignoreCase = true)
        }
    }
}
