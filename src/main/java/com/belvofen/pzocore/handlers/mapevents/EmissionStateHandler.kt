package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoprotocol.events.EmissionStateResponseBin
import kotlin.random.Random

/**
 * Состояние выброса: фаза, предупреждение перед выбросом, гром перед пре-фазой,
 * цикл вибрации в основной фазе и тряска на смене фаз. Убежище [GameState.emissionInShelter] приходит с сервера.
 */
class EmissionStateHandler(
    private val gameState: GameState,
) : ResponseHandler {

    override fun process(response: BincoInterface) {
        if (response !is EmissionStateResponseBin) return
        val phase = response.phase
        val sec = response.secRemaining
        val nextPhaseSec = response.secUntilPrePhase
        // Read before the phase is overwritten below, because every transition check compares the
        // new phase with this one.
        val prevPhase = gameState.lastEmissionPhase

        gameState.emissionPhase = phase
        gameState.emissionSecRemaining = sec
        gameState.emissionInShelter = response.inShelter
        gameState.emissionHasShelter = response.hasShelter
        gameState.emissionShelterX = response.shelterX
        gameState.emissionShelterY = response.shelterY
        gameState.lastEmissionPhase = phase

        // Сброс признака предупреждения за пределами пре-фаз
        if (phase == 0x00) gameState.emissionPreWarningShown = false
        if (phase == 0x00) {
            // The thunder flag is re-armed only while the pre-phase is more than 40 s away, so it
            // plays once per cycle even if countdown values repeat.
            if (nextPhaseSec > BETWEEN_PRE_RESET_SEC) gameState.emissionPreThunderPlayed = false
            // This fires once, on the first message that falls within 15 s of the pre-phase. Zero
            // or less means there is no pending pre-phase, so no thunder plays.
            if (nextPhaseSec > 0f && nextPhaseSec <= PRE_RUMBLE_START_SEC_BEFORE_NEXT && !gameState.emissionPreThunderPlayed) {
                gameState.emissionPreThunderPlayed = true
                Sounds.playRandomGrom(0.88f) // ~15 сек до пре-фазы
            }
        }

        // Подготовка: однократное предупреждение о выбросе.
        if (phase == 0x01 && !gameState.emissionPreWarningShown) {
            // Set before playing so that later phase 0x01 messages do not repeat the warning. It
            // is cleared only in phase 0x00.
            gameState.emissionPreWarningShown = true
            Sounds.playRecVibros(0.90f) // vibration warning
            if (gameState.currentMapId == "map-battle-3") {
                gameState.hud?.showEmissionShelterWarning(
                    "Скоро начнётся выброс. Он приносит артефакты, но он очень опасен, нужно найти укрытие. " +
                        "Все здания, в которые можно зайти — спасут от выброса. Иди по стрелке!"
                )
            }
        }
        // The loop starts only on entry into phase 0x02, so repeated 0x02 messages do not stack
        // loops.
        if (phase == 0x02 && prevPhase != 0x02) {
            // Основная фаза: запускаем цикл vibros1 до выхода из этой фазы.
            Sounds.startVibros1Loop(0.52f)
        }
        // This stops the loop on any exit from 0x02, including a direct jump to 0x00.
        if (prevPhase == 0x02 && phase != 0x02) {
            Sounds.stopVibros1Loop()
        }
        // Each shake offset is uniform in [-10, 10). For example, nextFloat 0.75 gives (1.5 - 1) *
        // 10 = 5.
        if (phase == 0x03 && prevPhase == 0x02) {
            // Короткая тряска при переходе из основной фазы в фазу 3.
            gameState.emissionPhaseShakeBurst = Pair(
                (Random.nextFloat() * 2f - 1f) * 10f,
                (Random.nextFloat() * 2f - 1f) * 10f,
            )
        }
        if (phase == 0x04 && prevPhase == 0x03) {
            // Повторная короткая тряска при переходе из фазы 3 в фазу 4.
            gameState.emissionPhaseShakeBurst = Pair(
                (Random.nextFloat() * 2f - 1f) * 10f,
                (Random.nextFloat() * 2f - 1f) * 10f,
            )
        }
    }

    private companion object {
        /**
         * Seconds before the pre-phase at which the one-time thunder may play.
         */
        const val PRE_RUMBLE_START_SEC_BEFORE_NEXT = 15f
        /** Разрешить следующий предварительный гром только когда до пре-фазы снова > 40 сек. */
        const val BETWEEN_PRE_RESET_SEC = 40f
    }
}
