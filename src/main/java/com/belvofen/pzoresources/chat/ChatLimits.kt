package com.belvofen.pzoresources.chat

/** Лимиты длины сообщений в чатах. */
object ChatLimits {
    const val MESSAGE_MAX_LENGTH: Int = 300

    /**
     * Kept equal to the general limit; changing MESSAGE_MAX_LENGTH also changes this.
     */
    const val FACTION_MESSAGE_MAX_LENGTH: Int = MESSAGE_MAX_LENGTH
}
