/*
 * Holds a fixed table of fortification sites and answers geometric questions about them for one
 * map id. Every query first narrows to the sites or trader anchors of that map. It then compares
 * squared distances against squared radii, so no square root is taken. Trader positions resolve to
 * a site id through anchor points, while player queries use each site's HUD or green radius.
 */
package com.belvofen.pzocore.game

object FortSitesClient {

    data class Site(
        val id: Int,
        val mapId: String,
        val hudTitle: String,
        val flagCenterX: Float,
        val flagCenterY: Float,
        val flagTextureAnchorX: Float,
        val flagTextureAnchorY: Float,
        val greenRadius: Float,
        val orangeRadius: Float,
        val hudShowRadius: Float,
    )

    /**
     * In every entry hudShowRadius equals greenRadius plus 100, and orangeRadius is far smaller
     * than greenRadius.
     */
    val SITES: List<Site> = listOf(
        Site(
            id = 1,
            mapId = "map-battle-3",
            hudTitle = "Укреп.  точка Кордон",
            flagCenterX = 6692f,
            flagCenterY = 7815f,
            flagTextureAnchorX = 6692f,
            flagTextureAnchorY = 7815f,
            greenRadius = 630f,
            orangeRadius = 110f,
            hudShowRadius = 730f
        ),
        Site(
            id = 2,
            mapId = "map",
            hudTitle = "Укреп.  точка Старая ферма",
            flagCenterX = 1490f,
            flagCenterY = 430f,
            flagTextureAnchorX = 1490f,
            flagTextureAnchorY = 430f,
            greenRadius = 1080f,
            orangeRadius = 110f,
            hudShowRadius = 1180f
        ),
        Site(
            id = 3,
            mapId = "map",
            hudTitle = "Укреп.  точка НПЗ",
            flagCenterX = 14177f,
            flagCenterY = 6577f,
            flagTextureAnchorX = 14177f,
            flagTextureAnchorY = 6577f,
            greenRadius = 950f,
            orangeRadius = 110f,
            hudShowRadius = 1050f
        ),
    )

    /** Координаты трейдеров, привязанные к id укрепления на конкретной карте. */
    private val TRADER_ANCHORS_BATTLE3: List<Triple<Int, Float, Float>> = listOf(
        Triple(1, 6620f, 7780f),
    )
    private val TRADER_ANCHORS_OKRESTNOSTI: List<Triple<Int, Float, Float>> = listOf(
        Triple(2, 1550f, 300f),
        Triple(3, 14250f, 6600f),
    )
    /**
     * This limit is compared with a squared distance, so a trader matches an anchor only within
     * 800 units of it.
     */
    private const val MAX_MATCH2 = 640_000f

    fun sitesOnMap(mapId: String): List<Site> = SITES.filter { it.mapId == mapId }

    /**
     * Returns the id of the closest anchor, or null when none lies within the limit or the map has
     * no anchors. For example, a trader at (1550, 400) on "map" is 10000 squared from anchor 2, so
     * 2 is returned.
     */
    fun fortIdForTrader(mapId: String, traderX: Float, traderY: Float): Int? {
        var bestId: Int? = null
        var bestDistSq = Float.MAX_VALUE
        val anchors = when (mapId) {
            "map-battle-3" -> TRADER_ANCHORS_BATTLE3
            "map" -> TRADER_ANCHORS_OKRESTNOSTI
            else -> emptyList()
        }
        for ((fid, ax, ay) in anchors) {
            val dx = traderX - ax
            val dy = traderY - ay
            val ds = dx * dx + dy * dy
            if (ds < bestDistSq) {
                bestDistSq = ds
                bestId = fid
            }
        }
        return if (bestDistSq <= MAX_MATCH2) bestId else null
    }

    fun siteById(id: Int): Site? = SITES.find { it.id == id }

    /**
     * Ids without a name here fall back to their number, so 2 gives "Укреп #2".
     */
    fun shortMapName(siteId: Int): String = when (siteId) {
        1 -> "Кордон"
        4 -> "Болото"
        else -> "Укреп #$siteId"
    }

    /**
     * A site qualifies only if the player is inside its hudShowRadius, and among those the closest
     * flag wins. For example, 700 units from site 1 gives 490000, which is under 730² = 532900.
     */
    fun nearestSiteForPlayer(mapId: String, px: Float, py: Float): Site? {
        var best: Site? = null
        var bestDistSq = Float.MAX_VALUE
        for (site in sitesOnMap(mapId)) {
            val dx = px - site.flagCenterX
            val dy = py - site.flagCenterY
            val dd = dx * dx + dy * dy
            if (dd <= site.hudShowRadius * site.hudShowRadius && dd < bestDistSq) {
                bestDistSq = dd
                best = site
            }
        }
        return best
    }

    /**
     * Проверяет, находится ли статический объект в пределах допуска от якоря текстуры флага укрепления.
     */
    fun flagStaticObjectMatchesSite(
        moX: Int,
        moY: Int,
        site: Site,
        tolerance: Int = 24
    ): Boolean {
        // The anchors are truncated to Int and each axis is checked on its own, which makes a
        // square box rather than a circle.
        return kotlin.math.abs(moX - site.flagTextureAnchorX.toInt()) <= tolerance &&
            kotlin.math.abs(moY - site.flagTextureAnchorY.toInt()) <= tolerance
    }

    fun isInsideGreenTerritory(px: Float, py: Float, site: Site): Boolean {
        val dx = px - site.flagCenterX
        val dy = py - site.flagCenterY
        return dx * dx + dy * dy <= site.greenRadius * site.greenRadius
    }

    /**
     * Returns the first site in list order whose green circle holds the point, not the nearest
     * one.
     */
    fun fortIdInGreenTerritory(mapId: String, px: Float, py: Float): Int? {
        for (site in sitesOnMap(mapId)) {
            if (isInsideGreenTerritory(px, py, site)) return site.id
        }
        return null
    }
}
