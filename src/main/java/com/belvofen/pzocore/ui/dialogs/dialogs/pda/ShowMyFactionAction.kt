package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin
import kotlin.jvm.internal.Ref

/**
 * Opens the hero's own faction on its members sub-page. If the hero belongs to a faction, its
 * details are requested from the server; then the page is rebuilt.
 * 
 * Открывает собственную фракцию героя на подстранице участников. Если герой состоит во фракции,
 * у сервера запрашиваются её данные; затем страница перестраивается.
 */
internal class ShowMyFactionAction(
    private val dialog: PdaDialog,
    private val groupsZoneScrollPane: Ref.ObjectRef<ScrollPane?>,
    private val body: Table,
    private val skin: Skin
) : () -> Unit {
    /**
     * The selected faction id is cleared because the own faction is shown through MY_FACTION, not
     * through an id. Each open resets to the MEMBERS sub-page.
     */
    override fun invoke() {
        dialog.groupsSubView = PdaDialog.GroupsSubView.MY_FACTION
        dialog.groupsSelectedFactionId = 0
        dialog.myFactionSub = PdaDialog.MyFactionSub.MEMBERS
        // A missing hero counts as faction 0, so no request is sent. Only a positive id means
        // membership.
        val heroFaction = dialog.gameState.hero?.factionId ?: 0
        if (heroFaction > 0) {
            dialog.gameState.connection.send(FactionMyDetailsRequestBin())}
        // The page is rebuilt at once, without waiting for the reply, so it first draws whatever
        // details the dialog already holds.
        rebuildGroupsPage(  dialog,   groupsZoneScrollPane, body, skin  )
    }
}
