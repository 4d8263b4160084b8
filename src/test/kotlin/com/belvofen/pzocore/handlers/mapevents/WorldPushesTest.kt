/*
 * Checks world messages the way the client applies them: each push is routed into GameState and
 * then app.render() runs, so work the handlers pass to the render loop is done before the asserts.
 * The second test loads every listed map file and checks that each point the code places on that
 * map lies inside the map's world bounds, including fort flag centres and the far corners of safe
 * zones.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.game.FortSitesClient
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.importers.ResourceLoader
import com.belvofen.pzoprotocol.events.EmissionStateResponseBin
import com.belvofen.pzoprotocol.fort.SwampFortStateResponseBin
import com.belvofen.pzoprotocol.states.SwitchMapResponseBin
import com.belvofen.pzoresources.world.MainMapCatalog
import com.belvofen.pzoresources.world.PodvalEntranceCatalog
import com.belvofen.pzoresources.world.SafeZoneRects
import com.belvofen.pzoresources.world.SvalkaMapCatalog
import com.belvofen.pzoresources.world.TutorialMapCatalog
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The world's pushes as the connection hands them over: decoded, routed, then the render thread's calls run. */
class WorldPushesTest {
    /**
     * Referring to TestGdx runs its object initialiser before AppContext and GameState are built.
     */
    init { TestGdx }
    private val app = AppContext()
    private val state = GameState(app)

    private fun push(msg: BincoInterface) {
        // render runs after every push, so the handlers' render-thread calls have run by the time
        // the push returns.
        TestGdx.push(state, msg)
        app.render()
    }

    @Test
    fun mapSwitchEmissionAndFortOwnerReachTheGameState() {
        push(SwitchMapResponseBin("arena"))
        assertEquals("arena", state.currentMapId)
        // Switching to arena loads that map, whose world bounds reach 1344 on x.
        assertEquals(1344, state.map!!.worldBounds!!.maxX)
        push(EmissionStateResponseBin(3, 20f, false, 0f, true, 860f, 1280f))
        assertEquals(listOf(3, 20f, false, true, 860f, 1280f), listOf(state.emissionPhase, state.emissionSecRemaining,
            state.emissionInShelter, state.emissionHasShelter, state.emissionShelterX, state.emissionShelterY))

        push(SwitchMapResponseBin("map"))
        // Once on the main map, a fort state push fills fortSiteUi and marks the zone PDA for
        // refresh.
        push(SwampFortStateResponseBin(2, 0, 0L, 0L, 100, 0, 0, 2))
        assertEquals(2, state.fortSiteUi[2]!!.ownerFactionId)
        assertTrue(state.fortZonePdaNeedsRefresh)
        // Ids past the three sites land on the last one; another map than "map" and "map-battle-3" drops them all.
        push(SwampFortStateResponseBin(4, 1, 0L, 0L, 50, 4, 0, 9))
        assertEquals(4, state.fortSiteUi[3]!!.ownerFactionId)
        push(SwitchMapResponseBin("map-svalka"))
        assertTrue(state.fortSiteUi.isEmpty())
    }

    @Test
    fun everyMapFileHoldsThePlacesTheCodeNamesOnIt() {
        // For each map id, the points the code places on that map. Maps with an empty list are
        // checked only for their fort sites and safe zones. For rectangles, only the corner at
        // x+w, y+h is checked.
        val places = mapOf(
            "map" to listOf(15505f to 482f, 8270f to 7490f, 7956f to 7505f, 11483f to 7405f, 8751f to -4785f,
                MainMapCatalog.ARRIVAL_FROM_SVALKA_X to MainMapCatalog.ARRIVAL_FROM_SVALKA_Y),
            "map-svalka" to listOf(PodvalEntranceCatalog.ENTRANCE_X to PodvalEntranceCatalog.ENTRANCE_Y,
                SvalkaMapCatalog.SPAWN_X to SvalkaMapCatalog.SPAWN_Y),
            "map-battle-3" to emptyList(), "arena" to emptyList(), "bar" to emptyList(), "angar" to emptyList(),
            "tunnel" to emptyList(), "predbar" to emptyList(), "pzo-podval" to emptyList(),
            "map-start" to TutorialMapCatalog.BANDIT_ZONE.let { listOf(it.x + it.w to it.y + it.h) },
        )
        for ((id, named) in places) {
            // Every listed map must have world bounds, or the !! throws.
            val b = ResourceLoader.loadMap("maps/island/tilemap-cropped/$id.pzomap").worldBounds!!
            val sites = FortSitesClient.sitesOnMap(id).map { it.flagCenterX to it.flagCenterY }
            // The bounds check below is inclusive at both ends.
            val zones = SafeZoneRects.rectsForMap(id).map { it.x + it.w to it.y + it.h }
            (named + sites + zones).forEach { (x, y) ->
                assertTrue(x >= b.minX && x <= b.maxX && y >= b.minY && y <= b.maxY, "$id: $x,$y")
            }
        }
    }
}
