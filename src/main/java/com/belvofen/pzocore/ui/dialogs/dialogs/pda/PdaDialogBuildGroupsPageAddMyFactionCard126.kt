/*
 * Callback that plays the click sound and sends FactionChangeMemberRankRequestBin for member nm
 * with a rank change of 1. It then sends requests for the player's faction details and for the
 * faction list. Unlike the end-war, war and kick handlers, it does not call refreshGroupsTab. The
 * page therefore changes only when other code rebuilds it.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class PdaDialogBuildGroupsPageAddMyFactionCard126(
                                                               private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
                                                               private val nm: String,
                                                           ) : () -> Unit {
                                                            override fun invoke() {
                                                                    // The sound plays before any request is sent.
                                                                    com.belvofen.pzocore.utils.Sounds.playClick()
                                                                    // nm is the member name captured when the card was
                                                                    // built. The 1 is the only difference from the
                                                                    // sibling callback that sends -1.
                                                                    dialog.gameState.connection.send(
                                                                            com.belvofen.pzoprotocol.faction.FactionChangeMemberRankRequestBin(nm, 1),
                                                                    )
                                                                    // These two follow-up requests re-fetch the faction
                                                                    // details and the list after the rank change has
                                                                    // been sent. They go out in that order on the same
                                                                    // connection.
                                                                    dialog.gameState.connection.send(
                                                                            com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin(),
                                                                    )
                                                                    dialog.gameState.connection.send(
                                                                            com.belvofen.pzoprotocol.faction.FactionListRequestBin(),
                                                                    )
                                                                }
                                                        }
