package com.belvofen.pzocore.utils

import com.badlogic.gdx.Gdx

/**
 * Key-value strings kept across runs in the app preferences, like ClientSettings keeps its own.
 */
class LocalSave {
    private val prefs get() = Gdx.app.getPreferences(PREFS)

    fun loadstring(key: String, default: String): String = prefs.getString(key, default)

    fun save(key: String, value: String) {
        // One lookup, so the put and the flush act on the same Preferences object. Without the
        // flush the value may not reach storage.
        val p = prefs
        p.putString(key, value)
        p.flush()
    }

    private companion object {
        const val PREFS = "pzo_local_save"
    }
}
