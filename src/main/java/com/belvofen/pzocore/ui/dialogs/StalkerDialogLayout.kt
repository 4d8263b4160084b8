/*
 * Builds scene2d widgets and drawables for dialog windows from a Skin: panels backed by named skin
 * drawables, separators painted from tinted 1x1 textures, labels with fixed colors and font
 * scales, clickable answer rows, and framed popups with close buttons. Side-panel labels carry a
 * SideFontKind in their userObject, so reapplySidePanelFonts can later walk any actor tree and
 * restore their scales. Separator textures are cached by color, and the close-button texture is
 * loaded once, both in the singleton. framedPopup and dialogTitleBar are built from sectionTitle,
 * dialogCloseButton and horizontalSeparator, and tradeCellSizeForPanel sizes trade grid cells from
 * TRADE_COLS.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.utils.DrawUtils

/**
 * PZO-style window chrome shared across dialogs (dark panels, amber accents, olive separators).
 */
object StalkerDialogLayout {

    /** Dialog sizes in px. */
    const val NPC_DIALOG_W = 1072f
    const val NPC_DIALOG_H = 680f
    const val SIDE_COL_W = 178f
    const val TRADE_DIALOG_W = 1040f
    const val TRADE_DIALOG_H = 540f
    /**
     * Column count of the trade grid; tradeCellSizeForPanel divides the panel width among this
     * many cells.
     */
    const val TRADE_COLS = 10
    /** Horizontal padding around the trade cell grid. */
    const val TRADE_CONTENT_PAD_H = 64f
    const val AVATAR_SIZE = 72f

    /**
     * These two heights feed CENTER_COL_H: 300 + 224 + 48 gives 572.
     */
    const val DIALOG_HISTORY_H = 300f
    const val ANSWERS_MAX_H = 224f
    /** Actor name of the side column table built by [sideColumn]. */
    const val SIDE_PANEL_TABLE_NAME = "npcDialogSidePanel"

    /** Width of the value column in [statRow]. */
    const val SIDE_STAT_VALUE_W = 88f

    /** Height of the center column: history + answers + spacing. */
    const val CENTER_COL_H = DIALOG_HISTORY_H + ANSWERS_MAX_H + 48f
    const val CENTER_MIN_W = 500f

    /** Popup panel background, falling back to the talk panel. */
    fun skinPanel(skin: Skin): Drawable =
        skin.getDrawable("gray_bg_tiled") ?: skin.getDrawable("talk_bg_tiled")

    /** Talk-style tiled panel, falling back to [skinPanel]. */
    fun skinTalkPanel(skin: Skin): Drawable =
        skin.getDrawable("talk_bg_tiled") ?: skinPanel(skin)

    /**
     * Wraps content in the dialog_bg_tiled panel with 6px vertical and 10px horizontal padding,
     * and lets the content grow to whatever size the caller's cell gives the panel.
     */
    fun centerPanel(skin: Skin, content: Table): Table = Table(skin).apply {
        background = skin.getDrawable("dialog_bg_tiled")
        pad(6f, 10f, 6f, 10f)
        add(content).grow().fill()
    }

    /**
     * The body grows in width but stays pinned to the top, so a short body leaves empty panel
     * below it. The table is named SIDE_PANEL_TABLE_NAME, so it can be found with Group.findActor.
     */
    fun sideColumn(skin: Skin, body: Table): Table = Table(skin).apply {
        name = SIDE_PANEL_TABLE_NAME
        background = skin.getDrawable("dialog_bg_tiled")
        pad(6f, 6f, 6f, 6f)
        add(body).growX().top()
    }

    /**
     * The empty 3px cell gives the table its height; the separator drawable then paints the whole
     * table background.
     */
    fun horizontalSeparator(skin: Skin): Table = Table(skin).apply {
        background = stalkerHorizontalSepDrawable()
        add().height(3f).growX()
    }

