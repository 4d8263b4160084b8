/*
 * Exposes the target player and the text of a direct message request.
 */
package com.belvofen.pzoprotocol.postal

interface MessageToPlayerRequest {
    val player: String
    val text: String
}
