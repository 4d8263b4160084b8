/*
 * A WYSIWYG editor for HUD layouts, built on a libGDX Stage. A background canvas actor draws the
 * grid and clears the selection when touched, one ElementActor per UiElementData draws and drags
 * its element, and side panels list the elements and edit the selected one. All of them share
 * `layout` (the element list), `elementActors` (keyed by element id) and `selectedId`, and most
 * selection changes are followed by refreshElementList and refreshPropertyPanel. Dragging writes
 * the anchor and offsets straight into the data through UiAnchorSystem.bestAnchor, while Apply
 * copies the text fields into the data and then repositions the actor. SAVE and LOAD go through
 * UiLayoutJson using the fixed file name CUSTOM_FILE.
 */
package com.belvofen.pzocore.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.ui.editor.Anchor9
import com.belvofen.pzocore.ui.editor.HudLayoutDefaults
import com.belvofen.pzocore.ui.editor.UiAnchorSystem
import com.belvofen.pzocore.ui.editor.UiElementData
import com.belvofen.pzocore.ui.editor.UiLayoutData
import com.belvofen.pzocore.ui.editor.UiLayoutJson
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzocore.utils.SafeInternalTexture

/**
 * WYSIWYG-редактор HUD. Раскладка сохраняется в custom_hud.json и загружается из него (кнопки SAVE / LOAD).
 *
 * Toolbar ([+]) добавляет новую произвольную кнопку.
 * Поле Action задаёт действие при нажатии (напр. "INVENTORY", "FAST_SLOT_1").
 *
 * Координаты абсолютные, в пикселях viewport 1280×720.
 */
class UiEditorScreen(private val game: GameState) : Screen {

    /**
     * Virtual size 1280×720; every hard-coded coordinate and clamp in this class assumes these
     * dimensions.
     */
    private val viewport  = MobileUi.createUiViewport(1280f, 720f)
    private val stage     = Stage(viewport)
    private val skin      = game.skin
    /**
     * A 1×1 white texture that is tinted through batch.setColor to draw every flat rectangle, grid
     * dot and frame; it is disposed in dispose().
     */
    private val pixTex    = createPixTex()
    /**
     * Textures loaded per path and shared by every actor that uses the same path; entries are
     * never removed and are disposed together in dispose().
     */
    private val texCache  = HashMap<String, Texture>()

    /**
     * Starts as the built-in defaults and is replaced only when tryLoad gets a non-null result;
     * the editor mutates its elements list and element objects in place.
     */
    private var layout        : UiLayoutData = HudLayoutDefaults.defaultLayout()
    /**
     * Must stay keyed by each element's current id: applyProperties re-keys an entry on rename,
     * and refreshElementPosition looks actors up by id.
     */
    private val elementActors                 = LinkedHashMap<String, ElementActor>()
    /**
     * Null means nothing is selected, and refreshPropertyPanel then hides the property panel.
     */
    var selectedId: String? = null

    // UI refs
    private val elemListTable = Table()
    /**
     * Scrolls vertically only, so long element lists scroll and wide ids are never scrolled
     * sideways.
     */
    private val elemScroll    = ScrollPane(elemListTable, skin).apply {
        setScrollingDisabled(true, false); setFadeScrollBars(false); setOverscroll(false, false)
    }
    private val propPanel  = Table()
    private val idField    = TextField("", skin)
    private val offXField  = TextField("0", skin)
    private val offYField  = TextField("0", skin)
    private val wField     = TextField("80", skin)
    private val hField     = TextField("80", skin)
    private val texField   = TextField("", skin)
    private val actionField = TextField("", skin)   // "INVENTORY", "FAST_SLOT_1", "" и т.д.
    /**
     * Index i is Anchor9.values()[i]; buildRightPanel places button idx at row idx/3, column
     * idx%3, and refreshAnchorGrid relies on the same indexing.
     */
    private val anchorBtns : Array<TextButton> = Array(9) { i ->
        TextButton(Anchor9.values()[i].symbol, skin).apply { label.setFontScale(0.85f) }
    }

