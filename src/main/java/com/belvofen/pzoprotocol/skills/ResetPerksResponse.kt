/*
 * Lists the possible outcomes of a reset-perks request, with no wire encoding.
 */
package com.belvofen.pzoprotocol.skills

enum class ResetPerksResponse {
    SUCCESS,
    COOLDOWN,
    NOTHING_TO_RESET
}
