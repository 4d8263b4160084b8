/*
 * Reads localized fields from libGDX JSON nodes, where a field is either a plain string taken as
 * Russian or an object with ru and en keys. A missing key or any other node type falls back to the
 * caller's Russian default. The quest helpers build on these readers to pick a title or
 * description for the current GameLocale language.
 */
package com.belvofen.pzocore.localization

import com.badlogic.gdx.utils.JsonValue
import com.belvofen.pzocore.utils.PlatformText
import com.belvofen.pzoresources.localization.GameLocale
import com.belvofen.pzoresources.localization.Language
import com.belvofen.pzoresources.localization.LocalizedText

object LocaleJsonValue {
    fun readLocalized(root: JsonValue, key: String, defaultRu: String = ""): String {
        val node = root.get(key) ?: return defaultRu
        return parseValue(node, defaultRu).resolve()
    }

    fun readLocalizedText(root: JsonValue, key: String, defaultRu: String = ""): LocalizedText {
        val node = root.get(key) ?: return LocalizedText(defaultRu)
        return parseValue(node, defaultRu)
    }

    private fun parseValue(node: JsonValue, defaultRu: String): LocalizedText =
        when {
            node.isString -> LocalizedText(node.asString(), "")
            node.isObject -> LocalizedText(
                ru = node.getString("ru", defaultRu)!!,
                en = node.getString("en", "")!!,
            )
            else -> LocalizedText(defaultRu)
        }

    fun questTitle(root: JsonValue, questId: Int): String {
        val fallback = "Задание #$questId"
        val title = readLocalizedText(root, "title", fallback)
        return when {
            // In EN, a blank English title gives "Quest #id" rather than the Russian title, so
            // questId 7 with only ru set yields "Quest #7".
            GameLocale.language == Language.EN && title.en.isNotBlank() ->
                title.en
            GameLocale.language == Language.EN -> "Quest #$questId"
            title.ru.isNotBlank() -> title.ru
            else -> fallback
        }
    }

    /**
     * The "descriptions" key wins; "desc" is read first only to serve as its default.
     */
    fun questDescription(root: JsonValue): String =
        PlatformText.resolve(readLocalized(root, "descriptions", readLocalized(root, "desc")))
}
