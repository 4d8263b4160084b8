/*
 * Handles the response to a reply sent to a player. On success it clears the reply field,
 * increments uiTick and requests the mailbox again with a callback that reselects the peer. When
 * the user is not found, it shows a HUD message.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.postal.MessageToPlayerResponseBin

internal class MailboxReplyHandler(
    private val page: PdaDialog.ChatPage,
    private val hero: Hero,
    private val peer: String
) : (BincoInterface) -> Unit {
    override fun invoke(resp: BincoInterface) {
        // Responses of any other type are ignored.
        val r = resp as? MessageToPlayerResponseBin ?: return
        when (r) {
            MessageToPlayerResponseBin.SUCCESS -> {
                page.replyField.text = ""
                page.uiTick++
                hero.requestMailbox(MailboxPeerSelector(page, peer))
            }
            // The text is localized through tr, and every other result code falls to the no-op
            // else branch.
            MessageToPlayerResponseBin.USER_NOT_FOUND ->
                page.hud.showMessage(tr("Игрок не найден"))
            else -> Unit
        }
    }
}
