/*
 * Works out how long the aim line should be and where it ends, stopping a small gap short of a
 * target's hit circle. aimLineEndWorld derives a default length from the active gun, takes the ray
 * start from muzzleStart and calls displayLength. displayLength first tries the hero's selected
 * target, then scans every remote and local controller for the nearest candidate on the ray or
 * inside the spread cone. Each candidate is filtered by isValidShootTarget and measured by
 * visualLengthForTarget, which clamps its result through worldDistanceToVisualLength.
 */
package com.belvofen.pzocore.utils

import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.processors.ObjectDistanceProcessor
import com.belvofen.pzoresources.combat.WeaponFireCone
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.combatDalnostrel
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Длина и конечная точка линии прицела: линия кончается чуть раньше хитбокса ближайшей цели.
 */
object AimLineTargeting {

    /**
     * Lower bound for any length that comes from a target, so a very close target still leaves a
     * visible line.
     */
    private const val MIN_VISUAL_LEN = 28f
    /** Запас до границы хитбокса (px). */
    private const val GAP_BEFORE_TARGET = 2f
    /**
     * The hit radius is 30% of the larger scaled side, but at least 10 px. For example, a 40×60
     * sprite at scale 1 gives max(10, 18) = 18.
     */
    private const val MIN_HIT_RADIUS = 10f
    private const val HIT_RADIUS_SCALE = 0.3f

    /**
     * Длина линии прицела (px): до выбранной цели [Hero.targetShootId], если она впереди,
     * иначе до ближайшей валидной цели на луче (или в конусе разброса), иначе defaultLen в пределах 90…175.
     * Без оружия возвращается defaultLen.
     */
    fun displayLength(
        gameState: GameState,
        hero: Hero,
        shooter: Player,
        rayStartX: Float,
        rayStartY: Float,
        aimDirRad: Float,
        defaultLen: Float,
        coneHalfRad: Float = 0f,
    ): Float {
        val gun: Impl.Weapon = hero.inventory.activeGun ?: return defaultLen
        // visualCap is returned when no target is found, and it also raises the upper clamp when
        // the weapon range is smaller.
        val visualCap = defaultLen.coerceIn(90f, 175f)
        // Range is clamped to 50…1590 px. It rejects distant targets and bounds the line length
        // from above.
        val weaponRange = (gun.template.combatDalnostrel() + hero.weaponRangeBonus).toFloat()
            .coerceIn(50f, 1590f)
        // While a dialog NPC is in range of the shooter, every Player is excluded as a target.
        val skipNpc = ObjectDistanceProcessor.hasDialogNpcInRange(
            shooter,
            allMapObjects(gameState),
        )
        val cosA = cos(aimDirRad)
        val sinA = sin(aimDirRad)

        // 1) Выбранная цель — должна быть впереди по направлению прицела.
        hero.targetShootId?.let { tid ->
            resolveObject(gameState, tid)?.let { target ->
                if (isValidShootTarget(gameState, hero, target, skipNpc)) {
                    // The selected target skips the ray and cone test and only has to be in range
                    // and ahead (along > 0). If it yields null, control falls through to the
                    // nearest-target scan.
                    visualLengthForTarget(
                        target,
                        shooter,
                        rayStartX,
                        rayStartY,
                        weaponRange,
                        visualCap,
                        requireOnRay = false,
                        cosA = cosA,
                        sinA = sinA,
                        spreadHalfAngle = coneHalfRad,
                    )?.let { return it }
                }
            }
        }

        // 2) Ближайшая валидная цель на луче или в конусе разброса.
        var shortestDist = Float.MAX_VALUE
        // consider keeps the minimum clamped length over all candidates in shortestDist.
        fun consider(obj: MapObject) {
            if (!isValidShootTarget(gameState, hero, obj, skipNpc)) return
            val dist = visualLengthForTarget(
                obj,
                shooter,
                rayStartX,
                rayStartY,
                weaponRange,
                visualCap,
                requireOnRay = true,
                cosA = cosA,
                sinA = sinA,
                spreadHalfAngle = coneHalfRad,
            ) ?: return
            if (dist < shortestDist) shortestDist = dist
        }
        for (obj in gameState.remoteObjectProcessor.activeRemoteControllers.values) consider(obj)
        for (obj in gameState.activeLocalControllers.values) consider(obj)
        // When no candidate qualifies, the result is visualCap, not the weapon range.
        return if (shortestDist < Float.MAX_VALUE) shortestDist else visualCap
    }

    /**
     * Конечная точка линии прицела в мировых координатах (от дула).
     */
    fun aimLineEndWorld(
        gameState: GameState,
        hero: Hero,
        shooter: Player,
        aimDirRad: Float,
    ): Pair<Float, Float> {
        val gun = hero.inventory.activeGun?.template
        // For example, a gun value of 120 plus a bonus of 100 gives 220, which is clamped to 175.
        // Without a gun the default is 110.
        val defaultLen = if (gun != null) {
            (gun.combatDalnostrel().toFloat() + hero.weaponRangeBonus).coerceIn(90f, 175f)
        } else {
            110f
        }
        val (ox, oy) = muzzleStart(shooter, aimDirRad)
        // coneHalfRad is left at 0 here, so only targets crossed by the exact aim line count in
        // the scan.
        val len = displayLength(gameState, hero, shooter, ox, oy, aimDirRad, defaultLen)
        return ox + cos(aimDirRad) * len to oy + sin(aimDirRad) * len
    }

