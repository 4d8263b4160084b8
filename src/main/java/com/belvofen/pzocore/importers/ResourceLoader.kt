/*
 * Loads decoded game objects and maps from JSON assets, and keeps one shared texture cache keyed
 * by path. The cache decides the texture filtering from patterns in the path. loadPath lists a
 * directory and falls back to scanning the code-source JAR when the listing comes back empty.
 * loadAnimation gets its texture through the cache and cuts it into frames. loadTileTexture
 * creates a new texture on every call, outside the cache, so resetTextureCache never disposes it.
 */
package com.belvofen.pzocore.importers

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.belvofen.pzoresources.PzoMap
import com.belvofen.pzoresources.PzoObject
import com.belvofen.pzoresources.ResourceDecoder
import org.json.JSONObject
import java.io.File
import java.util.HashMap
import java.util.jar.JarFile

object ResourceLoader {

    private val cacheTextures = HashMap<String, Texture>()

    /**
     * Дропает все закэшированные текстуры.
     */
    fun resetTextureCache() {
        // An exception from one dispose is swallowed so the rest still get disposed. The finally
        // block empties the cache even if the iteration itself throws.
        try {
            cacheTextures.values.forEach { tex ->
                try { tex.dispose() } catch (e: Throwable) {}
            }
        } finally {
            cacheTextures.clear()
        }
    }

    /**
     * ResourceDecoder receives a reader that opens an internal file as UTF-8 and parses it into a
     * JSONObject.
     */
    fun load(path: String): PzoObject =
        ResourceDecoder.decodeObject(path) { JSONObject(Gdx.files.internal(it).readString("UTF-8")) }

    fun loadPath(path: String): List<PzoObject> {
        val dir = Gdx.files.internal(path)
        if (!dir.exists()) {
            println("CLIENT: ResourceLoader.loadPath dir NOT EXISTS: $path")
            return emptyList()
        }
        // Only direct entries whose names end in ".json" are taken; subdirectories are not walked.
        val list = dir.list { _, name -> name.endsWith(".json") }
        if (list.isNotEmpty()) {
            println("CLIENT: ResourceLoader.loadPath dir=$path jsonCount=${list.size}")
            println("CLIENT: ResourceLoader.loadPath firstJson=[${list.take(10).joinToString { it.name() }}]")
            return list.map { load(it.path()) }
        }

        // Fallback: если список каталога пуст, сканируем JAR из codeSource напрямую.
        val prefix = if (path.endsWith("/")) path else "$path/"
        val codeSource = ResourceLoader::class.java.protectionDomain?.codeSource?.location
        if (codeSource == null) {
            println("CLIENT: ResourceLoader.loadPath fallback: no codeSource for $path")
            return emptyList()
        }
        val jarFile = try {
            // If the code source is a directory and not a JAR, opening it throws, and the method
            // returns an empty list.
            JarFile(File(codeSource.toURI()))
        } catch (e: Throwable) {
            println("CLIENT: ResourceLoader.loadPath fallback: can't open jar for $path: ${e.message}")
            return emptyList()
        }
        val jsonNames = mutableListOf<String>()
        // use closes the JAR before any JSON is decoded; load reads through Gdx.files.internal,
        // not through this handle.
        jarFile.use { jf ->
            jf.entries().toList().forEach { entry ->
                if (entry.name.startsWith(prefix) && entry.name.endsWith(".json")) {
                    jsonNames += entry.name
                }
            }
        }
        // Sorting by full entry name gives a fixed load order, whatever order the JAR stores its
        // entries in.
        jsonNames.sort()
        println("CLIENT: ResourceLoader.loadPath fallbackScan dir=$path jsonCount=${jsonNames.size}")
        return jsonNames.map { load(it) }
    }

    fun loadMap(path: String): PzoMap =
        ResourceDecoder.decodeMap(path) { JSONObject(Gdx.files.internal(it).readString("UTF-8")) }

