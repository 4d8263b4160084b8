package com.belvofen.pzocore.game

import com.badlogic.gdx.graphics.Color
import com.belvofen.pzocore.AppListener

class GameState(
    private val initialPlayerAppearance: PlayerAppearance = PlayerAppearance.DEFAULT,
) : AppListener {

    enum class CameraFollowState {
        FOLLOWING,
        PANNED,
    }

    /**
     * All fields are var in a data class, so equals and hashCode change whenever a field is
     * updated. Don't keep instances in hash-based sets or as map keys while they are being
     * changed.
     */
    data class FloatingNumber(
        var x: Float,
        var y: Float,
        var vy: Float,
        var text: String,
        var color: Color,
        var ttl: Float,
    )

    /**
     * A plain class compares by identity, unlike FloatingNumber, so two sparks with equal fields
     * are still different entries.
     */
    class HitSpark(
        val x: Float,
        val y: Float,
        val ttl: Float,
        val size: Float,
        val color: Color,
    )

    /**
     * Sealed, so an exhaustive when over popups must list every subtype. Adding one breaks those
     * whens until they handle it.
     */
    sealed class HudPopup {
        data class Info(val text: String) : HudPopup()
        data class StashFound(val text: String) : HudPopup()
        data class StashExpired(val text: String) : HudPopup()
        data class StashSpawn(val text: String) : HudPopup()
        data class Exp(val branchId: Int, val amount: Int) : HudPopup()
        data class Achievement(val name: String) : HudPopup()
        data class Repa(val location: String, val amount: Int) : HudPopup()
        data class BarBountyQuest(val subtitle: String) : HudPopup()
        data class WorldToast(
            val kind: Int,
            val line1: String,
            val line2: String,
            val iconCode: Int,
        ) : HudPopup()
    }

    /** Запись почтового ящика для отображения в UI. */
    data class MailboxEntryUi(
        val id: Int,
        val from: String,
        val body: String,
        val money: Int,
        val itemType: String,
        val itemCount: Int,
        val claimed: Boolean,
        val read: Boolean,
        val createdMs: Long,
        val outgoing: Boolean,
    )

    /**
     * ttlMs defaults to null when omitted, so readers must treat a missing lifetime separately
     * from 0.
     */
    class MapObjectMessage(
        val mapObjId: Int,
        val text: String,
        val ttlMs: Long? = null,
    )

}
