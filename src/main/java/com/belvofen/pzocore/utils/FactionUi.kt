/*
 * Maps faction display names to numeric ids 1 to 5 and back, and resolves each id to a chevron
 * image path. It loads that image as a texture on first request and caches it by id for later
 * calls. Unknown input maps to id 0 or an empty string, and id 0 or below yields no texture.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture

object FactionUi {
    fun idByDisplay(value: String?): Int {
        // Matching ignores case and surrounding whitespace, and null gives 0. Two spellings both
        // map to id 1, but name(1) returns only the second, so the first does not round-trip.
        val v = value?.trim()?.lowercase() ?: return 0
        return when (v) {
            "затмение", "вольные" -> 1
            "горизонт" -> 2
            "наемники" -> 3
            "инквизиция" -> 4
            "бандиты" -> 5
            else -> 0
        }
    }

    fun name(id: Int): String = when (id) {
        1 -> "Вольные"
        2 -> "Горизонт"
        3 -> "Наемники"
        4 -> "Инквизиция"
        5 -> "Бандиты"
        else -> ""
    }

    fun chevronPath(id: Int): String = when (id) {
        1 -> "ui/faction_chevron_vln.png"
        2 -> "ui/faction_chevron_grz.png"
        3 -> "ui/faction_chevron_nmn.png"
        4 -> "ui/faction_chevron_ink.png"
        5 -> "ui/faction_chevron_ban.png"
        else -> ""
    }

    /**
     * Only successfully loaded textures are stored, so a missing file or a failed load is retried
     * on the next call.
     */
    private val chevronTexById = HashMap<Int, Texture>()

    fun getChevronTexture(factionId: Int): Texture? {
        if (factionId <= 0) return null
        val cached = chevronTexById[factionId]
        if (cached != null) return cached

        val path = chevronPath(factionId)
        if (path.isEmpty()) return null

        val fh = Gdx.files.internal(path)
        if (!fh.exists()) return null

        return try {
            Texture(fh).also { chevronTexById[factionId] = it }
        } catch (_: Exception) {
            null
        }
    }
}