    fun loadTexture(textureFile: String): Texture {
        // The first request for a path builds the texture; later calls return the same instance
        // until resetTextureCache runs.
        if (cacheTextures[textureFile] == null) {
            // Pixel art (тайлы, юниты, мобы, оружие, эффекты) — Nearest.
            // Filter по фону (back.png — background) и базовым паттернам путей.
            val nearest = textureFile.contains("tilemap", ignoreCase = true)
                || textureFile.contains("tiles", ignoreCase = true)
                || textureFile.contains("tileset", ignoreCase = true)
                || textureFile.endsWith("back.png", ignoreCase = true)
                || textureFile.contains("/units/", ignoreCase = true)
                || textureFile.contains("/mobs/", ignoreCase = true)
                || textureFile.contains("/weapons/", ignoreCase = true)
                || textureFile.contains("/effects/", ignoreCase = true)
                // Точечные override'ы для отдельных эффектов — тоже пиксель-арт.
                || textureFile.contains("ano_fire.png", ignoreCase = true)
                || textureFile.contains("ano_fire_idle.png", ignoreCase = true)
                || textureFile.contains("ano_luzha.png", ignoreCase = true)
                || textureFile.contains("ano_electra", ignoreCase = true)
            // Точечно: лаба pol+osnova — в Linear.
            val linear = textureFile.contains("obj_laba_pol", ignoreCase = true)
                || textureFile.contains("obj_laba_osnova", ignoreCase = true)

            // nearest is checked before linear, so a path matching both is filtered Nearest:
            // "a/units/obj_laba_pol.png" gets Nearest. A path matching neither gets mipmaps, with
            // MipMapLinearLinear for minification and Linear for magnification.
            cacheTextures[textureFile] = if (nearest) {
                // Никаких mipmap'ов для спрайтов; Wrap=ClampToEdge для всех текстур.
                Texture(Gdx.files.internal(textureFile), /* useMipMaps = */ false).apply {
                    setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest)
                    setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge)
                }
            } else if (linear) {
                Texture(Gdx.files.internal(textureFile), false).apply {
                    setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
                    setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge)
                }
            } else {
                Texture(Gdx.files.internal(textureFile), true).apply {
                    setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear)
                    setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge)
                }
            }
        }
        // The entry is present here because the branch above stored it if it was missing.
        return cacheTextures[textureFile]!!
    }

    /**
     * Резка спрайт-листа на кадры.
     *
     * Два режима:
     * 1. нет [frameWidths] — равномерная сетка [columns]×[rows],
     * 2. с [frameWidths] — кадры по явным ширинам. X берётся из [frameOffsets], если там есть
     *    значение для кадра; иначе X идёт подряд с накоплением ширин. Высота кадра — из
     *    [frameHeights], иначе полная высота текстуры. Y = высота текстуры минус высота кадра,
     *    если заданы [frameHeights] без [frameOffsets]; иначе 0.
     */
    fun loadAnimation(
        spriteFile: String,
        columns: Int,
        rows: Int,
        frameWidths: IntArray? = null,
        frameHeights: IntArray? = null,
        frameOffsets: IntArray? = null,
    ): Array<TextureRegion> {
        val texture = loadTexture(spriteFile)
        // An empty frameWidths array falls through to grid mode.
        if (frameWidths != null && frameWidths.isNotEmpty()) {
            var x = 0
            val textureHeight = texture.height
            return Array(frameWidths.size) { col ->
                val w = frameWidths[col]
                val h = frameHeights?.getOrNull(col) ?: textureHeight
                // x advances only for frames that take their X from accumulation. With widths
                // [10,20,30] and offsets [0], the frames get X 0, 0 and 20, because frame 0 uses
                // its offset and leaves x at 0.
                val cellX = frameOffsets?.getOrNull(col) ?: x.also { x += w }
                // Frames are bottom-aligned only when frameHeights is set and frameOffsets is null
                // as a whole. With texture height 64 and height 32, Y is 32. A frame with no
                // height entry uses the full height, so its Y is 0.
                val cellY = if (frameOffsets != null || frameHeights == null) 0 else textureHeight - h
                TextureRegion(texture, cellX, cellY, w, h)
            }
        }
        // columns and rows must be positive. Integer division drops leftover pixels: a 100px-wide
        // sheet with 3 columns gives 33px frames.
        val tmp = TextureRegion.split(
            texture,
            texture.width / columns,
            texture.height / rows,
        )
        // split returns rows of columns, and this flattens them row by row. With 4 columns, i=5
        // maps to tmp[1][1].
        return Array(columns * rows) { i -> tmp[i / columns][i % columns] }
    }

    /**
     * Делегирует перегрузке с примитивными параметрами, чтобы не дублировать логику нарезки.
     */
    fun loadAnimation(media: PzoObject.Media.Animation): Array<TextureRegion> =
        loadAnimation(
            spriteFile = media.file,
            columns = media.columns,
            rows = media.rows,
            frameWidths = media.frameWidths,
            frameHeights = media.frameHeights,
            frameOffsets = media.frameOffsets,
        )

    fun loadTileTexture(path: String, columns: Int, rows: Int): TileMediaData {
        val texture = Texture(Gdx.files.internal(path), /* useMipMaps = */ false).apply {
            setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest)
            setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge)
        }

        val cellTileHeight = texture.height / rows
        val cellTileWidth = texture.width / columns
        // Tile keys start at 1 and increase row by row, left to right.
        var index = 1

        // Cropping applies only when both the width and the height of a cell exceed 64.
        return if (cellTileWidth > 64 && cellTileHeight > 64) {
            // Крупные ячейки: вырезаем из каждой квадрат 64×64 с отступом border.
            val border = (cellTileWidth - 64) / 2
            val result = HashMap<Int, TextureRegion>().apply {
                for (y in 0 until rows) {
                    for (x in 0 until columns) {
                        val region = TextureRegion(texture, x * cellTileWidth + border, y * cellTileHeight + border, 64, 64)
                        this[index] = region
                        index++
                    }
                }
            }
            TileMediaData(result, 64, 64)
        }
        else {
            val tmp = TextureRegion.split(texture, cellTileWidth, cellTileHeight)
            HashMap<Int, TextureRegion>().apply {
                for (row in tmp) {
                    for (region in row) {
                        this[index] = region
                        index++
                    }
                }
            }.let { TileMediaData(it, cellTileHeight, cellTileWidth) }
        }
    }
}
