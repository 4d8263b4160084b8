/*
 * Result handler for the kick confirmation that does nothing unless the answer is yes. On yes it
 * sends FactionKickMemberRequestBin for nm, then requests the player's faction details and the
 * faction list, and finally calls PdaDialog.refreshGroupsTab. The order is kick first, then the
 * two re-fetch requests on the same connection, then the redraw. None of these steps waits for a
 * reply.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class PdaDialogBuildGroupsPageAddMyFactionCard128Clicked1(
                                                                          private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
                                                                          private val nm: String,
                                                                      ) : (Boolean) -> Unit {
                                                                        override fun invoke(yes: Boolean) {
                                                                                // A no answer, for example when the user cancels,
                                                                                // returns before anything is sent or refreshed, so
                                                                                // the member list is left untouched.
                                                                                if (!yes) return
                                                                                // nm is the same name that was shown in the
                                                                                // confirmation message, because both classes
                                                                                // received it from the card.
                                                                                dialog.gameState.connection.send(
                                                                                        com.belvofen.pzoprotocol.faction.FactionKickMemberRequestBin(nm),
                                                                                )
                                                                                // This request and the next one reload the data the
                                                                                // kick may have changed. They are sent only after
                                                                                // the kick request.
                                                                                dialog.gameState.connection.send(
                                                                                        com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin(),
                                                                                )
                                                                                dialog.gameState.connection.send(
                                                                                        com.belvofen.pzoprotocol.faction.FactionListRequestBin(),
                                                                                )
                                                                                // The tab is redrawn immediately from the data held
                                                                                // at this moment, before any reply to the requests
                                                                                // above has been handled here.
                                                                                com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog.refreshGroupsTab(dialog)
                                                                            }
                                                                    }