    /**
     * Layout constants: TOP_Y = 720 − 38 = 682 is both the bottom edge of the top bar and the
     * ceiling that element positions are clamped to, and RIGHT_X = 1280 − 258 = 1022.
     */
    companion object {
        private const val LEFT_W  = 188f
        private const val RIGHT_W = 258f
        private const val TOP_H   = 38f
        private const val TOP_Y   = 720f - TOP_H
        private const val RIGHT_X = 1280f - RIGHT_W

        const val CUSTOM_FILE = "custom_hud.json"

        /** Доступные действия для поля Action */
        val ACTIONS = listOf(
            "NONE", "INVENTORY", "FAST_SLOT_1", "FAST_SLOT_2", "FAST_SLOT_3", "FAST_SLOT_4",
            "RELOAD", "CROUCH", "SIT", "PDA", "CHAT", "SETTINGS", "MAP",
            "SPRINT", "GESTURE_MENU", "SHOOT"
        )
    }

    /**
     * Panels must exist before tryLoad runs, because tryLoad fills the property fields and
     * liftPanelsToTop raises the panels above the newly added element actors.
     */
    init {
        buildStage()
        tryLoad()
    }

    // ── Build ──────────────────────────────────────────────────────────────────────

    private fun buildStage() {
        // Added first so it stays behind everything else; its touch listener fires only for
        // touches that no element or panel on top of it claimed.
        stage.addActor(CanvasBg())
        buildLeftPanel()
        buildRightPanel()
        buildTopBar()
    }

    private fun buildLeftPanel() {
        val lp = Table().apply {
            setPosition(0f, 0f); setSize(LEFT_W, TOP_Y)
            setBackground(DrawUtils.generateDrawableColor(Color(0.05f, 0.07f, 0.05f, 0.91f)))
            top()
        }
        lp.add(label("РЕДАКТОР UI", 0.74f, Color(0.5f, 1f, 0.5f, 1f))).padTop(8f).padBottom(4f).row()
        val btnRow = Table()
        btnRow.add(btn("[+]", 0.7f) { addCustomElement() }).width(84f).padRight(4f)
        btnRow.add(btn("[−]", 0.7f) { deleteSelected() }).width(84f)
        lp.add(btnRow).padBottom(6f).row()
        // Takes the remaining height of the left panel below the title and buttons.
        lp.add(elemScroll).width(LEFT_W - 8f).fillY().expandY()
        stage.addActor(lp)
    }

    private fun buildRightPanel() {
        // The panel starts hidden; refreshPropertyPanel shows it once an element is selected.
        propPanel.clearChildren()
        propPanel.setPosition(RIGHT_X, 0f); propPanel.setSize(RIGHT_W, TOP_Y)
        propPanel.setBackground(DrawUtils.generateDrawableColor(Color(0.04f, 0.06f, 0.04f, 0.92f)))
        propPanel.top().left(); propPanel.setVisible(false)

        propPanel.add(label("СВОЙСТВА", 0.80f, Color(0.55f, 1f, 0.55f, 1f))).colspan(2).padTop(8f).padBottom(4f).row()

        propPanel.add(lbl("ID:")).left().padLeft(6f); propPanel.add(idField).width(RIGHT_W - 98f).padRight(6f).row()

        propPanel.add(hdr("── Anchor ──")).colspan(2).padTop(8f).row()
        val anchorTbl = Table()
        for (row in 0..2) {
            for (col in 0..2) {
                // Row-major index, e.g. row 1, column 2 gives idx 5.
                val idx = row * 3 + col; val a = Anchor9.values()[idx]
                anchorBtns[idx].addListener(object : ClickListener() {
                    override fun clicked(ev: InputEvent, x: Float, y: Float) {
                        val el = selectedElement() ?: return
                        // Only the anchor changes: the stored offsets keep their numbers, so the
                        // element is re-resolved relative to the new anchor and may move on
                        // screen.
                        el.anchor = a; refreshAnchorGrid(a); refreshElementPosition(el.id); updateOffsetFields(el)
                    }
                })
                anchorTbl.add(anchorBtns[idx]).size(56f, 34f).pad(2f)
            }
            anchorTbl.row()
        }
        propPanel.add(anchorTbl).colspan(2).padTop(2f).row()

        propPanel.add(hdr("── Offset ──")).colspan(2).padTop(8f).row()
        propPanel.add(lbl("X:")).left().padLeft(6f); propPanel.add(offXField).width(RIGHT_W - 98f).padRight(6f).row()
        propPanel.add(lbl("Y:")).left().padLeft(6f); propPanel.add(offYField).width(RIGHT_W - 98f).padRight(6f).row()

        propPanel.add(hdr("── Size ──")).colspan(2).padTop(8f).row()
        propPanel.add(lbl("W:")).left().padLeft(6f); propPanel.add(wField).width(RIGHT_W - 98f).padRight(6f).row()
        propPanel.add(lbl("H:")).left().padLeft(6f); propPanel.add(hField).width(RIGHT_W - 98f).padRight(6f).row()

        propPanel.add(hdr("── Текстура ──")).colspan(2).padTop(8f).row()
        propPanel.add(texField).width(RIGHT_W - 16f).padLeft(6f).padRight(6f).colspan(2).row()

        propPanel.add(hdr("── Действие ──")).colspan(2).padTop(8f).row()
        propPanel.add(actionField).width(RIGHT_W - 16f).padLeft(6f).padRight(6f).colspan(2).row()

        // Apply is the only path from the text fields into the data; editing a field alone changes
        // nothing.
        propPanel.add(
            btn("Apply", 0.8f) { applyProperties() }
        ).colspan(2).width(200f).height(36f).padTop(14f)

        stage.addActor(propPanel)
    }

