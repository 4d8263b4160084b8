/*
 * Supported languages with their codes; fromCode ignores case and returns RU for null or unknown
 * codes.
 */
package com.belvofen.pzoresources.localization

enum class Language(val code: String) {
    RU("ru"),
    EN("en");

    companion object {
        fun fromCode(code: String?): Language =
            entries.find { it.code.equals(code, ignoreCase = true) } ?: RU
    }
}
