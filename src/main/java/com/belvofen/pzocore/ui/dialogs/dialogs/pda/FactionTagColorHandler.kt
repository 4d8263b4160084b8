/*
 * Handles a color-change reply inside gameState.contextCall. A reply of another type, or one not
 * ok, only shows a message; a good one updates donat money, applies the faction tag colors,
 * refreshes both balance displays and shows its message.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.auth.NickColorResponseBin

internal class FactionTagColorHandler(private val pdaDialog: PdaDialog, private val hero: Hero) : (BincoInterface) -> Unit {
    override fun invoke(resp: BincoInterface) {
        pdaDialog.gameState.contextCall {
            if (resp !is NickColorResponseBin) {
                pdaDialog.hud.showMessage(tr("Нет ответа"))
                return@contextCall
            }
            if (!resp.ok) {
                pdaDialog.hud.showMessage(resp.message)
                return@contextCall
            }
            // The balance is set before the refreshes below, so they run after the new value is in
            // place.
            hero.donatMoney = resp.donatMoney
            pdaDialog.gameState.applyFactionTagColorsPipe(resp.colorsPipe)
            pdaDialog.hud.inventory.refreshMoneyDonatHeader()
            pdaDialog.refreshDonateBalance()
            pdaDialog.hud.showMessage(resp.message)
        }
    }
}