    /** Начало луча: середина спрайта по высоте, 17px вперёд по направлению прицела. */
    fun muzzleStart(shooter: Player, aimDirRad: Float): Pair<Float, Float> {
        val muzzleX = shooter.x
        // The ray starts at half the sprite height above shooter.y and is then pushed 17 px along
        // the aim direction.
        val muzzleY = shooter.y + shooter.height * 0.5f
        return muzzleX + cos(aimDirRad) * 17f to muzzleY + sin(aimDirRad) * 17f
    }

    /** Ограничивает длину линии: не короче MIN_VISUAL_LEN и не длиннее большего из weaponRange и visualCap. */
    private fun worldDistanceToVisualLength(
        distAlongRay: Float,
        weaponRange: Float,
        visualCap: Float,
    ): Float {
        val maxLen = max(weaponRange, visualCap)
        return distAlongRay.coerceIn(MIN_VISUAL_LEN, maxLen)
    }

    /** Длина линии (px) до границы хитбокса цели или null, если цель не подходит. */
    private fun visualLengthForTarget(
        other: MapObject,
        shooter: Player,
        rayOriginX: Float,
        rayOriginY: Float,
        weaponRange: Float,
        visualCap: Float,
        requireOnRay: Boolean,
        cosA: Float,
        sinA: Float,
        spreadHalfAngle: Float = 0f,
    ): Float? {
        // The range check measures from the shooter's position, while the ray tests below measure
        // from the ray origin passed in. A zero distance is rejected.
        val distX = other.x - shooter.x
        val distY = other.y - shooter.y
        val toTargetDist = sqrt(distX * distX + distY * distY)
        if (toTargetDist > weaponRange || toTargetDist <= 0.001f) return null

        val dx = other.x - rayOriginX
        val dy = other.y - rayOriginY
        // along is the target offset projected onto the unit aim direction (cosA, sinA); a
        // negative value means the target is behind.
        val along = dx * cosA + dy * sinA
        if (requireOnRay) {
            // Targets nearer along the ray than 2% of range are ignored, e.g. under 6 px for a
            // range of 300.
            if (along <= weaponRange * 0.02f) return null
            val radius = targetHitRadius(other)
            // Above this tiny half-angle, the cone test against the hit circle replaces the
            // straight-line test.
            if (spreadHalfAngle > 0.006f) {
                if (!WeaponFireCone.circleIntersectsCone(
                        rayOriginX,
                        rayOriginY,
                        atan2(sinA, cosA),
                        spreadHalfAngle,
                        weaponRange,
                        other.x,
                        other.y,
                        radius,
                    )
                ) {
                    return null
                }
            } else {
                // This is the perpendicular distance from the target centre to the aim line, using
                // a cross product with the unit direction. The target counts as hit if it lies
                // within the hit radius.
                val perp = abs(dx * sinA - dy * cosA)
                if (perp > radius) return null
            }
        } else if (along <= 0f) {
            return null
        }

        // For example, along 200 with radius 18 gives 200 − 18 − 2 = 180 px, which is then clamped
        // to [28, max(range, cap)].
        val hitDist = ((along - targetHitRadius(other)) - GAP_BEFORE_TARGET).coerceAtLeast(0f)
        return worldDistanceToVisualLength(hitDist, weaponRange, visualCap)
    }

    private fun targetHitRadius(other: MapObject): Float {
        val mobScale = other.scale
        val bodySize = max(other.width * mobScale, other.height * mobScale)
        return max(MIN_HIT_RADIUS, bodySize * HIT_RADIUS_SCALE)
    }

    /**
     * The remote processor is checked first, so an id present in both maps resolves to the remote
     * object.
     */
    private fun resolveObject(gs: GameState, id: Int): MapObject? =
        gs.remoteObjectProcessor.getObject(id) ?: gs.activeLocalControllers[id]

    /**
     * The list is sized up front to hold the remote and local objects together.
     */
    private fun allMapObjects(gs: GameState): Collection<MapObject> =
        ArrayList<MapObject>(
            gs.remoteObjectProcessor.activeRemoteControllers.size + gs.activeLocalControllers.size,
        ).apply {
            addAll(gs.remoteObjectProcessor.activeRemoteControllers.values)
            addAll(gs.activeLocalControllers.values)
        }

    private fun isValidShootTarget(
        gs: GameState,
        hero: Hero,
        other: MapObject,
        skipDialogNearby: Boolean,
    ): Boolean {
        // A candidate is rejected if it is the hero itself, any Player while a dialog NPC is near,
        // anything that is not an attack target, a dead player, or an allied player.
        if (other.id == hero.playerId) return false
        if (skipDialogNearby && other is Player) return false
        if (!other.isAttackTarget()) return false
        if (other is Player && other.currentState is Player.State.Dead) return false
        if (other is Player && skipAsShootTarget(gs, hero, other)) return false
        return true
    }

    private fun skipAsShootTarget(gs: GameState, hero: Hero, other: Player): Boolean {
        // On the map id "arena" no player is treated as an ally. Elsewhere, squad members are
        // always skipped, as are players whose clanName maps to the hero's faction id when that id
        // is positive.
        if (gs.currentMapId == "arena") return false
        if (other.id in gs.squadMemberIds) return true
        val myFaction = hero.factionId
        if (myFaction <= 0) return false
        return FactionUi.idByDisplay(other.clanName) == myFaction
    }
}
