package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.mapobjects.ArtifactSignal
import com.belvofen.pzocore.ui.drawers.Drawers
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Player(
    private val gameState: GameState
): MapObject(), HasState<Player.State>, EventBus {

    private var emissionArrowPulseT = 0f

    // ── Маркер укрытия эмиссии: объёмная анимированная стрелка ──────────────

    /** Цвет стрелки укрытия (оранжево-янтарный) */
    private val EMISSION_ARROW_RGB = floatArrayOf(0.86f, 0.56f, 0.14f)

    /** Цвет стрелки к точке задания (жёлтый) */
    private val QUEST_ARROW_RGB = floatArrayOf(0.98f, 0.86f, 0.18f)

    private fun drawEmissionShelterArrow(
        spriteBatch: SpriteBatch,
        shapeRenderer: ShapeRenderer,
        drawers: Drawers
    ) {
        if (gameState.emissionPhase == 0) return
        if (gameState.emissionInShelter) return
        if (!gameState.emissionHasShelter) return

        val dx = gameState.emissionShelterX - x
        val dy = gameState.emissionShelterY - y
        val distSq = dx * dx + dy * dy
        // Within 30 units of the shelter the arrow is hidden, because it would overlap the player.
        if (distSq < 30f * 30f) return   // уже очень рядом – не мешаем

        // Пульсация: масштаб + свечение
        val wave = sin(emissionArrowPulseT * 3.2f)
        val pulse = 1f + 0.10f * wave
        val angle = atan2(dy.toDouble(), dx.toDouble()).toFloat()
        val perp = angle + PI.toFloat() / 2f

        // Базовая высота стрелки: чуть выше позиции игрока
        val arrowAnchorY = y + 6f

        val hh = 20f * pulse   // отступ основания стрелки от игрока
        val hw = 16f * pulse   // длина стрелки вдоль направления
        val cc = 6f * pulse    // полуширина у основания

        // Три точки стрелки, высота каждой приводится к поверхности
        val nx = x + cos(angle) * hh
        val ny = arrowAnchorY
        val ny0 = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny + sin(angle) * hh)

        val lx = nx + cos(angle) * hw
        val ly  = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 + sin(angle) * hw)

        val rx = nx + cos(perp) * cc
        val ry  = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 + sin(perp) * cc)

        val rx2 = nx - cos(perp) * cc
        val ry2 = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 - sin(perp) * cc)

        // Тень (чуть больше, тёмная)
        val shadowOff = 1.4f
        val shw = hw + shadowOff
        val scc = cc + shadowOff
        val snx  = nx + cos(angle) * shw
        val sny  = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 + sin(angle) * shw)
        val slx  = nx + cos(perp) * scc
        val sly  = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 + sin(perp) * scc)
        val srx  = nx - cos(perp) * scc
        val sry  = drawEmissionShelterArrowGroundY(arrowAnchorY, 0.55f, ny0 - sin(perp) * scc)

        // Пульс яркости — в такт пульсации масштаба
        val brightPulse = 0.55f + 0.22f * ((wave + 1f) * 0.5f)

        // Заливка с пульсирующей прозрачностью
        val fillColor = Color(0.82f, 0.53f, 0.13f, brightPulse.coerceIn(0.50f, 0.82f))
        val shadowColor = Color(0.05f, 0.03f, 0.01f, 0.75f)

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        shapeRenderer.color = shadowColor
        shapeRenderer.triangle(snx, sny, slx, sly, srx, sry)
        shapeRenderer.color = fillColor
        shapeRenderer.triangle(lx, ly, rx, ry, rx2, ry2)
        shapeRenderer.end()

        // Подпись «УКРЫТИЕ» над стрелкой
        val labelY = ny0 + 12f
        // The label needs its own batch pass, because the triangles above were drawn with the
        // shape renderer. If the caller's batch was open it is closed and then reopened
        // afterwards.
        val labelNeedsBatch = spriteBatch.isDrawing
        if (labelNeedsBatch) spriteBatch.end()
        spriteBatch.begin()
        drawers.labelDrawer.drawCenteredQuestMarker(
            spriteBatch, "УКРЫТИЕ",
            Color(1f, 0.93f, 0.62f, 1f), Color(0.05f, 0.03f, 0.01f, 1f),
            nx, labelY, emissionArrowPulseT, 0.44f
        )
        spriteBatch.end()
        if (labelNeedsBatch) spriteBatch.begin()
    }

    // ── Артефакт: вспышка при окончании сканирования ──────────────────────────

    private var scanPulseStartMs = 0L
    private var scanPulseRadius  = 0f
    private var scanPulseIsEnd   = false
    private var shelterPathWaypoints: List<FloatArray> = emptyList()   // x,y  в мировых единицах
    private var questPathWaypoints: List<FloatArray> = emptyList()      // x,y  в мировых единицах

    /**
     * Запускает импульс сканирования (расширяющийся контур).
     * @param isEnd true — импульс окончания действия бустера (другой цвет).
     */
    fun triggerArtifactScanPulse(radius: Float, isEnd: Boolean) {
        scanPulseStartMs   = System.currentTimeMillis()
        scanPulseRadius    = radius
        scanPulseIsEnd     = isEnd
    }

    /** Отслеживает конец бустера для вспышки. */
    private var lastKnownScanBoostUntilMs = -1L
    private var scanEndPulseFired = false

    private fun updateArtifactScanVfx() {
        val hero = gameState.hero ?: return
        val now  = System.currentTimeMillis()
        val endMs = hero.artifactScanBoostUntilMs
        // On the first call after construction this only records the current boost end time. If a
        // boost has already expired, it is marked as fired, so an old boost does not trigger an
        // end pulse on startup.
        if (lastKnownScanBoostUntilMs == -1L) {
            lastKnownScanBoostUntilMs = endMs
            scanEndPulseFired = endMs == 0L || now >= endMs
            return
        } else if (endMs != lastKnownScanBoostUntilMs) {
            lastKnownScanBoostUntilMs = endMs
        }
        // While a boost is running the flag is re-armed, so every boost, including an extended
        // one, gets exactly one end pulse when it expires.
        if (endMs > now) {
            scanEndPulseFired = false
            return
        }
        // Таймер истёк — одноразовый импульс окончания действия бустера.
        if (!scanEndPulseFired && endMs > 0L) {
            scanEndPulseFired = true
            triggerArtifactScanPulse(radius = 60f, isEnd = true)
        }
    }

    // ── Стрелка сигнального устройства → к артефакту ─────────────────────────────

    /** Рисует стрелку сигнального устройства к ближайшему сигналу артефакта игрока. */
    private fun drawArtifactSignalArrow(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer) {
        val hero = gameState.hero ?: return
        val device = hero.inventory.equip.firstOrNull {
            it.template.typeItem == "device_mza" ||
                it.template.typeItem == "device_mza_1" ||
                it.template.typeItem == "device_mza_donat"
        }
        if (device == null || device.count <= 0) return
        val myPid = hero.playerId
        var nearestSignal: ArtifactSignal? = null
        var nearestSignalDistSq = Float.MAX_VALUE
        for ((_, obj) in gameState.remoteObjectProcessor.getActiveRemoteControllers()) {
            val artifact = obj as? ArtifactSignal ?: continue

            // фильтрация: показывать только свои сигналы и сигналы без владельца
            val oid = artifact.ownerPlayerId
            // Signals with no owner (null) are shown to everyone. Signals that belong to other
            // players are skipped.
            if (oid != null && oid != myPid) continue

            val ddx = this.x - artifact.x
            val ddy = this.y - artifact.y
            val d2 = ddx * ddx + ddy * ddy
            if (d2 < nearestSignalDistSq) {
                nearestSignalDistSq = d2
                nearestSignal = artifact
            }
        }
        if (nearestSignal == null) return
        val target: ArtifactSignal = nearestSignal
        val dx = target.x - x
        val dy = target.y - y
        val distSq = dx * dx + dy * dy
        // Within 2 units of the signal the direction is unstable, so no arrow is drawn.
        if (distSq < 2f * 2f) return

        val radius = if (
            System.currentTimeMillis() < hero.artifactScanBoostUntilMs &&
            hero.artifactScanBoostRadius > 0f
        ) {
            hero.artifactScanBoostRadius
        } else {
            60f
        }
        val distToTarget = kotlin.math.sqrt(nearestSignalDistSq)
        // The colour depends on distance relative to the scan radius: green within 33%, yellow
        // within 66%, red beyond that. With the default radius 60 this is ≤19.8 green and ≤39.6
        // yellow.
        val tierRgb = when {
            distToTarget <= radius * 0.33f -> floatArrayOf(0.32f, 0.78f, 0.34f, 0.68f)
            distToTarget <= radius * 0.66f -> floatArrayOf(0.82f, 0.72f, 0.18f, 0.62f)
            else -> floatArrayOf(0.78f, 0.24f, 0.20f, 0.58f)
        }
        val angle = atan2(dy.toDouble(), dx.toDouble()).toFloat()
        val angleRad = angle.toDouble()
        val perpRad = (angle + PI.toFloat() / 2f).toDouble()
        val hh = 30f
        val hw = 13f
        val cc = 4.5f

        val anchorY = y + 8f
        val nx = x + cos(angleRad).toFloat() * hh
        val ny = anchorY + sin(angleRad).toFloat() * hh
        val lx = nx + cos(angleRad).toFloat() * hw
        val ly = ny + sin(angleRad).toFloat() * hw
        val rx = nx + cos(perpRad).toFloat() * cc
        val ry = ny + sin(perpRad).toFloat() * cc
        val rx2 = nx - cos(perpRad).toFloat() * cc
        val ry2 = ny - sin(perpRad).toFloat() * cc

        // Тень чуть больше основной стрелки
        val shw = 14.2f
        val scc = 5.28f
        val snx = nx + cos(angleRad).toFloat() * shw
        val sny = ny + sin(angleRad).toFloat() * shw
        val slx = nx + cos(perpRad).toFloat() * scc
        val sly = ny + sin(perpRad).toFloat() * scc
        val srx = nx - cos(perpRad).toFloat() * scc
        val sry = ny - sin(perpRad).toFloat() * scc

        val shadowColor = Color(0.04f, 0.045f, 0.04f, 0.78f)
        val fillColor = Color(tierRgb[0], tierRgb[1], tierRgb[2], tierRgb[3])
        val needsBatch = spriteBatch.isDrawing
        if (needsBatch) spriteBatch.end()
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        shapeRenderer.color = shadowColor
        shapeRenderer.triangle(snx, sny, slx, sly, srx, sry)
        shapeRenderer.color = fillColor
        shapeRenderer.triangle(lx, ly, rx, ry, rx2, ry2)
        shapeRenderer.end()
        if (needsBatch) spriteBatch.begin()
    }

    private fun drawArtifactScanPulse(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer) {
        if (scanPulseStartMs == 0L) return
        val action = System.currentTimeMillis() - scanPulseStartMs
        // The pulse lasts 1000 ms and then switches itself off by resetting the start time to 0,
        // which is the "inactive" value.
        if (action >= 1000L) { scanPulseStartMs = 0L; return }
        val cy = y + 6f
        val col = if (scanPulseIsEnd) Color(0.45f, 0.78f, 0.38f, 1f) else Color(0.55f, 0.95f, 0.42f, 1f)
        val t   = 1f - (action / 1000f).coerceIn(0f, 1f)
        // The ring grows with an ease-out curve and fades linearly. For example, at 500 ms t =
        // 0.5, so r = 0.75·radius and alpha = 0.425.
        val r   = scanPulseRadius * (1f - t * t)
        val safeR = r.coerceAtLeast(2f)   // радиус никогда не 0 → контур всегда виден
        val alpha = t * 0.85f
        val needsBatch = spriteBatch.isDrawing
        if (needsBatch) spriteBatch.end()
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line)
        shapeRenderer.color = Color(col.r, col.g, col.b, alpha)
        // The ellipse is drawn half as tall as it is wide, so the circle looks like it lies flat
        // on the ground.
        shapeRenderer.ellipse(x - safeR, cy - safeR * 0.5f, safeR * 2f, safeR * 0.5f * 2f, 56)
        shapeRenderer.end()
        if (needsBatch) spriteBatch.begin()
    }

    /**
     * Mirrors the checks at the start of drawEmissionShelterArrow. The shelter path takes priority
     * over the quest path.
     */
    private fun emissionShelterArrowActive(): Boolean =
        gameState.emissionPhase != 0 && !gameState.emissionInShelter && gameState.emissionHasShelter

    // ── Штриховая тропа до укрытия или точки задания ─────────────────

    private fun drawEmissionShelterDashedPath(
        spriteBatch: SpriteBatch,
        shapeRenderer: ShapeRenderer,
        drawers: Drawers
    ) {
        if (emissionShelterArrowActive()) {
            drawDashedPathTo(
                spriteBatch, shapeRenderer, drawers,
                shelterPathWaypoints,
                gameState.emissionShelterX, gameState.emissionShelterY,
                "УКРЫТИЕ", EMISSION_ARROW_RGB
            )
        } else if (gameState.questPointerActive) {
            drawDashedPathTo(
                spriteBatch, shapeRenderer, drawers,
                questPathWaypoints,
                gameState.questPointerX, gameState.questPointerY,
                null, QUEST_ARROW_RGB
            )
        }
    }

    private fun drawDashedPathTo(
        spriteBatch: SpriteBatch,
        shapeRenderer: ShapeRenderer,
        drawers: Drawers,
        cachedWaypoints: List<FloatArray>,
        targetX: Float,
        targetY: Float,
        label: String?,
        rgb: FloatArray
    ) {
        // Путь начинается от текущей позиции игрока; дальше идут точки кэшированного маршрута,
        // а без маршрута — прямая до цели.
        val effective: List<FloatArray> = run {
            // A cached route is used only when it has at least two points. Its first point is
            // dropped and replaced by the player's current position, so the line stays attached to
            // the player as they move. With 0 or 1 cached points the path is a straight segment to
            // the target.
            if (cachedWaypoints.size >= 2) {
                val eff = ArrayList<FloatArray>(cachedWaypoints.size)
                eff.add(floatArrayOf(x, y + 6f))
                for (i in 1 until cachedWaypoints.size) {
                    // Every point is lifted by 6 so the path sits at the same height as the arrow
                    // anchor (y + 6) rather than at the feet.
                    eff.add(floatArrayOf(cachedWaypoints[i][0], cachedWaypoints[i][1] + 6f))
                }
                eff
            } else listOf(floatArrayOf(x, y + 6f), floatArrayOf(targetX, targetY + 6f))
        }
        val n = effective.size
        var totalLen = 0f
        for (i in 0 until n - 1) totalLen += dist2p(effective[i], effective[i + 1])
        // Paths shorter than 30 draw nothing: no dashes, no tip, no label. This also keeps maxDist
        // (totalLen - 18) positive.
        if (totalLen < 30f) return

        val startOffset = 9f
        val spacing = 13f
        var d = startOffset + emissionArrowPulseT * 26f % spacing   // бегущий сдвиг

        val fadeLen = 50f
        val fadeAheadLen = 90f
        // The visible part stops 18 short of the path end and never goes past 520. For example,
        // totalLen 300 gives maxDist 282, and totalLen 1000 gives 520.
        val maxDist = minOf(totalLen - 18f, 520f)

        val needsBatch = spriteBatch.isDrawing
        // SpriteBatch and ShapeRenderer cannot be active at the same time. The batch is closed
        // here and reopened at the end only if the caller had it open, so the caller's batch state
        // is preserved.
        if (needsBatch) spriteBatch.end()
        spriteBatch.begin()
        // The batch tint is saved and restored afterwards, so later sprites drawn in the same
        // batch are not tinted.
        val prevColor = spriteBatch.color.cpy()
        var idx = 0
        while (d < maxDist) {
            if (d >= 0f) {
                val (px, py, angleDeg) = pointAlongPath(effective, d)
                // Alpha fades in over the first 50 from the player and fades out over the last 90
                // before maxDist. For example, with d = 25 and maxDist 282, nearFade is 0.5 and
                // farFade is 1.
                val nearFade = (d / fadeLen).coerceIn(0f, 1f)
                val farFade = ((maxDist - d) / fadeAheadLen).coerceIn(0f, 1f)
                val pulse = 0.55f + 0.35f * ((sin((idx.toFloat() * 0.85f - emissionArrowPulseT * 3.6f).toDouble()).toFloat() + 1f) * 0.5f)
                val alpha = pulse * nearFade * farFade
                // The last dash is clipped so it does not run past maxDist. Dashes thinner than
                // 0.5 or with alpha at or below 0.02 are skipped.
                val dashW = minOf(8f, (maxDist - d))
                if (alpha > 0.02f && dashW > 0.5f) {
                    spriteBatch.setColor(0.05f, 0.03f, 0.01f, alpha * 0.72f)
                    spriteBatch.draw(
                        shelterPathPixelRegion,
                        px, py, 0f, 1f, dashW, 2f, 1f, 1f, angleDeg
                    )
                    spriteBatch.setColor(rgb[0], rgb[1], rgb[2], alpha)
                    spriteBatch.draw(
                        shelterPathPixelRegion,
                        px, py + 0.45f, 0f, 0.55f, dashW, 1.1f, 1f, 1f, angleDeg
                    )
                }
            }
            d += spacing
            idx++
        }
        spriteBatch.setColor(prevColor)
        spriteBatch.end()

        // Наконечник на «дальней» кромке видимого участка
        val (tipX, tipY, tipAngleDeg) = pointAlongPath(effective, maxDist)
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled)
        drawShelterArrowHead(shapeRenderer, tipX, tipY, tipAngleDeg, rgb)
        shapeRenderer.end()

        if (label != null) {
            spriteBatch.begin()
            drawers.labelDrawer.drawCenteredQuestMarker(
                spriteBatch, label, Color(1f, 0.93f, 0.62f, 1f),
                Color(0.05f, 0.03f, 0.01f, 1f),
                tipX, tipY + 16f, emissionArrowPulseT, 0.44f
            )
            spriteBatch.end()
        }
        if (needsBatch) spriteBatch.begin()
    }

    /** Точка ломаной на расстоянии [t] от её начала и угол текущего сегмента в градусах. */
    private fun pointAlongPath(points: List<FloatArray>, t: Float): Triple<Float, Float, Float> {
        // Negative distances clamp to the start. A distance past the total length lands on the
        // last segment, where frac is clamped to 1, so the result is the final point.
        var rem = t.coerceAtLeast(0f)
        for (i in 0 until points.size - 1) {
            val a = points[i]; val b = points[i + 1]
            val len = dist2p(a, b)
            val last = (i == points.size - 2)
            if (rem <= len || last) {
                // Zero-length segments (repeated points) give frac 0 rather than dividing by zero.
                val frac = if (len > 0.0001f) (rem / len).coerceIn(0f, 1f) else 0f
                val dx = b[0] - a[0]; val dy = b[1] - a[1]
                // 57.29578 converts radians to degrees, since SpriteBatch.draw takes its rotation
                // in degrees.
                val angleDeg = atan2(dy.toDouble(), dx.toDouble()).toFloat() * 57.29578f
                return Triple(a[0] + dx * frac, a[1] + dy * frac, angleDeg)
            }
            rem -= len
        }
        // This is reached only when there are fewer than two points. It throws if the list is
        // empty.
        val last = points.last()
        return Triple(last[0], last[1], 0f)
    }

    private fun dist2p(a: FloatArray, b: FloatArray): Float {
        val dx = b[0] - a[0]; val dy = b[1] - a[1]
        return sqrt(dx * dx + dy * dy)
    }

    /** Наконечник стрелки укрытия/задания: тёмная подложка и цветная заливка поверх. */
    private fun drawShelterArrowHead(
        shapeRenderer: ShapeRenderer,
        tipX: Float,
        tipY: Float,
        tipAngleDeg: Float,
        rgb: FloatArray = EMISSION_ARROW_RGB
    ) {
        // 0.017453292 converts degrees to radians. (px, py) is the direction vector rotated 90°,
        // and it gives the half-width of the head's base.
        val rad = 0.017453292f * tipAngleDeg
        val ux = cos(rad.toDouble()).toFloat()
        val uy = sin(rad.toDouble()).toFloat()
        val px = -uy
        val py = ux
        val O = Color(0.05f, 0.03f, 0.01f, 0.80f)
        fun tri(L: Float, W: Float, col: Color) {
            val bx = tipX - ux * L
            val by = tipY - uy * L
            shapeRenderer.color = col
            val rx = px * W; val ry = py * W
            shapeRenderer.triangle(tipX, tipY, bx + rx, by + ry, bx - rx, by - ry)
        }
        // The dark triangle is drawn first and is larger (length 15, half-width 7.6), so it shows
        // as an outline around the coloured 11 by 5.2 fill.
        tri(15f, 7.6f, O)
        tri(11f, 5.2f, Color(rgb[0], rgb[1], rgb[2], 0.95f))
    }
}