    private fun hdr(s: String) = label(s, 0.66f, Color(0.45f, 0.75f, 0.45f, 1f))
    private fun lbl(s: String) = label(s, 0.64f)

    private fun buildTopBar() {
        val bar = Table().apply {
            setPosition(0f, TOP_Y); setSize(1280f, TOP_H)
            setBackground(DrawUtils.generateDrawableColor(Color(0.03f, 0.06f, 0.03f, 0.94f)))
        }
        bar.add(label("PZO UI Editor", 0.82f, Color(0.5f, 1f, 0.5f, 1f))).padLeft(14f).expandX().left()
        bar.add(btn("SAVE", 0.72f) { saveAll() }).width(80f).pad(3f)
        bar.add(btn("LOAD", 0.72f) { tryLoad() }).width(80f).pad(3f)
        val closeBtn = btn("[✕]", 0.72f) { game.screenManager.setMenuScreen() }
            .apply { setColor(Color(1f, 0.45f, 0.45f, 1f)) }
        bar.add(closeBtn).width(56f).pad(3f, 3f, 3f, 10f)
        stage.addActor(bar)
    }

    // ── Elements management ────────────────────────────────────────────────────────

    private fun addCustomElement() {
        // The new element is anchored at MC with an 80×80 size; other fields keep the
        // UiElementData defaults.
        val id = uniqueId()
        layout.elements.add(
            UiElementData(
                id = id, anchor = Anchor9.MC,
                width = 80f, height = 80f
            )
        )
        // The new actor is added after the panels, so liftPanelsToTop is needed to keep it from
        // drawing over them.
        val actor = ElementActor(layout.elements.last()); elementActors[id] = actor; stage.addActor(actor)
        liftPanelsToTop(); refreshElementList(); selectById(id)
    }

    private fun deleteSelected() {
        val id = selectedId ?: return
        // Removes every element carrying this id, duplicates included.
        layout.elements.removeAll { it.id == id }
        // Drops the actor from both the map and the stage.
        elementActors.remove(id)?.remove(); selectedId = null
        refreshElementList(); refreshPropertyPanel()
    }

    private fun selectedElement(): UiElementData? = selectedId?.let { id -> layout.elements.firstOrNull { it.id == id } }

    fun selectById(id: String) {
        selectedId = id; refreshElementList(); refreshPropertyPanel()
    }

    private fun refreshElementActors() {
        // Rebuilds all actors from the current layout; called after a load, when the element
        // objects may all be new.
        elementActors.values.forEach { it.remove() }; elementActors.clear()
        layout.elements.forEach { el -> val a = ElementActor(el); elementActors[el.id] = a; stage.addActor(a) }
        liftPanelsToTop()
    }

