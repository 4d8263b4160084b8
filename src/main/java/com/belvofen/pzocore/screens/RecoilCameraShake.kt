/*
 * Produces a decaying camera offset for weapon recoil. trigger() chooses spring stiffness and
 * damping for the weapon and kicks both offset and velocity away from the aim direction. update()
 * must then run each frame to pull the offset back to zero, and offset() reads the current value.
 */
package com.belvofen.pzocore.screens

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Откат оружия: пружина с демпфированием — импульс → отскок → плавный возврат к центру.
 * Не «пилообразный» random, а физичное затухающее колебание за один старт.
 */
class RecoilCameraShake {
    private var offsetX = 0f
    private var offsetY = 0f
    private var velocityX = 0f
    private var velocityY = 0f

    private var springK = 260f
    private var damping = 22f

    private fun recoilIntensity(gunType: String, typeItem: String?): Float = when {
        isSniper(typeItem) -> 17f
        gunType == "shotgun" -> 13f
        gunType == "machine_gun" -> 5.2f
        gunType == "pistol" -> 2f
        else -> 2.4f
    }

    /**
     * A sniper typeItem is checked first, so it wins over any gunType. The chosen values stay in
     * effect until the next trigger.
     */
    private fun configureSpring(gunType: String, typeItem: String?) {
        when {
            isSniper(typeItem) || gunType == "shotgun" -> {
                springK = 340f
                damping = 24f
            }
            gunType == "machine_gun" -> {
                springK = 400f
                damping = 28f
            }
            else -> {
                springK = 380f
                damping = 26f
            }
        }
    }

    private fun isSniper(typeItem: String?): Boolean {
        if (typeItem.isNullOrBlank()) return false
        return typeItem == "weapon_svd"
            || typeItem == "weapon_svd_mumia"
            || typeItem == "weapon_svu_mumia"
            || typeItem == "weapon_svu"
            || typeItem == "weapon_vss"
            || typeItem.startsWith("weapon_mosinka")
    }

    fun trigger(gunType: String, typeItem: String?, aimRad: Float) {
        val intensity = recoilIntensity(gunType, typeItem)
        configureSpring(gunType, typeItem)

        // Kick ranges from 0.9 to 1.08 times intensity. A sniper's 17 gives 15.3 to 18.36, so the
        // offset jumps by about 6.7 to 8.1 and velocity gains about 130 to 156, opposite the aim.
        val kick = intensity * (0.9f + Random.nextFloat() * 0.18f)
        val backX = -cos(aimRad)
        val backY = -sin(aimRad)
        offsetX += backX * kick * 0.44f
        offsetY += backY * kick * 0.44f
        velocityX += backX * kick * 8.5f
        velocityY += backY * kick * 8.5f

        val jitter = intensity * 0.55f
        velocityX += (Random.nextFloat() - 0.5f) * jitter
        velocityY += (Random.nextFloat() - 0.5f) * jitter
    }

    fun update(delta: Float) {
        if (offsetX == 0f && offsetY == 0f && velocityX == 0f && velocityY == 0f) return
        // Clamping dt to 50 ms stops one long frame from overshooting the spring.
        val dt = delta.coerceIn(0f, 0.05f)

        velocityX += (-offsetX) * springK * dt
        velocityY += (-offsetY) * springK * dt

        // Spring force is applied before decay, and the position step uses the updated velocity.
        // With damping 24 at dt 0.016, the decay factor is about 0.68.
        val decay = kotlin.math.exp(-damping * dt)
        velocityX *= decay
        velocityY *= decay

        offsetX += velocityX * dt
        offsetY += velocityY * dt

        val epsPos = 0.02f
        val epsVel = 0.35f
        // Each axis comes to rest on its own once both its offset and its velocity are small. This
        // is what lets the early return above end the work.
        if (abs(offsetX) < epsPos && abs(velocityX) < epsVel) {
            offsetX = 0f
            velocityX = 0f
        }
        if (abs(offsetY) < epsPos && abs(velocityY) < epsVel) {
            offsetY = 0f
            velocityY = 0f
        }
    }

    fun offset(): Pair<Float, Float> = offsetX to offsetY
}
