package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import kotlin.jvm.internal.Ref

/**
 * Switches the groups page to the zone view, clears the selected faction and rebuilds the page.
 * 
 * Переключает страницу групп на вид зоны, сбрасывает выбранную фракцию и перестраивает страницу.
 */
internal class ShowZoneAction(
    private val dialog: PdaDialog,
    private val groupsZoneScrollPane: Ref.ObjectRef<ScrollPane?>,
    private val body: Table,
    private val skin: Skin,
) : () -> Unit {
    /**
     * Clearing the faction id keeps a stale OTHER_FACTION selection from surviving a later switch
     * back, and the rebuild reads these fields.
     */
    override fun invoke() {
        dialog.groupsSubView = PdaDialog.GroupsSubView.ZONE
        dialog.groupsSelectedFactionId = 0
        rebuildGroupsPage(  dialog,   groupsZoneScrollPane, body, skin)
    }
}
