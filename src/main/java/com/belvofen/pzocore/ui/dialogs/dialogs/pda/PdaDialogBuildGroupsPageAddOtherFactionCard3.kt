/*
 * Click listener on another faction's card that plays the click sound and sends
 * FactionEndWarRequestBin with the captured faction id fid. It then sends requests for the
 * player's faction details and for the faction list, and finally calls PdaDialog.refreshGroupsTab.
 * It follows the same sequence as the war declaration listener, and only the first request
 * differs. No confirmation is shown and no reply is awaited.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

class PdaDialogBuildGroupsPageAddOtherFactionCard3 internal constructor(
                                                               private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
                                                               private val fid: Int,
                                                           ) : com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                                                            override fun clicked(
                                                                    event: com.badlogic.gdx.scenes.scene2d.InputEvent,
                                                                    x: Float,
                                                                    y: Float,
                                                            ) {
                                                                    // The sound plays first, so the click is heard even
                                                                    // if a later send fails.
                                                                    com.belvofen.pzocore.utils.Sounds.playClick()
                                                                    // fid is fixed when the card is built, so a click
                                                                    // always targets the faction the card was drawn for.
                                                                    dialog.gameState.connection.send(
                                                                            com.belvofen.pzoprotocol.faction.FactionEndWarRequestBin(fid),
                                                                    )
                                                                    // This request and the next one re-fetch the
                                                                    // player's faction details and the list, which
                                                                    // ending the war may have changed. They are sent
                                                                    // only after it.
                                                                    dialog.gameState.connection.send(
                                                                            com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin(),
                                                                    )
                                                                    dialog.gameState.connection.send(
                                                                            com.belvofen.pzoprotocol.faction.FactionListRequestBin(),
                                                                    )
                                                                    // The tab is redrawn straight after sending, from
                                                                    // the data the dialog holds at that moment, without
                                                                    // waiting for any reply.
                                                                    com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog.refreshGroupsTab(dialog)
                                                                }
                                                        }