    /**
     * Paints the dim texture over the full bounds, then a bright strip over the middle 30% of the
     * height, starting 35% up. For a 3px separator the strip is 0.9px tall at y + 1.05. The batch
     * color multiplies each texture's own color, so the shade drawn is darker than either value
     * alone.
     */
    private fun stalkerHorizontalSepDrawable(): Drawable {
        val dim = separatorTexture(Color(0.24f, 0.24f, 0.24f, 0.6f))
        val bright = separatorTexture(Color(0.55f, 0.55f, 0.55f, 0.9f))
        return object : Drawable {
            override fun draw(b: Batch, x: Float, y: Float, w: Float, h: Float) {
                // The batch color is saved here and restored after both draws, so the tint does
                // not carry over to actors drawn next.
                val c = b.packedColor
                b.setColor(0.16f, 0.16f, 0.16f, 0.5f)
                b.draw(dim, x, y, w, h)
                b.setColor(0.55f, 0.55f, 0.55f, 0.9f)
                b.draw(bright, x, y + h * 0.35f, w, h * 0.3f)
                b.packedColor = c
            }
            override fun getLeftWidth(): Float = 0f
            override fun setLeftWidth(leftWidth: Float) {}
            override fun getRightWidth(): Float = 0f
            override fun setRightWidth(rightWidth: Float) {}
            override fun getTopHeight(): Float = 0f
            override fun setTopHeight(topHeight: Float) {}
            override fun getBottomHeight(): Float = 0f
            override fun setBottomHeight(bottomHeight: Float) {}
            override fun getMinWidth(): Float = 0f
            override fun setMinWidth(minWidth: Float) {}
            // With zero insets and a minimum height of 3, a table using this background gets no
            // extra padding but is at least 3px tall.
            override fun getMinHeight(): Float = 3f
            override fun setMinHeight(minHeight: Float) {}
        }
    }

    /**
     * Each call builds a new drawable, but the textures behind it come from the shared cache.
     */
    fun verticalSeparator(skin: Skin): Image =
        Image(stalkerVerticalSepDrawable())

    /**
     * Vertical counterpart of the horizontal separator: the bright strip covers the middle 30% of
     * the width from 35%. At the 2px minimum width this gives a 0.6px strip at x + 0.7.
     */
    private fun stalkerVerticalSepDrawable(): Drawable {
        val dim = separatorTexture(Color(0.2f, 0.2f, 0.2f, 0.7f))
        val bright = separatorTexture(Color(0.5f, 0.5f, 0.5f, 0.85f))
        return object : Drawable {
            override fun draw(b: Batch, x: Float, y: Float, w: Float, h: Float) {
                val c = b.packedColor
                b.setColor(0.14f, 0.14f, 0.14f, 0.6f)
                b.draw(dim, x, y, w, h)
                b.setColor(0.5f, 0.5f, 0.5f, 0.85f)
                b.draw(bright, x + w * 0.35f, y, w * 0.3f, h)
                b.packedColor = c
            }
            override fun getLeftWidth(): Float = 0f
            override fun setLeftWidth(leftWidth: Float) {}
            override fun getRightWidth(): Float = 0f
            override fun setRightWidth(rightWidth: Float) {}
            override fun getTopHeight(): Float = 0f
            override fun setTopHeight(topHeight: Float) {}
            override fun getBottomHeight(): Float = 0f
            override fun setBottomHeight(bottomHeight: Float) {}
            // Image takes its preferred width from the drawable's minimum width, so the vertical
            // separator is 2px wide unless its cell stretches it.
            override fun getMinWidth(): Float = 2f
            override fun setMinWidth(minWidth: Float) {}
            override fun getMinHeight(): Float = 0f
            override fun setMinHeight(minHeight: Float) {}
        }
    }

    /**
     * Keyed by Color.toIntBits, the packed 8-bit RGBA value, so Color objects with equal
     * components share one texture.
     */
    private val sepTexCache = HashMap<Int, Texture>()

    /**
     * On the first request for a color, creates a 1x1 RGBA8888 texture filled with it. The Pixmap
     * is disposed once the Texture has been built from it. Since this creates a Texture, it must
     * run on the rendering thread.
     */
    private fun separatorTexture(c: Color): Texture {
        val key = c.toIntBits()
        return sepTexCache.getOrPut(key) {
            val pm = Pixmap(1, 1, Pixmap.Format.RGBA8888)
            pm.setColor(c); pm.fill()
            Texture(pm).also { pm.dispose() }
        }
    }

    /**
     * Stored in Label.userObject as a tag, so a label's scale can be restored by kind.
     */
    enum class SideFontKind { NAME, STAT_CAPTION, STAT_VALUE }

    /**
     * Font scale for each SideFontKind; caption and value both use 0.66.
     */
    private const val SIDE_NAME_SCALE    = 0.78f
    private const val SIDE_STAT_LABEL_SCALE = 0.66f
    private const val SIDE_STAT_VALUE_SCALE = 0.66f
    /** Label style used by side-panel text. */
    private const val SIDE_FONT_STYLE = "chat"

