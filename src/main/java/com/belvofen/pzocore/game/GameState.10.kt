package com.belvofen.pzocore.game

import com.belvofen.pzocore.AppListener
import com.belvofen.pzoresources.PzoMap

class GameState : AppListener {
    /**
     * Null until assigned, so readers must handle null.
     */
    var map: PzoMap? = null

    enum class ChatChannel { GLOBAL, LOCAL, FACTION, SQUAD }

    /**
     * Only retries is reassignable and starts at 0; fields stays mutable in place.
     */
    class Sync(
        val id: Int,
        val nonce: Int,
        val fields: HashMap<Int, Any>,
        var retries: Int = 0
    )

    /**
     * All fields default to zero; data-class equality compares all seven, including both
     * millisecond times.
     */
    data class SwampFortUiState(
        var ownerFactionId: Int = 0,
        var captureActive: Int = 0,
        var nextCaptureStartMs: Long = 0L,
        var captureEndMs: Long = 0L,
        var flagPercent: Int = 0,
        var flagLabelFactionId: Int = 0,
        var guardsAlive: Int = 0
    )

}
