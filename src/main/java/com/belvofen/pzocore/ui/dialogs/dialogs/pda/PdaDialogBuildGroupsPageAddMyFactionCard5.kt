/*
 * Callback that switches the player's faction card to the FACTION_CHAT sub-view. It sends
 * FactionChatHistoryRequestBin to fetch the chat history and then rebuilds the groups page. The
 * sub-view is set before the rebuild, so the rebuild draws the chat view even though the history
 * may not have arrived yet.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class PdaDialogBuildGroupsPageAddMyFactionCard5(
                                                               private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
                                                           ) : () -> Unit {
                                                            override fun invoke() {
                                                                    dialog.myFactionSub =
                                                                            com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog.MyFactionSub.FACTION_CHAT
                                                                    // The request is sent before the rebuild, and the
                                                                    // rebuild does not wait for the reply.
                                                                    dialog.gameState.connection.send(
                                                                            com.belvofen.pzoprotocol.faction.FactionChatHistoryRequestBin(),
                                                                    )
                                                                    // With ?. a null rebuildGroupsPage skips the redraw.
                                                                    // The sub-view choice and the sent request both
                                                                    // remain in effect.
                                                                    dialog.rebuildGroupsPage?.invoke()
                                                                }
                                                        }
