package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.views.MapObjectAnimationView
import com.belvofen.pzocore.utils.ItemWeight
import com.belvofen.pzocore.utils.Position
import com.belvofen.pzoresources.PzoObject

class Player(private val gameState: GameState) : MapObject(), HasState<Player.State>, EventBus {

    // Состояния одинаковы для синхронизации, если совпадает тип; у гитары — ещё и guitarId.
    private fun syncSameState(server: State, predicted: State): Boolean {
        // Different state types never match, whatever their fields.
        if (server::class != predicted::class) return false
        return when {
            // Two guitar states match only on the same guitar, so switching guitars counts as a
            // new state.
            server is State.PlayOnGuitar && predicted is State.PlayOnGuitar ->
                server.guitarId == predicted.guitarId
            else -> true
        }
    }

    // Дискретное направление взгляда для имён анимаций: 4 стороны и 4 диагонали, по умолчанию — down.
    private fun directionNameForAnimation(rad: Float): String = when (Position.detectNapravlenie(rad)) {
        2 -> "up"
        3 -> "right"
        5 -> "left"
        6 -> "up_right"
        7 -> "right_down"
        8 -> "left_down"
        9 -> "up_left"
        else -> "down"
    }

    /** В объекте есть хоть одно состояние `root.walk_aim.*`. */
    private fun hasWalkAimCompositeInObject(): Boolean =
        obj?.states?.keys?.any { it.startsWith("root.walk_aim.") } == true

    private fun isRemoteMovingFirePose(): Boolean {
        // The hero's pose comes from local aim input, never from the remote flag.
        if (isHero) return false
        if (!moveWhileAimingRemote) return false
        // A remote player without a gun never gets the moving-fire pose even if the flag is set.
        return gunType != "no_gun" && (
            currentState is State.Walk ||
                currentState is State.Run ||
                currentState is State.Blocked ||
                currentState is State.Attack
            )
    }

    private fun shouldUseWalkAimComposite(): Boolean {
        // Without any root.walk_aim.* state the object falls back to the normal state keys plus
        // the overlay.
        if (!hasWalkAimCompositeInObject()) return false
        return if (isHero) {
            (currentState is State.Walk || currentState is State.Run) &&
                gameState.hero?.let { h -> h.isAiming && h.inventory.getActiveGun() != null } == true
        } else {
            isRemoteMovingFirePose()
        }
    }

    private fun resolveViewKey(): String {
        if (shouldUseWalkAimComposite()) {
            val dirName = directionNameForAnimation(facingDirectionForView())
            return "root.walk_aim.$dirName"
        }
        // The hero's aim flag only forces the idle-with-gun pose for the hero; remote players rely
        // on their replicated state and gunType.
        var key = mapViewsState(currentState, effectiveGunType(), facingDirectionForView(), isHero && gameState.hero?.isAiming == true)
        if (key.startsWith("root.idle_with_rifle.") ||
            key.startsWith("root.idle_with_shotgun.")
        ) {
            val states = obj?.states
            if (states != null && !states.containsKey(key)) {
                // Falls back to the generic gun idle pose when the object has no rifle- or
                // shotgun-specific idle state; without a loaded state map the key is kept
                // unchanged.
                key = key.replaceFirst(Regex("^root\\.idle_with_(rifle|shotgun)\\."), "root.idle_with_gun.")
            }
        }
        return key
    }

    /** Ключ текущего состояния оверлея рук стрельбы; null — оверлей скрыт. */
    private var maksShootOverlayKey: String? = null

