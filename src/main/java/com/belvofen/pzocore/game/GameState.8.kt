package com.belvofen.pzocore.game

import com.badlogic.gdx.graphics.Color
import com.belvofen.pzocore.AppListener

/**
 * Holds per-client game state types; implements AppListener so it can be registered with the app
 * lifecycle alongside the game and world application it references.
 */
class GameState(
    val game: Game,
    val worldApplication: WorldApplication
) : AppListener {
    private companion object

    /**
     * Marker age counts up toward maxAge (default 0.48); age is mutable so one instance can be
     * advanced each frame instead of reallocated.
     */
    data class AimHitMarker(
        val x: Float,
        val y: Float,
        var age: Float,
        val maxAge: Float = 0.48f
    )

    class BloodDrop(
        val x: Float,
        val y: Float,
        val vx: Float,
        val vy: Float,
        val rot: Float,
        val rotSpeed: Float,
        val w: Float,
        val h: Float,
        val ttl: Float,
        val color: Color
    )

    class Bullet(
        val sx: Float,
        val sy: Float,
        val ex: Float,
        val ey: Float,
        val gunType: String = "pistol"
    )

    class Casing(
        val x: Float,
        val y: Float,
        val vx: Float,
        val vy: Float,
        val rotSpeed: Float,
        val size: Float,
        val ttl: Float,
        val color: Color
    )

    enum class ChatChannel {
        GLOBAL, LOCAL, FACTION, SQUAD
    }

    data class ChatLine(
        val senderName: String,
        val text: String,
        val sentAtMs: Long
    )

    data class FactionChatLine(
        val senderName: String,
        val text: String,
        val sentAtMs: Long
    )

    /**
     * Int fields such as captureActive and canOrange act as flags and faction ids; zero defaults
     * mean no owner, no capture and no lock until state arrives.
     */
    data class FactoryBaseUiState(
        var ownerFactionId: Int = 0,
        var captureActive: Int = 0,
        var nextCaptureStartMs: Long = 0L,
        var captureEndMs: Long = 0L,
        var guardsAlive: Int = 0,
        var regular1Percent: Int = 0,
        var regular2Percent: Int = 0,
        var regular3Percent: Int = 0,
        var regular1LockFaction: Int = 0,
        var regular2LockFaction: Int = 0,
        var regular3LockFaction: Int = 0,
        var orangePercent: Int = 0,
        var orangeLabelFaction: Int = 0,
        var canOrange: Int = 0
    )
}
