/*
 * Callback that switches the player's faction card to the FACTION_QUESTS sub-view. It sends
 * FactionClanQuestStateRequestBin to fetch the quest state and then rebuilds the groups page. The
 * sub-view is set before the rebuild, so the rebuild draws the quests view even though the
 * requested state may not have arrived yet.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class PdaDialogBuildGroupsPageAddMyFactionCard4(
                                                               private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
                                                           ) : () -> Unit {
                                                            override fun invoke() {
                                                                    dialog.myFactionSub =
                                                                            com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog.MyFactionSub.FACTION_QUESTS
                                                                    // The request is sent before the rebuild, and the
                                                                    // rebuild does not wait for the reply.
                                                                    dialog.gameState.connection.send(
                                                                            com.belvofen.pzoprotocol.faction.FactionClanQuestStateRequestBin(),
                                                                    )
                                                                    // With ?. a null rebuildGroupsPage skips the redraw.
                                                                    // The sub-view choice and the sent request both
                                                                    // remain in effect.
                                                                    dialog.rebuildGroupsPage?.invoke()
                                                                }
                                                        }
