/*
 * Click listener for a clan quest panel button that plays the click sound and then sends a
 * FactionClanQuestActionRequestBin carrying the action code 0 over the game state's connection.
 * The click does not touch the UI itself. Any visible change has to come from other code after the
 * request has been sent.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

class PdaDialogBuildGroupsPageAddFactionClanQuestPanel8 internal constructor(
                                                                             private val gs: com.belvofen.pzocore.game.GameState,
                                                                         ) : com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                                                                        override fun clicked(
                                                                                event: com.badlogic.gdx.scenes.scene2d.InputEvent,
                                                                                x: Float,
                                                                                y: Float
                                                                        ) {
                                                                                // The sound plays before the request, so the click
                                                                                // is heard even if sending does nothing.
                                                                                com.belvofen.pzocore.utils.Sounds.playClick()
                                                                                // The fixed code 0 is the only difference from the
                                                                                // sibling listener that sends 1 for the same
                                                                                // request.
                                                                                gs.connection.send(com.belvofen.pzoprotocol.faction.FactionClanQuestActionRequestBin(0))
                                                                            }
                                                                    }
