/*
 * Click listener that hands its captured tag colour code and title to
 * dialog.confirmFactionTagColor. Unlike the other listeners here, it plays no click sound itself.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

class PdaDialogBuildGroupsPageAddMyFactionCard911 internal constructor(
                                                          private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
                                                          private val code: String,
                                                          private val title: String,
                                                      ) : com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                                                        override fun clicked(
                                                                event: com.badlogic.gdx.scenes.scene2d.InputEvent,
                                                                x: Float,
                                                                y: Float,
                                                        ) {
                                                                // code and title are fixed when the listener is
                                                                // built, so each colour option keeps its own pair.
                                                                dialog.confirmFactionTagColor(code, title)
                                                            }
                                                    }
