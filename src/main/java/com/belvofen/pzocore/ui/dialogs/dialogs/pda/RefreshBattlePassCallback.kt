/*
 * A response callback that does nothing with the response it gets.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.belvofen.binco.BincoInterface

internal object RefreshBattlePassCallback : (BincoInterface) -> Unit {
    override fun invoke(it: BincoInterface) {
    }
}
