package com.belvofen.pzoresources.world

/**
 * Координаты основной карты: прибытие со свалки и точки гида.
 */
object MainMapCatalog {
    const val MAP_ID = "map"

    const val ARRIVAL_FROM_SVALKA_X = 15373f
    const val ARRIVAL_FROM_SVALKA_Y = 9130f

    /**
     * The guide bonfire matches a 250 px bonfire circle in RespawnSafeZones. The arrival point is
     * about 58 px from it, so it lies inside that zone.
     */
    const val GUIDE_SVALKA_NPC_X = 15501f
    const val GUIDE_SVALKA_NPC_Y = 9256f
    const val GUIDE_SVALKA_BONFIRE_X = 15390f
    const val GUIDE_SVALKA_BONFIRE_Y = 9185f
}
