package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.belvofen.pzocore.game.FactorySitesClient
import com.belvofen.pzocore.game.FortSitesClient
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.ArtifactSignal
import com.belvofen.pzocore.mapobjects.anomalies.Radiation
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.utils.FactionUi
import com.belvofen.pzocore.utils.Sounds
import kotlin.math.sqrt
import kotlin.ranges.coerceAtLeast

class Hud(
    private val gameState: GameState
) {
    // ── MZA device artifact-signal blink ─────────────────────────────────────
    private var mzaBlinkT  = 0f
    private var mzaBlinkOn = false
    private val rightTopButtons: RightTopPanel
    private val mzaTex: Texture
    private val mzaTexGreen: Texture
    private val mzaIcon: Image

    // ── Swamp / factory fort HUD ─────────────────────────────────────────────
    private val swampFortHudTable: Table
    private val swampFortTitleLbl: Label
    private val swampFortSubLbl: Label
    private val swampFortFlagLbl: Label
    private val factoryFortHudTable: Table
    private val factoryFortTitleLbl: Label
    private val factoryFortSubLbl: Label
    private val factoryFortFlagLbl: Label

    private fun updateMzaHud(delta: Float) {
        val hero = gameState.hero
        if (hero == null) { mzaIcon.isVisible = false; return }
        val mzaSlot = hero.inventory.equip.firstOrNull { slot ->
            val t = slot.template.typeItem
            t == "device_mza" || t == "device_mza_1" || t == "device_mza_donat"
        }
        if (mzaSlot == null) { mzaIcon.isVisible = false; return }
        mzaIcon.isVisible = true
        // An equipped device with zero charges is drawn grey and never blinks, whether or not a
        // signal exists.
        if (mzaSlot.count <= 0) {
            mzaBlinkT = 0f; mzaBlinkOn = false
            mzaIcon.drawable = TextureRegionDrawable(TextureRegion(mzaTex))
            mzaIcon.color = Color(0.35f, 0.35f, 0.35f, 1f)
            return
        }
        mzaIcon.color = Color.WHITE
        val now = System.currentTimeMillis()
        // На кулдауне — обычная иконка без мигания
        if (now < hero.artifactScanCooldownUntilMs) {
            mzaBlinkT = 0f; mzaBlinkOn = false
            mzaIcon.drawable = TextureRegionDrawable(TextureRegion(mzaTex))
            return
        }
        val playerId = hero.playerId
        // A signal counts when it has no owner or belongs to this player. Signals owned by other
        // players are ignored.
        val hasSignal = gameState.remoteObjectProcessor.getActiveRemoteControllers().values.any { obj ->
            obj is ArtifactSignal &&
                    (obj.ownerPlayerId == null || obj.ownerPlayerId == playerId)
        }
        if (!hasSignal) {
            mzaBlinkT = 0f; mzaBlinkOn = false
            mzaIcon.drawable = TextureRegionDrawable(TextureRegion(mzaTex))
            return
        }
        // The phase flips every 0.25 s of accumulated delta, giving a full on/off cycle every 0.5
        // s. Every non-blinking path resets the timer so each new blink starts from the plain
        // icon.
        mzaBlinkT += delta
        if (mzaBlinkT >= 0.25f) {
            mzaBlinkT = 0f; mzaBlinkOn = !mzaBlinkOn
            val tex = if (mzaBlinkOn) mzaTexGreen else mzaTex
            mzaIcon.drawable = TextureRegionDrawable(TextureRegion(tex))
        }
    }

    private fun updateRadiationDetectors(delta: Float) {
        // Both early exits stop the sound, so a missing hero or player object never leaves the
        // radiometer looping.
        val hero = gameState.hero ?: run { Sounds.stopRadiomiter(); return }
        val playerObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            ?: run { Sounds.stopRadiomiter(); return }
        val radLevel = playerObj.radiation
        val inventoryItems = hero.inventory.items
        val equipItems = hero.inventory.equip
        val hasDetector = inventoryItems.any { it.template.typeItem == "device_anomaly_detector" } ||
                equipItems.any { it.template.typeItem == "device_anomaly_detector" }

        val hasRadiomiter = inventoryItems.any { it.template.typeItem == "device_radiomiter" } ||
                equipItems.any { it.template.typeItem == "device_radiomiter" }

        // The detector branch runs first and returns, so inside a zone with radiation above 5 the
        // quieter 0.15 level wins over the radiometer's 0.22.
        if (hasDetector && radLevel > 5f) {
            val nearAnomaly = gameState.remoteControllers.values.any { obj ->
                if (obj !is Radiation) return@any false
                val dx = playerObj.x - obj.x; val dy = playerObj.y - obj.y
                // The detector only counts when the player is inside the zone's radius, unlike the
                // radiometer below, which counts up to 30 units beyond it.
                sqrt(dx * dx + dy * dy) <= obj.radius
            }
            if (nearAnomaly) { Sounds.playRadiomiter(0.15f); return }
        }

        if (hasRadiomiter) {
            val toAnomaly = gameState.remoteControllers.values.any { obj ->
                if (obj !is Radiation) return@any false
                val dx = playerObj.x - obj.x; val dy = playerObj.y - obj.y
                val distToCenter = sqrt(dx * dx + dy * dy)
                // Measures distance to the zone's edge rather than its centre, so the radiometer
                // fires up to 30 units outside the radius as well as anywhere inside it.
                distToCenter - obj.radius <= 30f
            }
            if (toAnomaly) { Sounds.playRadiomiter(0.22f); return }
        }

        // Reached when no device applies or no zone is close enough, so the sound stops on every
        // frame without a match.
        Sounds.stopRadiomiter()
    }

    private fun updateSwampFortHud() {
        val currentMapId = gameState.currentMapId
        val isSwamp   = currentMapId == "map"
        val isBattle3  = currentMapId == "map-battle-3"
        val isFactory = currentMapId == "map-svalka"
        // Only the swamp, battle-3 and factory maps have fort HUDs. Every other map hides both
        // tables.
        if (!isSwamp && !isBattle3 && !isFactory) {
            swampFortHudTable.isVisible = false
            factoryFortHudTable.isVisible = false
            return
        }
        val hero = gameState.hero ?: run { swampFortHudTable.isVisible = false; factoryFortHudTable.isVisible = false; return }
        val pObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            ?: run { swampFortHudTable.isVisible = false; factoryFortHudTable.isVisible = false; return }

        // On the factory map, in range, the factory panel replaces the swamp panel and the method
        // returns. Out of range, it falls through to the generic nearest-site lookup.
        if (isFactory && FactorySitesClient.playerInHudRange(pObj.x, pObj.y)) {
            val f = gameState.factoryBaseUi ?: run {
                factoryFortHudTable.isVisible = false
                swampFortHudTable.isVisible = false
                return
            }
            swampFortHudTable.isVisible = false
            factoryFortTitleLbl.setText("База Завод")
            val pf = gameState.playerFactionIdForSwampFortUi()
            factoryFortSubLbl.setText(
                if (f.captureActive == 1) {
                    // Clamped at zero so a past end time shows 0ч 0м 0с instead of negative parts.
                    // Example: 3725 s remaining gives 1ч 2м 5с, since 3725/3600 = 1, (3725 %
                    // 3600)/60 = 2 and 3725 % 60 = 5.
                    val remainSec = ((f.captureEndMs - System.currentTimeMillis()).coerceAtLeast(0L)) / 1000L
                    val rh = remainSec / 3600L
                    val rm = (remainSec % 3600L) / 60L
                    val rs = remainSec % 60L
                    val timeStr = "До конца захвата ${rh}ч ${rm}м ${rs}с"
                    val guardStr = if (f.guardsAlive > 0) "Охрана: ${f.guardsAlive}. " else ""
                    if (pf <= 0) "${guardStr}Идёт захват. $timeStr (нужна группировка)" else "${guardStr}Идёт захват. $timeStr"
                } else {
                    // Same clamp and split as the capture timer, but counting to the next capture
                    // start. Once that time has passed the label holds at zero until captureActive
                    // becomes 1.
                    val remainSec = ((f.nextCaptureStartMs - System.currentTimeMillis()).coerceAtLeast(0L)) / 1000L
                    val rh = remainSec / 3600L
                    val rm = (remainSec % 3600L) / 60L
                    val rs = remainSec % 60L
                    "До начала захвата ${rh}ч ${rm}м ${rs}с"
                },
            )
            // A blank faction name shows as a dash so each flag line keeps its brackets filled.
            val n1 = FactionUi.name(f.regular1LockFaction).ifBlank { "—" }
            val n2 = FactionUi.name(f.regular2LockFaction).ifBlank { "—" }
            val n3 = FactionUi.name(f.regular3LockFaction).ifBlank { "—" }
            val no = FactionUi.name(f.orangeLabelFaction).ifBlank { "—" }
            val orangeStr = if (f.canOrange == 1) "\n— можно взять контрольный" else ""
            factoryFortFlagLbl.setText(
                "Флаг 1: ${f.regular1Percent}% ($n1)\n" +
                        "Флаг 2: ${f.regular2Percent}% ($n2)\n" +
                        "Флаг 3: ${f.regular3Percent}% ($n3)\n" +
                        "Контроль: ${f.orangePercent}% ($no)" +
                        orangeStr,
            )
            // Grey means the base is unowned. Green needs a real faction (pf > 0) that matches the
            // owner, so a factionless player with pf 0 never sees an unowned base as their own.
            factoryFortFlagLbl.color = when {
                f.ownerFactionId == 0 -> Color(0.75f, 0.75f, 0.72f, 1f)
                f.ownerFactionId == pf && pf > 0 -> Color(0.35f, 0.85f, 0.4f, 1f)
                else -> Color(0.9f, 0.35f, 0.3f, 1f)
            }
            // pack() must run before the width and height are read for centring, or stale sizes
            // would be used.
            factoryFortHudTable.pack()
            val right = rightTopButtons.worldStashCenterX() - factoryFortHudTable.width * 0.5f
            val topY = rightTopButtons.worldStashBottomY() - factoryFortHudTable.height - 8f
            // Centred under the stash button, 8 px below it. The Y position is floored at 84 so
            // the table is never placed lower than that.
            factoryFortHudTable.setPosition(right, topY.coerceAtLeast(84f))
            factoryFortHudTable.isVisible = true
            return
        } else {
            factoryFortHudTable.isVisible = false
        }

        val site = FortSitesClient.nearestSiteForPlayer(
            currentMapId,
            pObj.x,
            pObj.y,
        ) ?: run { swampFortHudTable.isVisible = false; return }
        // If the nearest site has no state yet, the panel stays hidden rather than showing empty
        // labels.
        val st = gameState.fortSiteUi[site.id] ?: run { swampFortHudTable.isVisible = false; return }

        swampFortTitleLbl.setText(site.hudTitle)
        val pf = gameState.playerFactionIdForSwampFortUi()
        swampFortSubLbl.setText(
            if (st.captureActive == 1) {
                val remainSec = ((st.captureEndMs - System.currentTimeMillis()).coerceAtLeast(0L)) / 1000L
                val rh = remainSec / 3600L
                val rm = (remainSec % 3600L) / 60L
                val rs = remainSec % 60L
                val timeStr = "До конца захвата ${rh}ч ${rm}м ${rs}с"
                if (pf <= 0) "Идёт захват. $timeStr (нужна группировка для прогресса)" else "Идёт захват. $timeStr"
            } else {
                val remainSec = ((st.nextCaptureStartMs - System.currentTimeMillis()).coerceAtLeast(0L)) / 1000L
                val rh = remainSec / 3600L
                val rm = (remainSec % 3600L) / 60L
                val rs = remainSec % 60L
                "До начала захвата ${rh}ч ${rm}м ${rs}с"
            },
        )
        // With no faction on the flag, "Нейтрал" is shown instead of a blank name.
        val flagNm = FactionUi.name(st.flagLabelFactionId).ifBlank { "Нейтрал" }
        swampFortFlagLbl.setText("$flagNm — ${st.flagPercent}%")
        swampFortFlagLbl.color = when {
            st.ownerFactionId == 0 -> Color(0.75f, 0.75f, 0.72f, 1f)
            st.ownerFactionId == pf && pf > 0 -> Color(0.35f, 0.85f, 0.4f, 1f)
            else -> Color(0.9f, 0.35f, 0.3f, 1f)
        }
        // Packed before positioning for the same reason as the factory table, since label text
        // changes its size every frame.
        swampFortHudTable.pack()
        val right = rightTopButtons.worldStashCenterX() - swampFortHudTable.width * 0.5f
        val topY = rightTopButtons.worldStashBottomY() - swampFortHudTable.height - 8f
        swampFortHudTable.setPosition(right, topY.coerceAtLeast(84f))
        swampFortHudTable.isVisible = true
    }
}
