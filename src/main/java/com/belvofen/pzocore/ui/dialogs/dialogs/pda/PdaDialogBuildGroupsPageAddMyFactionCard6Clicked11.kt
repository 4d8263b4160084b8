/*
 * Result handler for the leave-faction confirmation that does nothing unless the answer is yes. On
 * yes it sends FactionLeaveRequestBin and clears the local faction chat. It then requests the
 * faction list, resets the groups view to the LIST sub-view with no faction selected, and redraws
 * the groups tab. The view state is reset before refreshGroupsTab, so the redraw shows the list
 * rather than the card of the faction just left.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class PdaDialogBuildGroupsPageAddMyFactionCard6Clicked11(
                                                          private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
                                                      ) : (Boolean) -> Unit {
                                                        override fun invoke(yes: Boolean) {
                                                                // A no answer returns before anything is sent or
                                                                // cleared.
                                                                if (!yes) return
                                                                dialog.gameState.connection.send(com.belvofen.pzoprotocol.faction.FactionLeaveRequestBin())
                                                                // The chat is cleared on the client as soon as the
                                                                // leave request has been sent, without waiting for a
                                                                // reply.
                                                                dialog.gameState.clearFactionChat()
                                                                // Only the faction list is requested, not the
                                                                // player's own faction details.
                                                                dialog.gameState.connection.send(com.belvofen.pzoprotocol.faction.FactionListRequestBin())
                                                                dialog.groupsSubView =
                                                                        com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog.GroupsSubView.LIST
                                                                // 0 is the value this handler writes to mean no
                                                                // faction is selected. It pairs with the LIST
                                                                // sub-view set just above.
                                                                dialog.groupsSelectedFactionId = 0
                                                                com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog.refreshGroupsTab(
                                                                    dialog,
                                                                )
                                                            }
                                                    }
