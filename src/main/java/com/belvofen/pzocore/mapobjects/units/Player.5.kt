package com.belvofen.pzocore.mapobjects.units

import com.belvofen.pzocore.entities.Life
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.events.DamageEvent
import com.belvofen.pzocore.events.HealEvent
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import kotlin.collections.ArrayDeque
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.sqrt

class Player(private val gameState: GameState, private val life: Life)
    : MapObject(), HasState<Player.State>, EventBus {

    private var heroErrX = 0f
    private var heroErrY = 0f
    private val fields = HashMap<Int, Any>()

    private var posX = 0f
    private var posY = 0f
    private var speed = 120f
    private val HERO_TELEPORT_THRESHOLD = 1_500f

    private val NET_BUF_SIZE = 30
    private val netBuf = ArrayDeque<NetSample>(NET_BUF_SIZE + 2)
    private var renderDelayMs = 60L
    private val RENDER_DELAY_MIN = 40L
    private val RENDER_DELAY_MAX = 250L
    private val EXTRAP_MAX_MS = 100L
    private val GAP_RESET_MS = 500L
    private val GAP_ANCHOR_BACK_MS = 1_000L
    private val OUTLIER_EXTRA_PX = 100f
    private val OUTLIER_SPEED_MULT = 2.0f
    private val HARD_SNAP_DIST = 2_000f
    private var avgDtMs = 100f

    fun move(delta: Float, speed: Float, direction: Float) {
        this.x += cos(direction) * speed * delta
        // Vertical movement is scaled by 1/1.5 relative to horizontal.
        this.y += sin(direction) * speed * delta / 1.5f
    }

    private fun isHero(): Boolean = gameState.hero?.let { it.playerId == this.id } == true

    override fun onEvent(event: EventBus.Event) {
        when (event) {
            is HealEvent -> if (event.targetId == id) life.life = event.life
            is DamageEvent -> if (event.targetId == id) life.life = event.life
        }
    }

    private fun pushNetSample(t: Long, x: Float, y: Float) {
        if (netBuf.isNotEmpty()) {
            val last = netBuf.last()
            val dtT = t - last.t

            if (dtT > GAP_RESET_MS) {
                val jump = sqrt((x - last.x) * (x - last.x) + (y - last.y) * (y - last.y))
                if (jump <= HARD_SNAP_DIST) {
                    netBuf.clear()
                    // After a long gap with a plausible jump, the old position is re-anchored one
                    // second back so the next samples interpolate from it instead of teleporting.
                    netBuf.addLast(NetSample(t - GAP_ANCHOR_BACK_MS, last.x, last.y))
                } else {
                    netBuf.clear()
                    netBuf.addLast(NetSample(t, x, y))
                    while (netBuf.size > NET_BUF_SIZE) netBuf.removeFirst()
                    return
                }
            } else if (dtT in 1..GAP_RESET_MS) {
                // Exponential moving average of sample spacing with weight 0.08; e.g. avg 100 and
                // a 150 ms gap gives 104.
                avgDtMs += (dtT.toFloat() - avgDtMs) * 0.08f
                // Target delay is 1.75 spacings clamped to 40..250 ms; avg 100 gives 175 ms, and
                // renderDelayMs eases toward it by 8% per sample.
                val targetDelay = (avgDtMs * 1.75f).toLong().coerceIn(RENDER_DELAY_MIN, RENDER_DELAY_MAX)
                renderDelayMs = (renderDelayMs + (targetDelay - renderDelayMs) * 0.08f).toLong()

                val dx = x - last.x
                val dy = y - last.y
                val dist = sqrt(dx * dx + dy * dy)

                if (dist > HARD_SNAP_DIST) {
                    netBuf.clear()
                    netBuf.addLast(NetSample(t, x, y))
                    while (netBuf.size > NET_BUF_SIZE) netBuf.removeFirst()
                    return
                }

                // Drop samples that moved further than the unit could have travelled
                val maxStep = speed.coerceAtLeast(60f) * (dtT / 1000f)
                // With speed 120 and dtT 100 ms, maxStep is 12, so a jump above 100 + 24 = 124 px
                // is dropped.
                if (dist > OUTLIER_EXTRA_PX + maxStep * OUTLIER_SPEED_MULT) return
            }
        }
        netBuf.addLast(NetSample(t, x, y))
        while (netBuf.size > NET_BUF_SIZE) netBuf.removeFirst()
    }

    private fun sampleAt(renderT: Long): Pair<Float, Float>? {
        if (netBuf.isEmpty()) return null
        if (netBuf.size == 1) return netBuf.first().let { it.x to it.y }

        var prev: NetSample? = null
        for (s in netBuf) {
            // Interpolation needs a prior sample, so a renderT before the first sample falls
            // through to extrapolation from the newest pair.
            if (prev != null && s.t >= renderT) {
                val t0 = prev.t
                val t1 = s.t
                // Equal timestamps would divide by zero, so the later sample is returned.
                if (t1 <= t0) return s.x to s.y
                val u = ((renderT - t0).toFloat() / (t1 - t0)).coerceIn(0f, 1f)
                return (prev.x + (s.x - prev.x) * u) to (prev.y + (s.y - prev.y) * u)
            }
            prev = s
        }

        // Past the newest sample: extrapolate with a speed-capped velocity
        val last = netBuf.last()
        val before = netBuf.elementAtOrNull(netBuf.size - 2) ?: last

        val dtMs = (last.t - before.t).coerceAtLeast(1L).toFloat()
        var vx = (last.x - before.x) / dtMs
        var vy = (last.y - before.y) / dtMs
        // Velocity is in px per ms, capped at 1.4 times speed (at least 60); speed 120 gives 0.168
        // px/ms.
        val maxV = speed.coerceAtLeast(60f) * 1.4f / 1000f
        val vLen = sqrt(vx * vx + vy * vy)
        if (vLen > maxV && vLen > 0.0001f) {
            val k = maxV / vLen; vx *= k; vy *= k
        }

        // Extrapolation never goes back in time and stops 100 ms past the newest sample.
        val extra = (renderT - last.t).coerceIn(0L, EXTRAP_MAX_MS).toFloat()
        return (last.x + vx * extra) to (last.y + vy * extra)
    }

    private fun heroSnapPosToServer(fields: Map<Int, Any>, minDist: Float) {
        // Keys 2 and 3 hold the server position x and y
        val sx = (fields[2] as? Number)?.toFloat() ?: return
        val sy = (fields[3] as? Number)?.toFloat() ?: return
        val d = hypot((sx - posX).toDouble(), (sy - posY).toDouble()).toFloat()

        // Only mid-range drift snaps the hero: gaps under minDist are kept and gaps of
        // HERO_TELEPORT_THRESHOLD or more are ignored here.
        if (d >= minDist && d < HERO_TELEPORT_THRESHOLD) {
            posX = sx
            posY = sy
            heroErrX = 0f
            heroErrY = 0f
            this.fields[2] = posX
            this.fields[3] = posY
        }
    }
}