    /** Поднимает панели (Table) над актёрами элементов. */
    private fun liftPanelsToTop() {
        // propPanel is itself a Table, so the loop raises it again together with the left panel
        // and top bar; CanvasBg and element actors are not Tables and stay beneath.
        propPanel.toFront()
        stage.actors.filterIsInstance<Table>().forEach { it.toFront() }
    }

    private fun refreshElementPosition(id: String) {
        elementActors[id]?.updatePosition()
    }

    internal fun refreshElementList() {
        // Rebuilt from scratch on each call: a header row, then one button row per element in
        // layout order, with each id shortened to 18 characters for display.
        elemListTable.clearChildren()
        elemListTable.add(label("КАСТОМ", 0.64f, Color(0.5f, 0.9f, 0.5f, 1f))).left().padLeft(6f).padTop(6f).padBottom(2f).row()
        for (el in layout.elements) {
            val selected = el.id == selectedId
            val row = Table()
            if (selected) row.setBackground(DrawUtils.generateDrawableColor(Color(0.08f, 0.28f, 0.08f, 1f)))
            val tb = TextButton(el.id.take(18), skin).apply {
                label.setFontScale(0.62f); setColor(if (selected) Color(0.7f, 1f, 0.7f, 1f) else Color.WHITE)
            }
            tb.addListener(object : ClickListener() {
                override fun clicked(ev: InputEvent, x: Float, y: Float) = selectById(el.id)
            })
            row.add(tb).growX().height(28f).pad(1f, 4f, 1f, 4f)
            elemListTable.add(row).growX().row()
        }
    }

    internal fun refreshPropertyPanel() {
        val el = selectedElement(); propPanel.setVisible(el != null); if (el == null) return
        // Numbers are shown truncated by toInt, e.g. an offset of 12.7 shows as "12", and pressing
        // Apply then stores 12.
        idField.text = el.id; offXField.text = el.offsetX.toInt().toString()
        offYField.text = el.offsetY.toInt().toString(); wField.text = el.width.toInt().toString()
        hField.text = el.height.toInt().toString(); texField.text = el.texturePath
        actionField.text = el.action; refreshAnchorGrid(el.anchor)
    }

    internal fun updateOffsetFields(el: UiElementData) {
        offXField.text = el.offsetX.toInt().toString(); offYField.text = el.offsetY.toInt().toString()
    }

    internal fun refreshAnchorGrid(current: Anchor9) {
        Anchor9.values().forEachIndexed { i, a ->
            anchorBtns[i].setColor(if (a == current) Color(0.2f, 1f, 0.3f, 1f) else Color.WHITE)
        }
    }

    private fun applyProperties() {
        val el = selectedElement() ?: return
        val oldId = el.id
        val newId = idField.text.trim()
        // A blank trimmed id keeps the old id.
        el.id = newId.ifEmpty { el.id }
        if (el.id != oldId) {
            // Moves the actor to its new key so later lookups by el.id still find it.
            elementActors.remove(oldId)?.let { elementActors[el.id] = it }
            if (selectedId == oldId) selectedId = el.id
        }
        el.texturePath = texField.text.trim()
        el.action = actionField.text.trim()
        // Unparseable text keeps the current value instead of failing.
        el.offsetX = offXField.text.toFloatOrNull() ?: el.offsetX
        el.offsetY = offYField.text.toFloatOrNull() ?: el.offsetY
        // Sizes are floored at 10, e.g. "4" becomes 10, and "abc" keeps the old width.
        el.width = (wField.text.toFloatOrNull() ?: el.width).coerceAtLeast(10f)
        el.height = (hField.text.toFloatOrNull() ?: el.height).coerceAtLeast(10f)
        // Repositions the actor for the new anchor, offsets and size, and reloads its texture in
        // case the path changed.
        elementActors[el.id]?.apply { updatePosition(); reloadTex() }
        refreshElementList()
    }

    // ── Serialize / persist ───────────────────────────────────────────────────────

    private fun saveAll() {
        UiLayoutJson.save(layout, CUSTOM_FILE)
        Gdx.app.log("UiEditor", "Saved custom layout")
    }

    private fun tryLoad() {
        // When the load returns null the current layout is kept; in both cases the selection is
        // cleared and the actors are rebuilt.
        UiLayoutJson.load(CUSTOM_FILE)?.let { layout = it }
        selectedId = null
        refreshElementActors(); refreshElementList(); refreshPropertyPanel()
    }

