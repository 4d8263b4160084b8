/*
 * Confirms one weapon exchange step and sends the purchase to the trader the hero is talking to.
 * showFor builds the requirement body with ExchangeConfirmBody and opens a FramedConfirmDialog
 * whose yes answer calls buy. buy allows only one pending request through inFlight. The response
 * is handled on the libGDX application thread, where the flag is reset, a HUD message is picked
 * from the response code and onDone runs. The previous-weapon check accepts every id the catalog
 * lists for the required weapon.
 */
package com.belvofen.pzocore.ui.dialogs.trade

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.dialogs.FramedConfirmDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzoprotocol.items.BuyWeaponExchangeResponseBin
import com.belvofen.pzoresources.gear.WeaponExchangeCatalog

/**
 * Подтверждение обмена оружия: [FramedConfirmDialog] с ценой шага, затем запрос
 * [com.belvofen.pzocore.entities.Hero.buyWeaponExchange]; ответ — сообщением в HUD, после него [onDone].
 */
class WeaponExchangeConfirmDialog(
    private val skin: Skin,
    private val gameState: GameState,
    private val hud: Hud,
    private val onDone: () -> Unit,
) {
    /**
     * While true, buy returns without sending anything. It is reset only inside the posted
     * response handler.
     */
    private var inFlight = false

    fun showFor(stage: Stage, entry: WeaponExchangeCatalog.Entry) {
        val hero = gameState.hero
        // The shown name comes only from requiresPrevious, even though the check below accepts
        // other ids as well. With no requirement it stays null and the line is hidden.
        val previousName = entry.requiresPrevious?.let { ItemsRepo.getByCodeOrNull(it)?.name ?: it }
        // Counts are summed over all previousAcceptIds, so one matching weapon of any accepted
        // kind is enough. With no requirement the check passes.
        val hasPrevious = entry.requiresPrevious?.let { src ->
            WeaponExchangeCatalog.previousAcceptIds(src).sumOf { ExchangeConfirmBody.countOf(hero, it) } >= 1
        } ?: true
        val body = ExchangeConfirmBody.build(
            skin,
            hero,
            entry.itemId,
            entry.level,
            entry.money,
            entry.repa,
            ExchangeConfirmBody.repaFor(hero, entry.location),
            entry.resources,
            previousName,
            hasPrevious,
        )
        FramedConfirmDialog(skin, tr("Обмен оружия"), body, tr("Обменять"), tr("Отмена")) { yes ->
            if (yes) buy(entry)
        }.show(stage)
    }

    private fun buy(entry: WeaponExchangeCatalog.Entry) {
        // One request at a time; the flag is cleared when the answer arrives.
        if (inFlight) return
        // If the hero or the targeted trader object is missing, the confirmation does nothing and
        // inFlight stays false, so a later attempt can still be sent.
        val hero = gameState.hero ?: return
        val traderId = hero.targetDialogMapObject?.id ?: return
        inFlight = true
        hero.buyWeaponExchange(traderId, entry.itemId) { resp ->
            Gdx.app.postRunnable {
                inFlight = false
                hud.showMessage(
                    when (resp) {
                        BuyWeaponExchangeResponseBin.SUCCESS -> tr("Обмен выполнен")
                        BuyWeaponExchangeResponseBin.NO_LEVEL -> tr("Недостаточный уровень")
                        BuyWeaponExchangeResponseBin.NO_MONEY -> tr("Недостаточно денег")
                        BuyWeaponExchangeResponseBin.NO_REPA -> tr("Недостаточно репутации")
                        BuyWeaponExchangeResponseBin.NO_RESOURCES -> tr("Не хватает ресурсов")
                        BuyWeaponExchangeResponseBin.NO_PREV_WEAPON -> tr("Нет предыдущего оружия")
                        BuyWeaponExchangeResponseBin.NO_SPACE -> tr("Нет места")
                        else -> tr("Обмен отклонён")
                    }
                )
                // Runs after every answer, rejections included.
                onDone()
            }
        }
    }
}
