/*
 * Keeps circular safe zones per map id and answers whether a point lies in one, how far the point
 * is from the nearest one, and whether it is near a fixed campfire. Each of the three known ids
 * resolves through circlesFor to a combined list of bonfires, fixed campfires and hubs, built when
 * the object initializes. Any other id has no zones, so contains and isNearAxisMargin return
 * false, minDistance returns Float.MAX_VALUE and circlesForMap returns an empty list. The third
 * map's bonfires are rebuilt as Circles from StarterVillageCraftCatalog.BONFIRE_CIRCLES.
 */
package com.belvofen.pzoresources.world

import kotlin.math.hypot

/**
 * Безопасные зоны респавна по картам: костры, стационарные костры и хабы.
 */
object RespawnSafeZones {
    data class Circle(val cx: Float, val cy: Float, val radius: Float = RADIUS)

    /** Радиус зоны по умолчанию. */
    const val RADIUS = 150f

    const val BOAR_BONFIRE_RADIUS = 250f
    const val FIXED_CAMPFIRE_RADIUS = 70f

    const val MAIN_MAP_ID = "map"

    /**
     * All but the last entry use 250, the value of BOAR_BONFIRE_RADIUS written as a literal; the
     * last uses 70.
     */
    private val bonfireCenters = listOf(
        Circle(1543f, 5682f, 250f),
        Circle(7792f, 11631f, 250f),
        Circle(10753f, 5019f, 250f),
        Circle(8006f, 491f, 250f),
        Circle(14102f, 6873f, 250f),
        Circle(464f, 12191f, 250f),
        Circle(4279f, 7921f, 250f),
        Circle(7964f, 6954f, 250f),
        Circle(15492f, 262f, 250f),
        Circle(1154f, 355f, 250f),
        Circle(420f, -4516f, 250f),
        Circle(12070f, -4700f, 250f),
        Circle(15390f, 9185f, 250f),
        Circle(150f, 4920f, 70f),
    )

    private val battle3BonfireCenters = StarterVillageCraftCatalog.BONFIRE_CIRCLES.map {
        Circle(it.cx, it.cy, it.radius)
    }

    private val svalkaBonfireCenters = listOf(
        // Кострища свалки — радиус 250 px, как у костров основной карты.
        Circle(7548f, 3743f, 250f),
        Circle(1206f, 8390f, 250f),
        Circle(6715f, 7434f, 250f),
        Circle(820f, 4900f, 250f),
    )

    /**
     * Scaled from the default radius: 150 × 6 = 900 px.
     */
    private val svalkaVympelHub = listOf(Circle(6645f, 7510f, RADIUS * 6f))
    /**
     * 150 × 2 = 300 px.
     */
    private val svalkaScientistsHub = listOf(Circle(270f, 2230f, RADIUS * 2f))

    /**
     * Стационарные костры — радиус 70 px.
     */
    private val fixedCampfiresMain = listOf(
        10782f to 2286f,
        14781f to 11190f,
        14786f to 10995f,
        14606f to 4350f,
        10632f to 11754f,
        8524f to 11441f,
        14236f to 4991f,
        4950f to 11511f,
        13787f to 4984f,
        15335f to 2777f,
        8267f to 11761f,
        4351f to 2031f,
        15515f to 4086f,
        11408f to 7209f,
        5020f to 4825f,
        13894f to 1271f,
        15644f to 6007f,
        13462f to 3827f,
        4631f to 1523f,
        8255f to 7338f,
        8101f to -734f,
        8789f to -4975f,
        7919f to 7519f,
        8286f to 7518f,
        4225f to -2075f,
    ).map { (x, y) -> Circle(x, y, FIXED_CAMPFIRE_RADIUS) }

    private val fixedCampfiresBattle3 = listOf(
        4557f to 6896f,
        1205f to 8353f,
        3665f to 5998f,
        6123f to 4868f,
    ).map { (x, y) -> Circle(x, y, FIXED_CAMPFIRE_RADIUS) }

    private val battle3ElevatorHub = listOf(Circle(3607f, 6036f, 160f))

    private val fixedCampfiresSvalka = listOf(
        2806f to 4238f,
        3768f to 1807f,
        311f to 2199f,
        5719f to 8764f,
    ).map { (x, y) -> Circle(x, y, FIXED_CAMPFIRE_RADIUS) }

    /**
     * Fixed campfires are in both the combined lists and their own lists, so isNearFixedCampfire
     * checks a subset of what contains checks.
     */
    private val allOnMainMap = bonfireCenters + fixedCampfiresMain
    private val allOnBattle3 = battle3BonfireCenters + fixedCampfiresBattle3 + battle3ElevatorHub
    private val allOnSvalka = svalkaBonfireCenters + svalkaVympelHub + svalkaScientistsHub + fixedCampfiresSvalka

    fun contains(mapId: String, px: Float, py: Float): Boolean {
        val list = circlesFor(mapId) ?: return false
        return list.any { dist(px, py, it) <= it.radius }
    }

    fun minDistance(mapId: String, px: Float, py: Float): Float {
        val list = circlesFor(mapId) ?: return Float.MAX_VALUE
        // Measures distance to each circle's edge, clamped to zero inside it. A point 400 from a
        // 250-radius bonfire centre gives 150, and a point inside any circle gives 0.
        return list.minOfOrNull { c ->
            val d = dist(px, py, c)
            (d - c.radius).coerceAtLeast(0f)
        } ?: Float.MAX_VALUE
    }

    /** Точка не дальше radius + margin от любой зоны карты. */
    fun isNearAxisMargin(mapId: String, px: Float, py: Float, margin: Float): Boolean {
        val list = circlesFor(mapId) ?: return false
        // With margin 50, a point 290 from a 250-radius centre counts as near, and one at 301 does
        // not.
        return list.any { c -> dist(px, py, c) <= c.radius + margin }
    }

    /** Стационарный костёр. */
    fun isNearFixedCampfire(mapId: String, px: Float, py: Float): Boolean {
        // Only fixed-campfire lists are consulted, so bonfires and hubs never match here.
        val list = when (mapId) {
            "map-svalka" -> fixedCampfiresSvalka
            MAIN_MAP_ID -> fixedCampfiresMain
            "map-battle-3" -> fixedCampfiresBattle3
            else -> return false
        }
        return list.any { dist(px, py, it) <= it.radius }
    }

    private fun circlesFor(mapId: String): List<Circle>? = when (mapId) {
        MAIN_MAP_ID -> allOnMainMap
        "map-svalka" -> allOnSvalka
        "map-battle-3" -> allOnBattle3
        else -> null
    }

    fun circlesForMap(mapId: String): List<Circle> = circlesFor(mapId).orEmpty()

    private fun dist(px: Float, py: Float, c: Circle): Float =
        hypot((px - c.cx).toDouble(), (py - c.cy).toDouble()).toFloat()

}
