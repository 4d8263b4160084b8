package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.belvofen.pzocore.ui.ClosableDialog

/** Диалог «подробнее о навыке» без собственного заголовка и встроенной рамки. */
class SkillInfoDialog(skin: Skin) : ClosableDialog("", skin) {
    override fun usesBuiltInFrame(): Boolean = false
    /**
     * Empties and hides the title bar, so the untitled dialog does not show a blank header.
     */
    override fun rebuildTitleBar() {
        titleLabel.setText("")
        titleLabel.isVisible = false
        titleTable.clear()
        titleTable.isVisible = false
    }
}
