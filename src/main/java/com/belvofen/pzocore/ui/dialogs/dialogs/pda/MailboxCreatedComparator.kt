/*
 * Orders mailbox entries by creation time, oldest first.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.belvofen.pzocore.game.GameState

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class MailboxCreatedComparator : Comparator<GameState.MailboxEntryUi> {
    /**
     * For example, createdMs 100 sorts before 250, and equal times compare as 0.
     */
    override fun compare(
        a: GameState.MailboxEntryUi,
        b: GameState.MailboxEntryUi
    ): Int = compareValues(a.createdMs, b.createdMs)
}
