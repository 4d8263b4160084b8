/*
 * A closable dialog with a nick-change title and no added behavior.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.belvofen.pzocore.ui.ClosableDialog

class NickChangeDialog(skin: Skin) : ClosableDialog("Смена ника", skin)