    private fun syncMaksShootArmsWhileMoving(baseNeedRestart: Boolean) {
        val media = shootArmsOverlayMedia() ?: return
        val overlay = shootArmsOverlayView() ?: return

        fun hideOverlay() {
            overlay.isVisible = false
            maksShootOverlayKey = null
        }

        // The composite walk-aim animation already draws the arms, so a separate overlay would
        // draw them twice.
        if (shouldUseWalkAimComposite()) {
            hideOverlay()
            return
        }

        val hero = if (isHero) gameState.hero else null
        if (!isHero) {
            // Remote players cannot be in SwitchingWeapon for this check, unlike the hero branch
            // below, so only these states block the upper body.
            val busyUpper = currentState is State.Dead ||
                currentState is State.Reloading ||
                currentState is State.Unjamming ||
                currentState is State.UsingItem
            val shootAnim = when (gunType) {
                "pistol" -> "shoot_pistol"
                "machine_gun" -> "shoot_automate"
                "shotgun" -> "shoot_shotgun"
                else -> null
            }
            if (!isRemoteMovingFirePose() || busyUpper || shootAnim == null) {
                hideOverlay()
                return
            }
            val dirName = directionNameForAnimation(facingDirectionForView())
            val fullKey = "root.$shootAnim.$dirName"
            // Only an animation on the overlay's own media is used; the base body animation on
            // other media is ignored.
            val anim = obj?.states?.get(fullKey)?.filterIsInstance<PzoObject.State.Animation>()
                ?.find { it.media == media }
            if (anim == null) {
                hideOverlay()
                return
            }
            val contentKey = "$fullKey|remote|$gunType"
            // Restart the overlay animation when the caller requests it or when direction,
            // animation or gun type changed; otherwise it keeps playing from its current frame.
            val restart = baseNeedRestart || contentKey != maksShootOverlayKey
            maksShootOverlayKey = contentKey
            overlay.isVisible = true
            overlay.setState(anim, restart)
            return
        }

        // Past this point the player is the hero, so a missing hero object leaves nothing to aim
        // with and the overlay is hidden.
        hero ?: run {
            hideOverlay()
            return
        }

        // Оверлей только при ходьбе/беге с прицелом активным оружием и свободными руками.
        val moving = currentState is State.Walk || currentState is State.Run
        val gun = hero.inventory.getActiveGun()
        val busyUpper = currentState is State.Dead ||
            currentState is State.Reloading ||
            currentState is State.SwitchingWeapon ||
            currentState is State.Unjamming ||
            currentState is State.UsingItem
        if (!moving || gun == null || !hero.isAiming || busyUpper) {
            hideOverlay()
            return
        }

        val shootAnim = when (gun.template.gunType) {
            "pistol" -> "shoot_pistol"
            "machine_gun" -> "shoot_automate"
            "shotgun" -> "shoot_shotgun"
            else -> null
        }
        if (shootAnim == null) {
            hideOverlay()
            return
        }
        val dirName = directionNameForAnimation(facingDirectionForView())
        val fullKey = "root.$shootAnim.$dirName"
        val anim = obj?.states?.get(fullKey)?.filterIsInstance<PzoObject.State.Animation>()
            ?.find { it.media == media }
        if (anim == null) {
            hideOverlay()
            return
        }

        // Ключ учитывает и тип предмета: при смене оружия анимация оверлея перезапускается.
        val contentKey = "$fullKey|${gun.template.typeItem}"
        val restart = baseNeedRestart || contentKey != maksShootOverlayKey
        maksShootOverlayKey = contentKey
        overlay.isVisible = true
        overlay.setState(anim, restart)
    }

    /**
     * Walks the deque linearly; an index out of range returns null instead of throwing.
     */
    private fun <T> ArrayDeque<T>.elementAtOrNull(idx: Int): T? {
        if (idx < 0 || idx >= size) return null
        var i = 0
        for (x in this) {
            if (i == idx) return x
            i++
        }
        return null
    }

    /** Для героя — тип активного оружия из инвентаря, иначе [gunType]. */
    private fun effectiveGunType(): String {
        if (!isHero) return gunType
        // Uses the gun currently active in the inventory so the pose follows weapon switches
        // before gunType updates; falls back to gunType when no gun is active.
        return gameState.hero?.inventory?.getActiveGun()?.template?.gunType ?: gunType
    }

    /** Направление тела для поворота (удалённые — направление прицела в позе стрельбы на ходу). Герой: ходьба → выстрел/атака/прицел → куда смотрел. */
    private fun facingDirectionForView(): Float {
        if (!isHero) {
            // Remote players in the moving-fire pose face where they shoot rather than where they
            // walk.
            return if (isRemoteMovingFirePose()) remoteShootAimRad else direction
        }
        val hero = gameState.hero ?: return direction
        // The smoothed aim wins; the raw aim is used only when no smoothed value exists yet.
        val aim = hero.aimDirectionRad ?: hero.rawAimDirectionRad
        // While moving, the body turns toward the aim, not the walking direction.
        if (hero.isMoveWanted && (currentState is State.Walk || currentState is State.Run) && aim != null) {
            return aim
        }
        if (aim != null && (currentState is State.Shoot || currentState is State.Attack || hero.isAiming)) {
            return aim
        }
        return direction
    }

