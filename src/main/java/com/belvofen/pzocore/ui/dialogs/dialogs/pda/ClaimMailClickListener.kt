/*
 * Click handler for one mailbox entry that plays a click sound and asks the hero to claim that
 * mail by its id.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.utils.Sounds

internal class ClaimMailClickListener(
    private val hero: Hero,
    private val mail: GameState.MailboxEntryUi
) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        Sounds.playClick()
        // The hero is non-null here, so every click issues a claim request.
        hero.claimMail(mail.id)
    }
}
