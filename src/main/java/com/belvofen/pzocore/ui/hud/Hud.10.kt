package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.math.Vector3
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.processors.ObjectDistanceProcessor
import com.belvofen.pzocore.utils.FactionUi
import com.belvofen.pzoresources.items.combatDalnostrel
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Hud(
    private val gameState: GameState,
) {
    private var softAimLockedTargetId: Int? = null
    private var lastShootPadAimRad: Float? = null
    private var pcShootHeld: Boolean = false
    private var shootHeld: Boolean = false
    private var shootHoldAcc: Float = 0f
    private var shootHoldDuration: Float = 0f
    private var sentFirstShotThisHold: Boolean = false

    private fun skipAsShootTarget(other: Player): Boolean {
        // In the arena, squad and faction checks are skipped and every player can be targeted.
        if (gameState.currentMapId == "arena") return false
        if (gameState.squadMemberIds.contains(other.id)) return true
        val myF = gameState.getHero()?.factionId ?: 0
        // A faction id of zero or less means no faction, so only squad members are spared.
        if (myF <= 0) return false
        return FactionUi.idByDisplay(other.clanName) == myF
    }

    private fun mapObjectsForTargeting(): Collection<MapObject> {
        val al = ArrayList<MapObject>(
            gameState.remoteObjectProcessor.activeRemoteControllers.size +
                gameState.activeLocalControllers.size,
        )
        al.addAll(gameState.remoteObjectProcessor.activeRemoteControllers.values)
        al.addAll(gameState.activeLocalControllers.values)
        return al
    }

    private fun pickNearestShootTargetId(hero: Hero, player: Player, range: Float): Int? {
        val objs = mapObjectsForTargeting()
        // While a dialog NPC is in range, players are excluded as targets, so talking near others
        // does not lock onto them.
        val dialogNear = ObjectDistanceProcessor.hasDialogNpcInRange(player, objs)
        var bestDist = Float.MAX_VALUE
        var bestId: Int? = null
        fun consider(other: MapObject) {
            if (other.id == hero.playerId) return
            if (dialogNear && other is Player) return
            if (!other.isAttackTarget) return
            if (other is Player && other.currentState is Player.State.Dead) return
            if (other is Player && skipAsShootTarget(other)) return
            val dx = other.x - player.x
            val dy = other.y - player.y
            val d = sqrt(dx * dx + dy * dy)
            if (d <= range && d > 0.001f && d < bestDist) {
                bestDist = d
                bestId = other.id
            }
        }
        gameState.remoteObjectProcessor.activeRemoteControllers.values.forEach { consider(it) }
        gameState.activeLocalControllers.values.forEach { consider(it) }
        return bestId
    }

    private fun updateAimDirection(hero: Hero, joystickAimRad: Float?) {
        val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        if (player == null) {
            hero.rawAimDirectionRad = null
            hero.aimDirectionRad = null
            hero.targetShootId = null
            lastShootPadAimRad = null
            return
        }
        val weapon = hero.inventory.activeGun
        if (weapon == null) {
            hero.rawAimDirectionRad = null
            hero.aimDirectionRad = null
            hero.targetShootId = null
            softAimLockedTargetId = null
            lastShootPadAimRad = null
            return
        }

        val bonus = hero.weaponRangeBonus
        // The weapon range plus bonus is clamped to 50..1590, so targeting never collapses to zero
        // range or reaches across the whole map.
        val rangeMax = (combatDalnostrel(weapon.template) + bonus)
            .coerceIn(50f, 1590f)
        val allObjs = mapObjectsForTargeting()
        val dialogNearAutoTarget = ObjectDistanceProcessor.hasDialogNpcInRange(player, allObjs)

        fun lerpAngle(cur: Float, target: Float, t: Float): Float {
            val d = normalizeAngle(target - cur)
            return cur + d * t
        }

        // The stick aim is used exactly as given. A target chosen here only sets targetShootId and
        // never bends the aim direction.
        if (joystickAimRad != null) {
            val maxCenterSlackPx = 1280f
            val halfConeRad = 0.92f
            val dx = cos(joystickAimRad)
            val dy = sin(joystickAimRad)
            var bestD = Float.MAX_VALUE
            var targetId: Int? = null
            fun considerPad(other: MapObject) {
                if (other.id == hero.playerId) return
                if (dialogNearAutoTarget && other is Player) return
                if (!other.isAttackTarget) return
                if (other is Player && other.currentState is Player.State.Dead) return
                if (other is Player && skipAsShootTarget(other)) return
                val ex = other.x - player.x
                val ey = other.y - player.y
                val d = sqrt(ex * ex + ey * ey)
                // The 0.001 lower bound drops objects sitting on the player's own position, where
                // atan2 would give no meaningful angle.
                if (d > rangeMax || d <= 0.001f) return
                // This is the cross product of the offset with the unit aim vector, which gives
                // the perpendicular distance from the aim line in world units.
                val perp = abs(ex * dy - ey * dx)
                if (perp > maxCenterSlackPx) return
                val along = ex * dx + ey * dy
                // Targets behind the player, or level with them, are rejected even when the
                // perpendicular distance is small.
                if (along <= 0f) return
                val angThis = atan2(ey, ex)
                val angDiff = abs(normalizeAngle(angThis - joystickAimRad))
                if (angDiff > halfConeRad) return
                // Lower score wins and mixes angle off the stick (half weight), distance and
                // sideways offset (a quarter each). For example, a target 0.46 rad off-axis at
                // half of rangeMax and 640 px off the aim line scores 0.25 + 0.125 + 0.125 = 0.5.
                val score = (angDiff / halfConeRad) * 0.5f + (d / rangeMax) * 0.25f + (perp / maxCenterSlackPx) * 0.25f
                if (score < bestD) {
                    bestD = score
                    targetId = other.id
                }
            }
            gameState.remoteObjectProcessor.activeRemoteControllers.values.forEach { considerPad(it) }
            gameState.activeLocalControllers.values.forEach { considerPad(it) }
            // The stick result replaces the previous lock every frame, so a null result clears it.
            softAimLockedTargetId = targetId
            hero.targetShootId = targetId
            hero.rawAimDirectionRad = joystickAimRad
            lastShootPadAimRad = joystickAimRad
            hero.aimDirectionRad = joystickAimRad
            return
        }

        // Without a stick, the nearest valid target within range is chosen, and the aim falls back
        // to the player's facing.
        val bestId = pickNearestShootTargetId(hero, player, rangeMax)
        softAimLockedTargetId = bestId
        hero.targetShootId = bestId

        var aimRad = when {
            bestId != null -> {
                // The id may come from either remote or local controllers, so both maps are
                // checked in the same order used to collect targets.
                val target = gameState.remoteObjectProcessor.getObject(bestId)
                    ?: gameState.activeLocalControllers[bestId]
                if (target != null && target.isAttackTarget) {
                    atan2(target.y - player.y, target.x - player.x)
                } else {
                    player.direction
                }
            }
            else -> player.direction
        }
        lastShootPadAimRad = aimRad

        hero.rawAimDirectionRad = aimRad

        if (bestId != null) {
            val target = gameState.remoteObjectProcessor.getObject(bestId)
                ?: gameState.activeLocalControllers[bestId]
            if (target != null && target.isAttackTarget) {
                val targetDirection = atan2(target.y - player.y, target.x - player.x)
                aimRad = lerpAngle(aimRad, targetDirection, 0.06f)
            }
        }
        hero.aimDirectionRad = aimRad
    }

    /** Для стрельбы с ПК: направление от героя к курсору в мировых координатах. */
    private fun mouseAimDirectionRad(player: Player?): Float? {
        player ?: return null
        val cam = gameState.worldCamera ?: return null
        val sx = Gdx.input.x.toFloat()
        val sy = Gdx.input.y.toFloat()
        val unproj = cam.unproject(Vector3(sx, sy, 0f))
        val dx = unproj.x - player.x
        val dy = unproj.y - player.y
        // A cursor practically on top of the hero gives no usable direction, so null is returned
        // instead of a noisy angle.
        if (dx * dx + dy * dy <= 1e-4f) return null
        return atan2(dy, dx)
    }

    /**
     * Направление для выстрела: сырое направление прицела, затем сглаженное, затем направление игрока.
     */
    private fun currentShootAimRad(hero: Hero, player: Player?): Float {
        // The raw aim is tried first so a shot follows the input immediately rather than the
        // smoothed value. A final 0 rad fallback keeps the shot direction non-null.
        return hero.rawAimDirectionRad
            ?: hero.aimDirectionRad
            ?: player?.direction
            ?: 0f
    }

    /**
     * Отправляет выстрел и при возможности локально включает анимацию стрельбы.
     */
    private fun sendShotWithLocalAnim(hero: Hero, player: Player?) {
        if (isHeroDeadClient()) return
        // The shot is sent before any local state check, so the animation rules below never block
        // the shot itself.
        hero.shootAtTarget(0, currentShootAimRad(hero, player))
        val p = player ?: return
        if (p.currentState is Player.State.Reloading ||
            p.currentState is Player.State.Dead
        ) {
            return
        }
        // While the hero is moving, the walk or run animation is kept and the shot plays without
        // switching to Shoot.
        if (hero.isMoveWanted &&
            (p.currentState is Player.State.Walk || p.currentState is Player.State.Run)
        ) return
        if (p.currentState is Player.State.Shoot || p.currentState is Player.State.Attack) return
        p.setState(Player.State.Shoot)
    }

    private fun handlePcShootInput(hero: Hero, player: Player?) {
        // Hold state is cleared on death so that a button still held after respawn does not
        // continue an old hold.
        if (isHeroDeadClient()) {
            if (pcShootHeld) {
                pcShootHeld = false
                shootHeld = false
                shootHoldAcc = 0f
                shootHoldDuration = 0f
                sentFirstShotThisHold = false
            }
            return
        }
        val rightDown = Gdx.input.isButtonPressed(Input.Buttons.RIGHT)
        if (rightDown) {
            // Only the press edge runs this block. Later frames with the button still down just
            // return.
            if (!pcShootHeld) {
                // While unjamming, the press is ignored and pcShootHeld stays false, so the press
                // is picked up again once unjamming ends.
                if (player?.currentState is Player.State.Unjamming) return
                pcShootHeld = true
                if (hero.inventory.activeGun != null && player != null && !player.currentState.let { it is Player.State.Dead } &&
                    !player.currentState.let { it is Player.State.Attack } &&
                    !player.currentState.let { it is Player.State.Shoot } &&
                    !player.currentState.let { it is Player.State.SwitchingWeapon } &&
                    !player.currentState.let { it is Player.State.Walk } &&
                    !player.currentState.let { it is Player.State.Run }
                ) {
                    player.setState(Player.State.Attack)
                }
                val gun = hero.inventory.activeGun
                // An empty magazine triggers a reload on press, but only if ammo is available and
                // no reload or weapon switch is already running.
                if (gun != null && gun.bullets <= 0 && hero.hasAmmoForEquippedGun() &&
                    !player?.currentState.let { it is Player.State.Reloading } &&
                    !player?.currentState.let { it is Player.State.SwitchingWeapon }
                ) {
                    hero.reload()
                }
            }
            return
        }
        val wasHeld = pcShootHeld
        pcShootHeld = false
        // Releasing a button that was never registered as a press leaves the state untouched.
        if (!wasHeld) return
        shootHeld = false
        shootHoldAcc = 0f
        shootHoldDuration = 0f
        sentFirstShotThisHold = false
        val gun = hero.inventory.activeGun
        if (gun == null || player == null) return
        val cs = player.currentState
        // Releasing the button drops only the aim and shoot poses back to IDLE. Any other state is
        // left to finish.
        if (cs is Player.State.Attack || cs is Player.State.Shoot) {
            if (cs is Player.State.Reloading || cs is Player.State.Dead) return
            player.setState(Player.State.IDLE)
        }
    }

}
