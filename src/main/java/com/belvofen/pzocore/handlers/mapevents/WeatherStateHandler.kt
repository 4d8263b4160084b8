package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoprotocol.WeatherStateResponseBin

/**
 * Погода и смена дня/ночи: дождь, уровень ночи и ночной режим звуков.
 */
class WeatherStateHandler(
    val gameState: GameState
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is WeatherStateResponseBin) return
        // Rain is started or stopped on every message, so this state always follows the latest
        // server value.
        val weatherState = gameState.weatherState

        if (response.rain) weatherState.startRain() else weatherState.stopRain()

        val night = response.night
        // The night value is used directly as the night overlay's alpha.
        weatherState.nightAlpha = night

        // Ночной режим звуков включается с порога 0.55
        Sounds.setNightMode(night >= 0.55f)
    }
}
