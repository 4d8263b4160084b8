/*
 * Serves as the requestMailbox callback and ignores its response argument. It reads the page's
 * current mailboxEntries and selects the sender matching the peer, ignoring case and surrounding
 * spaces.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState

import kotlin.text.equals
import kotlin.text.trim

internal class MailboxPeerSelector(
    private val page: PdaDialog.ChatPage,
    private val peer: String
) : (BincoInterface) -> Unit {
    override fun invoke(it: BincoInterface) {
        // The stored spelling wins, so peer "bob" with sender " Bob " selects "Bob".
        val normalized = page.gameState.mailboxEntries
            .firstOrNull { mail: GameState.MailboxEntryUi -> mail.from.trim().equals(peer, ignoreCase = true) }
            ?.from
            ?.trim()
        // Skips the update when nothing matches or the selection is unchanged, so uiTick moves
        // only on a real change.
        if (normalized != null && normalized != page.selectedPeer) {
            page.selectedPeer = normalized
            page.uiTick++
        }
    }
}
