/*
 * Shows a bullet striking an obstacle: at the server-reported point it scatters grey debris
 * particles and adds one short grey spark. The debris reuses GameState.bloodDropsPool with grey
 * colours, so it shares that pool with blood. process only appends particles and keeps no state of
 * its own.
 */
package com.belvofen.pzocore.handlers.messages

import com.badlogic.gdx.graphics.Color
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.events.ShootObstacleHitResponseBin
import kotlin.math.cos
import kotlin.math.sin

class ShootObstacleHitHandler(private val gameState: GameState) :
    ResponseHandler {
    override fun process(response: BincoInterface) {
        // Other message types are ignored.
        val obstacleHit = response as? ShootObstacleHitResponseBin ?: return
        val hx = obstacleHit.x
        val hy = obstacleHit.y
        spawnObstacleDebris(gameState, hx, hy)
        // One grey spark marks the exact hit point, with a fixed lifetime of 0.12 and size 5.5.
        gameState.hitSparksPool.add(
            GameState.HitSpark(
                x = hx,
                y = hy,
                ttl = 0.12f,
                size = 5.5f,
                color = Color(0.72f, 0.7f, 0.66f, 0.85f)
            )
        )
    }

    /** Осколки препятствия — переиспользуем пул BloodDrop, цвета сухого «осколка». */
    private fun spawnObstacleDebris(gs: GameState, hx: Float, hy: Float) {
        // nextInt(12) returns 0 to 11, so each hit makes 20 to 31 chunks.
        val chunks = 20 + kotlin.random.Random.nextInt(12)
        repeat(chunks) {
            // Angles cover the full circle, so chunks fly in all directions rather than back
            // toward a shooter.
            val a = kotlin.random.Random.nextFloat() * kotlin.math.PI.toFloat() * 2f
            val sp = 55f + kotlin.random.Random.nextFloat() * 140f
            val vx = cos(a) * sp
            // Vertical speed is scaled to 85 percent and gets 35 to 90 added, which biases the
            // chunks one way along y.
            val vy = sin(a) * sp * 0.85f + 35f + kotlin.random.Random.nextFloat() * 55f
            val w = 1.6f + kotlin.random.Random.nextFloat() * 3.4f
            val h = 1.1f + kotlin.random.Random.nextFloat() * 2.6f
            gs.bloodDropsPool.add(
                GameState.BloodDrop(
                    x = hx + (kotlin.random.Random.nextFloat() - 0.5f) * 5f,
                    y = hy + (kotlin.random.Random.nextFloat() - 0.5f) * 4f,
                    vx = vx + (kotlin.random.Random.nextFloat() - 0.5f) * 40f,
                    vy = vy,
                    rot = kotlin.random.Random.nextFloat() * 360f,
                    rotSpeed = (kotlin.random.Random.nextFloat() - 0.5f) * 1040f,
                    w = w,
                    h = h,
                    ttl = 0.38f + kotlin.random.Random.nextFloat() * 0.35f,
                    color = Color(
                        0.38f + kotlin.random.Random.nextFloat() * 0.22f,
                        0.36f + kotlin.random.Random.nextFloat() * 0.18f,
                        0.34f + kotlin.random.Random.nextFloat() * 0.16f,
                        0.92f
                    )
                )
            )
        }
        // Nine slower pieces (speed 28 to 98) follow the chunks; they are wider, start with little
        // rotation and share one fixed grey colour.
        repeat(9) {
            val a = kotlin.random.Random.nextFloat() * kotlin.math.PI.toFloat() * 2f
            val sp = 28f + kotlin.random.Random.nextFloat() * 70f
            gs.bloodDropsPool.add(
                GameState.BloodDrop(
                    x = hx + (kotlin.random.Random.nextFloat() - 0.5f) * 4f,
                    y = hy + (kotlin.random.Random.nextFloat() - 0.5f) * 3f,
                    vx = cos(a) * sp,
                    vy = sin(a) * sp * 0.7f + 18f + kotlin.random.Random.nextFloat() * 28f,
                    rot = kotlin.random.Random.nextFloat() * 40f,
                    rotSpeed = (kotlin.random.Random.nextFloat() - 0.5f) * 360f,
                    w = 2.6f + kotlin.random.Random.nextFloat() * 4.6f,
                    h = 1.4f + kotlin.random.Random.nextFloat() * 2.4f,
                    ttl = 0.28f + kotlin.random.Random.nextFloat() * 0.2f,
                    color = Color(0.48f, 0.46f, 0.44f, 0.75f)
                )
            )
        }
    }
}
