/*
 * Result of an admin panel operation: a success flag and a text message.
 */
package com.belvofen.pzoprotocol

interface AdminPanelResponse {
    val ok: Boolean
    val message: String
}
