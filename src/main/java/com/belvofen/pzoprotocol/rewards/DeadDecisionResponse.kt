/*
 * Lists the three outcomes of a dead decision in plain enum form.
 */
package com.belvofen.pzoprotocol.rewards

enum class DeadDecisionResponse {
    SUCCESS,
    TOO_EARLY,
    INVALID_STATE
}