    private fun loadTex(path: String): Texture? {
        // A blank path yields null, and ElementActor then draws its placeholder rectangle.
        if (path.isBlank()) return null
        texCache[path]?.let { return it }
        // Only successful loads are cached, so a failing path is tried again on every call.
        return SafeInternalTexture.loadOrNull(path)?.also { texCache[path] = it }
    }

    private fun uniqueId(): String {
        // Starts at count + 1 and counts up past taken ids, e.g. 3 elements with one already named
        // elem_4 gives elem_5.
        var i = layout.elements.size + 1
        while (layout.elements.any { it.id == "elem_$i" }) i++
        return "elem_$i"
    }

    // ── Inner: Canvas ─────────────────────────────────────────────────────────────

    inner class CanvasBg : Actor() {
        init {
            // Covers the whole viewport, so any touch that misses the elements and panels lands
            // here.
            setSize(1280f, 720f); setTouchable(Touchable.enabled)
            addListener(object : InputListener() {
                override fun touchDown(ev: InputEvent, x: Float, y: Float, p: Int, b: Int): Boolean {
                    // Returns true to claim the touch, which clears the selection.
                    selectedId = null; refreshElementList(); refreshPropertyPanel(); return true
                }
            })
        }

        override fun draw(batch: Batch, parentAlpha: Float) {
            batch.setColor(0.09f, 0.11f, 0.09f, 1f); batch.draw(pixTex, 0f, 0f, 1280f, 720f)
            batch.setColor(0.17f, 0.21f, 0.17f, 1f)
            // Grid dots every 60 px, starting at x = 60 and y = 0 and stopping below the top bar.
            var gx = 60f; while (gx < 1280f) {
                var gy = 0f; while (gy < TOP_Y) { batch.draw(pixTex, gx, gy, 1f, 1f); gy += 60f }; gx += 60f
            }
            batch.setColor(0.25f, 0.38f, 0.25f, 0.5f)
            // Separator lines at the edges of the left panel, the right panel and the top bar.
            batch.draw(pixTex, LEFT_W,  0f, 1f, TOP_Y)
            batch.draw(pixTex, RIGHT_X, 0f, 1f, TOP_Y)
            batch.draw(pixTex, 0f, TOP_Y, 1280f, 1f)
            batch.setColor(Color.WHITE)
        }
    }

