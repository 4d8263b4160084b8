/*
 * Moves the help viewer back one page. A click lowers the page index shared through an IntRef,
 * then calls renderHelpPage to redraw the page widgets for the current section. NextPageListener
 * and SectionListener hold the same refs, so a later forward step or section change continues from
 * the index set here.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.JsonValue
import kotlin.jvm.internal.Ref

/**
 * Goes to the previous page in the current section.
 * 
 * Переходит к предыдущей странице текущего раздела.
 */
class PrevPageListener(
    private val currentPageIdx: Ref.IntRef,
    private val sections: JsonValue,
    private val currentSectionIdx: Ref.IntRef,
    private val pageTitle: Label,
    private val pageText: Label,
    private val imagesBox: Table,
    private val pageCounter: Label,
    private val btnPrev: TextButton,
    private val btnNext: TextButton,
    private val helpRightW: Float,
    private val rightScroll: ScrollPane,
    private val contentRight: Table,
    private val dialog: PdaDialog,
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // The index falls before rendering, so renderHelpPage reads the updated value from this
        // shared IntRef; for example, index 3 becomes 2 and that page of the current section is
        // drawn.
        currentPageIdx.element--
        renderHelpPage(  sections, currentSectionIdx, pageTitle, pageText, imagesBox, pageCounter,
            btnPrev, btnNext, currentPageIdx, helpRightW, rightScroll, contentRight, dialog
        )
        super.clicked(event, x, y)
    }
}