    // Скорость шага предсказания: для удалённых — как есть, для героя — не меньше 1,
    // при перегрузе — 0 (герой не двигается).
    internal fun heroPredictionStepSpeed(): Float =
        if (!isHero) speed
        else when (val h = gameState.hero) {
            null -> speed
            else -> when {
                // An overloaded hero gets speed 0 so prediction does not move him; otherwise speed
                // is at least 1, e.g. 0.4 becomes 1.
                ItemWeight.isImmobileFromOverload(h) -> 0f
                else -> speed.coerceAtLeast(1f)
            }
        }

    /** Линейная интерполяция между [from] и [to] с долей [fraction]. */
    private fun drawEmissionShelterArrowGroundY(from: Float, fraction: Float, to: Float): Float =
        from + (to - from) * fraction

    companion object {

        private val shelterPathPixelRegion: TextureRegion by lazy {
            // A single white pixel, so tinting it gives any solid color for drawn paths.
            val px = Pixmap(1, 1, Pixmap.Format.RGBA8888)
            px.setColor(Color.WHITE)
            px.fill()
            val t = Texture(px)
            // The pixmap can be freed once the texture holds its data.
            px.dispose()
            TextureRegion(t, 0, 0, 1, 1)
        }

        private val premiumCrownTex: Texture by lazy {
            Texture(Gdx.files.internal("game_resources/textures/premium_big.png"))
        }

        private fun idleWithGunState(gunType: String): String =
            when (gunType) {
                "machine_gun" -> "idle_with_rifle"
                "shotgun" -> "idle_with_shotgun"
                else -> "idle_with_gun"
            }

        private fun getState(state: State, gunType: String, forceAim: Boolean): String {
            // Aiming overrides only passive states like idle, blocked or sitting; states with
            // their own arm animation keep it.
            if (
                forceAim &&
                state !is State.Walk && state !is State.Run &&
                state !is State.Attack && state !is State.Shoot &&
                state !is State.Reloading && state !is State.SwitchingWeapon &&
                state !is State.ThrowingBolt && state !is State.Unjamming &&
                state !is State.UsingItem &&
                state !is State.Dead
            ) {
                return idleWithGunState(gunType)
            }
            return when (state) {
                is State.IDLE -> "idle"
                is State.Walk -> "walk"
                is State.Run -> "run"
                is State.Blocked -> "idle"
                is State.Reloading, is State.Unjamming, is State.SwitchingWeapon -> when (gunType) {
                    "pistol" -> "reload_pistol"
                    "machine_gun" -> "reload_automate"
                    "shotgun" -> "reload_shotgun"
                    else -> "idle"
                }
                is State.Attack -> idleWithGunState(gunType)
                is State.Shoot -> when (gunType) {
                    "pistol" -> "shoot_pistol"
                    "machine_gun" -> "shoot_automate"
                    "shotgun" -> "shoot_shotgun"
                    else -> "idle"
                }
                is State.Dead -> "dead"
                is State.Impulse -> "dead"
                is State.Sitting -> "sitting"
                is State.PlayOnGuitar -> "guitar"
                is State.UsingItem -> "idle"
                is State.ThrowingBolt -> "drop"
            }
        }

        /**
         * `forceAim` — прицел героя: вне ходьбы, атаки, выстрела, перезарядки и т.п. берётся поза покоя с оружием.
         */
        private fun mapViewsState(state: State, gunType: String, direction: Float, forceAim: Boolean = false): String {
            val stateAnimation = getState(state, gunType, forceAim)
            // Unlike the overlay path, an unmapped direction here throws instead of defaulting to
            // "down", so every code from detectNapravlenie must be listed in whatIsDirection.
            val detected = Position.detectNapravlenie(direction)
            val direct = whatIsDirection(detected)
                ?: throw Exception("Direction not found: $detected")

            return "root.$stateAnimation.$direct"
        }

        private fun whatIsDirection(direction: Int): String? = when (direction) {
            2 -> "up"
            3 -> "right"
            4 -> "down"
            5 -> "left"
            6 -> "up_right"
            7 -> "right_down"
            8 -> "left_down"
            9 -> "up_left"
            else -> null
        }
    }
}
