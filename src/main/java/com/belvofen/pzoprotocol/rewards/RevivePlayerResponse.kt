/*
 * Lists the possible outcomes of a revive-player request, with no wire encoding.
 */
package com.belvofen.pzoprotocol.rewards

enum class RevivePlayerResponse {
    SUCCESS,
    INVALID_TARGET,
    TARGET_NOT_WAITING,
    NO_MEDKITS,
    TOO_FAR,
    INVALID_STATE,
}
