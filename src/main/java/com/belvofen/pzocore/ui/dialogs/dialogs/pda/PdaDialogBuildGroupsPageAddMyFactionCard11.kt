/*
 * Click listener on the player's own faction card that plays the click sound and sends
 * FactionEndWarRequestBin with the captured offerFrom id. It then sends requests for the player's
 * faction details and for the faction list, and finally calls PdaDialog.refreshGroupsTab. All
 * three requests go out on the same connection, in that order, before the tab is refreshed. No
 * reply is awaited at any point.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

class PdaDialogBuildGroupsPageAddMyFactionCard11 internal constructor(
                                                                private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
                                                                private val offerFrom: Int,
                                                            ) : com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                                                            override fun clicked(
                                                                    event: com.badlogic.gdx.scenes.scene2d.InputEvent,
                                                                    x: Float,
                                                                    y: Float,
                                                            ) {
                                                                    // The sound plays first, so the click is heard even
                                                                    // if a later send fails.
                                                                    com.belvofen.pzocore.utils.Sounds.playClick()
                                                                    // offerFrom is fixed when the listener is built, so
                                                                    // a click always acts on the id the card was drawn
                                                                    // with, even if the dialog's data has changed since.
                                                                    dialog.gameState.connection.send(
                                                                            com.belvofen.pzoprotocol.faction.FactionEndWarRequestBin(offerFrom),
                                                                    )
                                                                    // This request and the next one re-fetch the faction
                                                                    // details and the list. The end-war request may have
                                                                    // changed that data, so it has to be requested
                                                                    // again.
                                                                    dialog.gameState.connection.send(
                                                                            com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin(),
                                                                    )
                                                                    // This goes out after the details request, so both
                                                                    // follow-ups come after the end-war request on the
                                                                    // connection.
                                                                    dialog.gameState.connection.send(
                                                                            com.belvofen.pzoprotocol.faction.FactionListRequestBin(),
                                                                    )
                                                                    // The tab is redrawn straight after sending, without
                                                                    // waiting for any reply, so it shows whatever data
                                                                    // the dialog holds at that moment.
                                                                    com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog.refreshGroupsTab(dialog)
                                                                }
                                                        }
