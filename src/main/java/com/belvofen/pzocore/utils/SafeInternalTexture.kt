package com.belvofen.pzocore.utils

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture

/**
 * Загрузка текстур из assets без падения при **отсутствии файла** или ошибке чтения PNG.
 * Меняет поведение только при сбое (иначе `Texture` бросает исключение).
 */
object SafeInternalTexture {
    /**
     * Built on first use, so a GL context must already exist. The same instance is shared for the
     * whole process.
     */
    private val missingTexture: Texture by lazy {
        val pm = Pixmap(16, 16, Pixmap.Format.RGBA8888)
        pm.setColor(Color(1f, 0.1f, 0.7f, 1f))
        pm.fill()
        // The Texture already holds its own copy of the pixels, so the Pixmap can be freed right
        // away.
        Texture(pm).also { pm.dispose() }
    }

    /** Магента 16×16 — заглушка вместо отсутствующей текстуры. */
    fun missing(): Texture = missingTexture

    /**
     * @return текстура из assets или `null`, если файл отсутствует или GDX не смог её собрать.
     */
    fun loadOrNull(path: String, useMipMaps: Boolean = true): Texture? {
        val fh = Gdx.files.internal(path)
        // The existence check avoids an exception when the file is missing. Other load failures
        // are caught below.
        if (!fh.exists()) return null
        return try {
            Texture(fh, useMipMaps)
        } catch (e: Exception) {
            null
        }
    }

    fun loadOrMissing(path: String, useMipMaps: Boolean = true): Texture =
        loadOrNull(path, useMipMaps) ?: missing()

    /**
     * Не dispose’им общий [missing] — он один на процесс, синглтончик для фолбэка.
     */
    fun isMissingTexture(t: Texture): Boolean = t === missing()
}
