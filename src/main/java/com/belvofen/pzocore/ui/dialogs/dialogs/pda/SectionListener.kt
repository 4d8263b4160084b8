package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.JsonValue
import kotlin.jvm.internal.Ref

/**
 * Click listener of a section entry in the left menu of the help page. It selects the section,
 * resets to its first page, rebuilds the left menu and renders the page.
 * 
 * Обработчик кликов по разделу в левом меню страницы помощи. Выбирает раздел, переходит к его
 * первой странице, перестраивает левое меню и отрисовывает страницу.
 */
class SectionListener(
    private val currentSectionIdx: Ref.IntRef,
    private val i: Int,
    private val currentPageIdx: Ref.IntRef,
    private val leftList: Table,
    private val sections: JsonValue,
    private val skin: Skin,
    private val helpLeftW: Float,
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
    /**
     * Both indices change before either rebuild, since the menu highlight and the page contents
     * read them. The page resets to 0 so an index from the previous section cannot go past this
     * section's pages.
     */
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        currentSectionIdx.element = i; currentPageIdx.element = 0
        // The menu is rebuilt to move the highlight. This likely replaces the actor that holds
        // this listener, so nothing after it should depend on that actor.
        rebuildHelpLeftMenu(  leftList, sections, skin, helpLeftW, currentSectionIdx,
            currentPageIdx, pageTitle, pageText, imagesBox, pageCounter,
            btnPrev, btnNext, helpRightW, rightScroll, contentRight, dialog
        )
        // The page is rendered after the menu, using the indices set above.
        renderHelpPage(  sections, currentSectionIdx, pageTitle, pageText, imagesBox, pageCounter,
            btnPrev, btnNext, currentPageIdx, helpRightW, rightScroll, contentRight, dialog
        )
        super.clicked(event, x, y)
    }
}
