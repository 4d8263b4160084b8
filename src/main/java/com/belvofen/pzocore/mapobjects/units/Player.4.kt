package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.ui.drawers.LevelBadgeDrawer
import com.belvofen.pzocore.utils.AimLineTargeting
import com.belvofen.pzocore.utils.FactionUi
import com.belvofen.pzocore.utils.NicknameColors
import com.belvofen.pzoprotocol.faction.FactionListRequestBin
import com.belvofen.pzoresources.combat.MovingFireDebuff
import com.belvofen.pzoresources.combat.WeaponFireCone
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.combatDalnostrel
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class Player : MapObject(), HasState<Player.State>, EventBus {

    private lateinit var gameState: GameState
    private lateinit var name: String
    var level: Int = 0
    var clanName: String? = null
    /** Crown when true. */
    var premiumActive: Boolean = false

    private lateinit var nickOutlineColor: Color

    private val talkLines = arrayListOf<TimedTalk>()

    // ─── Shelter paths ───

    private var shelterPathWaypoints: List<FloatArray> = emptyList()
    private var questPathWaypoints: List<FloatArray> = emptyList()
    private var shelterPathRecomputeCooldown = 0f
    private var questPathRecomputeCooldown = 0f

    private fun updateShelterPathIfNeeded(delta: Float) {
        shelterPathRecomputeCooldown -= delta
        questPathRecomputeCooldown -= delta
        val wantShelter = emissionShelterArrowActive()
        when {
            // Clearing the path when the shelter arrow is off leaves nothing stale to draw.
            !wantShelter -> if (shelterPathWaypoints.isNotEmpty()) shelterPathWaypoints = emptyList()
            // Rebuild when the stored start is more than 300 units from the player, when the
            // half-second cooldown runs out, or when no path is stored yet.
            shelterPathWaypoints.isNotEmpty() && dist2p(shelterPathWaypoints[0], floatArrayOf(x, y)) > 300f
                || shelterPathRecomputeCooldown <= 0f
                || shelterPathWaypoints.isEmpty() -> {
                shelterPathRecomputeCooldown = 0.5f
                shelterPathWaypoints = buildShelterPathWaypoints(
                    x, y,
                    gameState.emissionShelterX, gameState.emissionShelterY
                )
            }
        }
        // The quest route follows the same recompute rules as the shelter route but has its own
        // cooldown, so each rebuilds at most about twice a second.
        if (!gameState.questPointerActive) {
            if (questPathWaypoints.isNotEmpty()) questPathWaypoints = emptyList()
        } else if (questPathWaypoints.isNotEmpty() && dist2p(questPathWaypoints[0], floatArrayOf(x, y)) > 300f
            || questPathRecomputeCooldown <= 0f || questPathWaypoints.isEmpty()) {
            questPathRecomputeCooldown = 0.5f
            questPathWaypoints = buildShelterPathWaypoints(x, y, gameState.questPointerX, gameState.questPointerY)
        }
    }

    /**
     * Returns the direct two-point path, or at most one detour corner around the first obstacle it
     * meets; a detour needing two corners falls back to the direct path.
     */
    private fun buildShelterPathWaypoints(px: Float, py: Float, tx: Float, ty: Float): List<FloatArray> {
        val path = listOf(floatArrayOf(px, py), floatArrayOf(tx, ty))
        val directDist = Math.hypot((tx - px).toDouble(), (ty - py).toDouble()).toFloat()
        // Targets closer than 30 units always get the direct path without scanning obstacles.
        if (directDist < 30f) return path

        // Only statics overlapping the start-target bounding box grown by 40 units on each side
        // are considered; e.g. (0,0) to (100,50) searches x -40..140, y -40..90.
        val padding = 40f
        val searchMinX = min(px, tx) - padding
        val searchMaxX = max(px, tx) + padding
        val searchMinY = min(py, ty) - padding
        val searchMaxY = max(py, ty) + padding

        val obstacles = arrayListOf<FloatArray>()
        gameState.objectDistanceProcessor.forEachLocalStatic { obj ->
            if (obj is UnitObject || obj is Bag) return@forEachLocalStatic
            val bx = obj.x
            val by = obj.y
            val ow = obj.width.toFloat()
            val oh = obj.height.toFloat()
            if (bx + ow > searchMinX && bx < searchMaxX && by + oh > searchMinY && by < searchMaxY) {
                obstacles.add(floatArrayOf(bx, by, ow, oh))
            }
        }
        if (obstacles.isEmpty()) return path

        // Only the first blocking obstacle in scan order gets detour corners, which may not be the
        // one nearest the player.
        val firstBlocking = obstacles.find { obs -> segmentIntersectsRect(px, py, tx, ty, obs) }
            ?: return path

        // Detour corners sit 22 units outside the blocking rectangle.
        val obsX = firstBlocking[0] - 22f
        val obsY = firstBlocking[1] - 22f
        val obsRight = firstBlocking[0] + firstBlocking[2] + 22f
        val obsBottom = firstBlocking[1] + firstBlocking[3] + 22f

        val corners = arrayOf(
            floatArrayOf(obsX, obsY),
            floatArrayOf(obsRight, obsY),
            floatArrayOf(obsRight, obsBottom),
            floatArrayOf(obsX, obsBottom)
        )

        var bestWaypoint: FloatArray? = null
        var bestPathLen = Float.MAX_VALUE
        for (wp in corners) {
            // A corner is kept only if both legs, player to corner and corner to target, are clear
            // of every nearby obstacle, not just the blocking one.
            if (obstacles.any { segmentIntersectsRect(px, py, wp[0], wp[1], it) }) continue
            if (obstacles.any { segmentIntersectsRect(wp[0], wp[1], tx, ty, it) }) continue
            // Among valid corners the shortest two-leg total wins; e.g. legs of 50 and 80 beat
            // legs of 30 and 120.
            val len = Math.hypot((wp[0] - px).toDouble(), (wp[1] - py).toDouble()).toFloat() +
                     Math.hypot((tx - wp[0]).toDouble(), (ty - wp[1]).toDouble()).toFloat()
            if (len < bestPathLen) {
                bestPathLen = len
                bestWaypoint = wp
            }
        }
        if (bestWaypoint != null) {
            return listOf(floatArrayOf(px, py), bestWaypoint, floatArrayOf(tx, ty))
        }

        return path
    }

    private fun segmentIntersectsRect(
        x1: Float, y1: Float,
        x2: Float, y2: Float,
        rect: FloatArray
    ): Boolean {
        val rx = rect[0]
        val ry = rect[1]
        val rw = rect[2]
        val rh = rect[3]
        val minX = rx
        val maxX = rx + rw
        val minY = ry
        val maxY = ry + rh

        var tMin = 0f
        var tMax = 1f

        val dx = x2 - x1
        // A segment parallel to an axis never crosses that slab's edges, so it hits only if its
        // fixed coordinate lies inside the slab; dividing by dx here would give infinities.
        if (dx == 0f) {
            if (x1 < minX || x1 > maxX) return false
        } else {
            // t1 and t2 are where the line crosses the two vertical edges; e.g. x1=0, dx=100, rect
            // 40..60 gives t 0.4..0.6.
            var t1 = (minX - x1) / dx
            var t2 = (maxX - x1) / dx
            // With a negative dx the far edge is met first, so the pair is swapped to keep t1 as
            // the entry time.
            if (t1 > t2) { val tmp = t1; t1 = t2; t2 = tmp }
            tMin = max(tMin, t1)
            tMax = min(tMax, t2)
            if (tMin > tMax) return false
        }
        val dy = y2 - y1
        if (dy == 0f) {
            if (y1 < minY || y1 > maxY) return false
        } else {
            var t1 = (minY - y1) / dy
            var t2 = (maxY - y1) / dy
            if (t1 > t2) { val tmp = t1; t1 = t2; t2 = tmp }
            tMin = max(tMin, t1)
            tMax = min(tMax, t2)
            if (tMin > tMax) return false
        }
        // Touching an edge or corner counts as a hit, since equal tMin and tMax pass.
        return tMin <= tMax
    }

    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
        val heroTag = isHero()
        val heroState = heroTag && currentState !is State.Dead
        if (heroState) {
            val hero = gameState.hero
            val currentState = this.currentState
            if (currentState is State.Reloading) {
                val perezaradka = hero?.inventory?.activeGun?.template?.perezaradka ?: 0f
                // A missing gun or a zero reload time leaves reloadSec at 0, which hides the bar
                // and avoids dividing by zero.
                val reloadSec = if (perezaradka > 0f && hero != null) {
                    hero.effectiveReloadSec(perezaradka)
                } else {
                    0f
                }
                if (reloadSec > 0f) {
                    val currentReloadProgress = (stateTime / reloadSec).coerceIn(0f, 1f)
                    val barY = y + height + 22f
                    drawers.progressDrawer.draw(shapeRenderer, x, barY, currentReloadProgress)
                }
            } else if (currentState is State.SwitchingWeapon) {
                val toSlot = currentState.toSlot
                val switchDur = hero?.weaponSwapDurationSec(toSlot) ?: 0f
                if (switchDur > 0f) {
                    val currentSwitchProgress = (stateTime / switchDur).coerceIn(0f, 1f)
                    val barY = y + height + 22f
                    drawers.progressDrawer.draw(shapeRenderer, x, barY, currentSwitchProgress)
                }
            } else if (currentState is State.UsingItem) {
                // This division has no zero guard, unlike the reload and weapon-switch branches.
                val currentUseProgress = (stateTime / usingItemCastDuration()).coerceIn(0f, 1f)
                val barY = y + height + 22f
                drawers.progressDrawer.draw(shapeRenderer, x, barY, currentUseProgress)
            } else if (currentState is State.Unjamming) {
                val currentUnjamProgress = (stateTime / UNJAM_SEC).coerceIn(0f, 1f)
                val barY = y + height + 22f
                drawers.progressDrawer.draw(shapeRenderer, x, barY, currentUnjamProgress)
            } else {
                // With no action in progress, the bar shows the bolt cooldown filling from 0 to 1;
                // e.g. 2 of 8 seconds left draws 0.75.
                val cdLeft = hero?.boltCdLeft?.toFloat() ?: 0f
                val cdTot = hero?.boltCdTotal?.toFloat() ?: 0f
                if (cdLeft > 0f && cdTot > 0f) {
                    val rechargeProgress = (1f - (cdLeft / cdTot)).coerceIn(0f, 1f)
                    val barY = y + height + 22f
                    drawers.progressDrawer.draw(shapeRenderer, x, barY, rechargeProgress)
                }
            }
        }

        // Dashed route to the emission shelter.
        if (isHero() && currentState !is State.Dead) {
            drawEmissionShelterDashedPath(spriteBatch, shapeRenderer, drawers)
        }

        if (isHero()) {
            drawArtifactScanPulse(spriteBatch, shapeRenderer)
        }
        if (isHero() && currentState !is State.Dead) {
            drawArtifactSignalArrow(spriteBatch, shapeRenderer)
        }

        // The overlays above draw on their own and must be finished before the batch opens here.
        spriteBatch.begin()

        val nicknameY = y + height + 3f
        val hDir = clanName

        // --- DRAW LEVEL BADGE ---
        val isHeroPlayer = isHero()
        if (!isHeroPlayer) {
            val gW = 15f
            val badgePad = LevelBadgeDrawer.horizontalSpace(gW)
            val nameWidth = drawers.labelDrawer.getWidth(name)
            val nicknameHeight = drawers.labelDrawer.getHeight(name)
            // The badge and the name are centred together on the player's x, with the name
            // starting just after the badge space.
            val groupW = badgePad + nameWidth
            val groupX = x - groupW / 2f
            
            // Draw Clan tag above Name (Name stays put)
            if (!hDir.isNullOrBlank()) {
                val text = "「$hDir」"
                val clanH = drawers.labelDrawer.getHeight(text)
                val clanY = nicknameY + nicknameHeight

                val hero = gameState.hero
                val mine = hero?.factionId ?: 0
                val theirs = FactionUi.idByDisplay(hDir)
                val now = System.currentTimeMillis()
                // While the hero is in a faction, faction data is requested at most once every 2.5
                // seconds, even though this runs for every visible clan tag.
                if (mine > 0 && now - gameState.factionWarPollLastMs > 2500L) {
                    gameState.factionWarPollLastMs = now
                    gameState.connection.send(FactionListRequestBin())
                }
                val clanNickColorHex = if (theirs > 0) gameState.factionTagColorCode(theirs) else null
                val atWar = gameState.areFactionsAtWar(mine, theirs)
                // War colour takes priority over any bought tag colour; the light blue is used
                // only when no bought colour resolves.
                val clanTint = when {
                    atWar -> Color(0.95f, 0.25f, 0.25f, 1f)
                    else -> NicknameColors.boughtColor(clanNickColorHex)
                        ?: Color(0.58f, 0.76f, 0.92f, 1f)
                }
                val clanCenterY = clanY + 4f + 5f + clanH / 2f
                // The outline copy is drawn first, offset 0.7 down-right, so the tinted text sits
                // over it.
                drawers.labelDrawer.drawCentered(spriteBatch, text, nickOutlineColor, x + 0.7f, clanCenterY - 0.7f)
                drawers.labelDrawer.drawCentered(spriteBatch, text, clanTint, x, clanCenterY)
            }

            val abstractBadgeX = groupX + gW
            val abstractBadgeY = nicknameY + 8.25f + 2.5f
            // The badge background uses the shape renderer, so the sprite batch is closed around
            // it and then reopened.
            spriteBatch.end()
            drawers.levelBadgeDrawer.drawWorldBackground(
                shapeRenderer, abstractBadgeX, abstractBadgeY, gW, level = level
            )
            spriteBatch.begin()
            val innerLvlFill = Color(0.90f, 0.80f, 0.52f, 1f)
            val levelDigit = Color(0.02f, 0.02f, 0.01f, 1f)
            drawers.levelBadgeDrawer.drawWorldLevel(spriteBatch, level, abstractBadgeX, abstractBadgeY, gW, innerLvlFill, levelDigit)

            val isSquadMember = gameState.squadMemberIds.contains(id)
            val drawColor = if (isSquadMember) NicknameColors.squadColor else NicknameColors.color(name)
            val shadowColor = Color(0f, 0f, 0f, 0.7f)
            val nameStartX = groupX + badgePad
            drawers.labelDrawer.drawLeft(spriteBatch, name, shadowColor, nameStartX + 0.8f, nicknameY - 0.8f)
            drawers.labelDrawer.drawLeft(spriteBatch, name, drawColor, nameStartX, nicknameY)
            if (premiumActive) {
                premiumCrownTex?.let { tex ->
                    spriteBatch.draw(
                        TextureRegion(tex),
                        nameStartX + nameWidth + 3f,
                        nicknameY - 2f,
                        14f,
                        14f,
                    )
                }
            }
        }

        // --- DRAW AIM LINE ---
        if (isHero()) {
            val p = gameState.hero
            val aimAngle = p?.aimDirectionRad
            if (p != null && p.isAiming && aimAngle != null) {
                val activeGun = p.inventory.activeGun
                val template = activeGun?.template
                val lenFromWeapon = template?.let { combatDalnostrel(it).toFloat() }
                val lenWithSkill = lenFromWeapon?.plus(p.weaponRangeBonus)
                // Weapon range plus the skill bonus is clamped to 90..175; with no gun the line is
                // 110 long.
                val desiredLength = lenWithSkill?.coerceIn(90f, 175f) ?: 110f

                // The line starts 17 units out along the aim direction, from the body's vertical
                // middle.
                val startX = x + cos(aimAngle) * 17f
                val startY = y + height * 0.5f + sin(aimAngle) * 17f

                val weapon = p.inventory.activeGun?.template as? Template.Weapon
                val rawAccuracy = (weapon?.accuracy ?: 1.0f) * p.combatAccuracy
                // Accuracy is clamped before the moving-fire penalty; that multiplier can lower it
                // further.
                var spreadAccuracy = rawAccuracy.coerceIn(0f, 1f)
                if (activeGun != null && p.wantsMoveWhileAimingForMovingFire()) {
                    spreadAccuracy *= MovingFireDebuff.accuracyMultiplier(
                        activeGun.template.typeItem,
                        activeGun.template.gunType,
                    )
                }
                
                // With no gun the spread cone has zero width.
                val spreadHalfAngle = if (activeGun != null) {
                    WeaponFireCone.halfAngleRad(
                        activeGun.template.gunType, activeGun.template.typeItem, spreadAccuracy, p.fireBloom,
                    )
                } else 0f

                val finalLength = AimLineTargeting.displayLength(
                    gameState, p, this, startX, startY, aimAngle, desiredLength, spreadHalfAngle,
                )

                drawers.aimDrawer.draw(spriteBatch, startX, startY, aimAngle, finalLength, spreadHalfAngle)

                // Hit markers.
                for (marker in gameState.aimHitMarkers) {
                    drawers.hitMarkerDrawer.draw(spriteBatch, marker.x, marker.y, marker.age, marker.maxAge)
                }
            }
        }
        val activeTalk = if (talkLines.isEmpty()) emptyList<String>() else talkLines.map { it.text }
        drawers.talkDrawer.draw(spriteBatch, Color.WHITE, x, y + height + 22f, activeTalk)

        spriteBatch.end()
    }
}
