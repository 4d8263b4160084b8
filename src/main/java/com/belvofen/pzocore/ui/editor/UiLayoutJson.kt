/*
 * Serializes a UiLayoutData and its element list to indented JSON files under the local
 * "ui_layouts" folder, and reads them back. Saving writes every element field, with floats widened
 * to doubles. Loading rebuilds the layout field by field and fills any missing key with a default,
 * so partial files still load. listFiles returns bare file names that can be passed straight to
 * load. Every I/O or parse failure is logged through Gdx.app instead of thrown, so callers only
 * ever see a null layout or an empty list.
 */
package com.belvofen.pzocore.ui.editor

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import org.json.JSONArray
import org.json.JSONObject

/**
 * Сохраняет / загружает раскладку через org.json.
 */
object UiLayoutJson {

    private const val DIR = "ui_layouts"

    /**
     * The default name comes from the layout itself, so a layout named "hud" lands in
     * ui_layouts/hud.json.
     */
    fun save(layout: UiLayoutData, filename: String = "${layout.name}.json") {
        val root = JSONObject()
        root.put("name", layout.name)
        val arr = JSONArray()
        for (e in layout.elements) {
            val o = JSONObject()
            o.put("id", e.id)
            // Anchors are stored by enum constant name, which load resolves again with valueOf.
            o.put("anchor", e.anchor.name)
            o.put("offsetX", e.offsetX.toDouble())
            o.put("offsetY", e.offsetY.toDouble())
            o.put("width", e.width.toDouble())
            o.put("height", e.height.toDouble())
            o.put("texturePath", e.texturePath)
            o.put("action", e.action)
            o.put("alpha", e.alpha.toDouble())
            o.put("label", e.label)
            arr.put(o)
        }
        root.put("elements", arr)
        try {
            val h: FileHandle = Gdx.files.local("$DIR/$filename")
            // Pretty-prints with a two-space indent; false replaces any existing file instead of
            // appending to it.
            h.writeString(root.toString(2), false)
            Gdx.app.log("UiLayoutJson", "Saved: ${h.path()}")
        } catch (e: Exception) {
            Gdx.app.error("UiLayoutJson", "Save failed: ${e.message}")
        }
    }

    fun load(filename: String): UiLayoutData? {
        return try {
            val h = Gdx.files.local("$DIR/$filename")
            if (!h.exists()) {
                Gdx.app.log("UiLayoutJson", "File not found: $DIR/$filename")
                // A missing file returns null directly, without going through the error log.
                return null
            }
            val root = JSONObject(h.readString())
            val layout = UiLayoutData(root.optString("name", "custom_hud"))
            // A file without an elements array still yields a layout with its name and no
            // elements.
            val arr = root.optJSONArray("elements")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    // Absent keys fall back per field: id "element", width and height 80, alpha 1,
                    // strings empty. An anchor name that is missing or not an Anchor9 constant
                    // falls back to BL instead of failing the whole load.
                    layout.elements.add(
                        UiElementData(
                            id = o.optString("id", "element"),
                            anchor = runCatching { Anchor9.valueOf(o.optString("anchor", "BL")) }.getOrDefault(Anchor9.BL),
                            offsetX = o.optDouble("offsetX", 0.0).toFloat(),
                            offsetY = o.optDouble("offsetY", 0.0).toFloat(),
                            width = o.optDouble("width", 80.0).toFloat(),
                            height = o.optDouble("height", 80.0).toFloat(),
                            texturePath = o.optString("texturePath", ""),
                            action = o.optString("action", ""),
                            alpha = o.optDouble("alpha", 1.0).toFloat(),
                            label = o.optString("label", ""),
                        ),
                    )
                }
            }
            layout
        } catch (e: Exception) {
            // Malformed JSON, or an elements entry that is not an object, ends here and discards
            // the whole layout.
            Gdx.app.error("UiLayoutJson", "Load failed: ${e.message}")
            null
        }
    }

    fun listFiles(): List<String> {
        return try {
            val h = Gdx.files.local(DIR)
            if (!h.exists()) return emptyList()
            // Filters by the .json suffix and keeps only the file name, which is the form load
            // expects.
            h.list(".json").map { it.name() }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
