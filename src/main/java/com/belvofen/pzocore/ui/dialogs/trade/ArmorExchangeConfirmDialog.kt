/*
 * Shows a confirmation for one armor exchange step and, when confirmed, sends the purchase to the
 * trader the hero is talking to. showFor builds the requirement body with ExchangeConfirmBody and
 * opens a FramedConfirmDialog whose yes answer calls buy. buy allows only one pending request
 * through inFlight. The response is handled on the libGDX application thread, where the flag is
 * reset, a HUD message is picked from the response code and onDone runs.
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
import com.belvofen.pzoprotocol.items.BuyArmorExchangeResponseBin
import com.belvofen.pzoresources.gear.ArmorExchangeCatalog

/**
 * Подтверждение обмена брони: [FramedConfirmDialog] с ценой шага, затем запрос
 * [com.belvofen.pzocore.entities.Hero.buyArmorExchange]; ответ — сообщением в HUD, после него [onDone].
 */
class ArmorExchangeConfirmDialog(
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

    fun showFor(stage: Stage, entry: ArmorExchangeCatalog.Entry) {
        val hero = gameState.hero
        // This name is shown in the "handed over" line. It falls back to the raw code when
        // ItemsRepo has no template, and stays null when the step needs no previous armor, which
        // leaves that line out.
        val previousName = entry.requiresPrevious?.let { ItemsRepo.getByCodeOrNull(it)?.name ?: it }
        // With no required armor the check passes. Otherwise the hero needs at least one inventory
        // item of exactly that typeItem.
        val hasPrevious = entry.requiresPrevious?.let { ExchangeConfirmBody.countOf(hero, it) >= 1 } ?: true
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
        FramedConfirmDialog(skin, tr("Обмен брони"), body, tr("Обменять"), tr("Отмена")) { yes ->
            if (yes) buy(entry)
        }.show(stage)
    }

    private fun buy(entry: ArmorExchangeCatalog.Entry) {
        // One request at a time; the flag is cleared when the answer arrives.
        if (inFlight) return
        // If the hero or the targeted trader object is missing, the confirmation does nothing and
        // inFlight stays false, so a later attempt can still be sent.
        val hero = gameState.hero ?: return
        val traderId = hero.targetDialogMapObject?.id ?: return
        inFlight = true
        hero.buyArmorExchange(traderId, entry.itemId) { resp ->
            Gdx.app.postRunnable {
                inFlight = false
                hud.showMessage(
                    when (resp) {
                        BuyArmorExchangeResponseBin.SUCCESS -> tr("Обмен выполнен")
                        BuyArmorExchangeResponseBin.NO_LEVEL -> tr("Недостаточный уровень")
                        BuyArmorExchangeResponseBin.NO_MONEY -> tr("Недостаточно денег")
                        BuyArmorExchangeResponseBin.NO_REPA -> tr("Недостаточно репутации")
                        BuyArmorExchangeResponseBin.NO_RESOURCES -> tr("Не хватает ресурсов")
                        BuyArmorExchangeResponseBin.NO_PREV_ARMOR -> tr("Нет предыдущей брони")
                        BuyArmorExchangeResponseBin.NO_SPACE -> tr("Нет места")
                        else -> tr("Обмен отклонён")
                    }
                )
                // Runs after every answer, rejections included.
                onDone()
            }
        }
    }
}
