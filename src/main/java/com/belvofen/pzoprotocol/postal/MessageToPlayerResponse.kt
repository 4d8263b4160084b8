/*
 * Outcomes of sending a direct message, with no wire encoding here.
 */
package com.belvofen.pzoprotocol.postal

enum class MessageToPlayerResponse {
    SUCCESS,
    USER_NOT_FOUND
}
