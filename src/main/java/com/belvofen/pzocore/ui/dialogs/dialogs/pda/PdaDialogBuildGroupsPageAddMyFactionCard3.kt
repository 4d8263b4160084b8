/*
 * Callback that switches the player's faction card to the MEMBERS sub-view and asks the dialog to
 * rebuild its groups page. Unlike the quests and chat sub-view callbacks, it sends no request.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class PdaDialogBuildGroupsPageAddMyFactionCard3(
                                                               private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
                                                           ) : () -> Unit {
                                                            override fun invoke() {
                                                                    dialog.myFactionSub =
                                                                            com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog.MyFactionSub.MEMBERS
                                                                    // With ?. a null rebuildGroupsPage skips the redraw.
                                                                    // The new myFactionSub value still stays set for the
                                                                    // next build.
                                                                    dialog.rebuildGroupsPage?.invoke()
                                                                }
                                                        }