    inner class ElementActor(val data: UiElementData) : Actor() {
        /**
         * Loaded at construction; reloadTex loads it again after the path changes.
         */
        private var tex: Texture? = loadTex(data.texturePath)
        init { setTouchable(Touchable.enabled); updatePosition()
            addListener(object : InputListener() {
                // Drag origins are kept per actor, so each actor's drag is measured from its own
                // touchDown.
                var dragOriginEX = 0f; var dragOriginEY = 0f; var dragOriginSX = 0f; var dragOriginSY = 0f
                override fun touchDown(ev: InputEvent, x: Float, y: Float, p: Int, b: Int): Boolean {
                    // Records both the pointer's stage position and the actor's position, so the
                    // drag moves the actor by the pointer delta rather than snapping it to the
                    // pointer.
                    dragOriginSX = ev.stageX; dragOriginSY = ev.stageY; dragOriginEX = this@ElementActor.x
                    dragOriginEY = this@ElementActor.y; selectById(data.id); return true
                }
                override fun touchDragged(ev: InputEvent, x: Float, y: Float, p: Int) {
                    // Clamped so the element stays on the canvas below the top bar, e.g. a width
                    // of 80 allows x from 0 to 1200; coerceAtLeast(0) keeps the range valid when
                    // the element is wider than the canvas.
                    val ex = (dragOriginEX + ev.stageX - dragOriginSX).coerceIn(0f, (1280f - data.width).coerceAtLeast(0f))
                    val ey = (dragOriginEY + ev.stageY - dragOriginSY).coerceIn(0f, (TOP_Y - data.height).coerceAtLeast(0f))
                    this@ElementActor.setPosition(ex, ey); val cx = ex + data.width / 2f; val cy = ey + data.height / 2f
                    // The anchor is recomputed from the element's centre on every drag event, so
                    // an element can switch anchors mid-drag and have its offsets rewritten to
                    // match.
                    val (newAnchor, ox, oy) = UiAnchorSystem.bestAnchor(cx, cy)
                    data.anchor = newAnchor; data.offsetX = ox; data.offsetY = oy
                    refreshAnchorGrid(newAnchor); updateOffsetFields(data)
                }
            })
        }
        /**
         * Resolves the stored anchor and offsets to a position, then clamps it the same way as
         * dragging; the clamp does not change the stored offsets.
         */
        fun updatePosition() { val (px, py) = UiAnchorSystem.resolve(data)
            setPosition(px.coerceIn(0f, (1280f - data.width).coerceAtLeast(0f)), py.coerceIn(0f, (TOP_Y - data.height).coerceAtLeast(0f))); setSize(data.width, data.height) }
        fun reloadTex() { tex = loadTex(data.texturePath); setSize(data.width, data.height) }

        override fun draw(batch: Batch, parentAlpha: Float) {
            // The element's own alpha is multiplied by the parent alpha.
            val sel = data.id == selectedId; val a = data.alpha * parentAlpha
            val tex = this.tex
            // With a texture the element is drawn as the image; otherwise it is a translucent
            // green box with a 1.5 px border.
            if (tex != null) { batch.setColor(1f, 1f, 1f, a); batch.draw(tex, x, y, width, height) }
            else { batch.setColor(0.16f, 0.55f, 0.26f, 0.72f * a); batch.draw(pixTex, x, y, width, height)
                batch.setColor(0.30f, 0.80f, 0.40f, 0.90f * a); val t = 1.5f
                batch.draw(pixTex, x, y+height-t, width, t); batch.draw(pixTex, x, y, width, t)
                batch.draw(pixTex, x, y, t, height); batch.draw(pixTex, x+width-t, y, t, height) }
            // Selection frame: 2 px lines just outside the bounds, plus 7 px squares at the four
            // corners.
            if (sel) { batch.setColor(1f, 0.84f, 0.08f, a); val t = 2f; val s = 7f
                batch.draw(pixTex, x-t, y-t, width+t*2, t); batch.draw(pixTex, x-t, y+height, width+t*2, t)
                batch.draw(pixTex, x-t, y, t, height); batch.draw(pixTex, x+width, y, t, height)
                batch.draw(pixTex, x-t, y+height-t, s, s); batch.draw(pixTex, x+width-s+t, y+height-t, s, s)
                batch.draw(pixTex, x-t, y-t, s, s); batch.draw(pixTex, x+width-s+t, y-t, s, s) }
            // Resets the tint so later draws in the batch are not coloured.
            batch.setColor(Color.WHITE)
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    private fun label(text: String, scale: Float, color: Color = Color.WHITE) =
        Label(text, skin).also { it.setFontScale(scale); it.setColor(color) }

    /**
     * Every toolbar and panel button is created here, with its click wired straight to the given
     * lambda.
     */
    private fun btn(text: String, scale: Float, onClick: () -> Unit): TextButton =
        TextButton(text, skin).apply {
            label.setFontScale(scale)
            addListener(object : ClickListener() {
                override fun clicked(ev: InputEvent, x: Float, y: Float) = onClick()
            })
        }

    private fun createPixTex(): Texture {
        // The pixmap only feeds the texture upload and is disposed right after.
        val px = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        px.setColor(1f, 1f, 1f, 1f); px.fill()
        return Texture(px).also { px.dispose() }
    }

    // ── Screen lifecycle ──────────────────────────────────────────────────────────
    override fun show() { Gdx.input.inputProcessor = stage }
    /**
     * Clears to black before the stage draws the canvas, elements and panels.
     */
    override fun render(delta: Float) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f); Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        stage.act(delta); stage.draw()
    }
    /**
     * The true argument centres the camera, so 0..1280 × 0..720 maps onto the viewport.
     */
    override fun resize(width: Int, height: Int) { viewport.update(width, height, true) }
    override fun pause() {}; override fun resume() {}; override fun hide() {}
    /**
     * Frees the stage, the shared pixel texture and every cached texture.
     */
    override fun dispose() { stage.dispose(); pixTex.dispose(); texCache.values.forEach { it.dispose() } }
}
