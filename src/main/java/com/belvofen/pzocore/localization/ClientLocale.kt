/*
 * Translates Russian UI text to English through a flat JSON map that is read lazily from an
 * internal asset and cached under the Russian key. tr and format return their input unchanged
 * unless the language is EN. In that case they call ensureLoaded, which reads the asset once. Any
 * GameLocale listener event clears the cache, so the next lookup reloads it. A missing or
 * unparsable file leaves the map empty, so the text stays Russian.
 */
package com.belvofen.pzocore.localization

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonValue
import com.belvofen.pzoresources.localization.GameLocale
import com.belvofen.pzoresources.localization.Language

object ClientLocale {
    private const val ASSET_PATH = "locale/ui_en.json"

    private var loaded = false
    private var enByRu: Map<String, String> = emptyMap()

    init {
        GameLocale.addListener { invalidate() }
    }

    private fun invalidate() {
        loaded = false
        enByRu = emptyMap()
    }

    fun ensureLoaded() {
        if (loaded) return
        // The flag is set before reading, so a missing or failing file is not retried until
        // invalidate or reloadForTests resets it.
        loaded = true
        enByRu = try {
            val file = Gdx.files.internal(ASSET_PATH)
            if (!file.exists()) emptyMap()
            else parseMap(JsonReader().parse(file))
        } catch (_: Exception) {
            emptyMap()
        }
    }

    private fun parseMap(root: JsonValue): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        var child: JsonValue? = root.child
        while (child != null) {
            if (child.isString) {
                map[child.name] = child.asString()
            }
            child = child.next
        }
        return map
    }

    fun tr(ru: String): String {
        if (ru.isEmpty() || GameLocale.language != Language.EN) return ru
        ensureLoaded()
        return enByRu[ru] ?: ru
    }

    fun format(ruTemplate: String, vararg args: Any?): String {
        var template = ruTemplate
        if (GameLocale.language == Language.EN) {
            ensureLoaded()
            template = enByRu[ruTemplate] ?: ruTemplate
        }
        // With no args the template is returned as is, so a literal % in it is never treated as a
        // format specifier.
        return if (args.isEmpty()) template else String.format(template, *args)
    }

    fun formatSuffix(ruPrefix: String, enPrefix: String, suffix: String): String =
        if (GameLocale.language == Language.EN) enPrefix + suffix else ruPrefix + suffix

    fun reloadForTests() {
        loaded = false
        enByRu = emptyMap()
        ensureLoaded()
    }
}
