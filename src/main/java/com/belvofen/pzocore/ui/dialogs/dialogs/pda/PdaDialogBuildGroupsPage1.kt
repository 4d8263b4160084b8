/*
 * A no-argument callback that rebuilds the groups page by handing its four captured values to
 * PdaDialog.rebuild each time it is invoked.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal class PdaDialogBuildGroupsPage1(
            private val dialog: com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog,
            private val groupsZoneScrollPane: kotlin.jvm.internal.Ref.ObjectRef<com.badlogic.gdx.scenes.scene2d.ui.ScrollPane?>,
            private val body: com.badlogic.gdx.scenes.scene2d.ui.Table,
            private val skin: com.badlogic.gdx.scenes.scene2d.ui.Skin,
        ) : () -> Unit {
            override fun invoke() {
                // The scroll pane is passed as the Ref holder rather than its value, so rebuild
                // works with whatever pane the holder points to at call time.
                com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog.rebuild(dialog, groupsZoneScrollPane, body, skin)
            }
        }
