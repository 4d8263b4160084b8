/*
 * Turns the server's reply to a revive attempt into a HUD message. postRunnable defers the work to
 * the libGDX application thread, where the HUD is touched.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.rewards.RevivePlayerResponseBin

/** Ответ сервера на помощь игроку — сообщения пользователю. */
internal class ReviveResponseCallback(
    private val hud: Hud,
) : (BincoInterface) -> Unit {
    override fun invoke(response: BincoInterface) {
        Gdx.app.postRunnable {
            // A reply that is not a RevivePlayerResponseBin becomes null under as? and falls to
            // else, as does any unlisted value. In every case the player gets some message, with
            // the generic failure text as the fallback.
            when (response as? RevivePlayerResponseBin) {
                RevivePlayerResponseBin.SUCCESS -> {
                    hud.showMessage("Сталкер поднят")
                }
                RevivePlayerResponseBin.NO_MEDKITS -> {
                    hud.showMessage("Не хватает выбранных аптечек")
                }
                RevivePlayerResponseBin.TOO_FAR -> {
                    hud.showMessage("Подойдите ближе")
                }
                RevivePlayerResponseBin.TARGET_NOT_WAITING -> {
                    hud.showMessage("Цель уже не ждёт помощи")
                }
                RevivePlayerResponseBin.INVALID_STATE -> {
                    hud.showMessage("Вы не можете помогать в этом состоянии")
                }
                else -> {
                    hud.showMessage("Не удалось помочь")
                }
            }
        }
    }
}
