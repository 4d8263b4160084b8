/*
 * Keeps the client's audio, rendering and language choices in memory, loads them once from libGDX
 * Preferences, writes them back, and pushes them into Sounds and a GameState. ensureLoaded must
 * run after Gdx.app exists, because until then every load and save does nothing and the fields
 * keep their defaults. Changing language saves at once, while the other fields need an explicit
 * save or saveAndApply.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.Gdx
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzoresources.localization.GameLocale
import com.belvofen.pzoresources.localization.Language

object ClientSettings {
    private const val PREFS = "pzo_client"
    private const val KEY_MUSIC = "music_enabled"
    private const val KEY_SFX = "sfx_enabled"
    private const val KEY_PSEUDO3D = "pseudo3d_enabled"
    private const val KEY_GROUND_SHADOWS = "ground_shadows_enabled"
    private const val KEY_LANGUAGE = "ui_language"

    var musicEnabled: Boolean = true
    var sfxEnabled: Boolean = true
    var pseudo3dEnabled: Boolean = true
    var groundShadowsEnabled: Boolean = true

    /**
     * Assigning the same language is ignored. A new one updates GameLocale and saves every
     * setting, so during ensureLoaded a stored language that differs from the current one triggers
     * a save of the values just read.
     */
    var language: Language = Language.RU
        set(value) {
            if (field == value) return
            field = value
            GameLocale.language = value
            save()
        }

    private var loaded = false

    fun ensureLoaded() {
        if (loaded) return
        val app = Gdx.app ?: return
        val p = app.getPreferences(PREFS)
        musicEnabled = p.getBoolean(KEY_MUSIC, true)
        sfxEnabled = p.getBoolean(KEY_SFX, true)
        pseudo3dEnabled = p.getBoolean(KEY_PSEUDO3D, true)
        groundShadowsEnabled = p.getBoolean(KEY_GROUND_SHADOWS, true)
        language = Language.fromCode(p.getString(KEY_LANGUAGE, Language.RU.code))
        loaded = true
        applySoundsOnly()
    }

    fun save() {
        val app = Gdx.app ?: return
        val p = app.getPreferences(PREFS)
        p.putBoolean(KEY_MUSIC, musicEnabled)
        p.putBoolean(KEY_SFX, sfxEnabled)
        p.putBoolean(KEY_PSEUDO3D, pseudo3dEnabled)
        p.putBoolean(KEY_GROUND_SHADOWS, groundShadowsEnabled)
        p.putString(KEY_LANGUAGE, language.code)
        p.flush()
    }

    /** Локальные настройки + служебные каталоги на диске клиента. */
    fun clearLocalCache() {
        val app = Gdx.app ?: return
        // Each removal has its own runCatching, so a failure in one does not skip the others.
        runCatching {
            app.getPreferences(PREFS).apply { clear(); flush() }
        }
        runCatching {
            val dir = app.files.local(".cache")
            if (dir.exists()) dir.deleteDirectory()
        }
        runCatching {
            val dir = app.files.local("tmp")
            if (dir.exists()) dir.deleteDirectory()
        }
        // In-memory fields are left as they were; the next ensureLoaded rereads the now-empty
        // preferences and resets every field to its default.
        loaded = false
    }

    fun saveAndApply(gameState: com.belvofen.pzocore.game.GameState) {
        save()
        applyTo(gameState)
    }

    fun applyTo(gameState: com.belvofen.pzocore.game.GameState) {
        applySoundsOnly()
        // Vision overlay and line-of-sight are forced on regardless of any stored setting.
        gameState.playerVisionOverlayEnabled = true
        gameState.playerLosVisibilityEnabled = true
        gameState.clientPseudo3dEnabled = pseudo3dEnabled
        gameState.clientGroundShadowsEnabled = groundShadowsEnabled
    }

    private fun applySoundsOnly() {
        Sounds.musicEnabled = musicEnabled
        Sounds.sfxEnabled = sfxEnabled
    }
}
