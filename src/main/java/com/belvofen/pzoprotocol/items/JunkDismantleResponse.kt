/*
 * Possible outcomes of a junk dismantle request, matching JunkDismantleResponseBin's constants.
 */
package com.belvofen.pzoprotocol.items

enum class JunkDismantleResponse {
    SUCCESS,
    FAIL,
    NOT_AT_STANOK,
    INVALID,
    NOT_ENOUGH,
    NO_SPACE
}