    /** Marks [label] as a side-panel text field and applies its scaled font. */
    private fun markSideFont(label: Label, kind: SideFontKind) {
        // Overwrites any userObject the caller had set; the tag is what reapplySidePanelFonts
        // looks for.
        label.userObject = kind
        applySideFontScale(label, kind)
    }

    /** Applies the side-panel font scale for [kind]. Idempotent. */
    fun applySideFontScale(label: Label, kind: SideFontKind) {
        when (kind) {
            SideFontKind.NAME -> label.setFontScale(SIDE_NAME_SCALE)
            SideFontKind.STAT_CAPTION -> label.setFontScale(SIDE_STAT_LABEL_SCALE)
            SideFontKind.STAT_VALUE -> label.setFontScale(SIDE_STAT_VALUE_SCALE)
        }
    }

    /** Reapplies side-panel font scales to every label under [root] that was marked by
     *  [markSideFont]; other labels are left alone. */
    fun reapplySidePanelFonts(root: Actor) {
        // A Label is rescaled only if it carries a SideFontKind tag; any Group, such as a Table,
        // is walked through its children. Actors that are neither, such as an Image, end the
        // branch.
        if (root is Label) {
            val kind = root.userObject as? SideFontKind
            if (kind != null) applySideFontScale(root, kind)
        } else if (root is Group) {
            for (child in root.children) reapplySidePanelFonts(child)
        }
    }

    /**
     * Centered, wrapping title in TITLE_TEXT; wrapping only takes effect once the owning cell
     * gives the label a width.
     */
    fun nameHeader(skin: Skin, text: String): Label =
        Label(text, skin, SIDE_FONT_STYLE).apply {
            color = TITLE_TEXT
            setAlignment(Align.center)
            wrap = true
            markSideFont(this, SideFontKind.NAME)
        }

    /**
     * The caption expands to take the leftover width, and the value sits right-aligned in a fixed
     * 88px column, wrapping if it is longer. The caller's own valueLabel instance is restyled and
     * added, so later setText calls on it show in the row.
     */
    fun statRow(skin: Skin, caption: String, valueLabel: Label): Table = Table(skin).apply {
        defaults().padBottom(1f)
        val cap = Label(caption, skin, SIDE_FONT_STYLE).apply {
            color = STAT_LABEL
            markSideFont(this, SideFontKind.STAT_CAPTION)
        }
        add(cap).expandX().left().padRight(4f)
        with(valueLabel) {
            color = STAT_VALUE
            setAlignment(Align.right)
            wrap = true
            markSideFont(this, SideFontKind.STAT_VALUE)
        }
        add(valueLabel).width(SIDE_STAT_VALUE_W).right()
    }

    /**
     * Tagged as STAT_CAPTION, so it takes the 0.66 caption scale again whenever the side panel is
     * reapplied.
     */
    fun sidePlaceholderLabel(skin: Skin, text: String): Label =
        Label(text, skin, SIDE_FONT_STYLE).apply {
            color = STAT_LABEL
            setAlignment(Align.center)
            wrap = true
            markSideFont(this, SideFontKind.STAT_CAPTION)
        }

    /**
     * inner is forced to a 72x72 square on a near-black fill. That fill is then framed on
     * gray_bg_tiled with 4px padding on every side.
     */
    fun avatarFrame(skin: Skin, inner: Actor): Table {
        val host = Table(skin).apply {
            background = DrawUtils.generateDrawableColor(Color(0.05f, 0.06f, 0.04f, 1f))
            add(inner).size(AVATAR_SIZE, AVATAR_SIZE).center()
        }
        return Table(skin).apply {
            background = skin.getDrawable("gray_bg_tiled")
            pad(4f)
            add(host).center()
        }
    }

    /**
     * Wrapping, left-aligned text in the skin's talk style; the color defaults to DIALOG_TEXT.
     */
    fun talkLabel(skin: Skin, text: String, color: Color = DIALOG_TEXT): Label =
        Label(text, skin, "talk").apply {
            this.color = color
            wrap = true
            setAlignment(Align.left)
        }

