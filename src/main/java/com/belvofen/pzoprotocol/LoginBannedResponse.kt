package com.belvofen.pzoprotocol

/**
 * Ответ на вход: вход заблокирован.
 */
interface LoginBannedResponse {
    /**
     * The text that is sent with a login refusal.
     */
    val message: String
}
