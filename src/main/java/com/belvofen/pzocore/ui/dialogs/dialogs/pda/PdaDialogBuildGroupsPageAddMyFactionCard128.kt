/*
 * Click listener for removing member nm from the faction. It plays the click sound and opens a
 * ConfirmDialog on the dialog's stage, built with the given skin. Nothing is sent from this class.
 * The kick request and the refresh happen only in
 * PdaDialogBuildGroupsPageAddMyFactionCard128Clicked1, which receives the user's answer through
 * onResult.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

class PdaDialogBuildGroupsPageAddMyFactionCard128 internal constructor(
                                                               private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
                                                               private val nm: String,
                                                               private val skin: com.badlogic.gdx.scenes.scene2d.ui.Skin,
                                                           ) : com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                                                            override fun clicked(
                                                                    event: com.badlogic.gdx.scenes.scene2d.InputEvent,
                                                                    x: Float,
                                                                    y: Float,
                                                            ) {
                                                                    // The sound plays before the stage check, so it is
                                                                    // heard even when no dialog can be opened.
                                                                    com.belvofen.pzocore.utils.Sounds.playClick()
                                                                    // getStage returns null when the dialog is not on a
                                                                    // stage. In that case there is nowhere to show the
                                                                    // confirmation, so the click ends here and no
                                                                    // request is sent.
                                                                    val st = dialog.getStage() ?: return
                                                                    // The title and message are fixed strings, with nm
                                                                    // placed into the message. The same dialog and nm
                                                                    // are passed on to the result callback, so the kick
                                                                    // targets the member named in the prompt.
                                                                    com.belvofen.pzocore.ui.dialogs.dialogs.ConfirmDialog(
                                                                            "Подтверждение",
                                                                            "Точно выгнать $nm ?",
                                                                            skin,
                                                                            onResult = PdaDialogBuildGroupsPageAddMyFactionCard128Clicked1(dialog, nm),
                                                                    ).show(st)
                                                                }
                                                        }
