/*
 * Builds a modal death-notice dialog whose body shows one translated line announcing respawn in
 * ten seconds.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs

import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog

class YourDeadDialog(skin: Skin) : ClosableDialog("Вы погибли", skin) {
    init {
        // Modal keeps input from reaching actors behind the dialog while it is shown.
        isModal = true
        contentTable.pad(14f)
        contentTable.add(Label(tr("возрождение через 10 секунд."), skin)).row()
    }
}
