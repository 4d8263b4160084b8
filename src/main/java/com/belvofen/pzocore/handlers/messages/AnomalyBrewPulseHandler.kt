/*
 * Matches a brew-pulse message from the server to one nearby anomaly and starts that anomaly's
 * pulse effect. The handler scans the active remote controllers and compares each Fire1, Impuls or
 * Impuls2 position with the pulse point. The first match within the radius gets the success flag,
 * and the scan stops there.
 */
package com.belvofen.pzocore.handlers.messages

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.mapobjects.anomalies.Fire1
import com.belvofen.pzocore.mapobjects.anomalies.Impuls
import com.belvofen.pzocore.mapobjects.anomalies.Impuls2
import com.belvofen.pzoprotocol.items.AnomalyBrewPulseResponseBin

class AnomalyBrewPulseHandler(
    val gameState: GameState
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val resp = response as? AnomalyBrewPulseResponseBin ?: return
        val x = resp.x
        val y = resp.y
        val success = resp.success

        // Trigger the pulse on the first Fire1/Impuls/Impuls2 anomaly near the pulse position.
        gameState.remoteObjectProcessor.activeRemoteControllers.forEach { (_, obj) ->
            val dx: Float
            val dy: Float
            when (obj) {
                is Fire1 -> {
                    dx = obj.x - x
                    dy = obj.y - y
                    // Squared distances are compared, so no square root is needed. For example,
                    // dx=2, dy=3 gives 13, which matches, while dx=3, dy=3 gives 18 > 16 and the
                    // object is skipped.
                    if (dx * dx + dy * dy > MATCH_EPS2) return@forEach
                    obj.triggerBrewPulse(success)
                }
                is Impuls -> {
                    dx = obj.x - x
                    dy = obj.y - y
                    if (dx * dx + dy * dy > MATCH_EPS2) return@forEach
                    obj.triggerBrewPulse(success)
                }
                is Impuls2 -> {
                    dx = obj.x - x
                    dy = obj.y - y
                    if (dx * dx + dy * dy > MATCH_EPS2) return@forEach
                    obj.triggerBrewPulse(success)
                }
                else -> return@forEach
            }
            // This plain return leaves process itself because forEach is inline. So at most one
            // anomaly is pulsed, chosen by the map's iteration order, even if several lie within
            // range. If none matches, nothing happens.
            return
        }
    }

    companion object {
        /**
         * This is the squared match radius, a distance of 4 units, compared against dx*dx + dy*dy.
         */
        private const val MATCH_EPS2 = 4f * 4f
    }
}
