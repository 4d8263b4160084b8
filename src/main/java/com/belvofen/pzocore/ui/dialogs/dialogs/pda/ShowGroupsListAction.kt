package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import kotlin.jvm.internal.Ref

/**
 * Returns the groups page to the list view, clears the selected faction and rebuilds the page.
 * 
 * Возвращает страницу групп к списку, сбрасывает выбранную фракцию и перестраивает страницу.
 */
internal class ShowGroupsListAction(
    private val dialog: PdaDialog,
    private val groupsZoneScrollPane: Ref.ObjectRef<ScrollPane?>,
    private val body: Table,
    private val skin: Skin,
) : () -> Unit {
    /**
     * The sub-view and the cleared faction id are set before the rebuild, because
     * rebuildGroupsPage reads them from the dialog to pick what to draw.
     */
    override fun invoke() {
        dialog.groupsSubView = PdaDialog.GroupsSubView.LIST
        dialog.groupsSelectedFactionId = 0
        rebuildGroupsPage(dialog, groupsZoneScrollPane, body, skin)
    }
}
