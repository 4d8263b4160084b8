package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin
import kotlin.jvm.internal.Ref

/**
 * Handles clicks on a faction card of the groups page. The hero's own faction opens the
 * MY_FACTION view, any other faction opens the OTHER_FACTION view for that faction; then the
 * page is rebuilt.
 * 
 * Обрабатывает клики по карточке фракции на странице групп. Своя фракция героя открывает вид
 * MY_FACTION, любая другая — вид OTHER_FACTION для этой фракции; затем страница перестраивается.
 */
class FactionCardClickListener(
    private val dialog: PdaDialog,
    private val id: Int,
    private val groupsZoneScrollPane: Ref.ObjectRef<ScrollPane?>,
    private val body: Table,
    private val skin: Skin,
) : ClickListener() {
    /**
     * The sound plays first, so every click is heard whichever branch follows.
     */
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        Sounds.playClick()

        // The hero's own faction goes to the MY_FACTION view.
        val heroFaction = dialog.gameState.hero?.factionId ?: 0
        // A hero with no faction, or no hero at all, gives 0 here. So only a card with id 0 could
        // reach the MY_FACTION branch in that state.
        if (heroFaction == id) {
            dialog.groupsSubView = PdaDialog.GroupsSubView.MY_FACTION
            dialog.groupsSelectedFactionId = 0
            // Request fresh details of the own faction.
            dialog.gameState.connection.send(FactionMyDetailsRequestBin())
        } else {
            // Only this branch keeps the card id. The MY_FACTION branch stores 0 because the
            // hero's faction is found from the hero, not from this field.
            dialog.groupsSubView = PdaDialog.GroupsSubView.OTHER_FACTION
            dialog.groupsSelectedFactionId = id
        }
        // The rebuild comes after the state is set on both branches, since it draws from the
        // dialog's sub-view and faction id.
        rebuildGroupsPage(  dialog,   groupsZoneScrollPane, body, skin)
    }
}
