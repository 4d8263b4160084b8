/*
 * Lists the possible outcomes of a repair request, with no wire encoding.
 */
package com.belvofen.pzoprotocol.rewards

enum class TechRepairResponse {
    SUCCESS,
    NO_MONEY,
    NO_TARGET,
    NOT_NEEDED
}
