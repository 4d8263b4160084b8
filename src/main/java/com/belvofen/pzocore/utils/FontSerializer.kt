/*
 * Builds a libGDX Skin from an internal JSON file whose FreeType entries become bitmap fonts
 * generated at load time. Each FreeTypeFontGenerator entry pulls out its font path, hinting and
 * texture filters, then reads the remaining fields as generation parameters. Body styles get a
 * platform-dependent size, and non-incremental fonts get a merged character set. The font file is
 * found relative to the skin's folder, and the generated font is registered under the entry's
 * name.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.utils.Json
import com.badlogic.gdx.utils.JsonValue

object FontSerializer {

    /**
     * Base character set for every non-incremental font, appended to any set the skin entry gives.
     */
    private const val RU_CHARS = " !\"#\$%&'()*+,-./0123456789:;<=>?@[]\\^_`{|}~" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" +
            "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя№«»—…“”’„\n\t"

    // Стили основного текста, размер которых подстраивается под платформу.
    private val ADAPTIVE_BODY_STYLES = setOf("stalker", "stalker_talk", "stalker_talk_hud", "stalker_small")

    /**
     * Joins segments onto the base path, dropping empty and "." segments and popping one for each
     * "..". For example, "ui/skins" plus "../fonts/a.ttf" gives "ui/fonts/a.ttf". A ".." with
     * nothing left to pop is ignored, and a leading slash on the base is lost.
     */
    private fun resolvePath(basePath: String, relativePath: String): String {
        val parts = basePath.split("/").filter { it.isNotEmpty() }.toMutableList()
        for (segment in relativePath.split("/")) {
            when (segment) {
                "", "." -> Unit
                ".." -> if (parts.isNotEmpty()) parts.removeAt(parts.size - 1)
                else -> parts.add(segment)
            }
        }
        return parts.joinToString("/")
    }

    /**
     * On desktop, 20 becomes 22. On mobile the size is multiplied by the adaptive scale and
     * rounded to the nearest int.
     */
    private fun adaptedBodySize(baseSize: Int): Int {
        return if (MobileTextInputFix.isMobileOs()) Math.round(baseSize * MobileUi.textAdaptiveScale())
        else baseSize + 2
    }

    /**
     * The Skin constructor loads the file through getJsonLoader, so the serializer below is in
     * place before any entry is read.
     */
    fun getSkin(path: String): Skin {
        val skinFile = Gdx.files.internal(path)
        return object : Skin(skinFile) {
            override fun getJsonLoader(skinFile: FileHandle): Json {
                val json = super.getJsonLoader(skinFile)
                json.setSerializer(FreeTypeFontGenerator::class.java, object : Json.ReadOnlySerializer<FreeTypeFontGenerator?>() {
                    override fun read(json: Json, jsonData: JsonValue, type: Class<*>): FreeTypeFontGenerator? {
                        val path = json.readValue("font", String::class.java, jsonData)
                        // Each custom key is removed once read, so only FreeTypeFontParameter
                        // fields remain when the entry is read as that type.
                        jsonData.remove("font")
                        val hinting = json.readValue("hinting", String::class.java, "AutoMedium", jsonData)
                        // valueOf throws IllegalArgumentException if the JSON names a constant
                        // that does not exist.
                        val parsedHinting = FreeTypeFontGenerator.Hinting.valueOf(hinting)
                        jsonData.remove("hinting")
                        val minFilter = json.readValue("minFilter", String::class.java, "Nearest", jsonData)
                        val parsedMinFilter = Texture.TextureFilter.valueOf(minFilter)
                        jsonData.remove("minFilter")
                        val magFilter = json.readValue("magFilter", String::class.java, "Nearest", jsonData)
                        val parsedMagFilter = Texture.TextureFilter.valueOf(magFilter)
                        jsonData.remove("magFilter")
                        val parameter = json.readValue(FreeTypeFontGenerator.FreeTypeFontParameter::class.java, jsonData)
                        parameter.hinting = parsedHinting
                        parameter.minFilter = parsedMinFilter
                        parameter.magFilter = parsedMagFilter
                        // jsonData.name is the style's key in the skin, such as "stalker".
                        if (ADAPTIVE_BODY_STYLES.contains(jsonData.name)) {
                            parameter.size = adaptedBodySize(parameter.size)
                        }

                        // Incremental fonts render glyphs on demand, so only fixed-set fonts need
                        // a character list.
                        if (!parameter.incremental) {
                            val characters = parameter.characters
                            if (characters == null || characters.isBlank()) {
                                parameter.characters = RU_CHARS
                            } else {
                                // Дополняем заданный набор символов базовым, без повторов.
                                parameter.characters = (characters + RU_CHARS).toSet().joinToString("")
                            }
                        }

                        // The font path is taken relative to the skin file's directory, not the
                        // working directory.
                        val resolvedPath = resolvePath(skinFile.parent().path(), path)
                        val ttfHandle: FileHandle = Gdx.files.internal(resolvedPath)
                        val generator = FreeTypeFontGenerator(ttfHandle)
                        if (!parameter.incremental && (parameter.characters == null || parameter.characters.isBlank())) {
                            parameter.characters =
                                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" +
                                        "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя" +
                                        "0123456789 .,!?;:-_()[]{}\"'+=/*@#%№"
                        }
                        val ttfFont = generator.generateFont(parameter)
                        // Registered under the entry's name so later skin styles can refer to the
                        // font by that name.
                        add(jsonData.name, ttfFont)
                        // Неподдерживаемые кадром символы → пробел/точка (LibGDX иначе рисует «□»).
                        val missingFallback = ttfFont.data.getGlyph(' ') ?: ttfFont.data.getGlyph('.')
                        if (missingFallback != null) {
                            ttfFont.data.missingGlyph = missingFallback
                        }
                        // A fixed-set font needs nothing more from its generator, so the generator
                        // is disposed here. An incremental font keeps drawing glyphs from it, so
                        // it is returned instead.
                        return if (!parameter.incremental) {
                            generator.dispose()
                            null
                        } else generator
                    }
                })
                return json
            }
        }
    }
}