    /** Full-width answer row: border + [index] + ► + answer text. */
    fun borderedAnswerRow(skin: Skin, index: Int, text: String, onClick: () -> Unit): Table {
        // Normal border and fill colors, plus the hover pair that enter swaps in and exit swaps
        // back out.
        val cBorder  = Color(0.32f, 0.27f, 0.16f, 1f)
        val cFill    = Color(0.14f, 0.15f, 0.11f, 0.98f)
        val cHovBg   = Color(0.20f, 0.22f, 0.14f, 0.98f)
        val cHovBr   = Color(0.55f, 0.55f, 0.55f, 1f)

        // The index is right-aligned in a 20px column, so the numbers of stacked rows line up.
        val idxLbl = Label("$index.", skin, "talk").apply {
            setFontScale(0.88f)
            color = ANSWER_INDEX
            setAlignment(Align.right)
        }
        val arrow = Label(" ► ", skin, "talk").apply {
            setFontScale(0.72f)
            color = ANSWER_INDEX.cpy().apply { a = 0.65f }
        }
        val body = Label(text, skin, "talk").apply {
            setFontScale(0.90f)
            color = ANSWER_TEXT
            setAlignment(Align.left)
            wrap = true
        }

        // All three cells are top-aligned, so the index and arrow stay on the first line when the
        // body wraps onto several lines.
        val fill = Table(skin).apply {
            background = DrawUtils.generateDrawableColor(cFill)
            pad(7f, 10f, 7f, 10f)
            add(idxLbl).width(20f).top().padRight(2f)
            add(arrow).top().padRight(4f)
            add(body).growX().left().top()
        }
        // The outer table paints cBorder with 1px padding, so the border shows as a 1px frame
        // around fill.
        return Table(skin).apply {
            pad(1f)
            background = DrawUtils.generateDrawableColor(cBorder)
            add(fill).growX()
            // Hover state is not stored. Each enter and exit calls DrawUtils.generateDrawableColor
            // again and resets the body color. clicked fires when a press is released over the
            // row.
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) = onClick()
                override fun enter(event: InputEvent, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
                    fill.background = DrawUtils.generateDrawableColor(cHovBg)
                    background = DrawUtils.generateDrawableColor(cHovBr)
                    body.color = Color(0.85f, 1f, 0.80f, 1f)
                }
                override fun exit(event: InputEvent, x: Float, y: Float, pointer: Int, toActor: Actor?) {
                    fill.background = DrawUtils.generateDrawableColor(cFill)
                    background = DrawUtils.generateDrawableColor(cBorder)
                    body.color = ANSWER_TEXT
                }
            })
        }
    }

    /** Window frame background (`dialog_bg_tiled`). */
    fun windowFrameDrawable(skin: Skin): Drawable = skin.getDrawable("dialog_bg_tiled")

    /**
     * Framed popup: header band with the title on the left and a close button on the right,
     * then the body and an optional [actions] strip.
     */
    fun framedPopup(
        skin: Skin,
        title: String,
        onClose: () -> Unit,
        body: Actor,
        actions: Table? = null,
        bodyPadH: Float = 12f,
        bodyPadV: Float = 10f,
    ): Table = Table(skin).apply {
        // top() keeps the rows at the top when the popup is taller than its content.
        background = windowFrameDrawable(skin)
        pad(4f, 4f, 4f, 4f)
        top()
        // A blank title gets an empty expanding cell instead, so the close button still sits at
        // the right edge.
        add(Table(skin).apply {
            pad(8f, 10f, 6f, 8f)
            if (title.isNotBlank()) add(sectionTitle(skin, title)).expandX().left().growX().top()
            else add().expandX()
            add(dialogCloseButton(skin, size = 40f, onClose = onClose)).right().top().padLeft(6f)
        }).growX().fillX().row()
        add(horizontalSeparator(skin)).growX().pad(0f, 2f, 2f, 2f).row()
        // The bottom padding drops to 4 when an actions strip follows. With the default padding
        // and actions, the body is padded 10 top, 12 on each side and 4 at the bottom.
        add(body).pad(bodyPadV, bodyPadH, if (actions != null) 4f else bodyPadV, bodyPadH).grow().fill().row()
        if (actions != null) {
            add(horizontalSeparator(skin)).growX().pad(0f, 2f, 0f, 2f).row()
            add(actions).growX().left().pad(4f, 8f, 6f, 8f)
        }
    }

    /**
     * Close button drawn from `windout.png`.
     * [showPlate] adds a `gray_bg_tiled` plate behind the cross.
     */
    fun dialogCloseButton(
        skin: Skin,
        size: Float = 38f,
        showPlate: Boolean = true,
        onClose: () -> Unit,
    ): Table = Table(skin).apply {
        // The image box is size - 12: 26px at the default 38, 28 in framedPopup at 40, and 32 in
        // the title bar at 44. Scaling.fit keeps the texture's aspect ratio inside that box.
        if (showPlate) background = skin.getDrawable("gray_bg_tiled")
        pad(5f, 7f, 5f, 7f)
        add(Image(closeButtonTexture).apply {
            setScaling(Scaling.fit)
            color = Color(0.92f, 0.92f, 0.90f, 1f)
        }).size(size - 12f, size - 12f).center()
        // A Table only lets its children take touches unless set otherwise; enabled makes the
        // padding and plate clickable too.
        touchable = Touchable.enabled
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) = onClose()
        })
    }

    /**
     * Close-button texture, shared by every close button and kept for the life of the object.
     * Nearest filtering keeps the cross's pixels sharp when it is scaled to the requested size.
     */
    private val closeButtonTexture: Texture by lazy {
        // Loaded without mipmaps on the first access to closeButtonTexture.
        Texture(Gdx.files.internal("windout.png"), false)
            .apply { setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest) }
    }

    /** Title bar on `dialog_title_bg_tiled` with a title and a close button. */
    fun dialogTitleBar(skin: Skin, title: String, onClose: () -> Unit): Table = Table(skin).apply {
        // The bar itself ignores hits because of childrenOnly; only its children, such as the
        // close button, take input.
        background = skin.getDrawable("dialog_title_bg_tiled")
        pad(5f, 10f, 5f, 8f)
        if (title.isNotBlank()) {
            add(sectionTitle(skin, title)).expandX().left().padLeft(2f)
        } else {
            add().expandX()
        }
        add(dialogCloseButton(skin, size = 44f, onClose = onClose)).right()
        touchable = Touchable.childrenOnly
    }

    fun sectionTitle(skin: Skin, text: String): Label =
        Label(text, skin, "chat").apply {
            color = TITLE_TEXT
            setFontScale(0.94f)
            setAlignment(Align.left)
        }

    fun darkPanelDrawable(skin: Skin): Drawable = skin.getDrawable("gray_bg_tiled")

    fun gridPanelDrawable(skin: Skin): Drawable = skin.getDrawable("gray_bg_tiled")
    /**
     * Each call returns a new drawable instance, while the textures behind it stay shared through
     * separatorTexture.
     */
    fun columnDividerDrawable(): Drawable = stalkerVerticalSepDrawable()

    fun columnHeaderBand(skin: Skin, title: String): Table = Table(skin).apply {
        background = skin.getDrawable("gray_bg_tiled")
        pad(4f, 6f, 4f, 6f)
        // height(22) fixes the cell height; the 18px minHeight sits below it and does not change
        // the result.
        add(sectionTitle(skin, title)).expandX().left().minHeight(18f).height(22f)
    }

    /**
     * Each call returns a new Color, so a caller can change it without affecting other cells.
     */
    fun itemCellBorderColor(): Color = Color(0.28f, 0.25f, 0.14f, 1f)
    fun itemCellFillColor(): Color = Color(0.06f, 0.07f, 0.05f, 1f)
    fun itemCellHoverColor(): Color = Color(0.14f, 0.18f, 0.10f, 1f)

    /**
     * Only the "trader" check ignores case; the startsWith check and the exact names are
     * case-sensitive. For example, "Trader_1" returns true, while "Bronnik" returns false.
     */
    fun isTraderNpc(typeNpc: String): Boolean =
        typeNpc.contains("trader", ignoreCase = true) ||
            typeNpc.startsWith("bronnik") ||
            typeNpc == "barman" || typeNpc == "sklad" || typeNpc == "torgash"

    /** Cell size that fits [TRADE_COLS] cells (with 4px spacing each) into [panelWidth]. */
    fun tradeCellSizeForPanel(panelWidth: Float): Float {
        // Example: the 478px tradePanelWidth gives (478 - 40) / 10 = 43.8, which lies within 36 to
        // 46. A 300px panel gives 26, which is raised to 36, so the ten cells plus spacing need
        // 400px.
        val cols = TRADE_COLS.toFloat()
        return ((panelWidth - 4f * cols) / cols).coerceIn(36f, 46f)
    }

    fun tradePanelWidth(): Float = 478f

    val TITLE_TEXT   = Color(0.92f, 0.90f, 0.84f, 1f)
    val STAT_LABEL   = Color(0.50f, 0.48f, 0.42f, 1f)
    val NAME_ORANGE  = Color(0.95f, 0.62f, 0.10f, 1f)
    val STAT_VALUE   = Color(0.82f, 0.80f, 0.72f, 1f)
    val DIALOG_TEXT  = Color(0.88f, 0.86f, 0.76f, 1f)
    val ANSWER_TEXT  = Color(0.70f, 0.88f, 0.64f, 1f)
    val ANSWER_INDEX = Color(0.55f, 0.75f, 0.50f, 1f)
}
