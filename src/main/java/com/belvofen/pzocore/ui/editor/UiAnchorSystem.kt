package com.belvofen.pzocore.ui.editor

object UiAnchorSystem {
    // Виртуальные размеры экрана для конвертации анкоров в абсолютные пиксели.
    const val VIRTUAL_W = 1280f
    /**
     * The origin is bottom-left and Y points up, matching the "y=0 at the bottom" rule in
     * bestAnchor.
     */
    const val VIRTUAL_H = 720f

    /**
     * Returns the reference point of the anchor in the given screen size. For example, BR in
     * 1280×720 is (1280, 0).
     */
    fun anchorRef(anchor: Anchor9, sw: Float = VIRTUAL_W, sh: Float = VIRTUAL_H): Pair<Float, Float> =
        when (anchor) {
            Anchor9.TL -> 0f       to sh
            Anchor9.TC -> sw / 2f  to sh
            Anchor9.TR -> sw       to sh
            Anchor9.ML -> 0f       to sh / 2f
            Anchor9.MC -> sw / 2f  to sh / 2f
            Anchor9.MR -> sw       to sh / 2f
            Anchor9.BL -> 0f       to 0f
            Anchor9.BC -> sw / 2f  to 0f
            Anchor9.BR -> sw       to 0f
        }

    /** Абсолютная позиция левого-нижнего угла элемента в пикселях. */
    fun resolve(
        el: UiElementData,
        sw: Float = VIRTUAL_W,
        sh: Float = VIRTUAL_H
    ): Pair<Float, Float> {
        // Example for shoot: BR gives (1280, 0), so the centre is (1183, 165) and the bottom-left
        // corner is (1098, 80).
        val (rx, ry) = anchorRef(el.anchor, sw, sh)
        val cx = rx + el.offsetX
        val cy = ry + el.offsetY
        return (cx - el.width / 2f) to (cy - el.height / 2f)
    }

    /**
     * Ближайший анкор: экран делится на 3×3 зоны.
     * Возвращает: Triple(anchor, newOffsetX, newOffsetY).
     * cx, cy — абсолютная середина элемента после перетаскивания (пиксели).
     */
    fun bestAnchor(
        cx: Float,
        cy: Float,
        sw: Float = VIRTUAL_W,
        sh: Float = VIRTUAL_H
    ): Triple<Anchor9, Float, Float> {
        // Thirds are strict less-than, so a point exactly on a boundary goes to the higher zone.
        // At 1280 wide, 426.67 and 853.33 split the columns.
        val col = when {
            cx < sw / 3f          -> 0  // left
            cx < sw * 2f / 3f     -> 1  // center
            else                  -> 2  // right
        }
        // Y: 0 = низ (y=0 снизу)
        val row = when {
            cy < sh / 3f          -> 0  // bottom
            cy < 2f * sh / 3f     -> 1  // middle
            else                  -> 2  // top
        }
        // Index is row*3+col with row 0 at the bottom. Out-of-range values cannot occur; else
        // covers 8.
        val anchor = when (row * 3 + col) {
            0 -> Anchor9.BL; 1 -> Anchor9.BC; 2 -> Anchor9.BR
            3 -> Anchor9.ML; 4 -> Anchor9.MC; 5 -> Anchor9.MR
            6 -> Anchor9.TL; 7 -> Anchor9.TC; else -> Anchor9.TR
        }
        val (rx, ry) = anchorRef(anchor, sw, sh)
        // Offsets are relative to the new anchor, so resolve reproduces the same centre. For
        // example, (1183, 165) gives BR, -97, 165.
        return Triple(anchor, cx - rx, cy - ry)
    }
}
