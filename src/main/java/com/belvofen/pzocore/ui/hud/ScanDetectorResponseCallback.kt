/*
 * Reports a failed detector scan on the libGDX application thread via postRunnable. Replies of any
 * other type are dropped, and values other than the three listed show no message.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.items.ScanDetectorResponseBin

internal class ScanDetectorResponseCallback(
    private val hud: Hud,
) : (BincoInterface) -> Unit {
    override fun invoke(response: BincoInterface) {
        Gdx.app.postRunnable {
            // After this check the smart cast lets the when compare against
            // ScanDetectorResponseBin values.
            if (response !is ScanDetectorResponseBin) return@postRunnable
            when (response) {
                ScanDetectorResponseBin.NO_DETECTOR -> hud.showMessage("Нет детектора")
                ScanDetectorResponseBin.NO_CHARGE -> hud.showMessage("Не хватает заряда МЗА")
                ScanDetectorResponseBin.ON_COOLDOWN -> hud.showMessage("Сканер перезаряжается")
                else -> Unit
            }
        }
    }
}
