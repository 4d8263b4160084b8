package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.utils.JsonValue
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.localization.LocaleJsonValue
import com.belvofen.pzocore.utils.PlatformText
import com.belvofen.pzocore.utils.SafeInternalTexture
import kotlin.jvm.internal.Ref

/*
 * The help pages come from help/pda_help.json:
 * { "sections": [ { "title": …, "pages": [ { "title": …, "text": …, "images": ["path", …] } ] } ] }
 * Titles and texts are plain strings or { "ru": …, "en": … } objects.
 */

/**
 * Shows page currentPageIdx of section currentSectionIdx on the right side. The arrow buttons are
 * disabled and made untouchable at the ends, since their listeners step the index without a bound
 * check.
 */
internal fun renderHelpPage(
    sections: JsonValue,
    currentSectionIdx: Ref.IntRef,
    pageTitle: Label,
    pageText: Label,
    imagesBox: Table,
    pageCounter: Label,
    btnPrev: TextButton,
    btnNext: TextButton,
    currentPageIdx: Ref.IntRef,
    helpRightW: Float,
    rightScroll: ScrollPane,
    contentRight: Table,
    dialog: PdaDialog,
) {
    // The section index is clamped to the array. With no sections, get(0) returns null, and the
    // page count becomes 0.
    val section = sections.get(currentSectionIdx.element.coerceIn(0, (sections.size - 1).coerceAtLeast(0)))
    val pages = section?.get("pages")
    val count = pages?.size ?: 0
    // The clamped index is written back, so the arrow listeners step from a valid page. For
    // example, an index of 7 with 3 pages becomes 2.
    currentPageIdx.element = currentPageIdx.element.coerceIn(0, (count - 1).coerceAtLeast(0))
    val page = pages?.get(currentPageIdx.element)

    pageTitle.setText(page?.let { LocaleJsonValue.readLocalized(it, "title") } ?: "")
    pageText.setText(page?.let { PlatformText.resolve(LocaleJsonValue.readLocalized(it, "text")) } ?: "")

    imagesBox.clearChildren()
    page?.get("images")?.let { images ->
        for (i in 0 until images.size) {
            val path = images.getString(i)
            val tex = SafeInternalTexture.loadOrMissing(path)
            // Images keep their aspect and never grow wider than the text column.
            val w = minOf(tex.width.toFloat(), helpRightW)
            // For example, an 800×400 image in a 600-wide column is drawn at 600×300. A zero-width
            // texture gets zero height.
            val h = if (tex.width > 0) tex.height * (w / tex.width) else 0f
            imagesBox.add(Image(tex).apply { setScaling(Scaling.fit) }).size(w, h).left().padBottom(6f).row()
        }
    }

    pageCounter.setText(if (count > 0) "${currentPageIdx.element + 1} / $count" else "")
    val atFirst = currentPageIdx.element <= 0
    // With no pages, both atFirst and atLast are true, so both arrows end up disabled.
    val atLast = currentPageIdx.element >= count - 1
    btnPrev.isDisabled = atFirst
    btnPrev.touchable = if (atFirst) Touchable.disabled else Touchable.enabled
    btnNext.isDisabled = atLast
    btnNext.touchable = if (atLast) Touchable.disabled else Touchable.enabled

    contentRight.invalidateHierarchy()
    // Layout runs first so the reset to the top applies to the new page's height.
    rightScroll.layout()
    rightScroll.scrollY = 0f
    rightScroll.updateVisualScroll()
    dialog.invalidate()
}

/**
 * Rebuilds the section list on the left; the current section is drawn checked, and each entry
 * switches to its section through SectionListener.
 */
internal fun rebuildHelpLeftMenu(
    leftList: Table,
    sections: JsonValue,
    skin: Skin,
    helpLeftW: Float,
    currentSectionIdx: Ref.IntRef,
    currentPageIdx: Ref.IntRef,
    pageTitle: Label,
    pageText: Label,
    imagesBox: Table,
    pageCounter: Label,
    btnPrev: TextButton,
    btnNext: TextButton,
    helpRightW: Float,
    rightScroll: ScrollPane,
    contentRight: Table,
    dialog: PdaDialog,
) {
    leftList.clearChildren()
    for (i in 0 until sections.size) {
        val section = sections.get(i) ?: continue
        val btn = TextButton(LocaleJsonValue.readLocalized(section, "title", "—"), skin)
        // The checked state and the title colour both mark the entry equal to currentSectionIdx.
        btn.isChecked = i == currentSectionIdx.element
        btn.label.setWrap(true)
        btn.label.setFontScale(0.88f)
        if (i == currentSectionIdx.element) btn.label.color = Color(0.86f, 0.93f, 0.78f, 1f)
        btn.addListener(
            SectionListener(
                currentSectionIdx, i, currentPageIdx, leftList, sections, skin, helpLeftW, pageTitle, pageText,
                imagesBox, pageCounter, btnPrev, btnNext, helpRightW, rightScroll, contentRight, dialog,
            ),
        )
        leftList.add(btn).width(helpLeftW - 12f).left().padBottom(4f).row()
    }
}
