/*
 * Click listener for leaving the player's faction. It plays the click sound and opens a
 * ConfirmDialog whose message names the hero's faction. Nothing is sent from this class. The leave
 * request and all state changes happen in PdaDialogBuildGroupsPageAddMyFactionCard6Clicked11 when
 * the user answers. targetHero and targetSkin are captured when the card is built. The faction
 * shown in the message is still read from targetHero at click time.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

class PdaDialogBuildGroupsPageAddMyFactionCard6 internal constructor(
                                                               private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
                                                               private val targetHero: com.belvofen.pzocore.entities.Hero,
                                                               private val targetSkin: com.badlogic.gdx.scenes.scene2d.ui.Skin,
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
                                                                    // stage. In that case the click ends without a
                                                                    // prompt, and the player stays in the faction.
                                                                    val st = dialog.getStage() ?: return
                                                                    // The title is a fixed string. The message is
                                                                    // produced by ClientLocale.format from a fixed
                                                                    // pattern, with the faction name that FactionUi.name
                                                                    // gives for targetHero.factionId. Only the dialog is
                                                                    // passed to the result callback, because leaving
                                                                    // needs no faction id.
                                                                    com.belvofen.pzocore.ui.dialogs.dialogs.ConfirmDialog(
                                                                            "Выход из группировки",
                                                                            com.belvofen.pzocore.localization.ClientLocale.format(
                                                                                    "Покинуть %s?",
                                                                                    com.belvofen.pzocore.utils.FactionUi.name(targetHero.factionId),
                                                                            ),
                                                                            targetSkin,
                                                                    onResult = PdaDialogBuildGroupsPageAddMyFactionCard6Clicked11(dialog),
                                                            ).show(st)
                                                        }
                                                }
