/*
 * Turns each server shot report into client-side effects: tracer bullets, shotgun pellets, impact
 * particles, aim hit markers, ejected casings, the shot sound and recoil camera shake. process
 * first decides whether the shot is the local hero's by comparing the shooter id with
 * hero.playerId, because that choice drives where the gun type comes from, where the muzzle sits
 * and every own-shot-only effect. Every effect is appended to pools and lists on the shared
 * GameState; this handler only adds entries and never advances or draws them. The counters and the
 * last sound time live in the companion object, so every ShootHandler instance shares them.
 */
package com.belvofen.pzocore.handlers.messages

import com.badlogic.gdx.graphics.Color
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.mapobjects.units.Door
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.utils.AimLineTargeting
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoprotocol.moves.ShootResponseBin
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ShootHandler(
    private val gameState: GameState
) : ResponseHandler {

    companion object {
        /** Минимальный интервал между независимыми хлопками свой mg (мс). */
        private const val OWN_MG_SOUND_MIN_INTERVAL_MS = 55L
        /**
         * Wall-clock time in ms of the last own shot sound that actually played; only the audio
         * step of process reads and writes it.
         */
        private var lastOwnShotSoundMs = 0L
        /**
         * Counts own machine-gun hits on anything but a door; only counter values 0, 3, 6 and so
         * on may spawn blood, so one such hit in three does.
         */
        private var ownBloodSkipCounter = 0
        /**
         * Counts own machine-gun shots; only even values eject a casing, so shots 1, 3, 5 eject
         * one and shots 2, 4, 6 eject none.
         */
        private var ownMgCasingCounter = 0
    }

    override fun process(response: BincoInterface) {
        // Any other message type is ignored.
        val respMessage = response as? ShootResponseBin ?: return

        val sx = respMessage.sx
        val sy = respMessage.sy
        val ex = respMessage.ex
        val ey = respMessage.ey
        val id = respMessage.id

        val hero = gameState.hero
        // When there is no hero, every shot counts as remote.
        val isOwnShot = hero != null && id == hero.playerId
        val gunType = resolveShotGunType(respMessage, id, isOwnShot)

        // The hero's Player object is looked up only for own shots; for remote shots this stays
        // null, and the server start point becomes the muzzle below.
        val shooterForAim = if (isOwnShot && hero != null) {
            gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        } else {
            null
        }

        // Свой выстрел: дуло смещено от игрока по направлению прицела.
        val (muzzleX, muzzleY) = shooterForAim?.let { p ->
            val angAim = if (isOwnShot && hero != null) {
                // Prefers the hero's stored aim angle over the server's start-to-end direction, so
                // the muzzle follows where the player aims.
                hero.aimDirectionRad ?: atan2(ey - sy, ex - sx)
            } else {
                atan2(ey - sy, ex - sx)
            }
            // The muzzle sits 17 units from the player's vertical middle along the aim angle; a
            // player at (100, 50) with height 40 aiming at angle 0 gets a muzzle at (117, 70).
            val cx = p.x
            val cy = p.y + p.height * 0.5f
            val r = 17f
            (cx + cos(angAim) * r) to (cy + sin(angAim) * r)
        } ?: (sx to sy)

        // The main tracer always runs from the muzzle to the server end point, even when the
        // muzzle is offset from sx, sy.
        gameState.bulletsPool.add(GameState.Bullet(muzzleX, muzzleY, ex, ey, gunType))

        if (gunType == "shotgun") {
            // Pellet angles and lengths are measured from the muzzle, not from sx, sy.
            val baseAngle = atan2(ey - muzzleY, ex - muzzleX)
            // The floor of 1 stops pellet lengths from collapsing when the end point sits on the
            // muzzle.
            val baseLen = sqrt((ex - muzzleX) * (ex - muzzleX) + (ey - muzzleY) * (ey - muzzleY)).coerceAtLeast(1f)
            // Узкий сектор (~24°).
            val spreadDeg = floatArrayOf(-12f, -9f, -6f, -3f, 3f, 6f, 9f, 12f)
            // Adds eight pellets at plus and minus 3, 6, 9 and 12 degrees from the main tracer;
            // 0.017453292 converts degrees to radians.
            repeat(8) { i ->
                val a = baseAngle + spreadDeg[i] * 0.017453292f
                // Each pellet is 72 to 105 percent of the main length, but at least 22 long; a
                // base of 100 gives 72 to 105 units.
                val len = (baseLen * (0.72f + kotlin.random.Random.nextFloat() * 0.33f)).coerceAtLeast(22f)
                val tx = muzzleX + cos(a) * len
                val ty = muzzleY + sin(a) * len
                gameState.bulletsPool.add(GameState.Bullet(muzzleX, muzzleY, tx, ty, gunType))
            }
        }

        // Impact effects and hit markers run only when the server reports a hit entity id above
        // zero.
        if (respMessage.hitEntityId > 0) {
            val hitTarget = gameState.remoteObjectProcessor.getObject(respMessage.hitEntityId)
            // A door hit gives metal sparks instead of blood.
            if (hitTarget is Door) {
                spawnMetalSparks(gameState, ex, ey)
            } else if (!(isOwnShot && gunType == "machine_gun")
                || (ownBloodSkipCounter++ % 3 == 0)
            ) {
                // This is reached for every hit that is not on a door, except own machine-gun
                // hits. For those, the skip counter advances only on this path and lets one hit in
                // three through. GameState then has the final say. The splatter is traced from the
                // muzzle, not from sx, sy.
                if (gameState.shouldSpawnBloodSplatter(respMessage.hitEntityId, id)) {
                    spawnBloodImpact(gameState, muzzleX, muzzleY, ex, ey, gunType)
                }
            }
            val aimHero = hero
            // An own hit also adds a marker at the end of the hero's aim line as computed by
            // AimLineTargeting, not at the server end point ex, ey.
            if (isOwnShot && aimHero != null) {
                val shooter = gameState.remoteObjectProcessor.getObject(aimHero.playerId) as? Player
                val fromAim = aimHero.aimDirectionRad ?: atan2(ey - sy, ex - sx)
                if (shooter != null) {
                    val (hx, hy) = AimLineTargeting.aimLineEndWorld(gameState, aimHero, shooter, fromAim)
                    // Machine-gun markers get a shorter maxAge, 0.34 against 0.48 for other guns.
                    val sz = if (gunType == "machine_gun") 0.34f else 0.48f
                    gameState.aimHitMarkers.add(
                        GameState.AimHitMarker(
                            x = hx,
                            y = hy,
                            age = 0f,
                            maxAge = sz
                        )
                    )
                    // Keeps at most 12 markers by dropping the oldest entries from the front.
                    while (gameState.aimHitMarkers.size > 12) gameState.aimHitMarkers.removeAt(0)
                }
            }
        }

        if (isOwnShot) {
            // The post-increment test lets the first machine-gun shot eject and skips every second
            // one after it; other guns always eject.
            if (gunType == "machine_gun" && (ownMgCasingCounter++ % 2 != 0)) {
                // пропускаем каждую вторую гильзу пулемёта
            } else {
            // The direction from muzzle to end sets both the ejection angle and the spawn offset.
            val dir = atan2(ey - muzzleY, ex - muzzleX)
            // A shotgun shot ejects two casings; every other gun ejects one.
            val casingCount = if (gunType == "shotgun") 2 else 1
            repeat(casingCount) {
                // Базово гильза вылетает перпендикулярно стволу (вверх), затем случайный разброс.
                val baseAngle = dir - 1.5707964f
                // Random spread of plus or minus 0.275 rad around the perpendicular.
                val spread = (kotlin.random.Random.nextFloat() - 0.5f) * 0.55f
                val ejectSpeed = when (gunType) {
                    "shotgun" -> 65f + kotlin.random.Random.nextFloat() * 40f
                    "machine_gun" -> 85f + kotlin.random.Random.nextFloat() * 50f
                    else -> 72f + kotlin.random.Random.nextFloat() * 40f
                }
                val eject = baseAngle + spread
                val vx = cos(eject) * ejectSpeed
                // Adds 42 to 68 to vy on top of the ejection component.
                val vyBase = sin(eject) * ejectSpeed + 42f + kotlin.random.Random.nextFloat() * 26f
                // The spawn point is 8 units forward along x, and sin(dir)*5 plus 7 along y;
                // aiming at angle 0 from (117, 70) gives (125, 77).
                val offsetForward = 8f
                val offsetDown = 7f
                gameState.casingsPool.add(
                    GameState.Casing(
                        x = muzzleX + cos(dir) * offsetForward,
                        y = muzzleY + sin(dir) * 5f + offsetDown,
                        vx = vx,
                        vy = vyBase,
                        rotSpeed = (kotlin.random.Random.nextFloat() - 0.5f) * 640f,
                        size = when (gunType) {
                            "shotgun" -> 3.2f
                            "machine_gun" -> 2.6f
                            else -> 2.9f
                        },
                        ttl = 0.55f + kotlin.random.Random.nextFloat() * 0.25f,
                        color = Color(0.9f, 0.74f, 0.36f, 0.95f)
                    )
                )
            }
            }
        }

        // Own shots are always heard; a remote shot is heard only if its start or end point passes
        // the visibility check.
        val listenScopeSound = isOwnShot ||
            gameState.isWorldPointVisibleForRemotePlayerSound(sx, sy) ||
            gameState.isWorldPointVisibleForRemotePlayerSound(ex, ey)
        if (listenScopeSound) {
            // Own shots take the item type from the hero's active gun, which may be null. Remote
            // shots use the message's weaponTypeItem if it is not blank and fall back to the
            // resolved gun type.
            val soundTypeItem: String? = when {
                isOwnShot ->
                    hero?.inventory?.activeGun?.template?.typeItem
                else -> {
                    respMessage.weaponTypeItem?.takeIf { it.isNotBlank() } ?: gunType
                }
            }
            val nowMsForAudio = System.currentTimeMillis()
            // Throttles the own machine-gun sound. The timestamp updates only when a sound plays,
            // so shots at 0, 30 and 60 ms play at 0 and 60 and skip 30.
            val skipBurstOwnSound = isOwnShot &&
                gunType == "machine_gun" &&
                nowMsForAudio - lastOwnShotSoundMs < OWN_MG_SOUND_MIN_INTERVAL_MS
            if (!skipBurstOwnSound) {
                // The sound plays at the server start point, not at the muzzle.
                Sounds.playShot(soundTypeItem, sx, sy, 1f)
                if (isOwnShot) {
                    lastOwnShotSoundMs = nowMsForAudio
                    val template = hero?.inventory?.activeGun?.template
                    val shotAngle = atan2(ey - sy, ex - sx)
                    // Recoil shake is tied to the played sound, so a throttled machine-gun shot
                    // gives no shake either. The template's gun type wins over the resolved one.
                    gameState.recoilCameraShake.trigger(
                        gunType = template?.gunType ?: gunType,
                        typeItem = template?.typeItem,
                        aimRad = shotAngle
                    )
                }
            }
        }
    }

    /**
     * Picks the gun type. Own shots use the active gun template. Remote shots use the message's
     * gunType if it is not blank, then the shooter Player's gunType. Both paths fall back to
     * "pistol".
     */
    private fun resolveShotGunType(
        msg: ShootResponseBin,
        shooterId: Int,
        isOwnShot: Boolean
    ): String {
        if (isOwnShot) {
            return gameState.hero?.inventory?.activeGun?.template?.gunType ?: "pistol"
        }
        return msg.gunType?.takeIf { it.isNotBlank() }
            ?: (gameState.remoteObjectProcessor.getObject(shooterId) as? Player)?.gunType
            ?: "pistol"
    }

    /**
     * Spawns five sparks within 5 units of the end point, each lasting 0.18 to 0.30 and sized 3 to
     * 6.
     */
    private fun spawnMetalSparks(gs: GameState, ex: Float, ey: Float) {
        repeat(5) {
            gs.hitSparksPool.add(
                GameState.HitSpark(
                    x = ex + (kotlin.random.Random.nextFloat() - 0.5f) * 10f,
                    y = ey + (kotlin.random.Random.nextFloat() - 0.5f) * 10f,
                    ttl = 0.18f + kotlin.random.Random.nextFloat() * 0.12f,
                    size = 3f + kotlin.random.Random.nextFloat() * 3f,
                    color = Color(1f, 0.85f + kotlin.random.Random.nextFloat() * 0.15f, 0.55f, 1f)
                )
            )
        }
    }

    /** Направленный всплеск крови + мелкие облака. */
    private fun spawnBloodImpact(
        gs: GameState,
        sx: Float,
        sy: Float,
        ex: Float,
        ey: Float,
        gunType: String
    ) {
        // Unit direction from muzzle to impact; the length floor of 8 avoids dividing by a
        // near-zero length when the two points nearly coincide.
        val rdx = ex - sx
        val rdy = ey - sy
        val rlen = sqrt(rdx * rdx + rdy * rdy).coerceAtLeast(8f)
        val nx = rdx / rlen
        val ny = rdy / rlen
        // Adding pi reverses the direction, so the spray points back from the impact toward the
        // shooter.
        val baseA = atan2(ny, nx) + PI.toFloat()

        // Частицы летят назад, в сторону стрелка.
        val drops = when (gunType) {
            "shotgun" -> 22
            "machine_gun" -> 8
            else -> 13
        }
        // The drop count comes from the when above: 22 for a shotgun, 8 for a machine gun, 13
        // otherwise. Each drop deviates up to 0.725 rad from the reversed direction, at a speed of
        // 85 to 270.
        repeat(drops) {
            val spread = (kotlin.random.Random.nextFloat() - 0.5f) * 1.45f
            val a = baseA + spread
            val sp = 85f + kotlin.random.Random.nextFloat() * 185f
            // Случайный разброс по горизонтали.
            val along = (kotlin.random.Random.nextFloat() - 0.5f) * 48f
            val vx = cos(a) * sp + along
            // vy gets an extra 0 to 68 on top of the angled component.
            val vy = sin(a) * sp + 68f * kotlin.random.Random.nextFloat()
            val w = 2f + kotlin.random.Random.nextFloat() * 4.8f
            val h = 1f + kotlin.random.Random.nextFloat() * 3f
            val dark = 0.46f + kotlin.random.Random.nextFloat() * 0.34f
            gs.bloodDropsPool.add(
                GameState.BloodDrop(
                    x = ex + (kotlin.random.Random.nextFloat() - 0.5f) * 7f,
                    y = ey + (kotlin.random.Random.nextFloat() - 0.5f) * 5f,
                    vx = vx,
                    vy = vy,
                    rot = kotlin.random.Random.nextFloat() * 360f,
                    rotSpeed = (kotlin.random.Random.nextFloat() - 0.5f) * 900f,
                    w = w,
                    h = h,
                    ttl = 0.4f + kotlin.random.Random.nextFloat() * 0.42f,
                    color = Color(dark, 0.03f + kotlin.random.Random.nextFloat() * 0.1f, 0.05f + kotlin.random.Random.nextFloat() * 0.11f, 0.9f)
                )
            )
        }

        // Мягкие облака крови без вращения.
        val clouds = if (gunType == "machine_gun") 3 else 5
        // Clouds are slower than drops (35 to 120), larger and shorter-lived (0.2 to 0.34), and
        // stay within 0.5 rad of the reversed direction.
        repeat(clouds) {
            val a = baseA + (kotlin.random.Random.nextFloat() - 0.5f) * 1.0f
            val sp = 35f + kotlin.random.Random.nextFloat() * 85f
            gs.bloodDropsPool.add(
                GameState.BloodDrop(
                    x = ex + (kotlin.random.Random.nextFloat() - 0.5f) * 4f,
                    y = ey + (kotlin.random.Random.nextFloat() - 0.5f) * 4f,
                    vx = cos(a) * sp,
                    vy = sin(a) * sp + 22f + kotlin.random.Random.nextFloat() * 35f,
                    rot = 0f,
                    rotSpeed = 0f,
                    w = 5f + kotlin.random.Random.nextFloat() * 9f,
                    h = 3.5f + kotlin.random.Random.nextFloat() * 6f,
                    ttl = 0.2f + kotlin.random.Random.nextFloat() * 0.14f,
                    color = Color(0.62f, 0.07f, 0.09f, 0.42f)
                )
            )
        }
    }

}
